/*
 * Keeps a process-wide list of failed tasks: code in this package adds one entry per failure, and
 * loadAll hands out a copy that callers can iterate while more failures are added.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;

import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A background task that failed, as the running-tasks screen lists it.
 */
public class FinishedTask {

    private static final List<FinishedTask> failedTasks = new ArrayList<>();

    public final String title;
    public final String message;
    public final int taskType;
    private final String errorText;

    public FinishedTask(AbstractFileTask task, Exception e, int taskType) {
        this.title = task.getTitle();
        this.taskType = taskType;
        this.message = task.getSourcePath();
        // An AlertInfo carries its own text. Otherwise the exception message is used, and when
        // that is null the class name (for example "IOException"), so errorText is never null.
        String error = e instanceof AlertInfo ? ((AlertInfo) e).getContent() : e.getMessage();
        this.errorText = error != null ? error : e.getClass().getSimpleName();
    }

    public String getErrorText() {
        return errorText;
    }

    static synchronized void add(FinishedTask task) {
        failedTasks.add(task);
    }

    public static synchronized List<FinishedTask> loadAll(Context context) {
        return new ArrayList<>(failedTasks);
    }
}
