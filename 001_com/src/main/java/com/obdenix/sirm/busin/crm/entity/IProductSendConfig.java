/*
 * Ties a product's send setup to its CRM_SENDCONFIG row and to its mail template.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 产品发送配置(CRM_PRODUCTSENDCONFIG).
 */
public interface IProductSendConfig extends IMetaObjectImpl {

    public Integer getSendConfigId();

    public Integer getTemplateId();
}
