/*
 * Reads Android system properties through reflection on android.os.SystemProperties and falls back
 * to the caller's default when the class or method cannot be found or the call fails. The
 * reflection exceptions listed are only logged through logException, so those failures reach the
 * caller as the default value.
 */
package com.huawei.dnsbackup.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SysPropUtils {
    public static String getSystemProperty(String property, String defaultvlue) {
        String value = defaultvlue;
        Class<?> systemPropertyClazz = null;
        Method method = null;
        try {
            systemPropertyClazz = Class.forName("android.os.SystemProperties");
            // The lookup asks for the two-argument get(String, String) overload, so the default is
            // passed to the property store as well as held in value.
            method = systemPropertyClazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
        } catch (ClassNotFoundException e) {
            logException(e, "SysPropUtils");
        } catch (NoSuchMethodException e) {
            logException(e, "SysPropUtils");
        }
        if (method != null) {
            try {
                // get is static, so the receiver argument is ignored; the property store returns
                // defaultvlue when the key is unset.
                Object resultObj = method.invoke(systemPropertyClazz, new Object[]{property, defaultvlue});
                value = (String) resultObj;
            } catch (IllegalAccessException e2) {
                logException(e2, "SysPropUtils");
            } catch (IllegalArgumentException e3) {
                logException(e3, "SysPropUtils");
            } catch (InvocationTargetException e4) {
                logException(e4, "SysPropUtils");
            }
        }
        return value;
    }

    private static void logException(Exception e, String tag) {
        // Exceptions without a message are not logged at all.
        if (e != null && e.getMessage() != null) {
            LogUtil.e(tag, e.getMessage());
        }
        return;
    }

    public static boolean getSystemBoolean(String key, boolean def) {
        Class<?> SystemProperties;
        Method getBoolean = null;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            getBoolean = SystemProperties.getDeclaredMethod("getBoolean",
                    new Class[]{String.class, boolean.class});
        } catch (ClassNotFoundException e) {
            logException(e, "SysPropUtils");
        } catch (NoSuchMethodException e) {
            logException(e, "SysPropUtils");
        }
        if (getBoolean != null) {
            try {
                // Passing null as the receiver suits the static getBoolean, and the boxed result
                // is unboxed before returning.
                return ((Boolean) getBoolean.invoke(null, new Object[]{key, def})).booleanValue();
            } catch (IllegalAccessException e2) {
                logException(e2, "SysPropUtils");
            } catch (IllegalArgumentException e3) {
                logException(e3, "SysPropUtils");
            } catch (InvocationTargetException e4) {
                logException(e4, "SysPropUtils");
            }
        }
        // Reached only when the lookup or the invocation failed.
        return def;
    }

}
