/*
 * Holds one global mutable enabled flag that starts as true.
 */
package com.galvovex.colorfont.tencent;

public class AppSetting {
    public static boolean enabled = true;
}
