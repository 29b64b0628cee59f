package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.GridNodeAdapter;
import com.melsavio.filemanager.adapters.NodeAdapter;
import com.melsavio.filemanager.phoenixos.R;

/**
 * A page that lists nodes in an AbsListView, with a message over it while the folder is empty.
 * As it is, it shows them as a grid of tiles; subclasses give other layouts and adapters.
 */
public class ListFragment extends ContentFragment {
    protected boolean showParent = true;
    protected TextView emptyView;
    protected int columnWidth;

    protected int getPageLayout() {
        return R.layout.fragment_grid;
    }

    protected NodeAdapter createAdapter(AbsListView list) {
        return new GridNodeAdapter(getActivity(), this, list, pathNavigator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(getPageLayout(), parent, false);
        AbsListView list = (AbsListView) view.findViewById(R.id.node_list);
        container = list;
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        adapter = createAdapter(list);
        adapter.setFragmentHost(bottomBar);
        if (columnWidth > 0) {
            setColumnWidth(columnWidth);
        }
        showPendingNodes();
        return view;
    }

    /**
     * Whether the page belongs under a parent folder; pages of search results and categories
     * do not.
     */
    public void setShowParent(boolean showParent) {
        this.showParent = showParent;
    }

    public void setColumnWidth(int width) {
        columnWidth = width;
        if (container instanceof GridView) {
            ((GridView) container).setColumnWidth(width);
        }
    }

    /**
     * mediaChanged says that a storage was mounted or removed since the folder was read.
     */
    public void showEmptyView(boolean mediaChanged) {
        if (emptyView != null) {
            emptyView.setText(mediaChanged ? R.string.storage_changed : R.string.empty_folder);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A node was added to an empty folder.
     */
    public void onNodeInserted() {
        hideEmptyView();
    }
}
