package com.obdenix.sirm.common.loader.utils;

/**
 * 应用加载器初始化和销毁时得到的上下文; 加载器目前不从中读取任何内容.
 */
public interface IAppLoaderContext {
}
