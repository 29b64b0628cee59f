/*
 * Binds a storage row on the file home screen: every item gets its name, and StorageHomeFile items
 * also get a used-of-total size text and a usage bar, both computed from PathUtils.getStorageInfo.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.model.StorageInfo;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.item.StorageHomeFile;

import java.util.List;

public class FileHomeStorageHolder extends AbstractItemHolder {

    private TextView titleView;
    private ProgressBar progressBar;
    private TextView usedView;

    public FileHomeStorageHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.file_home_storage_title);
        progressBar = (ProgressBar) view.findViewById(R.id.file_home_storage_progress);
        usedView = (TextView) view.findViewById(R.id.file_home_storage_been_use);
    }

    @Override
    public void bindData(FileSystemObject fileSystemObject, int position) {
        titleView.setText(fileSystemObject.getName());

        // Other item types get only the title, so their size text and bar keep values from an
        // earlier bind.
        if (fileSystemObject instanceof StorageHomeFile) {
            StorageInfo info = PathUtils.getStorageInfo((List) null, fileSystemObject);
            usedView.setText(itemView.getContext().getResources().getString(R.string.storage_status,
                    PathUtils.formatSize(info.totalSize - info
                            .freeSize), PathUtils.formatSize(info.totalSize)));
            // Used space as a percentage of the total size.
            int percent = info.totalSize == 0 ? 0 : (int) ((info.totalSize - info
                    .freeSize) * 100L / info.totalSize);
            // In the percentage above, a total of 64 GB with 16 GB free gives 48 * 100 / 64 = 75.
            // The product is computed in long arithmetic before the cast to int, and a total of
            // zero yields 0 instead of a division by zero.
            progressBar.setProgress(percent);
        }
    }
}
