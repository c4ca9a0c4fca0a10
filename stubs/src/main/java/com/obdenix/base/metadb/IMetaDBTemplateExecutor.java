/*
 * Stand-in for the maker's metadb framework: work that MetaDBTemplate.callExecutor runs in one
 * transaction.
 */
package com.obdenix.base.metadb;

public interface IMetaDBTemplateExecutor {

    void doInTransaction(IMetaDBContext context);
}
