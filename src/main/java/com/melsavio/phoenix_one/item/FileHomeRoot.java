/*
 * Builds the home root's children in a fixed order. The list holds the storage entry, a dir-area
 * label, the share directory, existing saved links with a user-space item among them, a category
 * label, and one category folder per side icon type.
 */
package com.melsavio.phoenix_one.item;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.LocalFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.UserSpaceItem;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHomeRoot extends EmptyFileSystemObject {

    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) throws Exception {
        List<FileSystemObject> sourceList = new ArrayList<>();
        StorageHomeFile storageHome = new StorageHomeFile();
        // This replaces the name set in StorageHomeFile's constructor.
        storageHome.name = FileManagerApplication.getAppContext().getResources().getString(R.string.file_home_storage_title);
        sourceList.add(storageHome);

        sourceList.add(new DirAreaFile(FileManagerApplication.getAppContext().getString(R.string.file_home_dir_area_title)));

        // Constructing ShareDirFile creates the directory if it is missing, and the name set next
        // overrides the one its constructor chose.
        ShareDirFile shareDir = new ShareDirFile(new File(StoragePaths.WifiShareDir));
        shareDir.name = FileManagerApplication.getAppContext().getResources().getString(R.string.share_dir);
        sourceList.add(shareDir);

        List<PathInfo> pathInfoLists = LinkStore.getLinks(FileManagerApplication.getAppContext());
        List<FileSystemObject> localFileList = new ArrayList<>();
        if (pathInfoLists != null) {
            for (PathInfo link : pathInfoLists) {
                ProxyLocalFile links = new LocalFile(new File(link.identifier), link, true);
                // Links whose path no longer exists are left out of the list.
                if (!links.exists()) {
                    continue;
                }
                links.setCrumbs(null);
                // Visible links are each inserted at the front, so they come out reversed ahead of
                // hidden links, which keep store order. For example, A (visible), B (hidden), C
                // (visible) gives C, A, B.
                if (link.hidden) {
                    localFileList.add(links);
                } else {
                    localFileList.add(0, links);
                }
            }
        }

        // The user-space item goes at index 1, or index 0 when no links exist, so C, A, B becomes
        // C, user space, A, B.
        localFileList.add(Math.min(1, localFileList.size()), new UserSpaceItem(false, true));
        sourceList.addAll(localFileList);
        DirAreaFile categoryDir = new DirAreaFile(FileManagerApplication.getAppContext().getString(R.string.category));
        sourceList.add(categoryDir);
        for (int type : StoragePaths.SideIconTypes) {
            // File counts are computed per type each time the list is built.
            sourceList.add(new CategoryFolder(type, IconUtils.countFiles(type, false), true, true));
        }

        return sourceList;
    }

}
