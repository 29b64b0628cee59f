/*
 * Describes one sidebar location by its path and display label, plus six drawable ids: normal,
 * focused, large and focused-large icons and two selectors. These ids start as the folder set.
 * Constructors set the path and label, then pick icons through applyIcons. The five-argument form
 * with non-null details instead takes the disk set directly. toString and fromString round-trip
 * "path##label" lines. Equality and hashing use the path alone, so entries with the same path but
 * different labels count as duplicates.
 */
package com.melsavio.filemanager.model;

import android.text.TextUtils;

import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

public class SideEntry {
    public String path;
    public String label;
    public boolean primary;
    public PathInfo details;
    public boolean isLocal;
    public boolean pinned;

    /**
     * These folder icons remain whenever applyIcons finds no rule for the path.
     */
    public int iconRes = R.drawable.side_icon_folder;
    public int iconFocusRes = R.drawable.side_icon_folder_focus;
    public int iconLargeRes = R.drawable.side_icon_folder_large;
    public int iconFocusLargeRes = R.drawable.side_icon_folder_focus_large;

    public int selectorRes = R.drawable.selector_side_icon_folder;
    public int selectorLargeRes = R.drawable.selector_side_icon_folder_large;

    public SideEntry(String path, int label, boolean local) {
        this.path = path;;
        // Here label is a string resource id, resolved once at construction.
        this.label = ResourceUtils.getString(label);
        this.isLocal = local;
        applyIcons(path);
    }

    public SideEntry(String path, String label, boolean isLocal, PathInfo details) {
        this.path = path;
        this.label = label;
        this.isLocal = isLocal;
        this.details = details;
        applyIcons(path);
    }

    public SideEntry(String path, String label, boolean isLocal, PathInfo details, boolean primary) {
        this.path = path;
        this.label = label;
        this.isLocal = isLocal;
        this.details = details;
        this.primary = primary;
        // Non-null details mean a disk entry, so the path-based icon rules are skipped entirely.
        if (details != null) {
            this.iconRes = R.drawable.side_icon_disk;
            this.iconFocusRes = R.drawable.side_icon_disk_focus;
            this.iconLargeRes = R.drawable.side_icon_disk_large;
            this.iconFocusLargeRes = R.drawable.side_icon_disk_focus_large;

            this.selectorRes = R.drawable.selector_side_icon_disk;
            this.selectorLargeRes = R.drawable.selector_side_icon_disk_large;
        } else {
            applyIcons(path);
        }
    }

    public SideEntry(String path, int label, boolean local, boolean primary) {
        // Chains to the resource-label constructor, so icons are chosen from the path before
        // primary is set.
        this(path, label, local);
        this.primary = primary;
    }

    /**
     * Parses the toString form. For example, "/sdcard/Music##Music" gives path /sdcard/Music and
     * label Music, marked local with no details. Empty input, a missing or extra separator, or an
     * empty half returns null. "a##" also fails, because split drops the trailing empty piece and
     * leaves one section.
     */
    public static SideEntry fromString(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        String[] secs = line.split("##");
        if (secs.length != 2) {
            return null;
        }

        if (TextUtils.isEmpty(secs[0]) || TextUtils.isEmpty(secs[1])) {
            return null;
        }

        return new SideEntry(secs[0], secs[1], true, null);
    }

    private void applyIcons(String sp) {
        if (path.equals("fileshare://")) {
            iconRes = R.drawable.sideicon_drop;
            iconFocusRes = R.drawable.sideicon_drop_forcus;
            iconLargeRes = R.drawable.sideicon_drop_large;
            iconFocusLargeRes = R.drawable.sideicon_drop_forcus_large;

            selectorRes = R.drawable.selector_side_icon_fileshare;
            selectorLargeRes = R.drawable.selector_side_icon_fileshare_large;
        } else if (path.equals("#")) {
            iconRes = R.drawable.side_icon_computer;
            iconFocusRes = R.drawable.side_icon_computer_focus;
            iconLargeRes = R.drawable.side_icon_computer_large;
            iconFocusLargeRes = R.drawable.side_icon_computer_focus_large;

            selectorRes = R.drawable.selector_side_icon_computor;
            selectorLargeRes = R.drawable.selector_side_icon_computor_large;
        } else if (PathUtils.isStorageRoot(path)
                || path.endsWith(PathUtils.getFileName(StoragePaths.ExternalRoot))) {
            iconRes = R.drawable.side_icon_disk;
            iconFocusRes = R.drawable.side_icon_disk_focus;
            iconLargeRes = R.drawable.side_icon_disk_large;
            iconFocusLargeRes = R.drawable.side_icon_disk_focus_large;

            selectorRes = R.drawable.selector_side_icon_disk;
            selectorLargeRes = R.drawable.selector_side_icon_disk_large;
        } else if (path.equals("smb://")) {
            iconRes = R.drawable.sideicon_neighbor;
            iconFocusRes = R.drawable.sideicon_neighbor_forcus;
            iconLargeRes = R.drawable.sideicon_neighbor_large;
            iconFocusLargeRes = R.drawable.sideicon_neighbor_forcus_large;

            selectorRes = R.drawable.selector_side_icon_neighbor;
            selectorLargeRes = R.drawable.selector_side_icon_neighbor_large;
        } else if (path.startsWith("smb://")) {
            iconRes = R.drawable.side_icon_computer;
            iconFocusRes = R.drawable.side_icon_computer_focus;
            iconLargeRes = R.drawable.side_icon_computer_large;
            iconFocusLargeRes = R.drawable.side_icon_computer_focus_large;

            selectorRes = R.drawable.selector_side_icon_computor;
            selectorLargeRes = R.drawable.selector_side_icon_computor_large;
        }  else if (path.startsWith("smb:##")) {
            iconRes = R.drawable.sideicon_add;
            iconFocusRes = R.drawable.sideicon_add_forcus;
            iconLargeRes = R.drawable.sideicon_add_large;
            iconFocusLargeRes = R.drawable.sideicon_add_forcus_large;

            selectorRes = R.drawable.selector_side_icon_add;
            selectorLargeRes = R.drawable.selector_side_icon_add_large;
        } else {
            // Other paths look up a base name in StoragePaths.sideIconMap, and all six ids are
            // derived from it with suffixes and the "selector_" prefix. If there is no mapping,
            // the folder defaults stay.
            String sideName = StoragePaths.sideIconMap.get(sp);
            String largeName = sideName + "_large";
            if (!TextUtils.isEmpty(sideName)) {
                iconRes = ResourceUtils.getDrawableId(sideName);
                iconFocusRes = ResourceUtils.getDrawableId(sideName + "_forcus");
                iconLargeRes = ResourceUtils.getDrawableId(largeName);
                iconFocusLargeRes = ResourceUtils.getDrawableId(sideName + "_forcus_large");

                selectorRes = ResourceUtils.getDrawableId("selector_" + sideName);
                selectorLargeRes = ResourceUtils.getDrawableId("selector_" + sideName + "_large");
                // If the lookup resolved to the generic file drawables, the whole folder set is
                // restored instead of showing a file icon.
                if (iconRes == R.drawable.file_large || iconRes == R.drawable.file_small) {
                   iconRes = R.drawable.side_icon_folder;
                   iconFocusRes = R.drawable.side_icon_folder_focus;
                   iconLargeRes = R.drawable.side_icon_folder_large;
                   iconFocusLargeRes = R.drawable.side_icon_folder_focus_large;

                   selectorRes = R.drawable.selector_side_icon_folder;
                   selectorLargeRes = R.drawable.selector_side_icon_folder_large;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only path is compared, matching hashCode; label, icons and flags are ignored. Two null
        // paths are equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        SideEntry other = (SideEntry) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        // fromString splits on this "##" separator, so a path or label containing "##" does not
        // parse back.
        return path +"##" + label;
    }
}
