/*
 * Returns the Map entry named mName as text. Clob values are read through ClobUtil and every other
 * value uses toString; a non-Map obj or a missing value gives an empty string.
 */
package com.obdenix.sirm.crm.sendcenter.macros;

import com.obdenix.sirm.common.utils.ClobUtil;

import java.sql.Clob;
import java.util.Map;

public class StringConvert implements ICommonConvert{

    @Override
    public String convert(String mName, Object obj){
        String content="";
        if(obj!=null && obj instanceof Map){
            Map data = (Map)obj;
            Object value = data.get(mName);
            if(value!=null){
                if(value instanceof Clob) {
                    content = ClobUtil.clobToString((Clob)value);
                }else{
                    content = value.toString();
                }
            }
        }
        return content;
    }
}
