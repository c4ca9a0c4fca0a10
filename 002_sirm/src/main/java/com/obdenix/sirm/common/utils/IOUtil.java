/*
 * Joins path fragments with the platform separator, collapsing each join to a single separator,
 * whether '/' or '\'.
 */
package com.obdenix.sirm.common.utils;

import java.io.File;

/**
 * 文件路径工具类
 */
public class IOUtil {

    private IOUtil() {
    }

    /**
     * 用系统路径分隔符（File.separator）拼接路径。
     * <p>
     * 每个衔接处只保留一个分隔符：前一段末尾已有 '/' 或 '\' 时不再添加，后一段开头的 '/' 和 '\'
     * 去掉（后一段不会被当作绝对路径）。null 和空串跳过；第一段开头和最后一段末尾的分隔符、
     * 各段内部的字符保持原样。例如 Windows 上 combinePath("D:\\crm\\", "\\1", "a.json")
     * 得到 "D:\\crm\\1\\a.json"。
     *
     * @param parts [路径片段]
     * @return 拼接后的路径，没有非空片段时返回空串
     */
    public static String combinePath(String... parts) {
        StringBuilder sb = new StringBuilder();
        // An explicit null array returns early; calling with no arguments gives an empty array,
        // which also ends as "".
        if (parts == null) {
            return "";
        }
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            // The first non-empty part goes in unchanged, so its leading separator keeps an
            // absolute path absolute.
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            int start = 0;
            // Leading separators of later parts are skipped: combinePath("a", "/b") gives "a", one
            // separator, then "b".
            while (start < part.length() && isSeparator(part.charAt(start))) {
                start++;
            }
            // A trailing '/' or '\' already present counts as the join, so no second separator is
            // added.
            if (!isSeparator(sb.charAt(sb.length() - 1))) {
                sb.append(File.separatorChar);
            }
            // A part made only of separators adds just one separator.
            sb.append(part, start, part.length());
        }
        return sb.toString();
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }
}
