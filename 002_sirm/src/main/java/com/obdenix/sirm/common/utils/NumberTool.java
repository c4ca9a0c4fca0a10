package com.obdenix.sirm.common.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 数字转换工具类
 */
public class NumberTool {

    private NumberTool() {
    }

    /**
     * 对象转 Integer，转不了时返回默认值。
     * <ul>
     * <li>null、空白字符串、非数字文本（如 "abc"、"0x10"）、NaN 和无穷大返回 defaultValue</li>
     * <li>数字和数字文本（可带正负号、小数、科学计数法，首尾空白忽略）取整数部分，向 0 截断：
     * 12.9 和 "12.9" 得 12，-1.5 得 -1</li>
     * <li>截断后超出 int 范围返回 defaultValue（不像 Number.intValue 那样回绕）</li>
     * </ul>
     *
     * @param value        [对象，一般是数据库查询结果 Map 中的值或字符串]
     * @param defaultValue [默认值，可以为 null]
     */
    public static Integer safeToInteger(Object value, Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        BigDecimal number = toBigDecimal(value);
        if (number == null) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(number.setScale(0, RoundingMode.DOWN).intValueExact());
        } catch (ArithmeticException e) {
            return defaultValue;
        }
    }

    /**
     * 取 Map 中 key 对应的值并转为 int，规则同 {@link #safeToInteger(Object, Integer)}，
     * map 为 null、没有该 key 或转不了时返回 0
     *
     * @param map [Map，如数据库查询结果的一行]
     * @param key [键，按 Map 自身的规则查找]
     */
    public static int convertMapKeyToInt(Map<?, ?> map, String key) {
        if (map == null) {
            return 0;
        }
        return safeToInteger(map.get(key), Integer.valueOf(0)).intValue();
    }

    /**
     * 转为 BigDecimal，转不了返回 null
     */
    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            return BigDecimal.valueOf(d);
        }
        if (value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
