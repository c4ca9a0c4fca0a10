/*
 * Looks up one enum entry by catalog, type and integer value, using a named-parameter query on the
 * metadata database context.
 */
package com.obdenix.sirm.common.sirmenum.service;

import com.obdenix.base.metadb.query.IMetaDBQuery;
import com.obdenix.sirm.common.dao.MetaDBContextSupport;
import com.obdenix.sirm.common.sirmenum.entity.ISirmEnum;

import java.util.List;

/**
 * 枚举服务.
 */
public class SirmEnumService extends MetaDBContextSupport {

    /**
     * 按目录、类型和值取枚举项, 不存在时返回null.
     */
    public ISirmEnum getSirmEnumName(String catalog, String type, int value) {
        IMetaDBQuery<ISirmEnum> query = getMetaDBContext().createQuery(ISirmEnum.class,
                " Catalog=:catalog and Type=:type and Value=:value ");
        query.setParameter("catalog", catalog);
        query.setParameter("type", type);
        query.setParameter("value", value);
        List<ISirmEnum> result = query.getResult();
        // No match gives null. With several matches the first row returned is used, and since the
        // query text has no ordering, which row that is is not fixed.
        return result.size() > 0 ? result.get(0) : null;
    }
}
