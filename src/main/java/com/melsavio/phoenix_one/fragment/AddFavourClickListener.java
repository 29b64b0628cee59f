/*
 * Click handler for the add-favourite button. It opens an AliasDialog for the navigator's current
 * node, and AliasNameListener stores whatever alias the user confirms.
 */
package com.melsavio.phoenix_one.fragment;

import android.view.View;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.phoenix_one.dialog.AliasDialog;

final class AddFavourClickListener implements View.OnClickListener {
    private final PhoenixOneFragment fragment;

    private AddFavourClickListener(PhoenixOneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PhoenixOneFragment fragment) {
        return new AddFavourClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The cast requires the current node to be a DateFileItem. onNodeChanged makes this button
        // visible only while the current node is a DateFileItem.
        new AliasDialog(fragment.getActivity(), (DateFileItem) fragment.navigator.getCurrentNode(), AliasNameListener.create(fragment)).show();
    }
}
