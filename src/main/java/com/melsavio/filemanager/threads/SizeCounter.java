/*
 * Counts the bytes in a list of files on its own thread, walking into folders and reporting the
 * running total to a CountListener after each file. isCancelled is checked before each top-level
 * item and each child. onCountFinished is called once at the end, even after a cancel.
 */
package com.melsavio.filemanager.threads;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.SystemDisk;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class SizeCounter extends Thread {

    List<FileSystemObject> files;
    CountListener listener;
    /**
     * This is a running total; onBytesCounted gets it rather than each file's own size, so files
     * of 10 and 20 bytes report 10, then 30.
     */
    long totalBytes;

    public SizeCounter(List<FileSystemObject> files, CountListener listener) {
        this.files = files;
        this.listener = listener;
    }

    public SizeCounter(FileSystemObject file, CountListener listener) {
        files = new ArrayList<>();
        files.add(file);
        this.listener = listener;
    }

    @Override
    public void run() {
        for(FileSystemObject f : files) {
            if(listener.isCancelled())
                break;
            if(f instanceof SystemDisk) {
                // A SystemDisk replaces everything counted so far with the system disk's size and
                // ends the scan of the remaining items.
                totalBytes = PathUtils.getDiskSize(PathUtils.SYSTEM_DISK_PATH);
                break;
            }
            countFile(f);
        }
        listener.onCountFinished(totalBytes);
    }

    private void countFile(FileSystemObject file) {
        if(!file.isDirectory()) {
            totalBytes += file.getSize();
            listener.onBytesCounted(totalBytes);
        }
        else {
            try {
                List<FileSystemObject> files = file.listChildren(true);
                for(FileSystemObject f : files) {
                    if(listener.isCancelled())
                        break;
                    countFile(f);
                }
            }
            catch(Exception err) {
                // A failed folder listing is logged, and counting continues with the remaining
                // items.
                LogUtils.logException(err);
            }
        }
    }

    public interface CountListener {
        public void onBytesCounted(long bytes);
        public void onCountFinished(long bytes);
        public boolean isCancelled();
    }
}
