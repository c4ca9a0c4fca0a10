/*
 * Stand-in for the maker's metadb framework: the context's calls on the default data source, and
 * callExecutor running an executor in one transaction.
 */
package com.obdenix.base.metadb;

import com.obdenix.base.datasource.DataSourceFactory;
import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.base.metadb.support.MetaDBContext;
import com.obdenix.base.metadb.support.SqlRunner;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class MetaDBTemplate {

    private final MetaDBContext context = new MetaDBContext();

    public IMetaDBQuery createQuery(String entityName, String condition) {
        return context.createQuery(entityName, condition);
    }

    public IMetaDBQuery createSqlQuery(String sql) {
        return context.createSqlQuery(sql);
    }

    public IMetaDBQuery createSqlQuery(DataSource ds, String sql) {
        return new MetaDBContext(ds).createSqlQuery(sql);
    }

    public ISQLUpdater createSqlUpdater(String sql) {
        return context.createSqlUpdater(sql);
    }

    /** Rows of the SQL as maps keyed by lower-case column label. */
    public List query(String sql, Map params) {
        return context.createSqlQuery(sql).setParameters(params).getResult();
    }

    public void callExecutor(final IMetaDBTemplateExecutor executor) {
        SqlRunner.inTransaction(DataSourceFactory.getInstance().getDataSouce(null), new Runnable() {
            public void run() {
                executor.doInTransaction(context);
            }
        });
    }
}
