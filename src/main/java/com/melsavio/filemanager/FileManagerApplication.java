package com.melsavio.filemanager;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: holds the application context for the classes that have none of their own.
 */
public class FileManagerApplication extends Application {

    /**
     * Runs the caching tasks (FileTaskHelper) beside the AsyncTask pool.
     */
    public static final Executor taskExecutor = Executors.newCachedThreadPool();

    private static FileManagerApplication instance;
    private static boolean appReady;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appReady = true;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * True once the application has been created.
     */
    public static boolean isAppReady() {
        return appReady;
    }
}
