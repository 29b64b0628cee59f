/*
 * Asks whether to keep or hide a container after the view mode changes. The constructor builds the
 * dialog, binds its views and picks the message from curViewMode. hide() and retain() store the
 * choice through StoragePaths.setSwitchViewMode, show or hide the container, and close the dialog.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

public class DialogSwitchMode {
    @BindView(R.id.retain)
    Button mRetain;
    @BindView(R.id.hide)
    Button mHide;
    @BindView(R.id.dialog_confirm_msg)
    TextView mDialogConfirmMsg;
    private Dialog mDialog;
    LinearLayout mContainer;

    public DialogSwitchMode(Context context, LinearLayout container, int curViewMode) {
        mDialog = DialogFactory.createDialog(context, R.layout.dialog_switch_mode);
        // Binding must come before the setText calls, as the annotated fields stay null until it
        // runs.
        ButterKnife.bind(this, mDialog.getWindow().getDecorView());
        mRetain.setText(R.string.retain);
        mHide.setText(R.string.hidden);
        // A mode of 3 selects the phone-mode message; every other value selects the classical one.
        if (curViewMode == 3) {
            mDialogConfirmMsg.setText(R.string.phone_mode_change_tips);
        } else {
            mDialogConfirmMsg.setText(R.string.classical_mode_change_tips);

        }
        mContainer = container;
    }

    @OnClick({ R.id.hide})
    void hide() {
        StoragePaths.setSwitchViewMode(false);
        mContainer.setVisibility(View.GONE);
        mDialog.dismiss();
    }

    @OnClick({ R.id.retain})
    void retain() {
        StoragePaths.setSwitchViewMode(true);
        mContainer.setVisibility(View.VISIBLE);
        mDialog.dismiss();
    }

    public void show(){
        mDialog.show();
    }
}
