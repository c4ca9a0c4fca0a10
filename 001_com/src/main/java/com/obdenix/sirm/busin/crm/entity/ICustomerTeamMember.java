/*
 * Team membership; when a team subscribes, a customer member brings in its contacts and a contact
 * member brings in itself.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 客户团队成员(CRM_CUSTOMERTEAMMEMBER): 成员类型1为客户, 2为联系人.
 */
public interface ICustomerTeamMember extends IMetaObjectImpl {

    public Integer getMemberId();

    public Integer getMemberType();
}
