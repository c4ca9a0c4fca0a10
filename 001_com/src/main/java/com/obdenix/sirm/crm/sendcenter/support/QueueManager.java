/*
 * Ties the CRM report-sending workers to the application loader lifecycle: initialize starts them
 * and destroy stops them, and each one then sets the initialized flag. Starting first reads a send
 * mark from the system settings table. Only a mark of 0 starts the add-queue, send-queue and mail
 * managers, in that order. Stopping calls all three stop methods whatever the mark is.
 */
package com.obdenix.sirm.crm.sendcenter.support;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.common.loader.utils.AppLoader;
import com.obdenix.sirm.common.loader.utils.IAppLoaderContext;
import com.obdenix.sirm.common.utils.NumberTool;
import com.obdenix.sirm.crm.sendcenter.support.addqueue.AddQueueManager;
import com.obdenix.sirm.crm.sendcenter.support.sendmail.SendMailManager;
import com.obdenix.sirm.crm.sendcenter.support.sendqueue.SendQueueManager;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * 队列服务相关管理<br>
 * 根据发送标记启动或停止报告发送线程
 */
public class QueueManager implements AppLoader {
    private static Logger LOGGER = Logger.getLogger(QueueManager.class);
    private boolean initialized = false;

    public QueueManager() {
    }

    /**
     * 启动报告发送线程
     */
    public static void startService() {
        // The mark is read again on every call, so the current setting decides each start.
        int mark = loadSendMark();
        if (mark == 0) {
            LOGGER.info("报告发送线程启动，发送标记：发送");
            AddQueueManager.startService();
            SendQueueManager.startService();
            SendMailManager.startService();
        } else {
            LOGGER.info("报告报送线程启动，发送标记：停止");
        }

    }

    /**
     * 停止报告发送线程
     */
    public static void stopService() {
        LOGGER.info("报告发送线程停止");
        // All three are stopped even when startService skipped them because the mark was not 0.
        AddQueueManager.stopService();
        SendQueueManager.stopService();
        SendMailManager.stopService();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void initialize(IAppLoaderContext context) {
        startService();
        // The flag is set only after startService returns, so an exception while starting leaves
        // the loader reported as not initialized.
        initialized = true;
    }

    @Override
    public void destroy(IAppLoaderContext context) {
        stopService();
        initialized = false;
    }

    /**
     * 加载发送标记（系统设置）<br>
     * 不存在或值为0时，发送标记为发送。
     * 其他情况，发送标记为停止。
     */
    private static int loadSendMark() {
        int mark = 0;

        String sql = "select value from sirm_setting where module='CRM' and name='CRM0001'";

        MetaDBTemplate template = new MetaDBTemplate();
        List result = template.createSqlQuery(sql).getResult();

        if (result.size() > 0) {
            Map data = (Map) result.get(0);
            // Only the first row counts. For example, value "1" gives 1 and stops sending, while
            // no row leaves the mark at its starting 0.
            mark = NumberTool.safeToInteger(data.get("value"), 0);
        }

        return mark;
    }

}
