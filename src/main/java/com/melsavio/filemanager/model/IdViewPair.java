/*
 * Plain holder pairing an int id with a View; both fields are public and mutable.
 */
package com.melsavio.filemanager.model;

import android.view.View;

public class IdViewPair {
    public int id;
    public View view;

    public IdViewPair(int id, View view) {
        this.id = id;
        this.view = view;
    }
}
