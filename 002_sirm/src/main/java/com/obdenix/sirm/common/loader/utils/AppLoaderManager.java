/*
 * Drives every AppLoader bean from Spring through the web application's lifecycle. Application
 * startup and the start of each request both call the same synchronized initialize. It tries each
 * loader that reports itself uninitialized, so a loader whose start failed is tried again on the
 * next request. Shutdown destroys each loader that reports itself initialized. The manager passes
 * itself as the loader context.
 */
package com.obdenix.sirm.common.loader.utils;

import com.obdenix.sirm.common.spring.SpringFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.apache.log4j.Logger;

/**
 * Spring 中名为 appLoaderListener 的 bean, 由 AppLoaderListener 转交 Web 应用的事件: 应用启动时初始化全部
 * AppLoader bean, 停止时销毁它们; 启动时初始化失败的加载器在之后的请求到来时再初始化.
 */
public class AppLoaderManager implements ServletContextListener, ServletRequestListener, IAppLoaderContext {

    private static final Logger LOGGER = Logger.getLogger(AppLoaderManager.class);

    public void contextInitialized(ServletContextEvent event) {
        initialize();
    }

    public void contextDestroyed(ServletContextEvent event) {
        // Loaders that still report uninitialized, such as one whose start kept failing, are
        // skipped and never get destroy.
        for (AppLoader loader : SpringFactory.getBeans(AppLoader.class)) {
            if (loader.isInitialized()) {
                LOGGER.info("销毁加载器 " + loader.getClass().getName());
                loader.destroy(this);
            }
        }
    }

    public void requestInitialized(ServletRequestEvent event) {
        // Runs on every request. Once all loaders report initialized, this is only a scan of the
        // beans while holding the lock.
        initialize();
    }

    public void requestDestroyed(ServletRequestEvent event) {
        // 请求结束时加载器没有要做的事
    }

    /**
     * Synchronized, so only one thread at a time runs this scan on a manager; a concurrent request
     * waits and then sees the flags the first run left.
     */
    private synchronized void initialize() {
        for (AppLoader loader : SpringFactory.getBeans(AppLoader.class)) {
            if (!loader.isInitialized()) {
                LOGGER.info("启动加载器 " + loader.getClass().getName());
                try {
                    loader.initialize(this);
                } catch (RuntimeException e) {
                    LOGGER.error("加载器 " + loader.getClass().getName() + " 启动失败", e);
                }
            }
        }
    }
}
