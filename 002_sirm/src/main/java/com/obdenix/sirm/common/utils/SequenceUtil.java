/*
 * Sequence helpers over SIRM_IDGENERATOR. nextValue runs a fresh SequenceMetaDBTemplateExecutor
 * through MetaDBTemplate and returns the value it stored. currentValue reads the stored value
 * without changing it, and appendBeforeZero left-pads numbers with zeros.
 */
package com.obdenix.sirm.common.utils;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceUtil {
    /**
     * 在前面补0
     *
     * @param value [值]
     * @param len   [新的长度]
     * @return
     */
    public static String appendBeforeZero(int value, int len) {
        char[] src = String.valueOf(value).toCharArray();
        char[] target = new char[len];
        // Values already len digits or longer come back unchanged, so 12345 with len 3 gives
        // "12345". Otherwise zeros fill the gap, so 42 with len 5 gives "00042".
        if (src.length >= len) {
            return String.valueOf(value);
        }
        int off = len - src.length;
        if (off > 0) {
            char[] pix = new char[off];
            Arrays.fill(pix, '0');
            System.arraycopy(pix, 0, target, 0, pix.length);
            System.arraycopy(src, 0, target, pix.length, src.length);
        }
        return new String(target);
    }

    /**
     * 产生下一个值
     *
     * @param name [实体名]
     * @return
     */
    public static Integer nextValue(String name) {
        // A new executor per call keeps current unshared between callers. The first call for a
        // name without a row returns 1.
        SequenceMetaDBTemplateExecutor templateExecutor = new SequenceMetaDBTemplateExecutor();
        templateExecutor.setName(name);
        new MetaDBTemplate().callExecutor(templateExecutor);
        return templateExecutor.getCurrent();
    }

    /**
     * 获取当前值
     *
     * @param name [实体名]
     * @return
     */
    public static Integer currentValue(String name) {
        String sql = "select * from sirm_idgenerator where entityname =:entityname";
        IMetaDBQuery query = new MetaDBTemplate().createSqlQuery(sql);
        Map param = new HashMap();
        param.put("entityname", name);
        query.setParameters(param);
        List<Map> result = query.getResult();
        // An entity without a row reports 0, and no row is created.
        if (result.size() > 0)
            return NumberTool.convertMapKeyToInt(result.get(0), "currentvalue");
        return 0;
    }
}
