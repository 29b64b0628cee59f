/*
 * Binds a directory entry on the file home screen, setting its icon, its title and a background
 * selector chosen from the item's maximum item count.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;

public class FileHomeDirHolder extends AbstractItemHolder {

    private RelativeLayout dirLayout;
    private ImageView dirIcon;
    private TextView dirTitle;

    public FileHomeDirHolder(View view) {
        super(view);
        dirLayout = (RelativeLayout) view.findViewById(R.id.file_home_dir_item_layout);
        dirIcon = (ImageView) view.findViewById(R.id.file_home_dir_icon);
        dirTitle = (TextView) view.findViewById(R.id.file_home_dir_title);
    }

    @Override
    public void bindData(FileSystemObject fileSystemObject, int position) {
        dirIcon.setImageResource(fileSystemObject.getIconRes());
        // Reads the name field directly, not getName as the other holders do.
        dirTitle.setText(fileSystemObject.name);

        // A count of 2 selects the removable background and 1 the normal one; any other count
        // leaves whatever background the layout or an earlier bind of this recycled view set.
        if (fileSystemObject.getMaxItems() == 2) {
            dirLayout.setBackgroundResource(R.drawable.file_home_dir_item_removable_selector);
        } else if (fileSystemObject.getMaxItems() == 1) {
            dirLayout.setBackgroundResource(R.drawable.file_home_dir_item_selector);
        }
    }
}
