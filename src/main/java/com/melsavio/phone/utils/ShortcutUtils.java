package com.melsavio.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Puts a shortcut to the app on the launcher's desktop.
 */
public class ShortcutUtils {

    /**
     * Asks the launcher to pin a shortcut that starts the app; false when it cannot.
     */
    public static boolean install(Context context, int iconRes, int labelRes) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        launch.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, context.getPackageName() + ".main")
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setShortLabel(context.getString(labelRes))
                .setIntent(launch)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
