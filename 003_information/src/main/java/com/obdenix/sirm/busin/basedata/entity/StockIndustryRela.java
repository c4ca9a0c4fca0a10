/*
 * Plain holder for one BD_STOCKINDUSTRYRELA row; mktcode is an int and reads 0 when never set,
 * while the two codes start as null.
 */
package com.obdenix.sirm.busin.basedata.entity;

/**
 * 行业包含的股票(BD_STOCKINDUSTRYRELA).
 */
public class StockIndustryRela {

    private String scode;

    private int mktcode;

    private String companyCode;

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

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
}
