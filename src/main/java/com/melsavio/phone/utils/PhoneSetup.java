package com.melsavio.phone.utils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.phone.cache.SmbRecentManager;

/**
 * Starts what the phone pages read from the start: the recent SMB folders and the category
 * counts.
 */
public class PhoneSetup {

    /**
     * Begins loading the recent SMB folders in the background.
     */
    public static void prepare() {
        SmbRecentManager.getInstance(FileManagerApplication.getAppContext());
    }

    /**
     * Starts the media scan that fills the category counts.
     */
    public static void start() {
        FileScanner.getInstance().startScan();
    }
}
