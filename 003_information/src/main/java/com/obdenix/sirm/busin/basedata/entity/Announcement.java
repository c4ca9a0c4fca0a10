/*
 * Plain holder for one row of BD_ANNOUNCEMENT, with getters and setters only; the date is kept as
 * already formatted text, not as a Date, so callers receive it ready to show.
 */
package com.obdenix.sirm.busin.basedata.entity;

/**
 * 公告(BD_ANNOUNCEMENT).
 */
public class Announcement {

    private Integer id;

    private String title;

    /** 公告类型, 可以为null */
    private String atype;

    /** 公告日期, 格式为 yyyy-MM-dd HH:mm */
    private String fmtGdate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getFmtGdate() {
        return fmtGdate;
    }

    public void setFmtGdate(String fmtGdate) {
        this.fmtGdate = fmtGdate;
    }
}
