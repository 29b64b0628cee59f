/*
 * Tells whether the build belongs to one of three distribution channels by comparing a channel
 * string resource, read through the application context, with fixed names.
 */
package com.melsavio.filemanager.misc;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.phoenixos.R;

public class VendorChannels {
    public static boolean isVendorChannel() {
        // True when any of the three exact-match checks passes; each check reads the resource
        // again.
        return isVendor() || isVendorNoCta() || isVendorYeti();
    }

    public static boolean isVendor() {
        final Context context = FileManagerApplication.getAppContext();
        return "lenovo".equals(context.getString(R.string.umeng_channel));
    }

    public static boolean isVendorNoCta() {
        final Context context = FileManagerApplication.getAppContext();
        return "lenovo_no_cta".equals(context.getString(R.string.umeng_channel));
    }

    public static boolean isVendorYeti() {
        final Context context = FileManagerApplication.getAppContext();
        return "lenovo_yeti".equals(context.getString(R.string.umeng_channel));
    }

}
