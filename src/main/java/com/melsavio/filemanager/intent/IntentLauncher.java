/*
 * Builds and fires Android intents for the file manager: viewing, sharing and opening files in
 * other apps, opening system settings pages, launching other packages, and handing copy, compress,
 * paste and delete jobs to a task screen. File-viewing intents come from createViewIntent, which
 * picks a URI form by platform level (a content URI with grant flags from Android N up, a file URI
 * below) and a MIME type from FileTypes; openFile and openWithChooser build on it. Most task
 * starters pass through createTaskIntent, which targets TaskActivity and tags the calling screen,
 * fill a Bundle keyed by a task-type number, and end in startTask, which either shows a
 * TaskProgressDialog or starts the activity. Every member is static, and the only field is the
 * public package-name string.
 */
package com.melsavio.filemanager.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.filemanager.SmbTypes;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.activities.TaskActivity;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.model.PendingOperation;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.GameShortcutFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.dialogs.DialogPromptReadOnly;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.MediaUris;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.uri.DateFileUris;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.events.types.ReadOnlyEvent;
import com.melsavio.filepreview.decode.PreviewException;
import com.reflect.util.ReflectUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IntentLauncher {
    /**
     * Public and not final, so any code can replace this value at run time.
     */
    public static String mxPlayerPackage = "com.mxtech.videoplayer.ad";

    /**
     * 打开文件
     */
    public static void openFile(final Activity activity, final FileSystemObject file
            , final PathCallback callback, final TaskListener listener) {
        // Any exception from the steps below, including the PreviewException for a refused
        // extension and a failed startActivity, is caught and shown as an alert with the open-file
        // error title instead of reaching the caller.
        try {
            // A null file or a directory falls through and nothing happens.
            if (file != null && !file.isDirectory()) {
                // Both video kinds count as video; the flag lets checked videos skip the cached
                // path below and is also passed on to createViewIntent.
                boolean isVideo = FileTypes.FileKind.VIDEO == file.getSortType() ||
                        FileTypes.FileKind.EXTRAVIDEO == file.getSortType();
                // When the checked flag is set and the file is not a video, it is opened through
                // FileTaskHelper's cache path, gated by the SmbTypes extension sets.
                if (file.checked && !isVideo) {
                    // The extension is upper-cased before both set lookups below.
                    String extension = PathUtils.getExtension(file.getName()).toUpperCase();
                    // An extension in neither set is refused with a PreviewException, which the
                    // catch turns into an alert.
                    if (!SmbTypes.OPENABLE.contains(extension) && !SmbTypes.READ_ONLY.contains(extension))
                        throw new PreviewException(ResourceUtils.getString(R.string.error_cannot_open_smbfile));
                    // An extension outside READ_ONLY (so one in OPENABLE) first shows the
                    // read-only prompt, unless the stored do-not-prompt preference is true.
                    if (!SmbTypes.READ_ONLY.contains(extension) &&
                            !PreferenceUtils.getBoolean(activity, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", false)) {
                        // The open runs only from the dialog's completion callback, which also
                        // posts a ReadOnlyEvent on the bus after starting it.
                        new DialogPromptReadOnly(activity, new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                FileTaskHelper.openWithCache(activity, file, callback, listener);
                                EventBus.getInstance().post(new ReadOnlyEvent());
                            }
                        }).show();
                        // Returning here keeps the file from opening twice, once now and once when
                        // the dialog completes.
                        return;
                    }
                    // READ_ONLY extensions, and OPENABLE ones once the prompt is turned off, open
                    // through the cache at once with no event posted.
                    FileTaskHelper.openWithCache(activity, file, callback, listener);
                    return;
                }
                // Every other file gets a direct view intent; audio and video pass isNewTask true,
                // so they get NEW_TASK alone, while other kinds also get MULTIPLE_TASK. Example:
                // an audio file gives isVideo false and isNewTask true.
                Intent rndIntent = createViewIntent(activity, file, isVideo,
                        isVideo || (FileTypes.FileKind.AUDIO == file.getSortType()));
                // If no app handles the intent, startActivity throws ActivityNotFoundException and
                // the catch shows the alert.
                activity.startActivity(rndIntent);
            }
        } catch (Exception e) {
            LogUtils.showAlert(activity, AlertInfo.create(e, activity.getString(R.string.error_in_open_file), 3));
        }
    }

    /**
     * 打开 txt 格式的文本
     */
    public static Intent createTextViewIntent(Context context, FileSystemObject file) {
        // Forces text/plain whatever the file's real kind, so text viewers can take it;
        // openWithChooser falls back to this when nothing handles the typed intent.
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            baseIntent.setDataAndType(MediaUris.toContentUri(file, context), "text/plain");
            baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            baseIntent.setDataAndType(Uri.fromFile(new File(file.getPath())), "text/plain");
        }
        return baseIntent;
    }

    /**
     * 返回打开文件的 Intent
     */
    public static Intent createViewIntent(Context context, FileSystemObject file, boolean isVideo, boolean isNewTask) {
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_VIEW);
        // True gives NEW_TASK only; false adds MULTIPLE_TASK, which with NEW_TASK makes the viewer
        // start in a fresh task each time instead of reusing an existing one.
        if (isNewTask) {
            baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            baseIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String mimeType = FileTypes.getMimeType(context, file);
        // A path ending in "3gpp" takes its MIME type from getName instead of the first lookup.
        if (file.getPath().endsWith("3gpp")) {
            mimeType = FileTypes.getMimeType(file.getName());
        }
        File f = new File(file.getPath());
        if (mimeType != null) {
            // A video that is a DateFileItem is addressed by its DateFileUris string on every
            // platform level and gets no grant flags.
            if (isVideo && file instanceof DateFileItem) {
                baseIntent.setDataAndType(Uri.parse(DateFileUris.toUriString((DateFileItem) file)), mimeType);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // From N up the content URI carries both read and write grants, so the receiving
                // app may also write through it.
                baseIntent.setDataAndType(MediaUris.toContentUri(file, context), mimeType);
                baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                baseIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                baseIntent.setDataAndType(Uri.fromFile(f), mimeType);
            }
        } else {
            // With no MIME type found, the intent falls back to text/plain with a read grant only,
            // the same shape createTextViewIntent builds.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                baseIntent.setDataAndType(MediaUris.toContentUri(file, context), "text/plain");
                baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                baseIntent.setDataAndType(Uri.fromFile(f), "text/plain");
            }
        }
        return baseIntent;
    }

    /**
     * 打开系统设置中应用信息界面
     *
     * @param context     上下文
     * @param packageName 需要查看的应用包名
     */
    public static final void openAppSettings(Context context, String packageName) {
        // The package name is wrapped as a package-scheme URI for the app-details settings action;
        // any failure to start it, such as no matching screen, shows a short toast instead of
        // throwing.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system display settings by action string, with the same toast on failure as
     * openAppSettings.
     */
    public static final void openDisplaySettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openDisplaySettings, for the device-information settings page.
     */
    public static final void openDeviceInfoSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调起打开方式选择框
     */
    public static void openWithChooser(Context context, FileSystemObject file) {
        // Directories are ignored without any message.
        if (file.isDirectory())
            return;
        // Built with isNewTask true, so this intent carries NEW_TASK alone.
        Intent rndIntent = createViewIntent(context, file, false, true);
        // When no installed app can handle the typed intent, the text/plain intent replaces it so
        // the chooser still has something to list.
        if (!DeviceUtils.canHandleIntent(context, rndIntent)) {
            rndIntent = createTextViewIntent(context, file);
        }
        Intent intent = Intent.createChooser(rndIntent,
                context.getString(R.string.choose_open_mode));
        // The chooser wrapper needs its own NEW_TASK flag because the context passed in may not be
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setWallpaper(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent gallery = new Intent(Intent.ACTION_SET_WALLPAPER);
        // First tries the wallpaper action restricted to one gallery package; the query tells
        // whether that package has a matching activity.
        gallery.setPackage("com.android.gallery3d");
        List<ResolveInfo> giList = pm.queryIntentActivities(gallery, 0);
        if (giList.size() > 0) {
            gallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gallery);
        } else {
            // Without it, the unrestricted action lets the system resolve among all wallpaper
            // handlers.
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Intent createOpenIntent(Context context, FileSystemObject file) {
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike createViewIntent, this has no platform-level branch and no 3gpp or video special
        // case.
        String mimeType = FileTypes.getMimeType(context, file);
        File f = new File(file.getPath());
        if (mimeType != null) {
            // This always uses a content URI with a read grant. An unknown MIME type sets
            // the data alone.
            baseIntent.setDataAndType(MediaUris.toContentUri(file, context), mimeType);
        } else {
            baseIntent.setData(MediaUris.toContentUri(file, context));
        }
        // The read grant is set in both branches so the receiver can open the content URI.
        baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return baseIntent;
    }

    /**
     * 打开文件夹选择框
     */
    public static void selectDirectory(Activity activity, int requestCode) {
        // The picker reads these two extras; the chosen result returns to the activity's
        // onActivityResult under requestCode.
        Intent intent = new Intent(activity, DirSelectionActivity.class);
        intent.putExtra("show_network_dir", false);
        intent.putExtra("is_only_open_dir", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 切换到多目录选择
     */
    public static void selectMultipleDirectories(Activity activity, int requestCode) {
        // Same picker as selectDirectory, but with is_only_open_dir false and is_multi_select_mode
        // set.
        Intent intent = new Intent(activity, DirSelectionActivity.class);
        intent.putExtra("is_only_open_dir", false);
        intent.putExtra("show_network_dir", false);
        intent.putExtra("is_multi_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Shared by the task starters: it targets TaskActivity in a new separate task and, only when
     * the caller is MainActivity, stores that screen's getTmpTag value under SOURCE_ID_KEY.
     */
    private static Intent createTaskIntent(Activity activity) {
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity instanceof MainActivity) {
            intent.putExtra("SOURCE_ID_KEY", ((MainActivity) activity).getTmpTag());
        }
        return intent;
    }

    /**
     * Task type 0 carries one source path, one destination path and the password, all as plain
     * strings.
     */
    public static void startSingleFileTask(Activity activity, String srcPath, String dstPath, String compressPass) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 0);
        bundle.putString("KEY:SINGLE:SRC", srcPath);
        bundle.putString("KEY:SINGLE:DST", dstPath);
        bundle.putString("KEY:COMPRESS:PASS", compressPass);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    /**
     * Task type 1: source objects are turned into path strings in list order, and the destination
     * object into its path.
     */
    public static void startCompressTask(Activity activity, List<FileSystemObject> srcPaths, FileSystemObject dstPath, String compressPass, int compressType, int compressWay) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 1);
        String[] srcPathsArray = new String[srcPaths.size()];
        for (int temp = 0; temp < srcPaths.size(); temp++) {
            srcPathsArray[temp] = srcPaths.get(temp).getPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", srcPathsArray);
        bundle.putString("KEY:SINGLE:DST", dstPath.getPath());
        bundle.putString("KEY:COMPRESS:PASS", compressPass);
        bundle.putInt("KEY:COMPRESS:TYPE", compressType);
        bundle.putInt("KEY:COMPRESS:WAY", compressWay);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    public static void startPasteTask(Activity activity, FileSystemObject currentPathOb) {
        // Pastes what the shared Clipboard holds into currentPathOb with the clipboard's recorded
        // operation; this goes through startPasteWithCheck's dialog, not createTaskIntent.
        startPasteWithCheck(activity, Clipboard.getItems(), currentPathOb, Clipboard.getOperation());
    }

    public static Boolean isSameDirectoryMove(List<FileSystemObject> items, FileSystemObject destination, Clipboard.ClipOperation operation) {
        // Any operation other than a move returns false at once, so copies always proceed.
        if (operation != Clipboard.ClipOperation.OP_MOVE) {
            return false;
        }
        // For a move, a null or empty item list or a null destination returns true, which makes
        // startPasteWithCheck do nothing.
        if (items == null || items.size() == 0 || destination == null) {
            return true;
        }
        // Only the first item's parent is checked. Example: items "/a/x" and "/a/y" moved to "/a"
        // return true; moved to "/b" they return false.
        String directory = items.get(0).getParentPath();
        // An empty parent path counts as a different directory, so the paste goes ahead.
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        return directory.equals(destination.getPath());
    }


    public static void startPasteWithCheck(Activity activity, List<FileSystemObject> items, FileSystemObject destination, Clipboard.ClipOperation operation) {
        // When the check is true the paste is dropped silently, with no message.
        if (!isSameDirectoryMove(items, destination, operation)) {
            // The job goes to a TaskProgressDialog as a PendingOperation with mode 2; an
            // ActivityWithTmp caller also stores its tmp tag in the operation's destination field.
            PendingOperation operate = new PendingOperation();
            operate.items = items;
            operate.target = destination;
            operate.mode = 2;
            operate.operation = operation;
            if (activity instanceof ActivityWithTmp) {
                operate.destination = ((ActivityWithTmp) activity).getTmpTag();
            }
            new TaskProgressDialog(activity, operate);
        }
    }

    /**
     * Task type 2 takes ready-made path strings, and forwards pasteType and the isFromCmdStack
     * flag in the bundle.
     */
    public static void startMultiPasteTask(MainActivity activity, String[] srcPaths, String destination, int pasteType, boolean isFromCmdStack) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 2);
        bundle.putStringArray("KEY:MULTI:SRC", srcPaths);
        bundle.putString("KEY:SINGLE:DST", destination);
        bundle.putInt("KEY:PASTE:TYPE", pasteType);
        bundle.putBoolean("KEY:IS:FROM:CMD:STACK", isFromCmdStack);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    public static void startDeleteFilesWithCleanup(Activity activity, String[] paths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        // Delete type 0 with the raw path strings as given.
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putStringArray("KEY:MULTI:SRC", paths);
        bundle.putInt("KEY:DELETE:TYPE", 0);
        intent.putExtras(bundle);

        // Each path that splits on "##" into exactly two parts has its second part removed from
        // the SHORT_NEEDDOWNLOAD_LIST preference set. Example: "a##b" removes "b" if present,
        // while "a" and "a##b##c" are left alone.
        for (int i = 0; i < paths.length; i++) {
            String temp = paths[i];
            if (temp.split("##").length == 2) {
                temp = temp.split("##")[1];
                // The set is read per matching path and written back only when it held the entry;
                // this runs before startTask, whatever the delete later does.
                Set<String> needDownloadSet = PreferenceUtils.getStringSet(activity, "SHORT_NEEDDOWNLOAD_LIST");
                if (needDownloadSet.contains(temp)) {
                    needDownloadSet.remove(temp);
                    PreferenceUtils.putStringSet(activity, "SHORT_NEEDDOWNLOAD_LIST", needDownloadSet);
                }
            }
        }
        startTask(activity, intent);
    }

    /**
     * Delete type 1 with paths taken from the objects; startRecycle sends the same type with raw
     * strings.
     */
    public static void startDeleteTask(Activity activity, List<FileSystemObject> paths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        String[] srcPathsArray = new String[paths.size()];
        for (int temp = 0; temp < paths.size(); temp++) {
            srcPathsArray[temp] = paths.get(temp).getPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", srcPathsArray);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    public static void startRecycle(Activity activity, String[] paths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putStringArray("KEY:MULTI:SRC", paths);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    /**
     * Delete type 2 sends no source list at all.
     */
    public static void startDeleteAllTask(Activity activity) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putInt("KEY:DELETE:TYPE", 2);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    /**
     * Task type 4 built from objects; startPathArrayTask sends the same type with raw strings.
     */
    public static void startPathTask(Activity activity, List<FileSystemObject> paths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        String[] srcPathsArray = new String[paths.size()];
        for (int temp = 0; temp < paths.size(); temp++) {
            srcPathsArray[temp] = paths.get(temp).getPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", srcPathsArray);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    public static void startPathArrayTask(Activity activity, String[] paths) {
        Intent intent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        bundle.putStringArray("KEY:MULTI:SRC", paths);
        intent.putExtras(bundle);
        startTask(activity, intent);
    }

    public static void startTask(Activity activity, Intent intent) {
        // The extracting screen of another app's archive shows its progress over itself and closes
        // with it.
        if (DeviceUtils.isLargeScreen(activity) || activity instanceof DecompressActivity) {
            new TaskProgressDialog(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void shareFiles(Activity activity, List<FileSystemObject> shares) {
        // A null or empty selection shows a toast and shares nothing.
        if (shares == null || shares.size() == 0) {
            Toast.makeText(activity, R.string.error_please_select_file_to_share, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> uriList = new ArrayList<>();
        String type = null;
        String displayName = null;
        for (FileSystemObject file : shares) {
            // One directory, or one file that is not a ProxyLocalFile, anywhere in the list aborts
            // the whole share with a toast, even after earlier files were accepted.
            if (file.isDirectory()) {
                Toast.makeText(activity, R.string.error_can_not_share_dir, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(file instanceof ProxyLocalFile)) {
                Toast.makeText(activity, R.string.error_files_can_not_share, Toast.LENGTH_SHORT).show();
                return;
            }
            if (displayName == null) {
                type = FileTypes.getMimeType(activity, file);
                displayName = file.getDisplayTitle();
            } else {
                if (!file.getDisplayTitle().equals(displayName)) {
                    type = "*/*";
                }
            }
            // When ChannelHelper's device check is true the URI comes from toProviderUri,
            // otherwise from toContentUri, both built with the application context.
            if (ChannelHelper.isLenovoLike()) {
                uriList.add(MediaUris.toProviderUri(file, activity.getApplicationContext()));
            } else {
                uriList.add(MediaUris.toContentUri(file, activity.getApplicationContext()));
            }
        }

        if (TextUtils.isEmpty(type) || uriList.size() > 1) {
            type = "*/*";
        }

        if ("application/vnd.android.package-archive".equals(type)) {
        }

        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(type);

        // One URI uses ACTION_SEND with a single stream extra; several use ACTION_SEND_MULTIPLE
        // with the URI list.
        if (uriList.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }

        // No chooser wraps this and no catch surrounds it, so if no app accepts the type the
        // ActivityNotFoundException reaches the caller.
        activity.startActivity(intent);
    }


    /**
     * 向本应用发送刷新广播
     */
    public static void sendRefreshBroadcast(Context activity) {
        // A null context is ignored; setPackage limits delivery to receivers inside this app's own
        // package.
        if (activity != null) {
            Intent intent = new Intent("INTENT:ACTION:REFRESH");
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * 给 MainActivity 发通知
     */
    public static void openMainActivityWithUri(Context activity, Uri uri) {
        // Targets MainActivity by class name inside this app's package, with the URI as view data,
        // and forces a new separate task each time.
        ComponentName mainActivityCn = new ComponentName(activity.getPackageName(),
                "com.melsavio.filemanager.activities.MainActivity");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setComponent(mainActivityCn);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    public static void openFolderUri(Context context, Uri uri) {
        // start any new folder with the MIME type 'resource/folder'
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Restricting to this app's package keeps the folder type from resolving to another app.
        intent.setPackage(context.getPackageName());
        intent.setDataAndType(uri, "resource/folder");
        // setFlags must come before addFlags because it replaces every flag set so far; CLEAR_TOP
        // with SINGLE_TOP reuses an existing matching activity and delivers the URI through
        // onNewIntent instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openInTextEditor(Context context, FileSystemObject file) {
        // Only ProxyLocalFile objects open; any other file does nothing.
        if (file instanceof ProxyLocalFile) {
            ComponentName texteditorCn;
            // The alternate editor package is preferred when installed; otherwise the regular
            // editor package is targeted directly.
            if (isTextEditorPhoenixInstalled(context)) {
                // PhoenixOS文本编辑应用包名
                texteditorCn = new ComponentName("com.melsavio.texteditor.phoenixos",
                        "com.melsavio.texteditor.activity.TextEditorMainActivity");
            } else {
                // 普通文本编辑应用包名
                texteditorCn = new ComponentName("com.melsavio.texteditor",
                        "com.melsavio.texteditor.activity.TextEditorMainActivity");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaUris.toContentUri(file, context));
            intent.setComponent(texteditorCn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant is added only on Android N and later, although the content URI is
            // used on every level.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        }

    }

    /**
     * Opens a text file in the text editor (the desktop's name for openInTextEditor).
     */
    public static void openAsText(Context context, FileSystemObject file) {
        openInTextEditor(context, file);
    }

    /**
     * Opens a link (a web address or another app's URI) with the app that handles it.
     */
    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start, such as no handler for the URI, shows the open-file error toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_in_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isTextEditorPhoenixInstalled(Context context) {
        String phoenixPkgStr = "com.melsavio.texteditor.phoenixos";
        // Scans every installed package, including uninstalled ones whose data was kept
        // (GET_UNINSTALLED_PACKAGES), for an exact name match, once per call.
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : pkgList) {
            if (phoenixPkgStr.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void startActivityAsUser(Context context, String pkgName, String activity, int userId) {

        // Builds an explicit NEW_TASK intent for the named component, then starts it for the given
        // user id through reflection.
        ComponentName cn = new ComponentName(pkgName, activity);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);

        try {
            // When the class exists, its setSkipGhostProfileFlagToIntent method is invoked by name
            // with the intent and true; a missing class only prints a stack trace and the launch
            // goes on.
            Class CZGhostProfileManagerClass = Class.forName("com.melsavio.system.CZGhostProfileManager");
            ReflectUtils.invoke(CZGhostProfileManagerClass.getName(), "setSkipGhostProfileFlagToIntent", new Class[]{Intent.class, boolean.class}, new Object[]{intent, true});

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        UserHandle userHandle = null;
        try {
            // UserHandle is built from the user id by reflection; on any reflection failure
            // userHandle stays null and is passed on as it is.
            userHandle = UserHandle.class.getConstructor(int.class).newInstance(userId);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Context's startActivityAsUser is looked up and called by reflection with the intent and
        // the handle.
        ReflectUtils.invoke(context, "startActivityAsUser", new Class[]{Intent.class, UserHandle.class}, new Object[]{intent, userHandle});
    }


    /**
     * 启动指定包名下的组件
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param cls     类名
     */
    public static void launchComponent(Context context, String pkgName, String cls) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(pkgName, cls);
        i.setComponent(cn);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The component is started only when a query shows it resolves as a MAIN launcher
        // activity; otherwise the call does nothing.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(i, 0);
        if (apps != null && apps.size() > 0) {
            context.startActivity(i);
        }
    }

    public static void launchPackage(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which is caught and printed, so
            // nothing starts.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            // Takes the first launcher activity the query returns; a package with none does
            // nothing.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String pkgName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                // A fresh explicit intent is built for that activity instead of reusing the
                // package-scoped query intent.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(pkgName, className);

                i.setComponent(cn);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openPreviewActivity(Context context) {
        // Starts this app's PreviewActivity by class name with no flags or extras; NEW_TASK is not
        // set, so the context passed in needs to be an activity.
        ComponentName previewCn = new ComponentName(context.getPackageName(),
                "com.melsavio.filemanager.activities.PreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(previewCn);
        context.startActivity(intent);
    }

    public static void openRecommendedApp(Activity activity, FileSystemObject file) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.melsavio.recommendedapp");
        // Nothing opens when the recommending app is not installed.
        if (intent == null) {
            return;
        }
        // The file must be a GameShortcutFile, since it is cast without a check; its package name
        // is passed under the pakName extra.
        intent.putExtra("pakName", ((GameShortcutFile) file).getPackageName());
        activity.startActivity(intent);
    }
}
