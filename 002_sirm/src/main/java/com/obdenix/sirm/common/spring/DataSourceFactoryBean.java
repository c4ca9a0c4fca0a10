/*
 * Spring FactoryBean that yields a DataSource fetched by the configured dsName from the shared
 * DataSourceFactory. Because it is not a singleton, Spring asks it again on each lookup instead of
 * caching the result.
 */
package com.obdenix.sirm.common.spring;

import com.obdenix.base.datasource.DataSourceFactory;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;

public class DataSourceFactoryBean implements FactoryBean {

    private String dsName = null;

    public Object getObject() throws Exception {
        return DataSourceFactory.getInstance().getDataSouce(dsName);
    }

    public Class getObjectType() {
        return DataSource.class;
    }

    public boolean isSingleton() {
        return false;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsname) {
        this.dsName = dsname;
    }

}
