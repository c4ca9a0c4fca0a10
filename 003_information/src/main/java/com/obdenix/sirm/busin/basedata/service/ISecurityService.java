package com.obdenix.sirm.busin.basedata.service;

import com.obdenix.sirm.busin.basedata.entity.Security;

/**
 * 证券.
 */
public interface ISecurityService {

    /**
     * 按证券代码、证券类型、市场取证券, 不存在时返回null.
     */
    public Security getSecurity(String scode, int stype, int mktcode);
}
