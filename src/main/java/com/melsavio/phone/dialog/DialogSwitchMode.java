package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.phoenixos.R;

public class DialogSwitchMode {
    Button mRetain;
    Button mHide;
    TextView mDialogConfirmMsg;
    private Dialog mDialog;
    LinearLayout mContainer;

    /**
     * Only curViewMode 3 selects the phone-mode tip text. Every other value, including unexpected
     * ones, gets the classical-mode tip.
     */
    public DialogSwitchMode(Context context, LinearLayout container, int curViewMode) {
        mDialog = DialogFactory.createDialog(context, R.layout.dialog_switch_mode);
        // Binding must follow createDialog, because the buttons and message live in that dialog's
        // decor view. The setText calls below rely on these fields being bound.
        ButterKnife.bind(this, mDialog.getWindow().getDecorView());
        mRetain.setText(R.string.retain);
        mHide.setText(R.string.hidden);
        if (curViewMode == 3) {
            mDialogConfirmMsg.setText(R.string.phone_mode_change_tips);
        } else {
            mDialogConfirmMsg.setText(R.string.classical_mode_change_tips);

        }
        mContainer = container;
    }

    void hide() {
        // Both handlers save the choice before changing the container and dismissing.
        StoragePaths.setSwitchViewMode(false);
        mContainer.setVisibility(View.GONE);
        mDialog.dismiss();
    }

    void retain() {
        StoragePaths.setSwitchViewMode(true);
        mContainer.setVisibility(View.VISIBLE);
        mDialog.dismiss();
    }

    public void show(){
        mDialog.show();
    }
}
