/*
 * Mail server row: SMTP host, port and login for sending, POP3 host and port for bounces, and the
 * return address and subject that mark a mail as a bounce.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 邮件服务器(CRM_SENDSERVER): SMTP 发信, POP3 收退信.
 */
public interface ISendServer extends IMetaObjectImpl {

    public String getName();

    public String getUserName();

    public String getPassword();

    public Integer getPort();

    public String getPop3Name();

    public Integer getPop3port();

    public String getReturnEmail();

    public String getReturnTitle();
}
