/*
 * Runs one background daemon thread that scans the send-mail data directory about once a minute
 * and hands each subdirectory to SendMailAction.processMail. startService and stopService control
 * that thread through the shared static field, so scanning starts and stops as a whole.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendmail;

import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 定时扫描文件缓存池，并发送邮件
 */
public class SendMailManager implements Runnable {
    private static Logger LOGGER = Logger.getLogger(SendMailManager.class);
    /**
     * Holds the one worker thread. It is replaced only after the previous thread has died, so
     * repeated startService calls never run two scanners at once.
     */
    private static Thread service = null;

    private SendMailManager() {
    }

    /**
     * 启动发送线程
     */
    public static void startService() {
        boolean isok = true;
        if (service != null) {
            isok = !service.isAlive();
        }
        if (isok) {
            service = new Thread(new SendMailManager());
            service.setDaemon(true);
            service.start();
        }
    }

    /**
     * 停止发送线程
     */
    public static void stopService() {
        // An interrupt that lands during the one-minute sleep makes run return. Queue settings are
        // cleared even when no thread was running.
        if (service != null && service.isAlive()) {
            service.interrupt();
        }
        QueueSettingManager.clearSettings();
    }

    @Override
    public void run() {
        while (true) {
            try {
                LOGGER.info("SendMailManager Start");

                String sendpath = QueueSettingManager.getSendMailDataHome();
                File dir = new File(sendpath);
                // Creating the directory first lets a first run list an empty directory instead of
                // one that does not exist.
                if (!dir.exists())
                    dir.mkdirs();
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Only subdirectories are processed; plain files lying in the send directory
                    // are ignored.
                    if (files[i].isDirectory()) {
                        new SendMailAction().processMail(files[i]);
                    }
                }
                LOGGER.info("SendMailManager Finish");
            }
            catch (Exception e) {
                LOGGER.info("邮件发送线程异常，请联系管理员！" + e);
            }

            try {
                // 60 * 1000 ms gives one minute between the end of one pass and the start of the
                // next.
                Thread.sleep(60 * 1000);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }
}
