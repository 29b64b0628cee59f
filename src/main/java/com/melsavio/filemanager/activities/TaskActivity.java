/*
 * Runs one file task as a small activity window that shows its progress and closes itself when the
 * task ends. onCreate builds the task from the launching intent's extras. If that first attempt
 * returns null, it tries again on a background thread and then calls showTask, or reports an
 * error. showTask registers the task with TaskManager, fills the progress view, positions the
 * window and starts the task. The task then calls back through the ProgressListener methods.
 * onStop decides whether leaving the screen cancels the task or moves it to the background,
 * depending on whether Abort was pressed.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.CacheManager;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.TaskFactory;
import com.melsavio.filemanager.tasks.TaskManager;
import com.melsavio.filemanager.views.TaskProgressView;
import com.desktop.window.WindowHelper;

public class TaskActivity extends Activity implements AbstractFileTask.ProgressListener,
        TaskProgressView.ProgressViewListener {
    /**
     * Set only by the Abort button; onStop reads it to choose between cancelling the task and
     * moving it to the background.
     */
    private boolean aborted = false;
    private TaskProgressView progressView;
    private AbstractFileTask task;
    private TextView progressText;
    private String sourceId;
    private String taskTitle;
    /**
     * Created and started only when ChannelHelper's check in onCreate passes, and stopped in
     * onDestroy; it stays null otherwise, so onDestroy checks it before use.
     */
    private CacheManager wakeLock;
    @SuppressLint("HandlerLeak")
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!TaskActivity.this.isFinishing()) {
                        TaskActivity.this.finish();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelHelper.isLenovoLike()) {
            wakeLock = new CacheManager();
            wakeLock.start();
        }
        requestWindowFeature(1);
        progressView = new TaskProgressView(this, R.layout.task_progress_dialog, null);
        setContentView(progressView.getView());
        Intent intent = getIntent();
        this.sourceId = intent.getStringExtra("SOURCE_ID_KEY");
        final Bundle extras = intent.getExtras();
        // The first attempt passes false and runs on the main thread; a null result means the task
        // needs the slower attempt with true, which runs on a worker thread. Until that returns,
        // task is null, which is why onStop and onDestroy check it.
        this.task = TaskFactory.createFromBundle(this, this, extras, false);
        if (this.task == null) {
            new AsyncTask<Void, Void, AbstractFileTask>() {
                @Override
                protected AbstractFileTask doInBackground(Void... params) {
                    return TaskFactory.createFromBundle(TaskActivity.this, TaskActivity.this, extras, true);
                }

                @Override
                protected void onPostExecute(AbstractFileTask task) {
                    onTaskCreated(task);
                }

                protected void onTaskCreated(AbstractFileTask task) {
                    if (task == null) {
                        // A failed second attempt goes through the same error path as a task
                        // failure, with a null task, so a fail broadcast is sent and the activity
                        // finishes.
                        TaskActivity.this.onTaskError(null, new AlertInfo("",
                                TaskActivity.this.getString(R.string.error_in_create_task), 3));
                        return;
                    }
                    TaskActivity.this.task = task;
                    TaskActivity.this.showTask();
                }
            }.execute(new Void[0]);
        } else {
            showTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Requires a non-null task. The task is added to TaskManager and its listener wiring is
     * complete before start() is called, so the first progress callback finds progressText and
     * taskTitle already set.
     */
    private void showTask() {
        TaskManager.getInstance(this).add(this.task);
        this.task.onPrepared();
        this.progressView.setDescription(this.task.getDescription());
        this.progressView.setPaths(this.task.getSource(), null);
        this.progressView.setListener(this);
        setDialogPosition();
        this.progressText = new TextView(this);
        this.progressText.setTextSize(12.0f);
        this.taskTitle = this.task.getTitle();
        this.progressText.setText(this.taskTitle);
        setTitle(this.taskTitle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Converts 10 dp to pixels with rounding; at density 1.5 that gives 15.5, truncated to 15.
        params.setMargins((int) (getResources().getDisplayMetrics().density * 10.0f + 0.5f), 0, 0, 0);
        this.progressText.setLayoutParams(params);
        styleProgressView(this.progressText);
        this.task.start();
    }

    @Override
    public void onAbortClicked(TaskProgressView view) {
        this.aborted = true;
        finish();
    }

    @Override
    public void onBackgroundClicked(TaskProgressView view) {
        finish();
    }

    @Override
    public void onTaskDone(AbstractFileTask task) {
        // The listener is removed and the task dropped before finishing, so onStop sees a null
        // task and neither cancels nor re-queues a finished task.
        this.task.removeListener(this);
        TaskManager.getInstance(this).remove(this.task);
        this.task = null;
        if (!isFinishing()) {
            this.finishHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    protected void onStop() {
        // An abort cancels the task. Otherwise the task moves to the background. The listener is
        // detached here only when the activity is finishing, so a stopped but living activity still
        // gets progress.
        if (this.task != null) {
            if (this.aborted) {
                this.task.cancel(true);
            } else {
                if (isFinishing()) {
                    this.task.removeListener(this);
                }
                TaskManager.getInstance(this).moveToBackground(this.task);
            }
        }
        super.onStop();
    }

    // 通过反射调用 setWindowPos 设置窗口位置和大小
    private void setDialogPosition() {
        try {
            Window window = getWindow();
            Class c = window.getClass();
            float density = getResources().getDisplayMetrics().density;
            int height;
            if (density > 1.1) {
                height = (int) ((209.0f * density) + 0.5f);
            } else {
                height = (int) ((215.0f * density) + 0.5f);
            }
            int dimen = (int) ((100.0f * density) + 0.5f);
            Rect rect = new Rect(dimen, dimen, ((int) ((430.0f * density) + 0.5f)) + dimen, height + dimen);
            c.getMethod("setWindowPos", new Class[]{rect.getClass()}).invoke(window, new Object[]{rect});
        } catch (Exception e) {
        }
    }

    // 清除部分标志位后添加视图
    void styleProgressView(View view) {
        try {
            int viewState = WindowHelper.getInstance().getWindowFlags(this);
            // Clears the flag bits with values 1, 2, 8 and 16 from the current window flags before
            // writing them back.
            viewState &= -2;
            WindowHelper.getInstance().setWindowFlags(this, ((viewState & -3) & -9) & -17);
            WindowHelper.getInstance().setToolbar(this, view);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTaskStarted(AbstractFileTask task) {
    }

    /**
     * May arrive off the main thread, so view updates are posted with runOnUiThread; the text
     * shows the title followed directly by the percentage, e.g. title plus "42%".
     */
    @Override
    public void onTaskProgress(AbstractFileTask task, final int progress) {
        final int i = progress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskActivity.this.progressText.setText(TaskActivity.this.taskTitle + i + "%");
                TaskActivity.this.progressView.setProgress(i);
            }
        });
    }

    @Override
    public void onTaskProgressText(AbstractFileTask task, final int progress, final String speed, final String remainingTimeStr) {
        final int i = progress;
        final String str = speed;
        final String str2 = remainingTimeStr;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskActivity.this.progressText.setText(TaskActivity.this.taskTitle + i + "%");
                TaskActivity.this.progressView.setProgressDetails(i, str, str2);
            }
        });
    }

    @Override
    public boolean onTaskError(AbstractFileTask task, Exception e) {
        // The broadcast is limited to this app's package and carries the exception and the source
        // id from the launching intent, so a receiver can match the failure to its origin.
        Intent intent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
        intent.setPackage(getPackageName());
        intent.putExtra("KEY:EXCEPTION", e);
        intent.putExtra("SOURCE_ID_KEY", this.sourceId);
        sendBroadcast(intent);
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(this).remove(this.task);
            this.task = null;
        }
        finish();
        // Returning true tells the caller that this listener has handled the error.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (this.wakeLock != null) {
            this.wakeLock.stop();
        }
        if (this.task != null) {
            // Reached when the activity is destroyed while the task is still running in the
            // background; detaching stops callbacks into a destroyed activity.
            this.task.removeListener(this);
        }
        super.onDestroy();
    }
}
