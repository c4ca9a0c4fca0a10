/*
 * Template whose subject and content hold ##name## macros that queue building replaces with
 * product values.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 产品发送模板(CRM_PRODUCTSENDTEMPLATE).
 */
public interface IProductSendTemplate extends IMetaObjectImpl {

    public Integer getId();

    public String getSubject();

    public String getContent();
}
