package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;

/**
 * A detail list whose column titles sort it: a click on a title sorts by that column, a second
 * click reverses the order, and an arrow marks the sorted column.
 */
public class DetailListFragment extends NodeListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        sortColumnViews.put(SortPrefs.SortColumn.NAME, (TextView) headerView.findViewById(R.id.name));
        sortColumnViews.put(SortPrefs.SortColumn.DATE, (TextView) headerView.findViewById(R.id.date));
        sortColumnViews.put(SortPrefs.SortColumn.SIZE, (TextView) headerView.findViewById(R.id.size));
        sortColumnViews.put(SortPrefs.SortColumn.TYPE, (TextView) headerView.findViewById(R.id.type));
        for (TextView column : sortColumnViews.values()) {
            column.setOnClickListener(this);
        }
        onSortChanged(getSortType(), getSortOrder());
        return view;
    }

    /**
     * Fits the columns to the width of the title row again.
     */
    public void updateColumns() {
        if (headerView != null) {
            updateWidth(headerView.getWidth());
        }
    }
}
