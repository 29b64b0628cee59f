/*
 * Extends GridLayoutManager so that one object both positions the rows and picks their layout
 * resource from the current layout mode. getViewType and getLayoutViewType both return the mode,
 * so an adapter can key its view types on it. createViewHolder inflates the matching row and hands
 * each FileViewHolder the fragment for its column widths.
 */
package com.melsavio.phone.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.callback.LayoutProvider;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.holder.FileViewHolder;

/**
 * Grid layout manager of the phone content list that also builds the rows of its layout mode:
 * 1 detail, 2 grid, 3 list, 4 double line, 5 album.
 */
public class PLayoutManager extends GridLayoutManager implements LayoutProvider {

    private Context context;
    private FragmentPhoneContent fragment;
    private int layoutMode;

    public PLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout,
                          int layoutMode, FragmentPhoneContent fragment) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
        this.fragment = fragment;
        this.layoutMode = layoutMode;
    }

    /**
     * Changing the mode neither relays out nor recreates existing holders; only holders created
     * afterwards use the new layout.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public int getViewType() {
        return layoutMode;
    }

    /**
     * The adapter's view type of a file row.
     */
    public int getLayoutViewType() {
        return layoutMode;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        int layout;
        // Mode 3 and any value outside 1 to 5 fall to the simple list row, so modes 3 and 0
        // inflate the same layout.
        switch (layoutMode) {
            case 1:
                layout = R.layout.content_list_item;
                break;
            case 2:
                layout = R.layout.phoenix_one_content_grid_item;
                break;
            case 4:
                layout = R.layout.phone_content_double_item;
                break;
            case 5:
                layout = R.layout.content_album_item;
                break;
            default:
                layout = R.layout.phoenix_one_content_simple_list_item;
                break;
        }
        // Inflating with attachToRoot false lets the RecyclerView attach the view itself, while
        // the parent still supplies fitting layout params.
        return new FileViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), fragment);
    }
}
