/*
 * Holds process-wide storage configuration as static state: absolute folder paths built from the
 * external storage root and the public directories, lists and maps that pick which folders are
 * scanned, hidden, protected or shown in the sidebar, and mutable flags shared across screens.
 * Most fields are computed once when the class first loads, so
 * FileManagerApplication.getAppContext() must already return a context by then, because
 * AppStorageDir and the two width fields read it. The static methods read and flip display
 * preferences, refresh volume state, and create the default folders in desktop mode.
 */
package com.melsavio.filemanager.storage;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.DefaultAppFolder;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.StorageUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StoragePaths {
    /**
     * Ends with a separator, so folder names are appended directly; if the storage directory were
     * /sdcard this gives /sdcard/ and CzPersonalSpaceDir becomes /sdcard/CZPersonalSpace.
     */
    public static final String ExternalRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Set by reload(); stays false until reload() runs at least once.
     */
    public static boolean sdCardReady = false;
    public static boolean storageFlag = false;
    public static String currentRootPath;

    public static final String CzPersonalSpaceDir = ExternalRoot + "CZPersonalSpace";
    public static final String PersonalSpaceDir = ExternalRoot + "PersonalSpace";
    /**
     * The parent of the public Downloads directory is the shared storage root, so Documents,
     * .recycle, .desktop and Android sit beside Download; unlike ExternalRoot these paths carry no
     * trailing separator.
     */
    public static final String DocumentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + "Documents";
    public static final String PicturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String RecycleDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".recycle";
    public static final String DesktopDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".desktop";
    public static final String AppStorageDir = PathUtils.getAppStoragePath(FileManagerApplication.getAppContext());
    public static final int[] SideIconShortLabelIds = new int[]{R.string.download, R.string.documents, R.string.photo};
    /**
     * DCIM itself when DeviceUtils.isCameraInDcimRoot() is true, otherwise DCIM/Camera; the lists
     * below copy this string at class load, so reassigning the field later does not change them.
     */
    public static String CameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + (DeviceUtils.isCameraInDcimRoot() ? "" : File.separator + "Camera");
    public static String AndroidDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParent() +
            File.separator + "Android";

    public static final String DownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    public static final String ReceiveFilesDir = DownloadDir + File.separator + "ReceiveFiles";
    public static final String BrowserTransferDir = DownloadDir + File.separator + "BrowserFileTransfer";

    /**
     * Keys are paths without a trailing separator, so a lookup must use the same form to find its
     * icon name.
     */
    public final static HashMap<String, String> sideIconMapFull = new HashMap<String, String>() {
        {
            put(DesktopDir, "sideicon_desktop");
            put(DownloadDir, "sideicon_download");
            put(DocumentsDir, "sideicon_document");
            put(PicturesDir, "sideicon_picture");
            put(RecycleDir, "sideicon_recycle");
        }
    };

    /**
     * Every entry ends with a separator, so a prefix comparison against it would match the folder
     * and its contents but not a sibling whose name merely starts the same.
     */
    public static List<String> scanExcludedDirs = new ArrayList<String>() {
        {
            add(CameraDir + File.separator);
            add(DocumentsDir + File.separator);
            add(DownloadDir + File.separator);
            add(PersonalSpaceDir + File.separator);

            add(ExternalRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeChat" + File.separator);
            add(ExternalRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator);
        }
    };

    /**
     * Built with a literal slash rather than File.separator, each with a trailing slash.
     */
    public static final List<String> screenshotDirs = new ArrayList<String>() {
        {
            add(ExternalRoot + "Pictures/Screenshots/");
            add(ExternalRoot + "截屏/");
        }
    };

    /**
     * quickDirs, SideIconLabelIds and SideIconTypes are parallel five-entry arrays in the same
     * order (desktop, download, documents, pictures, recycle bin); index i of each refers to one
     * folder, so all three must change together.
     */
    public static final String[] quickDirs = new String[]{
            DesktopDir, DownloadDir, DocumentsDir, PicturesDir, RecycleDir};
    public static final String[] InitDirs = new String[]{DesktopDir, DocumentsDir, RecycleDir};

    public static final int[] SideIconLabelIds = new int[]{
            R.string.desktop, R.string.download, R.string.documents, R.string.picture, R.string.recyclebin};

    public final static int[] SideIconTypes = new int[]{
            1, 3, 2, 5, 6
    };
    /**
     * Wrapped in a new ArrayList, so unlike a bare Arrays.asList view the list can grow or shrink.
     */
    public static final List<String> RequiredPermissions = new ArrayList<String>(
            Arrays.asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE}));
    /**
     * Each Enabled flag is paired with a tag string of matching name; all flags start false.
     */
    public static boolean viewCallBackEnabled = false;
    public static String viewCallBackTag = "viewCallBack";
    public static boolean keyEventEnabled = false;
    public static String keyEventTag = "keyEvent";
    public static boolean touchEventEnabled = false;
    public static String touchEventTag = "touchEvent";
    public static boolean cloudEnabled = false;
    public static String cloudTag = "cloud";

    public static boolean menuEnabled = false;
    public static String menuTag = "menu";

    public static boolean screenEnabled = false;
    public static String screenTag = "screen";
    public static boolean focusEnabled = false;
    public static String focusTag = "focus";
    public static boolean focusForEditTextEnabled = false;
    public static String focusForEditTextTag = "focusForEditText";
    public static boolean dbExceptionEnabled = false;
    public static String dbExceptionTag = "dbException";

    public static boolean firstLaunch = true;
    public static int storageCounter = 0;
    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration follows insertion order.
     */
    public static HashMap<String, String> pendingSideIcons = new LinkedHashMap<String, String>();

    /**
     * These paths carry no trailing separator, unlike the entries of scanExcludedDirs.
     */
    public static final List<String> hiddenRootDirs = new ArrayList<String>(Arrays.asList(
            new String[]{DownloadDir, DocumentsDir, CameraDir, PicturesDir, DesktopDir,
                    AppStorageDir, RecycleDir, PersonalSpaceDir, ReceiveFilesDir}));
    public static final String[] protectedDirs = new String[]{DownloadDir, DocumentsDir, CameraDir};
    public static final List<String> cameraDirs = new ArrayList<String>(Arrays.asList(new String[]{CameraDir}));
    public static HashMap<String, String> sideIconMapCompat = new HashMap<String, String>() {
        {
            put(DownloadDir, "sideicon_download");
            put(DocumentsDir, "sideicon_document");
            put(CameraDir, "sideicon_picture");
        }
    };

    /**
     * Chosen once at class load: the full map has five entries, the compat map three, with
     * CameraDir taking the place of PicturesDir and no desktop or recycle entries.
     */
    public static final HashMap<String, String> sideIconMap = DeviceUtils.showFullSideBar() ?
            StoragePaths.sideIconMapFull : StoragePaths.sideIconMapCompat;

    public static final List<String> storagePermissions = new ArrayList<String>(Arrays
            .asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET}));

    public static final List<FileTypes.FileKind> mediaFileTypes = new ArrayList<FileTypes.FileKind>(Arrays
            .asList(new FileTypes.FileKind[]{FileTypes.FileKind.VIDEO,
                    FileTypes.FileKind.EXTRAVIDEO, FileTypes.FileKind.IMAGE}));
    /**
     * Both entries end with a slash, matching the form of scanExcludedDirs.
     */
    public static final List<String> messengerDownloadDirs = new ArrayList<String>() {
        {
            add(ExternalRoot + "tencent/MicroMsg/Download/");
            add(ExternalRoot + "tencent/QQfile_recv/");

        }
    };

    public static final String WifiShareDir = ExternalRoot + "WifiShare";

    /**
     * Folders that are created when they are opened and missing.
     */
    public static final List<String> pathsToPrepare = Arrays.asList(InitDirs);

    /**
     * The sidebar width on large screens, 240 dp.
     */
    public static int navigationWidth = (int) (240 * FileManagerApplication.getAppContext().getResources().getDisplayMetrics().density);

    /**
     * The width a list row uses besides its columns (icon and margins), 96 dp.
     */
    public static int LIST_EXTRA_WIDTH = (int) (96 * FileManagerApplication.getAppContext().getResources().getDisplayMetrics().density);

    // state of a drag of files between the panes
    public static boolean dragCopy = false;
    /**
     * Shared with dragCopy and dragSourcePath while a drag between panes is in progress.
     */
    public static boolean dropAccepted = false;
    public static String dragSourcePath;

    // the classical screen was stopped
    public static boolean stopped = false;

    /**
     * Reads the mounted volumes again, after a volume was mounted or removed.
     */
    public static void reload(Context c) {
        // True when at least one external volume is reported, so an empty list clears the flag.
        sdCardReady = !StorageUtils.getExternalVolumes().isEmpty();
        // Grows on every reload, so a caller holding an earlier value can tell that the volumes
        // were read again since then.
        storageCounter++;
    }

    public static boolean isHiddenFilesShown() {
        // Defaults to false, so hidden files stay hidden until the user turns them on.
        return PreferenceUtils.getBoolean(FileManagerApplication.getAppContext(), "KEY:IS:SHOW:HIDDEN", false);
    }

    public static boolean isSwitchViewMode() {
        // Defaults to true, unlike the hidden-files preference.
        return PreferenceUtils.getBoolean(FileManagerApplication.getAppContext(), "KEY:IS:SHOW:MODE:SWITCHVIEW", true);
    }

    public static void setSwitchViewMode(boolean enable) {
        // Only disabling is reported; enabling writes the preference without an analytics event.
        if (!enable) Analytics.onSwitchViewDisabled();
        PreferenceUtils.putBoolean(FileManagerApplication.getAppContext(), "KEY:IS:SHOW:MODE:SWITCHVIEW", enable);
    }

    public static void toggleHiddenFiles(Context c) {
        boolean isHidenFile = PreferenceUtils.getBoolean(FileManagerApplication.getAppContext(), "KEY:IS:SHOW:HIDDEN", false);
        // The toast reflects the state before the flip: if hidden files are shown now, it
        // announces that they will be hidden.
        if (isHidenFile) {
            Toast.makeText(c, R.string.hide_files_tips, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(c, R.string.show_files_tips, Toast.LENGTH_SHORT).show();
        }
        // Stores the inverse of the value read above, so two calls return to the starting state.
        PreferenceUtils.putBoolean(FileManagerApplication.getAppContext(), "KEY:IS:SHOW:HIDDEN", isHidenFile ? false : true);
    }

    // Creates the default folders once, then refreshes the core file entries on every call
    public static void initStorageDirs(Context c) {
        // Runs only in desktop mode and only while KEY:IS_INITED is unset; the flag is written
        // last, so if a step throws, the whole setup runs again on the next call.
        if (DeviceUtils.isDesktopMode() &&
                !PreferenceUtils.getBoolean(c, "KEY:IS_INITED", false)) {
            for (String d : InitDirs) {
                File f = new File(d);
                // Existing folders are left as they are; the result of mkdirs is not checked, so a
                // folder that cannot be created is passed over silently.
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
            // Called here and again below, so on the first desktop-mode run the markers are
            // prepared twice.
            GameShortcutFile.prepareDownloadMarkers();
            DefaultAppFolder.loadDefaultApps();
            DefaultAppFolder.loadDownloadApps();
            PreferenceUtils.putBoolean(c, "KEY:IS_INITED", true);
        }
        // Refreshes the markers on every desktop-mode call, whether or not the one-time setup
        // above already ran.
        if (DeviceUtils.isDesktopMode()) {
            GameShortcutFile.prepareDownloadMarkers();
        }
    }
}
