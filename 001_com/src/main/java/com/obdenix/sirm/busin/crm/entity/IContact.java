/*
 * Read-only contact row; queue building skips a contact whose resignation flag is 1 or whose send
 * switch is 0.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 联系人(CRM_CONTACT).
 */
public interface IContact extends IMetaObjectImpl {

    public Integer getId();

    public Integer getCustomerID();

    public String getEmail_1();

    public String getMobile_1();

    public Integer getHasDimission();

    public Integer getPdtSendSwitch();
}
