/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.huawei.hiime.util;

public class PrintUtil {
}
