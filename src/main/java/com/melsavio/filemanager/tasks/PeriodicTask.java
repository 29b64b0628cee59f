package com.melsavio.filemanager.tasks;

import com.melsavio.filemanager.misc.FileScanner;

import java.util.TimerTask;

/**
 * Run by the classical screen's timer every 30 minutes: scans the storage again, so the category
 * counts and the media index follow files that other apps added or removed.
 */
public class PeriodicTask extends TimerTask {

    @Override
    public void run() {
        FileScanner.getInstance().startScan();
    }
}
