/*
 * Turns a numeric Map entry into a display name by asking the enum service for catalog
 * InnerReport, type docimportance.
 */
package com.obdenix.sirm.crm.sendcenter.macros;

import com.obdenix.sirm.common.CommonServiceFactory;
import com.obdenix.sirm.common.sirmenum.entity.ISirmEnum;

import java.util.Map;

/**
 * Converts a document importance value to its enum name.
 */
public class DocImportanceConvert implements ICommonConvert{
    private static final String CATALOG = "InnerReport";
    private static final String ENUM_TYPE = "docimportance";

    @Override
    public String convert(String mName, Object obj){
        String content = "";
        if(obj instanceof Map){
            Map data = (Map)obj;
            Object value = data.get(mName);
            if(value!=null && value instanceof Number){
                // intValue drops any fraction, so a value of 2.7 is looked up as 2.
                int importance = ((Number)value).intValue();
                ISirmEnum se = CommonServiceFactory.getSirmEnumService().getSirmEnumName(CATALOG,ENUM_TYPE,importance);
                // An unknown number yields an empty string rather than null; non-Map input and
                // missing or non-numeric values also give an empty string.
                content = se!=null?se.getName():"";
            }
        }
        return content;
    }
}
