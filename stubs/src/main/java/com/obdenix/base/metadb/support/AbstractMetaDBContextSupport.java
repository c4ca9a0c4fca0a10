/*
 * Stand-in for the maker's metadb framework: base of the services that MetaDBContextSupportFactory
 * serves.
 */
package com.obdenix.base.metadb.support;

import com.obdenix.base.metadb.IMetaDBContext;
import com.obdenix.base.metadb.IMetaObject;

public abstract class AbstractMetaDBContextSupport {

    private final IMetaDBContext context = new MetaDBContext();

    public IMetaDBContext getMetaDBContext() {
        return context;
    }

    protected void save(IMetaObject mo) {
        mo.save();
    }

    protected void remove(IMetaObject mo) {
        mo.remove();
    }
}
