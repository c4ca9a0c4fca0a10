/*
 * Sends mail through the sendcenter MailSender. The three setters store the SMTP host, user and
 * password. Each sendMail call turns the attachments into File objects and builds a new sender
 * with those stored settings, so the setters must run first or null settings are passed on.
 */
package com.obdenix.sirm.busin.crm.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 SMTP 服务器、用户和密码发送邮件; 由 crm.sendcenter.util.MailSender 完成发送.
 */
public class MailSender {

    private String smtpServer;

    private String smtpUser;

    private String smtpPassword;

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
    }

    public void setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }

    /**
     * 发送一封邮件; 附件是文件或文件路径, fileNames 是附件在邮件中的名称.
     */
    public void sendMail(String from, String to, String subject, String content, List<?> attachments,
                         List<String> fileNames) throws Exception {
        List<File> files = new ArrayList<File>();
        // A null attachments list throws a NullPointerException here.
        for (Object attachment : attachments) {
            // Any attachment that is not a File is taken as a path through String.valueOf, so a
            // null entry becomes a file named "null".
            files.add(attachment instanceof File ? (File) attachment : new File(String.valueOf(attachment)));
        }
        // A fresh sender is built for every call, and fileNames is passed through unchanged.
        new com.obdenix.sirm.crm.sendcenter.util.MailSender(smtpServer, smtpUser, smtpPassword)
                .sendMail(from, to, subject, content, files, fileNames);
    }
}
