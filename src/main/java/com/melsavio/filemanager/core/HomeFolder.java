/*
 * Builds the top-level "my computer" view. It is a fixed root node at path "#" whose children are
 * the system disk (when it is shown), the saved storage links, the mounted external volumes, the
 * phone space item and one folder per side category. listChildren returns at once with category
 * folders that carry a count of 0. A background thread then counts the files in each category and
 * hands a fresh list of categories only to the listener set through setListener. getSubNodes
 * builds a shorter tree of the system disk, the removable links and phone space, without external
 * volumes or categories.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.FileListCallback;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.misc.StorageUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Root node listing the system disk, the storages and the side categories.
 */
public class HomeFolder extends EmptyFileSystemObject {
    public void setListener(final FileListCallback listener) {
        this.listener = listener;
    }

    /**
     * Read from the counting thread, so it must be set before listChildren is called for the
     * counts to be delivered. When it is null, the counts are computed and then dropped.
     */
    public FileListCallback listener;

    public HomeFolder() {
        super();

        exists = true;
        directory = true;
        canRead = true;
        canWrite = false;
        canExecute = false;
        canOpen = canRead;
        // canWrite is false, so canCompress is always false.
        canCompress = canRead && canWrite && canMove;
        name = ResourceUtils.getString(R.string.my_computer);
        path = "#";
        url = path;
        loaded = true;
        enabled = false;
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("server"));
        canRename = false;
        showHidden = false;
        searchable = false;
        visible = false;
    }

    @Override
    public List<FileSystemObject> listChildren(final boolean thumbnail) throws Exception {

        final List<FileSystemObject> items = new ArrayList<>();

        // System disk
        if (DeviceUtils.canShowSystemDisk()) {
            items.add(new SystemDisk());
        }

        // Link files
        final List<PathInfo> linkPaths = LinkStore.getLinks(FileManagerApplication.getAppContext());
        if (linkPaths != null) {
            for (PathInfo linkPath : linkPaths) {
                final ProxyLocalFile file = new StorageRootFile(new File(linkPath.identifier), linkPath);
                if (file.exists()) {
                    file.setCrumbs(null);
                    // A non-removable link is listed as itself only when the system disk is shown.
                    // Otherwise a main storage node takes its place, one for each such link.
                    if (linkPath.removable || DeviceUtils.canShowSystemDisk()) {
                        items.add(file);
                    } else {
                        items.add(new MainStorageFolder());
                    }
                }
            }
        }

        // External storages
        final List<PathInfo> paths = StorageUtils.getExternalVolumes();
        if (paths != null) {
            for (PathInfo path : paths) {
                final ProxyLocalFile file = new StorageRootFile(new File(path.identifier), path);
                if (file.exists()) {
                    file.setCrumbs(null);
                    items.add(file);
                }
            }
        }

        // Phone Space
        items.add(new UserSpaceItem(true));

        // Side categories
        for (int type : StoragePaths.SideIconTypes) {
            items.add(new CategoryFolder(type, 0, false));
        }

        // Category details are computed in a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileSystemObject> items = new ArrayList<>();
                for (int type : StoragePaths.SideIconTypes) {
                    items.add(new CategoryFolder(type, IconUtils.countFiles(type, thumbnail), true));
                }

                if (listener != null) {
                    listener.onFilesLoaded(items);
                }
            }
        }).start();

        return items;
    }

    @Override
    public List<FileSystemObject> getSubNodes() {
        final List<FileSystemObject> items = new ArrayList<>();

        // System disk
        if (DeviceUtils.canShowSystemDisk()) {
            items.add(new SystemDisk());
        }

        // Link files
        List<PathInfo> linkPaths = LinkStore.getLinks(FileManagerApplication.getAppContext());
        if (linkPaths != null) {
            for (PathInfo linkPath : linkPaths) {
                // Unlike listChildren, links here are plain ProxyLocalFile nodes, and
                // non-removable links are dropped rather than replaced.
                ProxyLocalFile file = new ProxyLocalFile(new File(linkPath.identifier), linkPath);
                if (file.exists()) {
                    file.setCrumbs(null);
                    if (linkPath.removable) {
                        items.add(file);
                    }
                }
            }
        }

        // Phone Space
        items.add(new UserSpaceItem(true));

        return items;
    }

}
