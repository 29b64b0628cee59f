package com.melsavio.filemanager.core;

import com.melsavio.filemanager.model.PathInfo;

import java.io.File;

/**
 * A local folder the application keeps (the personal space, the share folder) or links to. When
 * a subclass creates the folder, onDirCreated brings the object up to date.
 */
public class LocalFile extends ProxyLocalFile {

    protected File dir;

    public LocalFile(File dir) {
        super(dir);
        this.dir = dir;
    }

    /**
     * A linked location; pinned links stay on the home page.
     */
    public LocalFile(File dir, PathInfo info, boolean pinned) {
        super(dir, info);
        this.dir = dir;
        setPinned(pinned);
    }

    /**
     * Called after the folder was created: reads its state again and indexes it.
     */
    protected void onDirCreated(File dir) {
        String oldName = name;
        setFile(dir);
        name = oldName;
        onPathChanged(dir.getPath(), dir.getPath());
    }
}
