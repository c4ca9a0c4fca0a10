/*
 * Implements the save and remove steps of AbstractMetaDBContextSupport by passing each straight to
 * the meta object's own save or remove method.
 */
package com.obdenix.sirm.common.dao;

import com.obdenix.base.metadb.IMetaObject;
import com.obdenix.base.metadb.support.AbstractMetaDBContextSupport;

public class MetaDBContextSupport extends AbstractMetaDBContextSupport {

	@Override
	protected void save(IMetaObject mo) {
		mo.save();
	}

	@Override
	protected void remove(IMetaObject mo) {
		mo.remove();
	}

}
