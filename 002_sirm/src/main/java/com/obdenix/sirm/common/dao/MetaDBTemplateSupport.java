/*
 * Looks up SQL by code through SQLManager, which renders the text and collects the bound
 * parameters for the given map, then passes both to a new MetaDBTemplate. The query methods return
 * a query for the caller to run, or run it at once, optionally against an explicit DataSource.
 * executeAsSQL runs an update through the template's executor callback.
 */
package com.obdenix.sirm.common.dao;

import com.obdenix.base.metadb.IMetaDBContext;
import com.obdenix.base.metadb.IMetaDBTemplateExecutor;
import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class MetaDBTemplateSupport {

	/**
	 * Returns the query without running it, so the caller decides when to call getResult.
	 */
	public IMetaDBQuery query(final String code,final Map params) {

		SQLInfo si = SQLManager.getSQLInfo(code,params);

		IMetaDBQuery mq = new MetaDBTemplate().createSqlQuery(si.getSql());
		mq.setParameters(si.getParams());
		return mq;
	}
	/**
	 * Same as above, but the template builds the query against the given DataSource.
	 */
	public IMetaDBQuery query(final DataSource ds,final String code,final Map params) {

		SQLInfo si = SQLManager.getSQLInfo(code,params);

		IMetaDBQuery mq = new MetaDBTemplate().createSqlQuery(ds,si.getSql());
		mq.setParameters(si.getParams());
		return mq;
	}

	public List queryAsSQL(final String code,final Map params) {

		SQLInfo si = SQLManager.getSQLInfo(code,params);

		IMetaDBQuery mq = new MetaDBTemplate().createSqlQuery(si.getSql());
		mq.setParameters(si.getParams());

		List list = mq.getResult();
		return list;
	}
	public List queryAsSQL(final DataSource ds,final String code,final Map params) {

		SQLInfo si = SQLManager.getSQLInfo(code,params);

		IMetaDBQuery mq = new MetaDBTemplate().createSqlQuery(ds,si.getSql());
		mq.setParameters(si.getParams());

		List list = mq.getResult();
		return list;
	}

	/**
	 * Unlike queryAsSQL, this passes the rendered text and parameters to MetaDBTemplate.query
	 * rather than building a query with createSqlQuery.
	 */
	public List queryAsHSQL(final String code,final Map params) {

		SQLInfo si = SQLManager.getSQLInfo(code,params);

		List list = new MetaDBTemplate().query(si.getSql(),si.getParams());
		return list;
	}

	public void executeAsSQL(final String code,final Map params) {

		// Declared final so the anonymous executor can read it when callExecutor invokes
		// doInTransaction.
		final SQLInfo si = SQLManager.getSQLInfo(code,params);

		new MetaDBTemplate().callExecutor(new IMetaDBTemplateExecutor() {

			public void doInTransaction(IMetaDBContext context) {

				ISQLUpdater su = context.createSqlUpdater(si.getSql());
				su.setParameters(si.getParams());
				su.executeUpdate();
			}
		});
	}

}
