package com.melsavio.filemanager.misc;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// addresses for local files, from the app's FileProvider
 * (authority: package name + ".fileprovider").
 */
public class FileProviderHelper {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
