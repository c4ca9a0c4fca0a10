/*
 * Looks up one setting by module and name, using a named-parameter query on the metadata database
 * context.
 */
package com.obdenix.sirm.common.setting.service;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.common.setting.entity.ISetting;

import java.util.List;

/**
 * 系统设置服务.
 */
public class SettingService extends MetaDBContextSupport {

    /**
     * 按模块和名称取设置, 不存在时返回null.
     */
    public ISetting getSetting(String module, String name) {
        IMetaDBQuery<ISetting> query = getMetaDBContext().createQuery(ISetting.class, " Module=:module and Name=:name ");
        query.setParameter("module", module);
        query.setParameter("name", name);
        List<ISetting> result = query.getResult();
        // An empty result gives null. If several rows match, the first row returned wins, and the
        // query has no order by, so which row that is is not fixed.
        return result.size() > 0 ? result.get(0) : null;
    }
}
