/*
 * Caches an icon and a label per string key in a static synchronized map, filling entries through
 * PackageManager. loadAppInfo dispatches on the key's shape. A key without ":-:" is looked up as
 * an installed package. A ":-:" key that also contains ":!:" goes to loadShortcutInfo, and any
 * other ":-:" key goes to loadLaunchInfo. resolveIcon serves the package and shortcut paths with a
 * density-specific launcher icon, which is used when FeedbackConfig enables high-res icons.
 * loadApkIcon reads an APK file on a new thread and posts the result to views on the UI thread.
 */
package com.melsavio.filemanager.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.feedbacklib.config.FeedbackConfig;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoCache {
    public static final String TAG = AppInfoCache.class.getName();

    /**
     * Synchronized map shared by all callers; loadApkIcon writes to it from its own background
     * thread.
     */
    public static Map<String, AppEntry> iconCache = Collections.synchronizedMap(new HashMap<String, AppEntry>());

    public static void clearCache() {
        iconCache.clear();
    }

    /**
     * Cache value: the drawable to show and a display label, which for an APK is its name followed
     * by the version in parentheses.
     */
    public static class AppEntry {
        public Drawable icon;
        public String label;

        public AppEntry(Drawable drawable, String label) {
            this.icon = drawable;
            this.label = label;

        }
    }

    /**
     * The archive is parsed on a new thread and the result is cached under the APK path. The views
     * are updated only when context is an Activity; with any other context the entry is cached but
     * no view changes. An archive that cannot be parsed caches and shows nothing. Only label is
     * null-checked, so icon must be non-null whenever a drawable is loaded.
     */
    public static void loadApkIcon(final Context context, final String apk, final ImageView icon, final TextView label) {
        new Thread() {
            @Override
            public void run() {
                PackageManager pckMan = context.getPackageManager();
                final PackageInfo packageInfo = pckMan.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Pointing both source directories at the archive lets PackageManager read the
                    // label and icon from an APK that is not installed.
                    appInfo.sourceDir = apk;
                    appInfo.publicSourceDir = apk;
                    final String appName = pckMan.getApplicationLabel(appInfo).toString();
                    final String version = packageInfo.versionName;
                    final Drawable iconDraw = pckMan.getApplicationIcon(appInfo);

                    // Example: label "Notes" with versionName "2.1" gives "Notes(2.1)"; a null
                    // versionName gives "Notes(null)".
                    final String info = appName + "(" + version + ")";
                    iconCache.put(apk, new AppEntry(iconDraw, info));

                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iconDraw != null) {
                                    icon.setImageDrawable(iconDraw);
                                }

                                if (label != null) {
                                    label.setText(info);
                                }
                            }
                        });
                    }

                }
            }
        }.start();
    }

    /**
     * Expects "package:-:activityClass". Any other part count returns without caching. The label
     * and icon come from the first activity that resolves the explicit launcher intent, and
     * nothing is cached when none resolves.
     */
    public static void loadLaunchInfo(String info3, PackageManager pckMan) {
        String[] launchInfo = info3.split(":-:");

        if (launchInfo == null || launchInfo.length != 2) {
            return;
        }

        String pkgName = launchInfo[0];
        String className = launchInfo[1];
        Intent launchIntent = new Intent("android.intent.action.MAIN", null);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setClassName(pkgName, className);

        List<ResolveInfo> resolveInfoList = pckMan.queryIntentActivities(launchIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            String name = resolveInfoList.get(0).loadLabel(pckMan).toString();
            Drawable iconDraw = resolveInfoList.get(0).loadIcon(pckMan);
            iconCache.put(info3, new AppEntry(iconDraw, name));
        }
    }

    /**
     * An existing entry is never refreshed here, so a changed app keeps its cached icon and label
     * until removeCache or clearCache drops the key.
     */
    public static void loadAppInfo(String pkg) {
        if (!iconCache.containsKey(pkg)) {
            PackageManager pckMan = FileManagerApplication.getAppContext().getPackageManager();

            if (TextUtils.isEmpty(pkg) || !pkg.contains(":-:")) {
                try {
                    PackageInfo packageInfo = pckMan.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    String name = pckMan.getApplicationLabel(appInfo).toString();
                    Drawable iconDraw = pckMan.getApplicationIcon(appInfo);
                    Drawable iconDraw2 = null;
                    try {
                        // Failures here are swallowed and leave iconDraw2 null, so the high-res
                        // branch falls back to the application icon.
                        iconDraw2 = resolveIcon(pckMan, pkg);
                    } catch (Exception e) {
                    }
                    // With high-res icons on, the density-specific icon wins when resolveIcon
                    // produced one; otherwise, or with the setting off, the application icon is
                    // stored.
                    if (FeedbackConfig.getInstance().useHighResIcons()) {
                        iconCache.put(pkg, new AppEntry(iconDraw2 != null ? iconDraw2 : iconDraw, name));
                    } else {
                        iconCache.put(pkg, new AppEntry(iconDraw, name));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is logged, and no entry is left under its
                    // key.
                    LogUtils.logException(e);
                    if (iconCache.containsKey(pkg)) {
                        iconCache.remove(pkg);
                    }
                }
            } else if (pkg.contains(":!:")) {
                loadShortcutInfo(pkg, pckMan);
            } else {
                loadLaunchInfo(pkg, pckMan);
            }
        }
    }

    /**
     * Expects "package:-:filename:!:shape". For example "a.b:-:f:!:0" splits into "a.b", then into
     * "f" and "0". A shape of "0" keeps the plain or high-res icon. Any other shape is parsed with
     * Integer.parseInt for DeviceUtils.shapeIcon, so a non-numeric shape throws
     * NumberFormatException out of this method. Keys with the wrong part counts cache nothing.
     */
    public static void loadShortcutInfo(String info4, PackageManager pckMan) {
        String[] shortcutInfo = info4.split(":-:");
        if (shortcutInfo != null && shortcutInfo.length == 2) {
            String pkgName = shortcutInfo[0];
            String info3 = shortcutInfo[1];

            if (info3.contains(":!:")) {
                String[] info2 = info3.split(":!:");
                if (info2.length == 2) {
                    String filename = info2[0];
                    String iconShape = info2[1];

                    List<ResolveInfo> resolveInfoList = null;
                    // Any exception while resolving the launch intent is swallowed and leaves the
                    // list null, so nothing is cached.
                    try {
                        Intent launcherIntent = pckMan.getLaunchIntentForPackage(pkgName);
                        resolveInfoList = pckMan.queryIntentActivities(launcherIntent, 0);
                    } catch (Exception e) {

                    }
                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                        String name = resolveInfoList.get(0).loadLabel(pckMan).toString();

                        if (iconShape.equals("0")) {
                            Drawable iconDraw = resolveInfoList.get(0).loadIcon(pckMan);
                            Drawable iconDraw2 = null;
                            try {
                                iconDraw2 = resolveIcon(pckMan, pkgName);
                            } catch (Exception e) {
                            }
                            if (FeedbackConfig.getInstance().useHighResIcons()) {
                                iconCache.put(info4, new AppEntry(iconDraw2 != null ? iconDraw2 : iconDraw, name));
                            } else {
                                iconCache.put(info4, new AppEntry(iconDraw, name));
                            }
                        } else {
                            Drawable iconDraw = DeviceUtils.shapeIcon(FileManagerApplication.getAppContext(), resolveInfoList.get(0).loadIcon(pckMan), Integer.parseInt(iconShape));
                            iconCache.put(info4, new AppEntry(iconDraw, name));
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the map's own lock because iterating a synchronizedMap view requires it. After
     * removing the exact key, at most one other key containing cache as a substring is removed:
     * the first one the iterator meets. For example, removing "a.b" also drops either
     * "a.b:-:a.b.Main" or "a.b:-:f:!:0", not both.
     */
    public static void removeCache(String cache) {
        synchronized (iconCache) {
        iconCache.remove(cache);
        String deleteKey = null;
        Set<String> set = iconCache.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.contains(cache)) {
                deleteKey = key;
                break;
            }
        }
        // When nothing matched, deleteKey is null, and the removal has no effect unless a null key
        // was stored.
        iconCache.remove(deleteKey);
        }
    }

    /**
     * Uses the first activity that resolves the package's launch intent. It tries that activity's
     * icon resource at 240, then 320, then 480 dpi and returns the first that loads. If the app's
     * resources cannot be loaded, it uses the application icon. If every density throws
     * NotFoundException, it asks for the application icon by package name.
     */
    public static Drawable resolveIcon(PackageManager pm, String packageName) {

        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launchIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;

            Resources resources = null;
            try {
                resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (resources == null) {
                return pm.getApplicationIcon(activityInfo.applicationInfo);
            } else {
                int iconDpi = 240;
                int iconId = activityInfo.getIconResource();

                // getIconResource yields 0 when neither the activity nor its application declares
                // an icon, so the application icon is returned instead.
                if (iconId == 0) {
                    return pm.getApplicationIcon(activityInfo.applicationInfo);
                } else {
                    try {
                        return resources.getDrawableForDensity(iconId, iconDpi);
                    } catch (Resources.NotFoundException e) {
                        //ignore
                    }

                    iconDpi = 320;
                    try {
                        return resources.getDrawableForDensity(iconId, iconDpi);
                    } catch (Resources.NotFoundException e) {
                        //ignore
                    }

                    iconDpi = 480;
                    try {
                        return resources.getDrawableForDensity(iconId, iconDpi);
                    } catch (Resources.NotFoundException e) {
                        //ignore
                    }

                    try {
                        return pm.getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        //ignore
                    }
                }
            }
        }

        // Reached when no launcher activity resolves or the name lookup fails. packageName is then
        // read as an archive path, and a null archive result throws NullPointerException, which
        // both callers in this class catch.
        return pm.getApplicationIcon(pm.getPackageArchiveInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo);
    }

}
