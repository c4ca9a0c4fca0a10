/*
 * Write-only MetaObject for a return-mail row: the three setters put the email, emailuid and
 * returntime keys, and this class has no getter.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.support.MetaObject;

import java.util.Date;

public class ReturnMailImpl extends MetaObject implements IReturnMail {

    public void setEmail(String email) {
        put("email", email);
    }

    public void setEmailUid(String emailUid) {
        put("emailuid", emailUid);
    }

    public void setReturnTime(Date returnTime) {
        put("returntime", returnTime);
    }
}
