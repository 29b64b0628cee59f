package com.melsavio.filemanager.navigation;

import android.content.Context;
import android.graphics.Point;

import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.model.SideEntry;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The groups of the classical sidebar, shared by the sidebar, the SMB server list and the
 * dialogs that show paths relative to the selected entry. Positions are (group, child) points:
 * 0 home, 1 quick folders and collections, 2 storage, 3 network.
 */
public class NavigationState {
    private static final String COLLECTIONS_KEY = "KEY:NAVIGATION:COLLECTIONS";
    private static NavigationState instance;

    public final int homeGroup = 0;
    public final int collectionGroup = 1;
    public final int storageGroup = 2;
    public final int networkGroup = 3;

    private final List<List<SideEntry>> groups = new ArrayList<>();
    private String currentRoot = "#";

    private NavigationState() {
        for (int i = 0; i < 4; i++) {
            groups.add(new ArrayList<SideEntry>());
        }
    }

    public static synchronized NavigationState getInstance() {
        if (instance == null) {
            instance = new NavigationState();
        }
        return instance;
    }

    /**
     * Fills every group again: home, the quick folders that exist plus the saved collections,
     * the storage root and the SMB entries.
     */
    public void load(Context c) {
        for (List<SideEntry> group : groups) {
            group.clear();
        }
        groups.get(homeGroup).add(new SideEntry("#", R.string.my_computer, true));
        for (int i = 0; i < StoragePaths.quickDirs.length; i++) {
            if (new File(StoragePaths.quickDirs[i]).isDirectory()) {
                groups.get(collectionGroup).add(new SideEntry(StoragePaths.quickDirs[i],
                        StoragePaths.SideIconLabelIds[i], true));
            }
        }
        Set<String> saved = PreferenceUtils.getStringSet(c, COLLECTIONS_KEY);
        if (saved != null) {
            for (String line : saved) {
                SideEntry entry = SideEntry.fromString(line);
                if (entry != null && !groups.get(collectionGroup).contains(entry)) {
                    groups.get(collectionGroup).add(entry);
                }
            }
        }
        groups.get(storageGroup).add(new SideEntry(PathUtils.removeTrailingSeparator(StoragePaths.ExternalRoot),
                R.string.main_storage, true, true));
        groups.get(networkGroup).addAll(SmbServers.listSmbEntries(c));
    }

    public List<List<SideEntry>> getGroups() {
        return groups;
    }

    public List<List<SideEntry>> getEntries() {
        return groups;
    }

    public int getNetworkGroupPosition() {
        return networkGroup;
    }

    public int getHomeIndex() {
        return homeGroup;
    }

    public Point getDefaultPosition() {
        return new Point(homeGroup, 0);
    }

    /**
     * The entry at a position, or null when the position is outside the groups.
     */
    public SideEntry getEntry(Point position) {
        if (position == null || position.x < 0 || position.x >= groups.size()) {
            return null;
        }
        List<SideEntry> group = groups.get(position.x);
        return position.y >= 0 && position.y < group.size() ? group.get(position.y) : null;
    }

    /**
     * The path of the selected sidebar entry: paths are shown relative to it.
     */
    public String getCurrentRoot() {
        return currentRoot;
    }

    public void setCurrentRoot(String currentRoot) {
        this.currentRoot = currentRoot;
    }

    public boolean isCollected(SideEntry entry) {
        return groups.get(collectionGroup).contains(entry);
    }

    /**
     * Adds a folder to the collections and saves them.
     */
    public void addCollection(Context c, SideEntry entry) {
        if (isCollected(entry)) {
            return;
        }
        groups.get(collectionGroup).add(entry);
        Set<String> saved = new HashSet<>();
        Set<String> old = PreferenceUtils.getStringSet(c, COLLECTIONS_KEY);
        if (old != null) {
            saved.addAll(old);
        }
        saved.add(entry.toString());
        PreferenceUtils.putStringSet(c, COLLECTIONS_KEY, saved);
    }
}
