package com.melsavio.filemanager.fragments;

import com.melsavio.filemanager.callbacks.FileListCallback;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;

import java.util.List;

/**
 * The home page ("my computer"): disks, links, personal space and file categories as tiles. The
 * categories come without counts first; HomeFolder hands in the counted ones when it has them.
 */
public class FragmentNavigation extends ListFragment implements FileListCallback {

    @Override
    public void onFilesLoaded(final List<FileSystemObject> files) {
        if (getActivity() == null || files == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<FileSystemObject> nodes = getNodes();
                if (nodes == null) {
                    return;
                }
                for (FileSystemObject counted : files) {
                    for (int i = 0; i < nodes.size(); i++) {
                        if (nodes.get(i) instanceof CategoryFolder
                                && nodes.get(i).getCategoryId() == counted.getCategoryId()) {
                            nodes.set(i, counted);
                        }
                    }
                }
                notifyDataChanged();
            }
        });
    }
}
