/*
 * Sorting by one key works in two steps: compare reads both values and settles nulls before the
 * order is applied, then compareValues picks a rule by the value types. The sign is flipped only
 * for descending, after the null check. Numbers go through compareNumbers, which widens both sides
 * to BigDecimal and falls back to double. An instance holds only the key and the flag, so it can
 * be reused across sorts.
 */
package com.obdenix.sirm.common.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * 按 Map 中某个键的值给 List&lt;Map&gt; 排序，如
 * {@code Collections.sort(list, new ListComparator("pinyin", "asc"))}。
 * <ul>
 * <li>字符串先不区分大小写比较，相同时再区分大小写，"abc" 与 "ABD" 按 c、D 比较</li>
 * <li>数字按数值比较（Integer、Long、BigDecimal 等可混合），日期按时间先后</li>
 * <li>其他同类的 Comparable 用其 compareTo，类型不同的按 toString 的文本比较</li>
 * <li>值为 null（或 Map 为 null、没有该键）的行不论升序降序都排在最后</li>
 * </ul>
 */
@SuppressWarnings("rawtypes")
public class ListComparator implements Comparator<Map>, Serializable {

    private static final long serialVersionUID = 1L;

    /** 降序 */
    public static final String DESC = "desc";

    private final String key;

    private final boolean descending;

    /**
     * @param key   [排序所依据的键]
     * @param order [排序方式 "asc" 或 "desc"，不区分大小写；其他（含 null、空串）按 "asc"]
     */
    public ListComparator(String key, String order) {
        this.key = key;
        // Only "desc" after trimming selects descending: " DESC " does, while "descending" sorts
        // ascending.
        this.descending = order != null && DESC.equalsIgnoreCase(order.trim());
    }

    @Override
    public int compare(Map o1, Map o2) {
        Object v1 = o1 == null ? null : o1.get(key);
        Object v2 = o2 == null ? null : o2.get(key);
        if (v1 == null || v2 == null) {
            // null 永远排在最后，不随升降序翻转
            if (v1 == v2) {
                return 0;
            }
            // With v1 null and v2 set, 1 puts o1 after o2; this returns before the flip below, so
            // nulls stay last in both orders.
            return v1 == null ? 1 : -1;
        }
        int result = compareValues(v1, v2);
        return descending ? -result : result;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object v1, Object v2) {
        if (v1 instanceof String && v2 instanceof String) {
            String s1 = (String) v1;
            String s2 = (String) v2;
            int result = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
            // The case-sensitive tie-break orders "Abc" before "abc", because uppercase code
            // points are lower, so 0 comes back only for identical strings.
            return result != 0 ? result : s1.compareTo(s2);
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return compareNumbers((Number) v1, (Number) v2);
        }
        if (v1 instanceof Date && v2 instanceof Date) {
            return Long.compare(((Date) v1).getTime(), ((Date) v2).getTime());
        }
        // Requiring the same runtime class keeps compareTo from throwing ClassCastException; mixed
        // types such as Boolean and String fall through to text.
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return ((Comparable) v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }

    private static int compareNumbers(Number n1, Number n2) {
        BigDecimal d1 = toBigDecimal(n1);
        BigDecimal d2 = toBigDecimal(n2);
        if (d1 != null && d2 != null) {
            return d1.compareTo(d2);
        }
        // NaN、无穷大等 BigDecimal 表示不了的值按 double 比较
        return Double.compare(n1.doubleValue(), n2.doubleValue());
    }

    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        try {
            // Going through toString keeps a double's shortest decimal, so 0.1 stays 0.1, and
            // Integer 2 equals Double 2.0 under compareTo; "NaN" throws, which gives null.
            return new BigDecimal(n.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
