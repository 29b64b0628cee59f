package com.melsavio.filemanager.dragdrop;

import android.view.View;

import com.melsavio.filemanager.model.IdViewPair;

/**
 * The item under a drag point: its adapter position and its view (an IdViewPair).
 */
public class ViewPair extends IdViewPair {

    public ViewPair(int id, View view) {
        super(id, view);
    }
}
