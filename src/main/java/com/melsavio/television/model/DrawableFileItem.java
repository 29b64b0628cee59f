package com.melsavio.television.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.intent.IntentLauncher;

/**
 * Tile of an installed app: its icon and label. Opening it launches the app; the content pages
 * uninstall it on Del.
 */
public class DrawableFileItem extends EmptyFileSystemObject {
    public Drawable drawable;
    public String packageName;

    public DrawableFileItem(String packageName, String label, Drawable drawable) {
        this.packageName = packageName;
        this.drawable = drawable;
        this.name = label;
        this.path = "app://" + packageName;
        this.url = this.path;
        this.exists = true;
        this.directory = false;
        this.canWrite = false;
        this.canRename = false;
        this.canCompress = false;
        this.searchable = false;
    }

    /**
     * Starts the app's TV launcher activity, or its phone one when it has none.
     */
    @Override
    public void open(Activity a, FileHolder holder) throws Exception {
        Intent intent = a.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            IntentLauncher.launchPackage(a, packageName);
        } else {
            a.startActivity(intent);
        }
    }
}
