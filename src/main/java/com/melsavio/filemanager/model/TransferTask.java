/*
 * Tracks one file transfer. The constructor records the file's path, name and length, and
 * addProgress and stop then move a status code.
 */
package com.melsavio.filemanager.model;

import java.io.File;

public class TransferTask {
    public String path;
    public String fileName;
    public long totalBytes;
    public long bytesDone = 0;
    public long pendingBytes = 0;
    // 1 = new, 2 = in progress, 3 = finished, 4 = stopped
    private int status = 1;


    public TransferTask(File file) {
        this.path = file.getAbsolutePath();
        this.fileName = file.getName();
        this.totalBytes = file.length();
    }

    public int getStatus() {
        return status;
    }

    public void addProgress(int progress) {
        bytesDone += progress;
        // Only an exact match with totalBytes marks the task finished; other progress moves a new
        // task to in progress.
        if (bytesDone == totalBytes) {
            status = 3;
        } else if (status == 1){
            status = 2;
        }

    }

    public int getPercent(){
        // An empty file reports 100 instead of dividing by zero. Otherwise, 250 of 1000 bytes
        // gives 25.
        if (totalBytes == 0) {
            return 100;
        }

        return  (int) (bytesDone / (double)totalBytes * 100);
    }

    public void stop() {
        if (status != 3) {
            status = 4;
        }
    }

    public boolean isFinished(){
        // Stopped tasks also count as finished.
        return status == 4 || status == 3;
    }
}
