package com.obdenix.sirm.busin.information.service;

/**
 * 外部会议简介.
 */
public interface IOutmeetingService {

    /**
     * 会议的简介(会议主题的文字), 会议不存在或没有主题时返回空串.
     */
    public String getSummary(int id);
}
