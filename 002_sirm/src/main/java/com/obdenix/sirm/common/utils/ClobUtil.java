package com.obdenix.sirm.common.utils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Clob 工具类
 */
public class ClobUtil {

    private static final int BUFFER_SIZE = 4096;

    private ClobUtil() {
    }

    /**
     * 读出 Clob 的全部内容
     *
     * @param clob [Clob，可以为 null]
     * @return clob 为 null 时返回 null，否则返回全部文本（空 Clob 为空串）
     * @throws IllegalStateException 读取 Clob 失败（SQLException 或 IOException）
     */
    public static String clobToString(Clob clob) {
        if (clob == null) {
            return null;
        }
        try (Reader reader = clob.getCharacterStream()) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("read clob failed", e);
        }
    }
}
