/*
 * Macro of a product type: the macro name used between ## marks, the property it reads, and the
 * class named in ParseClase that formats the value.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 产品类型的模板宏(CRM_PRODUCTTYPEMACRO).
 */
public interface IProductTypeMacro extends IMetaObjectImpl {

    public Integer getProductTypeID();

    public String getName();

    public String getMacroContent();

    public String getPropertyName();

    public String getParseClase();
}
