package com.melsavio.utils.system;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's android.os.SystemProperties.
 */
public class SystemPropertyHelper {

    /**
     * The value of a system property; an empty string when it is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
