// Stand-in for the outside reflection helper that the code imports as com.reflect.util.ReflectUtils,
// com.reflection.util.ReflectHelper and com.melsavio.common.reflect.ReflectUtils (no registry
// serves it): calls a method by name. A failed call is printed and gives null.
package com.reflect.util;

import java.lang.reflect.Method;

public class ReflectUtils {

    /** Calls the static method of the named class. */
    public static Object invokeStaticMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            return call(Class.forName(className), null, methodName, types, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls the static method of the named class. */
    public static Object invoke(String className, String methodName, Class[] types, Object[] args) {
        return invokeStaticMethod(className, methodName, types, args);
    }

    /** Calls the method of the object, public or not, declared by its class or a superclass. */
    public static Object invoke(Object target, String methodName, Class[] types, Object[] args) {
        try {
            return call(target.getClass(), target, methodName, types, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls the object's public method of that name that takes the arguments. */
    public static Object invokeMethod(Object target, String methodName, Object[] args) {
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object call(Class<?> clazz, Object target, String methodName, Class[] types, Object[] args)
            throws Exception {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }
}
