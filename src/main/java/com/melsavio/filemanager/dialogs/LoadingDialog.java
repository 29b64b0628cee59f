/*
 * Wraps a plain, untitled dialog that shows a message over the loading layout. By default the user
 * cannot close it, so only hideLoading does.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;

/**
 * A spinner with a message while something loads.
 */
public class LoadingDialog {
    private final Dialog dialog;

    public LoadingDialog(Activity activity, String message) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Whether the back key closes the dialog.
     */
    public void setBackCancelable(boolean cancelable) {
        // Changes only the cancelable flag; the touch-outside setting from the constructor stays
        // off.
        dialog.setCancelable(cancelable);
    }

    public void showLoading() {
        dialog.show();
    }

    public void hideLoading() {
        // Does nothing when the dialog is not showing, so it may be called more than once.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
