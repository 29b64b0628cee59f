/*
 * Shows a notice with a "do not ask again" box and OK and cancel buttons. OK stores the flag if
 * the box is ticked, closes the dialog and then runs the callback. Cancel only closes the dialog:
 * it runs no callback and saves nothing, even when the box is ticked.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Tells that a file on a share opens as a read-only copy; OK opens it. "Do not ask again" is kept
 * under the key IntentLauncher reads.
 */
public class DialogPromptReadOnly {
    private final Dialog dialog;

    public DialogPromptReadOnly(final Activity activity, final CompletionCallback callback) {
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_prompt_read_only,
                activity.getString(R.string.notification));
        View decorView = dialog.getWindow().getDecorView();
        final CheckBox noMore = (CheckBox) decorView.findViewById(R.id.prompt_no_more);
        View positive = decorView.findViewById(R.id.positive);
        DeviceUtils.styleDefaultButton(positive);
        positive.requestFocus();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noMore.isChecked()) {
                    // Only a ticked box writes the flag, and only as true, so leaving the box
                    // unticked never clears an earlier true.
                    PreferenceUtils.putBoolean(activity, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", true);
                }
                // The callback runs after the dialog has closed; a null callback just closes it.
                dialog.dismiss();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
