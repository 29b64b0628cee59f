/*
 * Desktop entries for a fixed set of games that are not installed yet, each backed by a marker
 * file in the desktop folder whose name ends with the game's package name. The three static lists
 * are index-aligned: position i holds the name key, the package name and the icon of one game, and
 * the constructor finds a game by its position in packageNames. prepareDownloadMarkers creates the
 * marker files, the constructor builds a node over one of them, and needsDownload asks the device
 * whether that package is present yet. addToDesktop is a separate helper that links any path into
 * the desktop folder.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.misc.ScreenInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Desktop shortcut for a game that still has to be downloaded.
 */
public class GameShortcutFile extends ProxyLocalFile {

    public static final List<String> gameKeys = new ArrayList<>(Arrays.asList("wzry", "kxxxl", "hlddz"));
    public static final List<String> packageNames = new ArrayList<>(Arrays.asList("com.tencent.tmgp.sgame"
            , "com.happyelements.AndroidAnimal"
            , "com.qqgame.hlddz"));
    /**
     * Chosen once, at class load: large icons when ScreenInfo.sizeLevel is 1 and small ones
     * otherwise. The order must match gameKeys and packageNames.
     */
    static final List<Integer> iconResIds = ScreenInfo.sizeLevel == 1
            ? new ArrayList<>(Arrays.asList(
            R.drawable.wzry_large,
            R.drawable.kxxxl_large,
            R.drawable.hlddz_large
    )) : new ArrayList<>(Arrays.asList(
            R.drawable.wzry_small,
            R.drawable.kxxxl_small,
            R.drawable.hlddz_small
    ));

    private String packageName;
    private String defaultName;
    public boolean available = true;
    private boolean ready = true;
    String namePrefix = "";
    /**
     * True when the user gave the game a name of its own.
     */
    public boolean namePrefixed;

    public GameShortcutFile(final String gameId) {
        super(new File(StoragePaths.DesktopDir + File.separator + "needdownload_symbolic##" + gameId));

        // gameId is looked up as a package name. For an id that is not in the list, iconRes,
        // defaultName and packageName stay unset, so needsDownload returns false for it.
        int index = packageNames.indexOf(gameId);
        if (index >= 0) {
            iconRes = iconResIds.get(index);
            defaultName = ResourceUtils.getStringByName(gameKeys.get(index));
            packageName = packageNames.get(index);
        }
        // A name the user stored under "NAME:PREDOWNLOAD:" plus the id takes priority; otherwise
        // the localized default name is used.
        this.name = PreferenceUtils.getString(FileManagerApplication.getAppContext(),
                "NAME:PREDOWNLOAD:" + gameId, defaultName);
        this.namePrefixed = name != null && !name.equals(defaultName);

        this.movable = true;
        this.showInfo = false;
        this.canOpen = false;
        this.canCompress = false;
        this.shortcut = true;
        this.canMove = false;

        this.sortType = FileTypes.FileKind.SYMBOLIC;
        this.displayTitle = ResourceUtils.getStringByName(sortType.toString());
    }

    public static void prepareDownloadMarkers() {
        for (int i = 0; i < packageNames.size(); i++) {
            String path = StoragePaths.DesktopDir + File.separator + "needdownload_symbolic##"
                    + packageNames.get(i);
            // Markers that already exist are left untouched, so repeated calls create each file at
            // most once.
            if (!new File(path).exists()) {
                PathUtils.writeFile(path, "needdownload_symbolic");
            }
        }
    }

    /**
     * Puts a link to a file or folder on the desktop (a symbolic link in the desktop folder).
     */
    public static boolean addToDesktop(String path) {
        File target = new File(path);
        // The link takes the target's own file name. If an entry with that name already exists in
        // the desktop folder, createSymbolicLink throws and the method returns false.
        File link = new File(StoragePaths.DesktopDir, target.getName());
        try {
            link.getParentFile().mkdirs();
            java.nio.file.Files.createSymbolicLink(link.toPath(), target.toPath());
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * The game is not installed yet.
     */
    public boolean needsDownload() {
        return packageName != null && !DeviceUtils.isAppInstalled(packageName);
    }

    @Override
    public int getViewType() {
        return R.menu.shortcut_needdownload_menu;
    }

    public String getPackageName() {
        return packageName != null ? packageName : null;
    }

    public boolean isReady() {
        return ready;
    }

}
