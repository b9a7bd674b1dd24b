/*
 * Null-tolerant string checks: isEmpty treats null and "" alike, and isNotBlank also rejects text
 * made only of whitespace.
 */
package com.jalvino.xixi.core.utils;

public class StringUtils {

    // null 或 ""
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    // 不为 null，且不全是空白字符
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
