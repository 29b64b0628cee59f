/*
 * Builds a single-input dialog from a shared layout, titled with the item's path, and hands a
 * non-empty alias to the listener. The constructor wires the views and the two buttons, show()
 * displays the dialog and then raises the keyboard, and onClick handles confirm and cancel. An
 * empty entry keeps the dialog open and shows an error tip.
 */
package com.melsavio.phoenix_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Dialog for editing the alias of a file item, pre-filled from getName(); the chosen alias is
 * passed to the listener.
 */
public class AliasDialog implements View.OnClickListener {
    private String originalAlias;
    private EditText aliasInput;
    private Context context;
    private AliasListener listener;
    private Dialog dialog;

    public AliasDialog(Context context, DateFileItem fileItem, AliasListener aliasListener) {
        this.context = context;
        listener = aliasListener;
        originalAlias = fileItem.getName();
        dialog = DialogFactory.createDialog(this.context, R.layout.dialog_single_input, context.getString(R.string.path_display_on_smb_alias_title, fileItem.getPath()));
        // Touching outside does not close the dialog, so only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        View content = dialog.getWindow().getDecorView();
        // The layout's alias label is hidden, leaving only the input field and buttons.
        ResourceUtils.setViewsVisible(content, new int[]{R.id.set_alias_label}, false);
        aliasInput = (EditText) content.findViewById(R.id.edit1);
        aliasInput.setText(originalAlias);
        // Selecting all on focus lets typing replace the pre-filled name instead of appending to
        // it.
        aliasInput.setSelectAllOnFocus(true);
        content.findViewById(R.id.connect_positive).setOnClickListener(this);
        content.findViewById(R.id.connect_cancel).setOnClickListener(this);
    }

    public void show() {
        dialog.show();
        // The keyboard is requested 200 ms after showing, on a Handler bound to the calling
        // thread's Looper, so show() must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.showSoftInput(aliasInput);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_cancel:
                dialog.dismiss();
                break;
            case R.id.connect_positive:
                String alias = aliasInput.getText().toString();
                // Only a zero-length entry is rejected; an alias of spaces passes because isEmpty
                // does not trim.
                if (TextUtils.isEmpty(alias)) {
                    dialog.getWindow().getDecorView().findViewById(R.id.empty_error_tips).setVisibility(View.VISIBLE);
                } else if (listener != null) {
                    listener.onAliasChanged(alias);
                    dialog.dismiss();
                } else {
                    // With no listener, confirming simply closes the dialog and the entered alias
                    // is discarded.
                    dialog.dismiss();
                }
                break;
        }
    }

    public static interface AliasListener {
        public void onAliasChanged(String alias);
    }
}
