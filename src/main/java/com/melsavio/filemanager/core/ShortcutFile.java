package com.melsavio.filemanager.core;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.AppInfoCache;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Shortcut to an application component.
 */
public class ShortcutFile extends EmptyFileSystemObject {

    /**
     * Set when AppInfoCache has no entry for the target string; the node then shows the raw target
     * as its name.
     */
    public boolean missing = false;

    private String packageName;
    private String className;
    private int flags;

    /**
     * Constructor.
     *
     * @param packageName Shortcut target: a package name, optionally followed by a class name and flags.
     */
    public ShortcutFile(final String packageName) {
        super();

        this.expanded = true;
        this.path = "shortcut://" + packageName;
        this.url = this.path;
        this.exists = true;
        this.flags = 0;

        // The lookup key is the whole target string, class and flags included, not just the
        // package part.
        AppInfoCache.loadAppInfo(packageName);
        if (AppInfoCache.iconCache.containsKey(packageName)) {
            this.name = AppInfoCache.iconCache.get(packageName).label;
        } else {
            this.name = packageName;
            missing = true;
        }
        this.canOpen = false;
        this.canCompress = false;
        this.shortcut = true;
        this.iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("application"));
        this.sortType = FileTypes.FileKind.SYMBOLIC;
        this.displayTitle = ResourceUtils.getStringByName(sortType.toString());


        // "a.b:-:a.b.Main:!:4" gives packageName "a.b", className "a.b.Main" and flags 4, while
        // "a.b:-:a.b.Main" leaves flags at 0. If the part after ":-:" contains ":!:" but does not
        // split into exactly two pieces, className stays null and launch falls back to the
        // package.
        if (packageName.contains(":-:")) {
            String[] datas = packageName.split(":-:");
            this.packageName = datas[0];

            if (datas.length > 1) {
                if (datas[1].contains(":!:")) {
                    String[] datas2 = datas[1].split(":!:");
                    if (datas2.length == 2) {
                        this.className = datas2[0];
                        this.flags = parseFlags(packageName);
                    }
                } else {
                    this.className = datas[1];
                }
            }
        } else {
            this.packageName = packageName;
            this.className = null;
        }
    }

    public static ShortcutFile fromUri(String path) {
        if (!path.startsWith("shortcut://")) {
            return null;
        }

        String packageName = path.substring("shortcut://".length());
        return new ShortcutFile(packageName);
    }

    public String getShortcutTarget() {
        // Inverse of fromUri: returns the target string the node was built from, or the name if
        // the path lacks the prefix.
        return path.startsWith("shortcut://") ? path.substring("shortcut://".length()) : name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getViewType() {
        return R.menu.shortcut_menu;
    }

    @Override
    public void preCopy(TaskHandle handle, final TaskListener listener) throws Exception {
        Set<String> shortcuts = PreferenceUtils.getStringSet(FileManagerApplication.getAppContext(), "SHORT_LIST");

        Set<String> newShortcuts = new HashSet<>();

        // Every entry equal to this target is left out and all other entries are kept, so
        // afterwards the set no longer holds this shortcut.
        for (String shortcut : shortcuts) {
            if (!shortcut.equals(getShortcutTarget())) {
                newShortcuts.add(shortcut);
            }
        }

        PreferenceUtils.putStringSet(FileManagerApplication.getAppContext(), "SHORT_LIST", newShortcuts);
    }

    /**
     * Launches the shortcut
     */
    public void launch(Context context) {
        // Without a class, the package's own launch is used. With a class, the flags are passed
        // only on the launch-as-user path.
        if (TextUtils.isEmpty(className)) {
            IntentLauncher.launchPackage(context, packageName);
        } else {
            if (DeviceUtils.canLaunchAsUser()) {
                IntentLauncher.startActivityAsUser(context, packageName, className, flags);
            } else {
                IntentLauncher.launchComponent(context, packageName, className);
            }
        }
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Reads the piece after the first ":!:", so "x:!:12" gives 12 and a string without the marker
     * gives 0. A non-numeric piece makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseFlags(String packageName) {
        String[] datas = packageName.split(":!:");
        if (datas.length >= 2) {
            return Integer.parseInt(datas[1]);
        }
        return 0;
    }

}
