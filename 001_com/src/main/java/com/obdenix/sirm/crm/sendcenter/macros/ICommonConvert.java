package com.obdenix.sirm.crm.sendcenter.macros;

import java.io.Serializable;

/**
 * Converters are expected to return empty text, not null, when the value is missing or of the
 * wrong type.
 */
public interface ICommonConvert extends Serializable{
    /**
     * Converts the named value of the given object to text.
     * @param mName
     * @param obj
     * @return converted text
     */
    public String convert(String mName,Object obj);
}
