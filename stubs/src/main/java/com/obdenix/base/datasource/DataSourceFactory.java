/*
 * Stand-in for the maker's data-source framework: the back end's one H2 database (Oracle mode).
 * URL, user and password come from the classpath file db/datasource.properties (keys sirm.db.url,
 * sirm.db.user, sirm.db.password), each overridable by a -D system property of the same name.
 * When the data source first opens, the DDL script db/schema.sql on the classpath is run.
 */
package com.obdenix.base.datasource;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

public class DataSourceFactory {

    private static final DataSourceFactory INSTANCE = new DataSourceFactory();

    private DataSource dataSource;

    public static DataSourceFactory getInstance() {
        return INSTANCE;
    }

    /** The data source of the name; every name is served by the one database of this back end. */
    public synchronized DataSource getDataSouce(String name) {
        if (dataSource == null) {
            Properties p = new Properties();
            try (InputStream in = DataSourceFactory.class.getClassLoader().getResourceAsStream("db/datasource.properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read db/datasource.properties", e);
            }
            String url = System.getProperty("sirm.db.url", p.getProperty("sirm.db.url"));
            JdbcConnectionPool pool = JdbcConnectionPool.create(url,
                    System.getProperty("sirm.db.user", p.getProperty("sirm.db.user", "sa")),
                    System.getProperty("sirm.db.password", p.getProperty("sirm.db.password", "")));
            if (DataSourceFactory.class.getClassLoader().getResource("db/schema.sql") != null) {
                try (Connection con = pool.getConnection(); Statement st = con.createStatement()) {
                    st.execute("RUNSCRIPT FROM 'classpath:db/schema.sql' CHARSET 'UTF-8'");
                } catch (Exception e) {
                    throw new IllegalStateException("cannot run db/schema.sql on " + url, e);
                }
            }
            dataSource = pool;
        }
        return dataSource;
    }
}
