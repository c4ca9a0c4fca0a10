/*
 * Plain data holder for an employee. It carries an Integer id, a login user id and user name, the
 * person's name and sex, three email slots, two telephones, two mobiles and two faxes. Each field
 * has a getter and setter that store and return the value without checks.
 */
package com.obdenix.sirm.org.busin.entity;

/**
 * 员工(ORG_EMPLOYEE): 组织机构中的一个人及其登录用户和联系方式.
 */
public class Employee {

    /**
     * Integer rather than int, so an unset id stays null instead of 0.
     */
    private Integer id;
    /**
     * The login user id is a String, kept apart from the numeric id.
     */
    private String userId;
    private String userName;
    private String empName;
    private String sex;
    private String email;
    /**
     * email, email1 and email2 are separate slots, and nothing here ranks or validates them.
     */
    private String email1;
    private String email2;
    private String tel;
    private String tel2;
    private String mobilePhone;
    /**
     * mobilephone2 uses a lower-case p, unlike mobilePhone, and its accessors follow it. Mapping
     * by property name must spell it exactly this way.
     */
    private String mobilephone2;
    private String fax;
    private String fax2;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMobilephone2() {
        return mobilephone2;
    }

    public void setMobilephone2(String mobilephone2) {
        this.mobilephone2 = mobilephone2;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFax2() {
        return fax2;
    }

    public void setFax2(String fax2) {
        this.fax2 = fax2;
    }
}
