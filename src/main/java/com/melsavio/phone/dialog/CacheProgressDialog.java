/*
 * Shows a full-screen dialog with the progress of the CacheSizeTask kept in TaskCache, giving the
 * user a way to cancel it. onCreateDialog builds the dialog, looks up its views and takes the task
 * and its first file from the cache, so it must run before onResume or updateProgress touch those
 * fields. onResume fills in the title, icon and file name, and makes the cancel button dismiss the
 * dialog. Callers push progress through updateProgress. onDestroy cancels the task and drops it
 * from the cache unless the activity is only changing configuration.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.CacheSizeTask;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.phone.cache.TaskCache;

/**
 * Shows the progress of the CacheSizeTask stored in TaskCache under TASK_KEY. Destroying the
 * fragment, other than for a configuration change, cancels that task and removes it from the cache.
 */
public class CacheProgressDialog extends DialogFragment {

    /**
     * Read from TaskCache in onCreateDialog; onDestroy cancels this task, so dismissing the dialog
     * ends the size work.
     */
    private CacheSizeTask mTask;
    /**
     * Set only when the host activity is a MainActivity; for any other host it stays null.
     */
    private TaskListener mTaskHost;
    /**
     * The task's first file, which supplies the icon and name shown in onResume.
     */
    private FileSystemObject mFile;
    private Dialog mDialog;

    /**
     * Root view of mDialog, used for every view lookup below and passed to ButterKnife.bind in
     * onStart.
     */
    private View mDecorView;
    TextView mTitle;
    ImageView mIcon;
    TextView mMessage;
    ProgressBar mProgressBar;
    TextView mProgressFrame;
    TextView mTips;
    TextView mLeftTimeTips;
    Button mCancelButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.ThemeDialogDefault);
        // The instanceof check keeps the cast from throwing for hosts that are not MainActivity.
        if (getActivity() instanceof MainActivity) {
            mTaskHost = (TaskListener) getActivity();
        }
        mDialog.setContentView(R.layout.dialog_cache_progress);
        // Hides the platform title view when the theme supplies one, since the layout has its own
        // progress_title.
        View title = mDialog.findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        mDecorView =  mDialog.getWindow().getDecorView();

        mTitle = (TextView) mDecorView.findViewById(R.id.progress_title);
        mIcon = (ImageView) mDecorView.findViewById(R.id.progress_icon);
        mMessage = (TextView) mDecorView.findViewById(R.id.progress_message);
        mProgressBar = (ProgressBar) mDecorView.findViewById(R.id.progress_bar);
        mProgressFrame = (TextView) mDecorView.findViewById(R.id.progress_frame_layout);
        mTips = (TextView) mDecorView.findViewById(R.id.progress_tips);
        mLeftTimeTips = (TextView) mDecorView.findViewById(R.id.progress_left_time_tips);
        mCancelButton = (Button) mDecorView.findViewById(R.id.cancel);
        // Precondition: a task must already be stored under TASK_KEY and hold at least one file,
        // or get(0) below throws and the dialog cannot be created.
        mTask = TaskCache.tasks.get(TaskCache.TASK_KEY);
        mFile = mTask.getFiles().get(0);
        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        ButterKnife.bind(mDecorView);
        if (dialog != null) {
            // MATCH_PARENT in both directions stretches the window over the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * async is a percentage written to both the bar and the frame text, e.g. 42 sets the bar to 42
     * and shows "42%". size goes to the left-time line and progress to the tips line. Views are
     * only set after onCreateDialog.
     */
    public void updateProgress(int async, String size, String progress) {
        mProgressBar.setProgress(async);
        mLeftTimeTips.setText(size);
        mProgressFrame.setText(async + "%");
        mTips.setText(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitle.setText(R.string.acquired);
        // An icon resource of 0 means the file has none, so the layout's default image is kept.
        if (mFile.getIconRes() != 0) {
            mIcon.setImageDrawable(
                    ContextCompat.getDrawable(getActivity(), mFile.getIconRes()));
        }
        mMessage.setText(mFile.getName());

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing removes the fragment, so onDestroy then cancels the task and clears
                // it from TaskCache.
                CacheProgressDialog.this.dismiss();
            }
        });

        // Transparent window background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A configuration change keeps the task running so the recreated dialog can fetch it again
        // from TaskCache; a null activity is treated as a final destroy.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mTask.cancel(true);
            TaskCache.tasks.remove(TaskCache.TASK_KEY);
        }
    }



}
