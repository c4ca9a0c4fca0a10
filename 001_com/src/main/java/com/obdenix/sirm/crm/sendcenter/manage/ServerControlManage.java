/*
 * Schedules three repeating actions, queue filling, sending and failed-mail checking, on one
 * shared executor and records which are running in the startStatus bit mask. startService and
 * stopService are synchronized on the instance. Each acts only on a service whose bit shows the
 * opposite state, so a repeated start or stop is ignored. Stopping with type <= 0 shuts the static
 * executor down, after which the executor rejects any new schedule.
 */
package com.obdenix.sirm.crm.sendcenter.manage;

import com.obdenix.sirm.crm.sendcenter.action.CheckMailFailAction;
import com.obdenix.sirm.crm.sendcenter.action.DocAddQueueAction;
import com.obdenix.sirm.crm.sendcenter.action.QueueSendAction;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Starts and stops the scheduled send center services.
 */
public class ServerControlManage {
    private static final Log logger = LoggerFactory.getLogger(ServerControlManage.class);
    public static final int START_QUEUE = 1;
    public static final int START_SEND = 2;
    public static final int START_CHECK = 4;

    /**
     * Static, so it is shared by every instance; its two core threads serve the three tasks.
     */
    private static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    /**
     * Handles used to cancel each task; null while that task is not scheduled.
     */
    private ScheduledFuture futureQueue, futureSend, futureCheck;

    private DocAddQueueAction addQueueAction = new DocAddQueueAction();
    private QueueSendAction sendAction = new QueueSendAction();
    private CheckMailFailAction checkAction = new CheckMailFailAction();

    /**
     * Bit flags of the running services (START_QUEUE, START_SEND, START_CHECK).
     */
    private int startStatus = 0;

    /**
     * A stopTye below 1 is raised to 1 before it is passed to each action's stopThread.
     */
    public synchronized void stopService(int type, int stopTye) {
        if (stopTye <= 0)
            stopTye = 1;

        // type <= 0 stops everything and shuts the executor down
        if (type <= 0) {
            // shutdownNow interrupts running tasks and drops queued ones. This branch does not
            // call stopThread on the actions, and it clears every bit of startStatus.
            executor.shutdownNow();
            if (futureQueue != null) {
                futureQueue.cancel(true);
                executor.purge();
                futureQueue = null;
            }
            if (futureSend != null) {
                futureSend.cancel(true);
                executor.purge();
                futureSend = null;
            }
            if (futureCheck != null) {
                futureCheck.cancel(true);
                executor.purge();
                futureCheck = null;
            }
            startStatus = 0;
        } else {
            // The service must be both requested and running. Example: with startStatus 7,
            // stopService(2, 1) matches only the send bit, calls stopThread(1), and leaves
            // startStatus at 7 - 2 = 5.
            if ((type & ServerControlManage.START_QUEUE) > 0 && (startStatus & ServerControlManage.START_QUEUE) > 0) {
                addQueueAction.stopThread(stopTye);
                if (futureQueue != null) {
                    // cancel(false) lets a pass already running finish; purge then removes the
                    // cancelled task from the executor's queue.
                    futureQueue.cancel(false);
                    executor.purge();
                    futureQueue = null;
                }
                // Subtracting clears bit 1 only because the check above proved that bit was set.
                startStatus--;
            }
            if ((type & ServerControlManage.START_SEND) > 0 && (startStatus & ServerControlManage.START_SEND) > 0) {
                sendAction.stopThread(stopTye);
                if (futureSend != null) {
                    futureSend.cancel(false);
                    executor.purge();
                    futureSend = null;
                }
                startStatus -= 2;
            }
            if ((type & ServerControlManage.START_CHECK) > 0 && (startStatus & ServerControlManage.START_CHECK) > 0) {
                checkAction.stopThread(stopTye);
                if (futureCheck != null) {
                    futureCheck.cancel(false);
                    executor.purge();
                    futureCheck = null;
                }
                startStatus -= 4;
            }
        }
    }

    /**
     * A type <= 0 does nothing here.
     */
    public synchronized void startService(int type) {
        if (type > 0) {
            if ((type & ServerControlManage.START_QUEUE) > 0 && (startStatus & ServerControlManage.START_QUEUE) == 0) {
                // The action's startThread is called before it is scheduled.
                addQueueAction.startThread();
                // First queue run after 15 seconds, then ParamUtils.QUEUE_INTER_VAL seconds after
                // each run ends. The sender waits 45 seconds at first, and the check waits 1
                // minute, then CHECK_MAIL_FAIL_DELAY minutes between runs.
                futureQueue = executor.scheduleWithFixedDelay(addQueueAction, 15,
                        ParamUtils.QUEUE_INTER_VAL, TimeUnit.SECONDS);
                startStatus++;
            }
            if ((type & ServerControlManage.START_SEND) > 0 && (startStatus&ServerControlManage.START_SEND) == 0) {
                sendAction.startThread();
                futureSend = executor.scheduleWithFixedDelay(sendAction, 45,
                        ParamUtils.SEND_INTER_VAL, TimeUnit.SECONDS);
                startStatus += 2;
            }
            if ((type & ServerControlManage.START_CHECK) > 0 && (startStatus&ServerControlManage.START_CHECK) == 0) {
                checkAction.startThread();
                futureCheck = executor.scheduleWithFixedDelay(checkAction, 1,ParamUtils.CHECK_MAIL_FAIL_DELAY, TimeUnit.MINUTES);
                startStatus += 4;
            }
        }
    }


    /**
     * Bit mask of running services; for example, 5 means the queue and the check are running.
     */
    public int getStartStatus() {
        return startStatus;
    }
}
