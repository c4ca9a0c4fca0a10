/*
 * Holds a position's org id and name. orgid is an Integer, so it stays null until it is set.
 */
package com.obdenix.sirm.org.busin.entity;

/**
 * 岗位(ORG_POSITION), orgid 是岗位在组织机构中的编号.
 */
public class Position {

    private Integer orgid;
    private String name;

    public Integer getOrgid() {
        return orgid;
    }

    public void setOrgid(Integer orgid) {
        this.orgid = orgid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
