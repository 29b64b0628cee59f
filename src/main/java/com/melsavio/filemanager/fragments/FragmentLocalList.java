package com.melsavio.filemanager.fragments;

import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.adapters.ListNodeAdapter;
import com.melsavio.filemanager.phoenixos.R;

/**
 * The list view of the classical browser: detail rows with sortable columns, whose name column
 * takes the width it is given.
 */
public class FragmentLocalList extends DetailListFragment {

    /**
     * Asked for before the page is attached too (a folder opened at start), so it reads the
     * application's resources.
     */
    public int getDefaultColumnWidth() {
        return FileManagerApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.list_name_column_width);
    }

    @Override
    public void setColumnWidth(int width) {
        columnWidth = width;
        if (headerView != null && adapter != null) {
            ViewGroup.LayoutParams params = headerView.findViewById(R.id.name).getLayoutParams();
            params.width = width;
            headerView.findViewById(R.id.name).setLayoutParams(params);
            ((ListNodeAdapter) adapter).setNameWidth(width);
        }
    }
}
