/*
 * Reads and writes settings entities through the metadata database context. A lookup by module and
 * name returns the first match or null, and saving delegates to the entity's own save method.
 */
package com.obdenix.sirm.crm.sendcenter.service.impl;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.base.metadb.support.AbstractMetaDBContextSupport;
import com.obdenix.sirm.common.setting.entity.ISetting;
import com.obdenix.sirm.crm.sendcenter.service.ISettingService;

import java.util.List;

public class SettingServiceImpl extends AbstractMetaDBContextSupport implements ISettingService {

    @Override
    public ISetting getGlobalConfigByCatalogAndName(String catalog, String name) {
        String condition = " Module=:catalog and Name=:name ";
        IMetaDBQuery<ISetting> query = getMetaDBContext().createQuery(ISetting.class, condition);
        query.setParameter("catalog", catalog);
        query.setParameter("name", name);
        List<ISetting> result = query.getResult();
        return result.size() > 0 ? result.get(0) : null;
    }

    @Override
    public void saveGlobalConfig(ISetting set) {
        // A null setting is ignored, not saved.
        if (set != null) {
            set.save();
        }
    }
}
