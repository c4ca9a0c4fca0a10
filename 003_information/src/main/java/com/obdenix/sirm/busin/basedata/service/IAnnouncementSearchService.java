package com.obdenix.sirm.busin.basedata.service;

import com.obdenix.base.metadb.query.IMetaDBQuery;

import java.util.Map;

/**
 * 公告查询.
 */
public interface IAnnouncementSearchService {

    /**
     * 按条件查询公告, 返回未执行的查询(公告表别名为A), 由表格控件加上排序和分页后执行.
     *
     * @param params text(标题包含的文字), startdate/enddate(公告日期范围, 含两端的日期),
     *               securitys(List&lt;Security&gt;, 非空时只查这些证券的公司), industrycode(行业代码),
     *               empid(只查分配给该员工的股票), ptype, otherptype; 为null或空白的条件不用
     */
    public IMetaDBQuery searchLastAnnounmt(Map params);
}
