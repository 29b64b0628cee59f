/*
 * Handle on a task: integer progress, cancellation and the cancelled state.
 */
package com.melsavio.filemanager.callbacks;

public interface TaskHandle {

    int getProgress();

    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();
}
