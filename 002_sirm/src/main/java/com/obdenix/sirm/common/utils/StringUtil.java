package com.obdenix.sirm.common.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 对象转字符串，对象为 null 时返回默认值
     *
     * @param value        [对象]
     * @param defaultValue [默认值，可以为 null]
     * @return value 为 null 时返回 defaultValue，否则返回 value.toString()（空串也原样返回）
     */
    public static String safeToString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value.toString();
    }

    /**
     * 字符串是否为 null 或空串
     */
    public static boolean isStrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 字符串是否为 null，或去掉首尾空白（String.trim 的规则，即小于等于空格的字符）后为空串
     */
    public static boolean isStrTrimEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
