/*
 * Binds a category row on the home screen, taking its icon from the item's icon resource and its
 * title from the item's name.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;

public class FileHomeCategoryHolder extends AbstractItemHolder {

    private RelativeLayout categoryLayout;
    private ImageView categoryIcon;
    private TextView categoryTitle;

    public FileHomeCategoryHolder(View view) {
        super(view);
        categoryLayout = (RelativeLayout) view.findViewById(R.id.file_home_category_item_layout);
        categoryIcon = (ImageView) view.findViewById(R.id.file_home_category_icon);
        categoryTitle = (TextView) view.findViewById(R.id.file_home_category_title);
    }

    @Override
    public void bindData(FileSystemObject fileSystemObject, int position) {
        // The id goes straight to setImageResource, so the item must carry a valid drawable id;
        // unlike loadIcon in BaseContentHolder, a zero is not skipped.
        categoryIcon.setImageResource(fileSystemObject.getIconRes());
        categoryTitle.setText(fileSystemObject.getName());
    }
}
