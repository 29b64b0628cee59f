/*
 * A virtual, read-only folder listing launchable apps as DrawableFileItem children. listChildren
 * queries the package manager for activities in the TV launcher category, then in the launcher
 * category, and keeps one entry per package. It builds an item from each entry's label and icon,
 * then sorts the items by name.
 */
package com.melsavio.television.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.EmptyFileSystemObject;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Second page of the television home: a tile for each installed app that can be started, from
 * the launcher or the TV launcher, sorted by label. Shown as a grid.
 */
public class TvSecondPage extends EmptyFileSystemObject {

    public TvSecondPage() {
        exists = true;
        directory = true;
        canRead = true;
        canWrite = false;
        canRename = false;
        canCompress = false;
        searchable = false;
        name = ResourceUtils.getString(R.string.tv_apps_title);
        path = "#tv_apps";
        url = path;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        Context context = FileManagerApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        // Keyed by package so each app appears once. Because the TV launcher category is queried
        // first, an app found in both categories keeps its TV entry.
        Map<String, ResolveInfo> apps = new LinkedHashMap<>();
        for (String category : new String[]{Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.packageName;
                // The file manager's own package is left out, so it never lists itself.
                if (!packageName.equals(context.getPackageName()) && !apps.containsKey(packageName)) {
                    apps.put(packageName, info);
                }
            }
        }
        List<FileSystemObject> items = new ArrayList<>();
        for (ResolveInfo info : apps.values()) {
            // loadLabel returns a CharSequence, which String.valueOf turns into the item's name.
            items.add(new DrawableFileItem(info.activityInfo.packageName,
                    String.valueOf(info.loadLabel(pm)), info.loadIcon(pm)));
        }
        Collections.sort(items, new Comparator<FileSystemObject>() {
            @Override
            public int compare(FileSystemObject a, FileSystemObject b) {
                // Case is ignored, so "alpha" sorts before "Beta". Collections.sort is stable, so
                // equal names keep the order they were collected in.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return items;
    }
}
