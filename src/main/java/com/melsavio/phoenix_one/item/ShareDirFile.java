/*
 * A local directory entry for the share folder, created on construction if absent. Its name
 * depends on whether sharing is enabled, and it has a fixed icon and a maximum of one item.
 */
package com.melsavio.phoenix_one.item;

import com.melsavio.filemanager.core.LocalFile;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;

public class ShareDirFile extends LocalFile {

    public ShareDirFile(File dir) {
        super(dir);
        if (!this.dir.exists()) {
            this.dir.mkdirs();
            onDirCreated(this.dir);
        }
        // The name reflects the sharing setting at construction time and is not updated later.
        if (DeviceUtils.isShareDirEnabled()) {
            name = ResourceUtils.getString(R.string.share_dir);
        } else {
            name = ResourceUtils.getString(R.string.broser_transfer);
        }
        iconRes = R.drawable.gxml_icon;
    }

    @Override
    public int getMaxItems() {
        return 1;
    }
}
