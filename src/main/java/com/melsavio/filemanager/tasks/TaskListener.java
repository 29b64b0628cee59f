/*
 * Callbacks a running file operation uses to report to its host: start, cancel and errors, byte
 * totals and progress, percent, and the keep-running flag.
 */
package com.melsavio.filemanager.tasks;

public interface TaskListener {
    public void onTaskStart();
    public void onCancel();

    public void onError2(Exception err);

    public boolean isKeepRunning();

    public void addTotal(long bytes);
    public void addBytes(long bytes);

    public void setTaskProgress(int progress);
    public void setKeepRunning(boolean keepRunning);
    public void setPercent(int percent);

    public boolean isCancelled2();
    public void setFinished(boolean finished);
}
