/*
 * Null-tolerant emptiness checks: a null List or Map counts as empty, and isNotEmpty is the
 * negation for lists.
 */
package com.huawei.hiime.util;

import java.util.List;
import java.util.Map;

public final class EmptyUtil {
    private EmptyUtil() {
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
