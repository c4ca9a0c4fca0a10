/*
 * Reads the entry named mName from a Map and formats it as yyyy-MM-dd HH:mm:ss. Returns an empty
 * string when obj is not a Map or the value is missing or not a Date.
 */
package com.obdenix.sirm.crm.sendcenter.macros;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Formats a date value as yyyy-MM-dd HH:mm:ss.
 */
public class ConvertDateTime implements ICommonConvert{
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String convert(String mName, Object obj){
        String content="";
        if(obj instanceof Map){
            Map data = (Map)obj;
            Object value = data.get(mName);
            if(value!=null && value instanceof Date){
                content = fmt.format((Date)value);
            }
        }
        return content;
    }
}
