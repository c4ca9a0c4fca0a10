/*
 * Write-only record of one bounce found by the bounce check: the sender address, the mail's uid
 * and the return time.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

import java.util.Date;

/**
 * 收到的退信(CRM_RETURNMAIL).
 */
public interface IReturnMail extends IMetaObjectImpl {

    public void setEmail(String email);

    public void setEmailUid(String emailUid);

    public void setReturnTime(Date returnTime);

}
