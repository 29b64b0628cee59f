package com.melsavio.filemanager.tasks;

import com.melsavio.filemanager.callbacks.TaskHandle;

/**
 * The bar that shows work in progress: a page adds its running tasks and removes them when they
 * end (the classical screen's ToolbarController).
 */
public interface TaskCallback {

    void addLoading(TaskHandle task);

    void removeLoading(TaskHandle task);
}
