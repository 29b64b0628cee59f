/*
 * Shows the progress of one file task in a Dialog on top of an existing activity, instead of
 * starting a separate activity. There are two constructors. One builds the task from intent
 * extras, trying a second time on a worker thread if the first attempt returns null. The other
 * builds it from a PendingOperation. Both then go through startTask, which may ask for mobile-data
 * confirmation before starting the task and showing the dialog. Progress callbacks store the
 * latest values in fields, and uiHandler refreshes the view from them on a one-second loop.
 * onDismiss is the single place where closing the dialog cancels the task or moves it to the
 * background.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsavio.common.network.ConnectivityUtils;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.dialogs.DecompressErrorDialog;
import com.melsavio.filemanager.dialogs.NetworkConfirmDialog;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.model.PendingOperation;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskFactory;
import com.melsavio.filemanager.tasks.TaskManager;
import com.melsavio.filemanager.views.TaskProgressView;

public class TaskProgressDialog implements DialogInterface.OnDismissListener, AbstractFileTask.ProgressListener,
        TaskProgressView.ProgressViewListener {
    private Activity activity;
    private boolean abortRequested = false;
    private String sourceId;
    private TaskProgressView progressView;
    private AbstractFileTask task;
    private String taskTitle;
    private Dialog dialog;
    /**
     * Set true when the task finishes or when dismissal follows an Abort; exposed through
     * isCompleted.
     */
    private boolean completed;
    /**
     * Set in onDismiss when the dialog closes with the task still running and no abort, i.e. the
     * task went to the background.
     */
    private boolean dismissedByUser;
    /**
     * These four fields hold the latest values from onTaskProgressText; uiHandler reads them on
     * the main thread in updateProgressText.
     */
    String progressLabel;
    int progressPercent;
    String speedText;
    String timeText;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TaskProgressDialog.this.dismissDialog();
                    return;
                case 2:
                    TaskProgressDialog.this.updateProgressText();
                    sendEmptyMessageDelayed(2, 1000);
                    return;
                case 3:
                    TaskProgressDialog.this.updateProgressText();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Only the first onTaskProgressText call starts the repeating message-2 loop, so exactly one
     * loop runs.
     */
    boolean firstUpdate = true;

    public TaskProgressDialog(Activity activity, Intent intent) {
        this.activity = activity;
        // Registers this dialog in MainActivity's task list when hosted there; other activities
        // keep no such reference.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getTasks().add(this);
        }
        // 更改dailog样式
        if (DeviceUtils.isPhoenixOs()) {
            dialog = DialogFactory.createDialog(this.activity);
            // 创建失败时回退到默认样式
            if (dialog == null) {
                dialog = new Dialog(this.activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }
        } else {
            dialog = new Dialog(this.activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        progressView = new TaskProgressView(this.activity, R.layout.task_progress_dialog, dialog);
        this.progressView.setListener(this);
        this.sourceId = intent.getStringExtra("SOURCE_ID_KEY");
        final Bundle data = intent.getExtras();
        // Same two-step creation as the intent-driven activity: a quick attempt first, then a
        // background attempt with true. Meanwhile the title shows a "preparing" text.
        this.task = TaskFactory.createFromBundle(this.activity, this, data, false);
        if (this.task == null) {
            this.progressView.setTitleText(activity.getString(R.string.task_preparing));
            new AsyncTask<Void, Void, AbstractFileTask>() {
                @Override
                protected AbstractFileTask doInBackground(Void... params) {
                    return TaskFactory.createFromBundle(TaskProgressDialog.this.activity, TaskProgressDialog.this, data, true);
                }

                @Override
                protected void onPostExecute(AbstractFileTask result) {
                    onTaskCreated(result);
                }

                protected void onTaskCreated(AbstractFileTask task) {
                    if (task == null) {
                        String msg;
                        // The error's message text is the no-Wi-Fi string only when Wi-Fi is not
                        // connected; otherwise it is empty.
                        if (NetworkUtils.isWifiConnected(TaskProgressDialog.this.activity)) {
                            msg = "";
                        } else {
                            msg = TaskProgressDialog.this.activity.getString(R.string.error_no_wifi_connected);
                        }
                        TaskProgressDialog.this.onTaskError(null, new AlertInfo(msg,
                                TaskProgressDialog.this.activity.getString(R.string.error_in_create_task), 3));
                        return;
                    }
                    TaskProgressDialog.this.task = task;
                    TaskProgressDialog.this.startTask();
                }
            }.execute(new Void[0]);
            return;
        }
        startTask();
    }

    public TaskProgressDialog(Activity activity, PendingOperation request) {
        this.activity = activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getTasks().add(this);
        }
        if (DeviceUtils.isPhoenixOs()) {
            dialog = DialogFactory.createDialog(this.activity);
            // 创建失败时回退到默认样式
            if (dialog == null) {
                dialog = new Dialog(this.activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }

        } else {
            dialog = new Dialog(this.activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        progressView = new TaskProgressView(this.activity, R.layout.task_progress_dialog, dialog);
        this.progressView.setListener(this);
        // For this constructor the destination doubles as the source id sent with failure
        // broadcasts.
        this.sourceId = request.destination;
        this.task = TaskFactory.createFromOperation(this.activity, this, request.mode, request.items, request.target, request.operation);
        // When no task can be built from the operation, startTask is skipped and the dialog is
        // never shown.
        if (this.task != null) {
            startTask();
        }
    }

    public boolean isDismissedByUser() {
        return this.dismissedByUser;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    private void startTask() {
        TaskManager.getInstance(this.activity).add(this.task);
        this.task.onPrepared();
        this.progressView.setDescription(this.task.getDescription());
        this.progressView.setPaths(this.task.getSource(), this.task.getTarget());
        this.taskTitle = this.task.getTitle();
        this.progressView.setTitleText(this.taskTitle + "(" + this.activity
                .getString(R.string.in_cal) + ")");
        // For tasks with enabled set while on mobile data, the task and this object are handed to
        // NetworkConfirmDialog instead of being started and shown here.
        if (this.task.enabled && ConnectivityUtils.isMobileConnected(this.activity)) {
            new NetworkConfirmDialog(this.activity, this.task, R.string.use_net_confirm, this).show();
        } else {
            this.task.start();
            showDialog();
        }
    }

    public void showDialog() {

        // The dialog is shown before its content is set. On PhoenixOS the content is given a fixed
        // width from a dimension resource, with height wrapping the content.
        dialog.show();
        if (DeviceUtils.isPhoenixOs()) {
            int width = DialogFactory.getDimensionPixelSize(activity,
                    R.dimen.option_dialog_width_in_phoenix);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            View container = progressView.getView();
            dialog.setContentView(container, param);
            // 小于一定值后自定义布局文件。
            int sep = activity.getResources().getDimensionPixelSize(R.dimen.size_sep_normal_and_small);
            // removeRule exists only from API 17. When the dialog is narrower than the
            // size_sep_normal_and_small threshold, the abort button moves below the background
            // button at the end edge, and the progress tips move below the remaining-time tips
            // with no margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && width < sep) {
                View btnContainer = container.findViewById(R.id.btn_abort_task);
                if (btnContainer != null) {
                    RelativeLayout.LayoutParams btnLayoutParam = (RelativeLayout.LayoutParams) btnContainer.getLayoutParams();
                    btnLayoutParam.removeRule(RelativeLayout.LEFT_OF);
                    btnLayoutParam.removeRule(RelativeLayout.BELOW);
                    btnLayoutParam.addRule(RelativeLayout.BELOW, R.id.btn_move_task_to_bg);
                    btnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                View progressTextContainer = container.findViewById(R.id.progress_tips);
                if (progressTextContainer != null) {
                    RelativeLayout.LayoutParams progressTextLayoutParam = (RelativeLayout.LayoutParams) progressTextContainer.getLayoutParams();
                    progressTextLayoutParam.removeRule(RelativeLayout.BELOW);
                    progressTextLayoutParam.addRule(RelativeLayout.BELOW, R.id.progress_left_time_tips);
                    progressTextLayoutParam.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            dialog.setContentView(progressView.getView());
        }


    }

    @Override
    public void onTaskStarted(AbstractFileTask task) {
    }

    @Override
    public void onTaskDone(AbstractFileTask task) {
        this.completed = true;
        this.task.removeListener(this);
        TaskManager.getInstance(this.activity).remove(this.task);
        this.task = null;
        // Dismissal is delayed 500 ms so the final state stays visible. If the dialog is not
        // showing, it is left as is.
        if (this.dialog.isShowing()) {
            this.uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public boolean onTaskError(AbstractFileTask task, Exception e) {
        Intent intent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
        intent.setPackage(this.activity.getPackageName());
        intent.putExtra("KEY:EXCEPTION", e);
        intent.putExtra("SOURCE_ID_KEY", this.sourceId);
        this.activity.sendBroadcast(intent);
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(this.activity).remove(this.task);
            this.task = null;
        }
        // Inside DecompressActivity, an error opens an error dialog; elsewhere the progress dialog
        // is just dismissed.
        if (this.activity instanceof DecompressActivity) {
            showErrorDialog(e);
        } else {
            dismissDialog();
        }
        return true;
    }

    private void updateProgressText() {
        this.progressView.setTitleText(this.progressLabel);
        this.progressView.setProgressDetails(this.progressPercent, this.speedText, this.timeText);
    }

    @Override
    public void onTaskProgressText(AbstractFileTask task, final int progress, final String speed, final String remainingTimeStr) {
        // A total size above zero is shown in parentheses, e.g. title plus formatted size; zero or
        // less keeps the "in_cal" placeholder.
        long total = task.getTotalSize();
        String totalStr = "(" + this.activity.getString(R.string.in_cal) + ")";
        if (total > 0) {
            totalStr = "(" + PathUtils.formatSize(total) + ")";
        }
        this.progressLabel = this.taskTitle + totalStr;
        this.progressPercent = progress;
        this.speedText = speed;
        String currentTimeText = this.timeText;
        this.timeText = remainingTimeStr;
        // After the first call, later calls post only one-shot refreshes: at 100%, where the loop
        // is also stopped, or when the remaining-time text goes from empty to non-empty.
        if (this.firstUpdate) {
            this.firstUpdate = false;
            this.uiHandler.sendEmptyMessage(2);
        } else if (this.progressPercent == 100) {
            this.uiHandler.removeMessages(2);
            this.uiHandler.sendEmptyMessage(3);
        } else if (TextUtils.isEmpty(currentTimeText) && !TextUtils.isEmpty(this.timeText)) {
            this.uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onTaskProgress(AbstractFileTask task, final int progress) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskProgressDialog.this.progressView.setTitleText(TaskProgressDialog.this.taskTitle + progress + "%");
                TaskProgressDialog.this.progressView.setProgress(progress);
            }
        });
    }

    /**
     * Runs for every way the dialog closes: abort, background, task done and error. After done or
     * error the task is already null, so nothing is cancelled or re-queued. Without abort, the
     * task is detached and handed to TaskManager's background list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.task != null) {
            if (this.abortRequested) {
                this.completed = true;
                this.task.cancel(true);
            } else {
                cancelTask();
                this.dismissedByUser = true;
            }
        }
        this.uiHandler.removeMessages(2);
        cleanup();
    }

    public void cancelTask() {
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(this.activity).moveToBackground(this.task);
        }
    }

    private void cleanup() {
    }

    @Override
    public void onAbortClicked(TaskProgressView view) {
        this.abortRequested = true;
        dismissDialog();
    }

    @Override
    public void onBackgroundClicked(TaskProgressView view) {
        dismissDialog();
    }

    /**
     * Exceptions from dismiss are logged, so the host DecompressActivity is still finished
     * afterwards.
     */
    private void dismissDialog() {
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (this.activity instanceof DecompressActivity) {
            this.activity.finish();
        }
    }

    private void showErrorDialog(Exception e) {
        // Only AlertInfo errors get an error dialog; any other exception leaves the progress
        // dialog open.
        if (e instanceof AlertInfo) {
            new DecompressErrorDialog(this.activity, ((AlertInfo) e).getTitle(),
                    ((AlertInfo) e).getContent(), new CompletionCallback() {
                @Override
                public void onComplete() {
                    try {
                        // This closes the dialog directly rather than through dismissDialog, so
                        // the host activity is not finished here; onDismiss still runs but finds
                        // no task.
                        TaskProgressDialog.this.dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }).show();
        }
    }
}
