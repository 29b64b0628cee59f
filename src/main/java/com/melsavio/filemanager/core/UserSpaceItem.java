/*
 * Presents the personal-space directory as a fixed home-screen entry that is marked and cannot be
 * opened, compressed or searched directly. The constructor creates the directory if it is missing.
 * Listing returns the directory's own children plus a LinkFile for each special-named folder found
 * beside it in the parent directory. createViewHolder builds a tile that uses this object as its
 * click listener, and the grid reads getViewTypeId and getSpanCount to place it.
 */
package com.melsavio.filemanager.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UserSpaceItem extends LocalFile {

    public UserSpaceItem(boolean bHasCrumbs) {
        super(new File(StoragePaths.PersonalSpaceDir));
        // onDirCreated runs only when the directory is missing, so it runs on first creation and not on
        // later constructions.
        if (!dir.exists()) {
            dir.mkdirs();
            onDirCreated(dir);
        }
        name = ResourceUtils.getString(R.string.user_space);
        iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("harddisk_person"));
        displayTitle = ResourceUtils.getString(R.string.virtual_disk);
        marked = true;
        canOpen = false;
        canCompress = false;
        canSearch = false;
        if (bHasCrumbs) {
            setCrumbs(null);
        }
    }

    /**
     * The base constructor runs first, so these launcher icons replace the icon chosen there;
     * iconSmall is set only on this path.
     */
    public UserSpaceItem(boolean bHasCrumbs, boolean isLauncherLayout) {
        this(bHasCrumbs);
        if (isLauncherLayout) {
            iconRes = R.drawable.grkj_icon;
            iconSmall = R.drawable.grkj_icon;
        }
    }

    /**
     * Entries are lowercase, so a name must be lowercased before contains(), as isSpecialFolder
     * and listChildren both do.
     */
    public static final List<String> SPECIAL_FOLDERS = Arrays.asList("download", "documents", "pictures", "movies", "music", "ringtones", "ring", "bluetooth");

    @SuppressLint("DefaultLocale")
    public static boolean isSpecialFolder(String path, String name) {
        // Matches only direct children of the normalized external root: ('<root>', 'Music')
        // matches, but a 'music' folder deeper down does not.
        return path.equals(PathUtils.normalizePath(StoragePaths.ExternalRoot)) &&
                SPECIAL_FOLDERS.contains(name.toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) throws Exception {
        List<FileSystemObject> fsoList = super.listChildren(showHidden);
        // add links to the special folders that sit next to the user space directory
        File parent = dir.getParentFile();
        // listFiles returns null when the parent cannot be listed, and then only the directory's
        // own children come back.
        File files[] = parent.listFiles();
        if (files == null) {
            return fsoList;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (SPECIAL_FOLDERS.contains(name)) {
                // A folder named 'Music' first looks up preference 'LINK_NAME_PRE:music' and falls
                // back to the string resource named 'music'.
                String linkName = PreferenceUtils.getString(FileManagerApplication.getAppContext(), "LINK_NAME_PRE:" + name,
                        ResourceUtils.getStringByName(name));
                FileSystemObject fileList = new LinkFile(file, linkName);
                fileList.setCrumbs(crumbs);
                fsoList.add(fileList);
            }
        }
        return fsoList;
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.tv_three_item_layout);
        layout.setOnClickListener(this);
        layout.setBackgroundResource(R.drawable.three_item_tv_user_space_bak);
        // The numbered label pair is hidden and the plain label is shown, since this tile shows a
        // name but no count.
        convertView.findViewById(R.id.tv_three_item_label).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_three_item_number).setVisibility(View.GONE);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_three_item_label_without_num);
        tv.setVisibility(View.VISIBLE);
        tv.setText(name);
        return convertView;
    }

    @Override
    public int getViewTypeId() {
        return 1;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }
}
