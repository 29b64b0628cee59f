/*
 * Polls a ProgressSource every 100 ms on its own thread and forwards its percent to a
 * TaskListener. Only positive values are passed on. On reaching 100 it reports 99 and stops,
 * leaving the final 100 to the task itself. An interrupt during the sleep is logged and ends the
 * thread.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.tasks.TaskListener;

import lib.common.core.progress.ProgressSource;

public class ProgressPoller extends Thread {

    private ProgressSource source;

    private TaskListener listener;

    public ProgressPoller(ProgressSource source, TaskListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        int percent;
        for (; ; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException err) {
                LogUtils.logException(err);
                return;
            }
            percent = source.getPercent();
            if (percent >= 100) {
                listener.setTaskProgress(99);
                break;
            }
            if (percent > 0)
                listener.setTaskProgress(percent);
        }
    }
}
