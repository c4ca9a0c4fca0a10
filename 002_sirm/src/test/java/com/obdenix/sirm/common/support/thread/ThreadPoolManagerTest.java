/*
 * Checks that ThreadPoolManager keeps one ExecutorService per name, that a pool runs submitted
 * work, and that shutdown stops every pool while getExecutorService keeps returning the stopped
 * ones.
 */
package com.obdenix.sirm.common.support.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.Test;

public class ThreadPoolManagerTest {

    @Test
    public void oneRunningPoolPerNameUntilShutdown() throws Exception {
        ExecutorService send = ThreadPoolManager.getExecutorService("test.send");
        // Same name, same instance; a second name gets a separate pool.
        assertSame(send, ThreadPoolManager.getExecutorService("test.send"));
        assertNotSame(send, ThreadPoolManager.getExecutorService("test.parse"));
        assertEquals("done", send.submit(new Callable<String>() {
            public String call() {
                return "done";
            }
        }).get());

        // shutdown stops every pool of this JVM, and the stopped pools stay under their names
        ThreadPoolManager.shutdown();
        assertTrue(send.isShutdown());
        // As shutdown reaches every pool of the JVM, a later test asking for a pool here gets a
        // stopped one.
        assertTrue(ThreadPoolManager.getExecutorService("test.parse").isShutdown());
    }
}
