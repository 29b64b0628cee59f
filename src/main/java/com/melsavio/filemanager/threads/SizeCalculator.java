/*
 * Sums the sizes of a list of files on its own thread, walking into folders, and hands the total
 * to the listener once through addTotal. With a null listener nothing is computed.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.List;

/**
 * 计算文件总大小的任务
 */
public class SizeCalculator extends Thread {

    List<FileSystemObject> files;
    TaskListener listener;

    public SizeCalculator(List<FileSystemObject> files, TaskListener listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            try {
                listener.addTotal(computeTotalSize(files));
            } catch (Exception ex) {
                // Any exception escaping the sum reports 0 instead, so the listener still gets
                // exactly one addTotal call.
                listener.addTotal(0);
            }
        }
    }

    private long computeTotalSize(List<FileSystemObject> files) {
        long totalSize = 0;
        for (int i = 0; i < files.size(); i++) {
            totalSize += computeSize(files.get(i));
        }
        return totalSize;
    }

    private long computeSize(FileSystemObject file) {
        long totalSize = 0;
        if (!file.isDirectory()) {
            totalSize += file.getSize();
        } else {
            try {
                List<FileSystemObject> files = file.listChildren(true);
                for (FileSystemObject ff : files) {
                    totalSize += computeSize(ff);
                }
            } catch (Exception err) {
                // A folder whose listing fails contributes nothing beyond what it summed before
                // the failure, and the walk goes on with the remaining items.
                LogUtils.logException(err);
            }
        }
        return totalSize;
    }
}
