/*
 * An enum entry that exposes only its name.
 */
package com.obdenix.sirm.common.sirmenum.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 枚举项(SIRM_ENUM): 目录、类型下一个值的名称.
 */
public interface ISirmEnum extends IMetaObjectImpl {

    public String getName();
}
