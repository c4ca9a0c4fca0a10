package com.obdenix.sirm.busin.basedata.service;

import com.obdenix.sirm.busin.basedata.entity.Announcement;

import java.util.List;

/**
 * 公告.
 */
public interface IAnnouncementService {

    /**
     * 分配给员工的股票的最新公告, 按公告日期从新到旧, 最多line条.
     */
    public List<Announcement> findLastAnnounmtByEmpId(int empId, int line);

    /**
     * 一只证券的最新公告, 按公告日期从新到旧, 最多line条.
     */
    public List<Announcement> findAnnounmtList(String scode, int mktcode, int stype, int line);
}
