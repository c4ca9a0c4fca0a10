/*
 * Runs a daemon thread that builds send queues once a minute. startService first moves queues left
 * at status 10 back to 12, then starts a thread only if none is alive; stopService interrupts it
 * and clears the queue settings. Each cycle creates a new AddQueueContext, resumes every status 12
 * queue, then turns pending reports into queues through AddQueueAction, and destroys the context
 * whether or not the cycle failed.
 */
package com.obdenix.sirm.crm.sendcenter.support.addqueue;

import com.obdenix.sirm.crm.sendcenter.dto.ProductSendQueue;
import com.obdenix.sirm.crm.sendcenter.dto.ReportProduct;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.support.QueueSettingManager;
import com.obdenix.sirm.crm.sendcenter.util.SendCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 创建发送队列主线程
 */
public class AddQueueManager implements Runnable {
    private static Logger LOGGER = Logger.getLogger(AddQueueManager.class);

    /**
     * The single worker thread; it is replaced only after the previous one has died.
     */
    private static Thread service = null;

    private AddQueueManager() {
    }

    public static void startService() {
        // Runs before the alive check, so it executes even when a worker is already running.
        resetQueuesStatus();
        boolean isok = true;
        if (service != null) {
            isok = !service.isAlive();
        }
        if (isok) {
            service = new Thread(new AddQueueManager());
            service.setDaemon(true);
            service.start();
        }
    }

    public static void stopService() {
        if (service != null && service.isAlive()) {
            service.interrupt();
        }
        QueueSettingManager.clearSettings();
    }

    @Override
    public void run() {
        while (true) {
            AddQueueContext context = new AddQueueContext();
            try {
                LOGGER.info("AddQueueManager Start");

                //第一步：继续处理状态为12的队列
                Iterator<ProductSendQueue> queues = findQueues();
                // Queues are resumed before new reports are handled, and every action in a cycle
                // shares the one context and its caches.
                while (queues.hasNext()) {
                    ProductSendQueue queue = queues.next();
                    new AddQueueAction(context).resumeProcessQueue(queue);
                }

                //第二步：查询待发送报告生成队列
                Iterator<ReportProduct> reports = findReports();
                while (reports.hasNext()) {
                    ReportProduct report = reports.next();
                    new AddQueueAction(context).processReport(report);
                }

                LOGGER.info("AddQueueManager Finish");
            } catch (Exception e) {
                LOGGER.info("队列生成线程异常，请联系管理员！" + e);
            } finally {
                context.destroy();
            }
            try {
                // Pauses 60 seconds. An interrupt during the pause, or one still flagged when it
                // begins, throws here and ends the loop; this is how stopService stops the thread.
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * 取出所有状态为12的队列
     */
    private static Iterator<ProductSendQueue> findQueues() {
        List<ProductSendQueue> list = SendCenterServiceFactory.getSendQueueService().findQueuesByStatus(new Integer[]{12});
        return list.iterator();
    }

    /**
     * 取出一段时间内待发送的报告
     */

    private static Iterator<ReportProduct> findReports() {
        int day = QueueSettingManager.getDaysQueryDocForSend();
        List<ReportProduct> result = new ArrayList<ReportProduct>();
        // Reports from the configured number of days come back as rows of maps; every row is
        // converted by mappingReport before any report is processed.
        List l = SendCenterServiceFactory.getDocService().findSendDoc(day, 200, new HashMap<>());
        System.out.println("获取待发送的报告数量:"+l.size());
        for(Object o:l){
            result.add(SendCenterUtil.mappingReport((Map<String,Object>)o));
        }
        return result.iterator();
    }

    /**
     * 将状态为10的队列重置为12
     * 以防生成队列过程中出现意外造成队列中断而状态未结束
     */
    private static void resetQueuesStatus() {
        SendCenterServiceFactory.getSendQueueService().updateQueueStatus(new Integer[]{10}, 12);
    }

}
