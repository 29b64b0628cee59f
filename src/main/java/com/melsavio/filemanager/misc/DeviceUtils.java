package com.melsavio.filemanager.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.InputDevice;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.utils.system.SystemPropertyHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * What the device is and can do, read from its state: the Phoenix OS system properties, the
 * screen configuration and the installed services. The UI mode MainActivity picks follows from
 * isPhoenixOne, isDesktopMode, isTvDevice and isLargeScreen.
 */
public class DeviceUtils {

    private static ScreenInfo screenInfo;

    public static class DeviceInfo {
        public String cpuName;
        public String cpuDetail;
        public String memory;
        public String resolution;
        public String density;
    }

    private static Context appContext() {
        return FileManagerApplication.getAppContext();
    }

    /**
     * Phoenix OS names its branch in the ro.phoenix.os.branch property.
     */
    public static boolean isPhoenixOs() {
        return !TextUtils.isEmpty(SystemPropertyHelper.get("ro.phoenix.os.branch"));
    }

    /**
     * The Phoenix One branch of Phoenix OS ("Phoenix.One...").
     */
    public static boolean isPhoenixOne() {
        return SystemPropertyHelper.get("ro.phoenix.os.branch").startsWith("Phoenix.One");
    }

    /**
     * Phoenix OS with its desktop: windows, a desktop folder and a recycle bin.
     */
    public static boolean isDesktopMode() {
        return isPhoenixOs() && !isPhoenixOne();
    }

    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * A screen at least 600 dp wide in its smallest direction.
     */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean canShowSystemDisk() {
        return isDesktopMode();
    }

    public static boolean showFullSideBar() {
        return isDesktopMode();
    }

    /**
     * Previews open in their own activity where the screen has no room for a preview pane.
     */
    public static boolean usePreviewActivity() {
        return !isLargeScreen(appContext());
    }

    public static boolean isSplashAllowed(Context context) {
        return !isDesktopMode();
    }

    /**
     * Updates come from the store on the Google Play channel.
     */
    public static boolean isUpdateDisabled() {
        return ChannelHelper.isGooglePlay();
    }

    /**
     * The Wi-Fi file share exists up to Android M.
     */
    public static boolean isShareDirEnabled() {
        return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Copies into locked storage are slowed down on low-memory devices.
     */
    public static boolean shouldThrottleCopy() {
        ActivityManager am = (ActivityManager) appContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * SMB paths are kept as plain URLs when jcifs is configured with default credentials
     * (jcifs.smb.client.username), which it then applies itself.
     */
    public static boolean useRawSmbPath() {
        return System.getProperty("jcifs.smb.client.username") != null;
    }

    /**
     * A mouse is connected, so views show hover feedback.
     */
    public static boolean isHoverEnabled() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && (device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shared storage is mounted and writable.
     */
    public static boolean isDeviceReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starting activities as another user needs the system's cross-user permission.
     */
    public static boolean canLaunchAsUser() {
        return appContext().checkCallingOrSelfPermission("android.permission.INTERACT_ACROSS_USERS")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Photos sit directly in DCIM when it has no Camera folder.
     */
    public static boolean isCameraInDcimRoot() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return dcim.isDirectory() && !new File(dcim, "Camera").isDirectory();
    }

    public static boolean isWifiUnavailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            appContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isWritablePath(String path) {
        File file = new File(path);
        return file.isDirectory() && file.canWrite();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A duration in milliseconds as (H:)MM:SS.
     */
    public static String formatDuration(Context context, long millis) {
        return DateUtils.formatElapsedTime(Math.max(0, millis / 1000));
    }

    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "\u2026";
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The size and density of the screen, kept until resetScreenInfo.
     */
    public static ScreenInfo getScreenInfo(Context context) {
        if (screenInfo == null) {
            screenInfo = new ScreenInfo(context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
        }
        return screenInfo;
    }

    /**
     * Forgets the screen size, after a configuration change.
     */
    public static void resetScreenInfo() {
        screenInfo = null;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * True when the screen point lies inside the view.
     */
    public static boolean isInView(int x, int y, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Marks a dialog's default button: bold text, and the focus.
     */
    public static void styleDefaultButton(View button) {
        if (button instanceof TextView) {
            ((TextView) button).setTypeface(((TextView) button).getTypeface(), android.graphics.Typeface.BOLD);
        }
        if (button instanceof Button) {
            button.setFocusable(true);
            button.requestFocus();
        }
    }

    /**
     * Draws an app icon into the launcher's icon shape: 1 a circle, 2 a rounded square, any other
     * value a square.
     */
    public static Drawable shapeIcon(Context context, Drawable icon, int shape) {
        int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path clip = new Path();
        RectF bounds = new RectF(0, 0, size, size);
        if (shape == 1) {
            clip.addOval(bounds, Path.Direction.CW);
        } else if (shape == 2) {
            clip.addRoundRect(bounds, size / 5f, size / 5f, Path.Direction.CW);
        } else {
            clip.addRect(bounds, Path.Direction.CW);
        }
        canvas.clipPath(clip);
        canvas.drawPaint(new Paint(Paint.ANTI_ALIAS_FLAG) {{
            setColor(0xFFFFFFFF);
        }});
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.cpuName = readCpuInfo("model name", readCpuInfo("Hardware", android.os.Build.HARDWARE));
        info.cpuDetail = Runtime.getRuntime().availableProcessors() + " cores";
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        info.memory = android.text.format.Formatter.formatFileSize(context, memoryInfo.totalMem);
        ScreenInfo screen = new ScreenInfo(context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        info.resolution = screen.size.x + "x" + screen.size.y;
        info.density = screen.densityDpi + " dpi";
        return info;
    }

    private static String readCpuInfo(String key, String defValue) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignore) {
        } finally {
            closeQuietly(reader);
        }
        return defValue;
    }
}
