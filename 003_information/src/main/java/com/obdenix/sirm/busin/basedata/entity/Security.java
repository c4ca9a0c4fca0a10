/*
 * Plain holder for one BD_SECURITY row with getters and setters only. Market code and security
 * type are int fields, so an unset value reads as 0 rather than null.
 */
package com.obdenix.sirm.busin.basedata.entity;

/**
 * 证券(BD_SECURITY): 市场、证券类型、证券代码确定一只证券, 公司代码为其发行公司.
 */
public class Security {

    private String scode;

    private int mktcode;

    private int stype;

    private String companycode;

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public int getMktcode() {
        return mktcode;
    }

    public void setMktcode(int mktcode) {
        this.mktcode = mktcode;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getCompanycode() {
        return companycode;
    }

    public void setCompanycode(String companycode) {
        this.companycode = companycode;
    }
}
