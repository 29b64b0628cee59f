package com.melsavio.filemanager.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.filemanager.dialogs.ErrorDialog;
import com.melsavio.filemanager.errors.AlertInfo;

/**
 * Logging, and the error alerts shown to the user.
 */
public class LogUtils {
    private static final String TAG = "FileManager";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /**
     * Shows the error in an ErrorDialog, on the main thread: an AlertInfo with its title, detail
     * and type, any other error with its message as an error. Null, and errors with no message,
     * are only logged.
     */
    public static void showAlert(final Context context, final Throwable e) {
        if (e == null) {
            return;
        }
        logException(e);
        final String title;
        final String content;
        final int type;
        if (e instanceof AlertInfo) {
            title = ((AlertInfo) e).getTitle();
            content = ((AlertInfo) e).getContent();
            type = ((AlertInfo) e).getType();
        } else {
            title = e.getMessage();
            content = "";
            type = 3;
        }
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                new ErrorDialog(context, title, content, type).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
