/*
 * Notified when a TaskHandle is added to or removed from tracking.
 */
package com.melsavio.filemanager.callbacks;

public interface TaskListener {

    void onTaskAdded(TaskHandle task);
    void onTaskRemoved(TaskHandle task);
}
