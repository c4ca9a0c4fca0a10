/*
 * Stand-in for the maker's metadb framework: the type that project entity interfaces extend.
 */
package com.obdenix.base.metadb;

public interface IMetaObjectImpl extends IMetaObject {
}
