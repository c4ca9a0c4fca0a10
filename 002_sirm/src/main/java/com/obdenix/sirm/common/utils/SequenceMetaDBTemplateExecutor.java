/*
 * One transactional step of a per-entity counter. It locks the entity's SIRM_IDGENERATOR row with
 * select for update, advances its value by one and writes it back, or inserts a row holding 1 when
 * none exists. The new value stays in current, which the caller reads through getCurrent after the
 * template has run doInTransaction.
 */
package com.obdenix.sirm.common.utils;

import com.obdenix.base.metadb.IMetaDBContext;
import com.obdenix.base.metadb.IMetaDBTemplateExecutor;
import com.obdenix.base.metadb.ISQLUpdater;
import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceMetaDBTemplateExecutor implements IMetaDBTemplateExecutor {
    /**
     * Stays 0 until doInTransaction has stored a value.
     */
    private int current = 0;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    private String name = "";

    public void setName(String name) {
        this.name = name;
    }

    public void doInTransaction(IMetaDBContext context) {
        try {
            String sql = "select CURRENTVALUE, STEP from SIRM_IDGENERATOR\n" +
                    "where ENTITYNAME=:ENTITYNAME for update";
            IMetaDBQuery query = context.createSqlQuery(sql);
            query.setParameter("ENTITYNAME", name);
            List<Map<String, Object>> queryMap = query.getResult();
            String updateSql = null;
            if (queryMap != null && queryMap.size() > 0) {
                // The stored value is read under the lowercase key currentvalue. For example, 41
                // becomes 42, which is written back and kept in current.
                current = Integer.parseInt(queryMap.get(0).get("currentvalue").toString()) + 1;
                updateSql = "update SIRM_IDGENERATOR set CURRENTVALUE=:CURRENTVALUE where ENTITYNAME=:ENTITYNAME";
            } else {
                updateSql = "insert into SIRM_IDGENERATOR(CURRENTVALUE,ENTITYNAME) values (:CURRENTVALUE,:ENTITYNAME)";
                current = 1;
            }
            Map param = new HashMap();
            param.put("CURRENTVALUE", current);
            param.put("ENTITYNAME", name);
            ISQLUpdater su = context.createSqlUpdater(updateSql);
            su.setParameters(param);
            su.executeUpdate();
        } catch (Exception ex) {
            // Any failure, including a missing or non-numeric value, ends as a RuntimeException
            // naming the entity.
            throw new RuntimeException("SequenceUtil.nextValue failed.[name:" + name + "]");
        }
    }
}
