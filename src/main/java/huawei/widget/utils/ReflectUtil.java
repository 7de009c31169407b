/*
 * Declares a public class holding only a private static tag string, with no methods.
 */
package huawei.widget.utils;

public class ReflectUtil {
    private static String TAG = "ReflectUtil";
}
