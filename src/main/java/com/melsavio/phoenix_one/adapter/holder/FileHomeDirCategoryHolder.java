/*
 * Holds a section title row on the file home screen, finding its title view once in the
 * constructor so that each bind only replaces the text.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Section title row; only the title text is bound, from getName.
 */
public class FileHomeDirCategoryHolder extends AbstractItemHolder {

    private TextView titleView;

    public FileHomeDirCategoryHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.file_home_dir_category_title);
    }

    @Override
    public void bindData(FileSystemObject fileSystemObject, int position) {
        titleView.setText(fileSystemObject.getName());
    }
}
