/*
 * Runs one daemon thread that sends queues to SendQueueAction each minute, picking them by status
 * and sharing a fresh SendQueueContext per pass. startService first moves status 21 queues to 22,
 * then starts the thread unless one is still alive. stopService interrupts the thread and clears
 * the QueueSettingManager settings. Each pass resumes status 22 queues before processing status 20
 * ones. Any exception or interrupt ends the loop for good, so another startService call is needed
 * to run again.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendqueue;

import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 发文队列的生成及管理
 */
public class SendQueueManager implements Runnable{
    private static Logger LOGGER=Logger.getLogger(SendQueueManager.class);

    /**
     * Holds the single worker thread; it is replaced only once the previous one has died.
     */
    private static Thread service = null;

    private SendQueueManager() {}

    public static void startService() {
        // Runs on every call, even when the thread is already alive, so queues at 21 are picked up
        // as 22 by the next pass.
        resetQueuesStatus();
        boolean isok = true;
        if(service != null) {
            isok = ! service.isAlive();
        }
        if(isok) {
            service = new Thread(new SendQueueManager());
            service.setDaemon(true);
            service.start();
        }
    }

    public static void stopService() {
        if(service != null && service.isAlive()) {
            service.interrupt();
        }
        //清空系统设置
        QueueSettingManager.clearSettings();
    }

    public void run() {
        while(true) {
            SendQueueContext context = new SendQueueContext();
            try {
                LOGGER.info("SendQueueManager Start");
                // 先恢复状态为22的队列，再处理状态为20的队列
                Iterator<ProductSendQueue> queues = findQueues(new Integer[] {22});
                while(queues.hasNext()) {
                    ProductSendQueue queue = queues.next();
                    new SendQueueAction(context).resumeProcessQueue(queue);
                }
                queues = findQueues(new Integer[] {20});
                while(queues.hasNext()) {
                    ProductSendQueue queue = queues.next();
                    new SendQueueAction(context).processQueue(queue);
                }
                LOGGER.info("SendQueueManager Finish");
            } catch (InterruptedException e) {
                LOGGER.info("邮件生成线程停止！",e);
                break;
            } catch (Exception e) {
                LOGGER.info("邮件生成线程异常，请联系管理员！",e);
                break;
            } finally {
                // Empties the caches after every pass, including one that ended in an exception.
                context.destroy();
            }
            try {
                // 60000 ms, so each pass starts one minute after the previous one finishes.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                LOGGER.info("邮件生成线程停止！",e);
                break;
            }
        }

    }

    private static Iterator<ProductSendQueue> findQueues(Integer[] status) {
        List<ProductSendQueue> list = SendCenterServiceFactory.getSendQueueService().findQueuesByStatus(status);
        // Logs only the first status in the array, or -1 when the array is empty.
        System.out.println("获取到状态为" + (status.length > 0 ? status[0] : -1) + "队列数:" + list.size());
        return list.iterator();
    }

    // 将状态为21的队列改为22，以便重新恢复处理
    private static void resetQueuesStatus() {
        SendCenterServiceFactory.getSendQueueService().updateQueueStatus(new Integer[] {21},22);
    }
}
