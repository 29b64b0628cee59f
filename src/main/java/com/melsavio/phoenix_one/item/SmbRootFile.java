/*
 * Empty entry whose fixed URL marks it as the SMB root divider.
 */
package com.melsavio.phoenix_one.item;

import com.melsavio.filemanager.core.EmptyFileSystemObject;

public class SmbRootFile extends EmptyFileSystemObject {
    public SmbRootFile() {
        url = "phoenix_one_smb_root_divider";
    }
}
