/*
 * Builds the detail-row page of the browser. onCreateView inflates the page through the parent
 * class, takes the column-title row and hands it this fragment. updateWidth then keeps the title
 * row and the adapter's rows showing the same columns for a given width.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melsavio.filemanager.adapters.ListNodeAdapter;
import com.melsavio.filemanager.adapters.NodeAdapter;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.NodeListTitleContainer;

/**
 * A page of detail rows under a row of column titles. The columns that fit the page's width
 * show: date from 360 dp, size from 480 dp, type from 600 dp.
 */
public class NodeListFragment extends ListFragment {
    public View headerView;

    @Override
    protected int getPageLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected NodeAdapter createAdapter(AbsListView list) {
        return new ListNodeAdapter(getActivity(), this, list, pathNavigator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        headerView = view.findViewById(R.id.list_header);
        ((NodeListTitleContainer) headerView).setFragmentContent(this);
        return view;
    }

    /**
     * The width is in pixels and the thresholds are in dp, so they are scaled by the screen
     * density. For example, at density 2 a width of 800 px passes 720 (date) but not 960 (size) or
     * 1200 (type), so only the date column shows. The call does nothing until onCreateView has set
     * the header and the adapter exists.
     */
    public void updateWidth(int width) {
        if (headerView == null || adapter == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        boolean date = width >= 360 * dp, size = width >= 480 * dp, type = width >= 600 * dp;
        headerView.findViewById(R.id.date).setVisibility(date ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.size).setVisibility(size ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.type).setVisibility(type ? View.VISIBLE : View.GONE);
        ((ListNodeAdapter) adapter).setColumns(date, size, type);
    }
}
