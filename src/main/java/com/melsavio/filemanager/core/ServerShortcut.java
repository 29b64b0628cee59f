/*
 * Remote folder node shown as a server shortcut. It keeps the given path and display name, always
 * reports itself as remote and uses the server shortcut icon.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;

public class ServerShortcut extends RemoteFile {

    @Override
    public boolean isRemote() {
        return true;
    }

    public ServerShortcut(String path, String name) {
        super(path);

        this.name = name;
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("server_shortcut"));
        directory = true;
    }

}
