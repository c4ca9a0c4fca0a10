/*
 * Industry codes a contact follows; with the industry check on, a contact whose codes miss the
 * report's industry is skipped.
 */
package com.obdenix.sirm.busin.crm.entity;

import com.obdenix.base.metadb.IMetaObjectImpl;

/**
 * 联系人关注的行业(CRM_CONTACTHANDINDUSTRY).
 */
public interface IContactHandIndustry extends IMetaObjectImpl {

    public Integer getContactId();

    public String getIndCode();

    public Integer getIndMode();
}
