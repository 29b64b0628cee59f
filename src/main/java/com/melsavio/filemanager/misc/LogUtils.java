package com.melsavio.filemanager.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.filemanager.dialogs.ErrorDialog;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.undo.UndoManager;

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
     * are only logged. A MessageException while an operation waits for a card's tree asks for
     * the tree instead.
     */
    public static void showAlert(final Context context, final Throwable e) {
        if (e == null) {
            return;
        }
        logException(e);
        if (e instanceof MessageException && UndoManager.isPaused() && context instanceof Activity) {
            // An operation waits, paused, for access to a card: the system's folder picker asks
            // for the card's tree, and MainActivity runs the operation with the answer (code 2).
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
            return;
        }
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
