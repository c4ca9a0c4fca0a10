/*
 * A setting row that exposes the module and name it is looked up by, and its stored value.
 */
package com.obdenix.sirm.common.setting.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 系统设置(SIRM_SETTING), 按模块和名称保存一个值.
 */
public interface ISetting extends IMetaObjectImpl {

    public String getModule();

    public String getName();

    public String getValue();
}
