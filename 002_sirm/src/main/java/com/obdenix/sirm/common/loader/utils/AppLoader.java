/*
 * AppLoaderManager checks isInitialized before it calls initialize or destroy.
 */
package com.obdenix.sirm.common.loader.utils;

/**
 * 随Web应用启动和停止的加载器.
 */
public interface AppLoader {

    public boolean isInitialized();

    public void initialize(IAppLoaderContext context);

    public void destroy(IAppLoaderContext context);
}
