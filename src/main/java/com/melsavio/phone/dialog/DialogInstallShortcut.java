/*
 * Builds a two-button confirmation dialog once in the constructor and shows it on display(). The
 * yes and no buttons each run their own completion callback, and either callback may be null.
 */
package com.melsavio.phone.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Asks whether to put a shortcut to the app on the desktop; one callback for yes, one for no.
 */
public class DialogInstallShortcut {

    private final AlertDialog dialog;

    public DialogInstallShortcut(Activity activity, final CompletionCallback onInstall, final CompletionCallback onDecline) {
        // The dialog is built once, so each display() shows this same dialog again rather than a
        // new one.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.install_shortcut_title)
                .setMessage(R.string.install_shortcut_message)
                .setPositiveButton(R.string.install_shortcut_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback leaves only the dialog's own dismissal on the button
                        // press.
                        if (onInstall != null) {
                            onInstall.onComplete();
                        }
                    }
                })
                .setNegativeButton(R.string.install_shortcut_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDecline != null) {
                            onDecline.onComplete();
                        }
                    }
                })
                .create();
    }

    /**
     * Nothing is shown until this is called; building the dialog alone doesn't display it.
     */
    public void display() {
        dialog.show();
    }
}
