package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.melsavio.filemanager.callbacks.DirectoryView;
import com.melsavio.filemanager.fragments.ListFragment;
import com.melsavio.launcher.model.DesktopGridModel;

/**
 * The desktop's grid of cells. It knows the page it belongs to, the browser behind that page
 * and the model that says which item stands in which cell; keys go to the list's key listener.
 */
public class PGridLayout extends GridLayout {
    private ListFragment fragment;
    private DirectoryView host;
    private DesktopGridModel model;

    public PGridLayout(Context context) {
        super(context);
    }

    public PGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(ListFragment fragment, DirectoryView host) {
        this.fragment = fragment;
        this.host = host;
    }

    public ListFragment getFragment() {
        return fragment;
    }

    public DirectoryView getHost() {
        return host;
    }

    public void setListKeyControlListener(View.OnKeyListener listener) {
        setFocusable(true);
        setOnKeyListener(listener);
    }

    public void setModel(DesktopGridModel model) {
        this.model = model;
    }
}
