package com.melsavio.filemanager.misc;

import java.lang.reflect.Method;

/**
 * Calls public methods that the compile-time platform may not have.
 */
public class ReflectionUtils {

    public static Object invokeMethod(Object target, String name) {
        return invokeMethod(target, name, new Class[0], new Object[0]);
    }

    /**
     * The method's result, or null when the method is missing or throws.
     */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
