/*
 * Stand-in for the maker's metadb framework: runs SQL with :name parameters through JDBC, on the
 * transaction's connection when MetaDBTemplate.callExecutor has opened one on this thread.
 */
package com.obdenix.base.metadb.support;

import com.obdenix.base.datasource.DataSourceFactory;

import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

public class SqlRunner {

    private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<Connection>();

    private final DataSource dataSource;

    public SqlRunner(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static SqlRunner defaultRunner() {
        return new SqlRunner(DataSourceFactory.getInstance().getDataSouce(null));
    }

    /** Runs the work in one transaction on this thread: commit when it returns, rollback when it throws. */
    public static void inTransaction(DataSource ds, Runnable work) {
        if (TRANSACTION.get() != null) {
            work.run();
            return;
        }
        try (Connection con = ds.getConnection()) {
            con.setAutoCommit(false);
            TRANSACTION.set(con);
            try {
                work.run();
                con.commit();
            } catch (RuntimeException | Error e) {
                con.rollback();
                throw e;
            } finally {
                TRANSACTION.remove();
                con.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Connection open() throws SQLException {
        Connection con = TRANSACTION.get();
        return con != null ? con : dataSource.getConnection();
    }

    private void close(Connection con) throws SQLException {
        if (con != TRANSACTION.get()) {
            con.close();
        }
    }

    /** Rows as maps keyed by lower-case column label; CLOBs and BLOBs are copied to outlive the connection. */
    public List<Map<String, Object>> queryMaps(String sql, Map params) {
        List<Object> values = new ArrayList<Object>();
        String jdbcSql = toJdbc(sql, params, values);
        try {
            Connection con = open();
            try (PreparedStatement ps = prepare(con, jdbcSql, values); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toLowerCase(), copy(rs.getObject(i)));
                    }
                    rows.add(row);
                }
                return rows;
            } finally {
                close(con);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public int update(String sql, Map params) {
        List<Object> values = new ArrayList<Object>();
        String jdbcSql = toJdbc(sql, params, values);
        try {
            Connection con = open();
            try (PreparedStatement ps = prepare(con, jdbcSql, values)) {
                return ps.executeUpdate();
            } finally {
                close(con);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Upper-case column names of a table. */
    public List<String> columns(String table) {
        try {
            Connection con = open();
            try (PreparedStatement ps = con.prepareStatement("select * from " + table + " where 1=0");
                 ResultSet rs = ps.executeQuery()) {
                List<String> result = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    result.add(rs.getMetaData().getColumnName(i).toUpperCase());
                }
                return result;
            } finally {
                close(con);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + table + "]", e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> values) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
        return ps;
    }

    private static Object copy(Object v) throws SQLException {
        if (v instanceof Clob) {
            return new SerialClob(((Clob) v).getSubString(1, (int) ((Clob) v).length()).toCharArray());
        }
        if (v instanceof Blob) {
            return new SerialBlob(((Blob) v).getBytes(1, (int) ((Blob) v).length()));
        }
        return v;
    }

    /** Text of a CLOB, or the value itself. */
    public static Object clobToString(Object v) {
        if (!(v instanceof Clob)) {
            return v;
        }
        try (Reader r = ((Clob) v).getCharacterStream()) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Turns :name parameters into ? placeholders (outside quoted text), collecting their values;
     * a collection value becomes one placeholder per element.
     */
    static String toJdbc(String sql, Map params, List<Object> values) {
        Map<String, Object> lower = new HashMap<String, Object>();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                lower.put(String.valueOf(e.getKey()).toLowerCase(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        int n = sql.length();
        boolean quoted = false;
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
                sb.append(c);
            } else if (!quoted && c == ':' && i + 1 < n && isNameChar(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int j = i + 1;
                while (j < n && isNameChar(sql.charAt(j))) {
                    j++;
                }
                String name = sql.substring(i + 1, j);
                Object v = params != null && params.containsKey(name) ? params.get(name) : lower.get(name.toLowerCase());
                if (v instanceof Collection || v instanceof Object[]) {
                    Collection<?> items = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
                    int k = 0;
                    for (Object item : items) {
                        sb.append(k++ > 0 ? ",?" : "?");
                        values.add(item);
                    }
                    if (k == 0) {
                        sb.append("null");
                    }
                } else {
                    sb.append('?');
                    values.add(v);
                }
                i = j - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
