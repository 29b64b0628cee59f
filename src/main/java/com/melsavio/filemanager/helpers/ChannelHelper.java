/*
 * Answers which distribution channel or device branch the app runs on. Most checks compare the
 * constants against the channel string resource, while the Intel and NUC checks read system
 * properties instead.
 */
package com.melsavio.filemanager.helpers;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.utils.system.SystemPropertyHelper;

public class ChannelHelper {
    public static final String CHANNEL_LENOVO_NO_CTA = "lenovo_no_cta";
    public static final String CHANNEL_LENOVO = "lenovo";
    public static final String CHANNEL_LENOVO_YETI = "lenovo_yeti";
    public static final String CHANNEL_INTEL_TECH = "intel_tech";
    public static final String CHANNEL_GOOGLE_PLAY = "googleps";
    public static final String CHANNEL_DANGBEI = "dangbei_tv";

    /**
     * True for any of the three Lenovo channel values.
     */
    public static boolean isLenovoLike() {
        return isLenovo() || isLenovoNoCTA() || isLenovoYeti();
    }

    public static boolean isLenovo() {
        return CHANNEL_LENOVO.equals(FileManagerApplication.getAppContext().getString(R.string.umeng_channel));
    }

    public static boolean isLenovoNoCTA() {
        return CHANNEL_LENOVO_NO_CTA.equals(FileManagerApplication.getAppContext().getString(R.string.umeng_channel));
    }

    public static boolean isLenovoYeti() {
        return CHANNEL_LENOVO_YETI.equals(FileManagerApplication.getAppContext().getString(R.string.umeng_channel));
    }

    public static boolean isGooglePlay() {
        return CHANNEL_GOOGLE_PLAY.equals(FileManagerApplication.getAppContext().getString(R.string.umeng_channel));
    }

    /**
     * Decided by the OS branch property, not by the channel resource or the CHANNEL_INTEL_TECH
     * constant.
     */
    public static boolean isIntelTech() {
        return "Phoenix.Intel".equals(SystemPropertyHelper.get("ro.phoenix.os.branch"));
    }

    public static boolean isNuc() {
        return "IntelNUC".equals(getSystemMainChannel("persist.sys.phoenix.channel"));
    }

    /**
     * An empty key falls back to persist.sys.phoenix.channel. A value with an underscore is cut to
     * the part before the first one, so IntelNUC_abc gives IntelNUC; a value without one is
     * returned whole.
     */
    public static String getSystemMainChannel(String key) {
        String channel = SystemPropertyHelper.get(TextUtils.isEmpty(key) ? "persist.sys.phoenix.channel" : key);
        if (TextUtils.isEmpty(channel) || !channel.contains("_")) {
            return channel;
        }
        return channel.split("_")[0];
    }

    public static boolean isDangBei() {
        return CHANNEL_DANGBEI.equals(FileManagerApplication.getAppContext().getString(R.string.umeng_channel));
    }

}
