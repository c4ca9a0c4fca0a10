/*
 * A subscription names a contact, customer or team; queue building expands customers and teams
 * into contacts.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 产品订阅(CRM_PRODUCTSUBSCRIBE): 订阅者是联系人、客户或团队.
 */
public interface IProductSubscribe extends IMetaObjectImpl {

    public Integer getContactId();

    public Integer getCustomerId();

    public Integer getTeamId();
}
