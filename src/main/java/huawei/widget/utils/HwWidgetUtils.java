/*
 * Declares a public class in the utils package with no fields or methods.
 */
package huawei.widget.utils;

public class HwWidgetUtils {
}
