package com.melsavio.filemanager.fragments;

import android.widget.AbsListView;

import com.melsavio.filemanager.adapters.NodeAdapter;
import com.melsavio.filemanager.adapters.SimpleListNodeAdapter;
import com.melsavio.filemanager.phoenixos.R;

/**
 * The simple list view of the classical browser: one line per node.
 */
public class FragmentSimpleList extends ListFragment {

    @Override
    protected int getPageLayout() {
        return R.layout.fragment_simple_list;
    }

    @Override
    protected NodeAdapter createAdapter(AbsListView list) {
        return new SimpleListNodeAdapter(getActivity(), this, list, pathNavigator);
    }
}
