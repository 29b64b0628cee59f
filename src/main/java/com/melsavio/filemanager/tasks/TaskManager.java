package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;

/**
 * Keeps the file tasks of the process. A task moved to the background is watched here until it
 * ends, and BackgroundTaskNotificationService shows a notification while any such task runs; a
 * background task that fails is kept as a FinishedTask for the running-tasks screen.
 */
public class TaskManager implements AbstractFileTask.ProgressListener {

    private static TaskManager instance;

    private final Context context;
    private final ArrayList<AbstractFileTask> runningTasks = new ArrayList<>();
    private final ArrayList<AbstractFileTask> backgroundTasks = new ArrayList<>();
    private boolean paused;

    private TaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    public synchronized void add(AbstractFileTask task) {
        if (task != null && !runningTasks.contains(task)) {
            runningTasks.add(task);
        }
    }

    public synchronized void remove(AbstractFileTask task) {
        runningTasks.remove(task);
        if (backgroundTasks.remove(task)) {
            task.removeListener(this);
            updateNotification();
        }
    }

    public synchronized ArrayList<AbstractFileTask> getRunningTasks() {
        return new ArrayList<>(runningTasks);
    }

    /**
     * The task goes on running without a screen; the notification leads to the running tasks.
     */
    public synchronized void moveToBackground(AbstractFileTask task) {
        add(task);
        if (!backgroundTasks.contains(task)) {
            backgroundTasks.add(task);
            task.addListener(this);
        }
        updateNotification();
    }

    /**
     * Ends the tracking of a task; state is how it ended (6 when the user cancelled it).
     */
    public void finishTask(AbstractFileTask task, int state) {
        remove(task);
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Shows again what runs in the background, for the screen or the network that changed.
     */
    public synchronized void resume() {
        paused = false;
        updateNotification();
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    private void updateNotification() {
        Intent intent = new Intent(context, BackgroundTaskNotificationService.class);
        if (backgroundTasks.isEmpty()) {
            intent.setAction("action_hide_notify");
        } else {
            String msg = context.getResources().getQuantityString(R.plurals.tasks_in_background,
                    backgroundTasks.size(), backgroundTasks.size());
            intent.setAction("action_show_notify");
            intent.putExtra("extra_key_notify_msg", msg);
            intent.putExtra("extra_key_notify_ticker", msg);
        }
        try {
            context.startService(intent);
        } catch (Exception e) {
            // A process in the background may not start services; the list screen still works.
        }
    }

    @Override
    public void onTaskStarted(AbstractFileTask task) {
    }

    @Override
    public void onTaskProgress(AbstractFileTask task, int progress) {
    }

    @Override
    public void onTaskProgressText(AbstractFileTask task, int progress, String leftTime, String speed) {
    }

    /**
     * Keeps the failure and lets the next listener (the running-tasks screen) show it too.
     */
    @Override
    public boolean onTaskError(AbstractFileTask task, Exception err) {
        FinishedTask.add(new FinishedTask(task, err, task.getTaskType()));
        finishTask(task, 5);
        return false;
    }

    @Override
    public void onTaskDone(AbstractFileTask task) {
        finishTask(task, 0);
    }
}
