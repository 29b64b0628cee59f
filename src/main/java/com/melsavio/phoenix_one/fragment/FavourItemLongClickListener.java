/*
 * Shows a favourite's popup menu on a long press, placed just below the pressed row.
 * FavourMenuProvider supplies the entries and PopupMenuItemListener handles the one chosen.
 */
package com.melsavio.phoenix_one.fragment;

import android.view.View;

import com.melsavio.filemanager.misc.PopupMenuHelper;

final class FavourItemLongClickListener implements View.OnLongClickListener {
    private final FavourItemCallback owner;

    private FavourItemLongClickListener(FavourItemCallback owner) {
        this.owner = owner;
    }

    public static View.OnLongClickListener create(FavourItemCallback owner){
        return new FavourItemLongClickListener(owner);
    }

    @Override
    public boolean onLongClick(View v) {
        int xoff = 0;
        int yoff = 0;
        // Offsets are screen coordinates: x is the row's left edge and y is its top plus its
        // height. For example, a 60px-tall row at (100, 300) gives (100, 360).
        yoff += v.getMeasuredHeight();
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        xoff += loc[0];
        yoff += loc[1];
        PopupMenuHelper.show(owner.fragment.getContext(), v, xoff, yoff, PopupMenuItemListener.create(owner, v), FavourMenuProvider.create(owner));
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
