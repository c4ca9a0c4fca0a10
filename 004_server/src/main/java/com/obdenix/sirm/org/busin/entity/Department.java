/*
 * Plain holder for a department's name, set and read through its accessors.
 */
package com.obdenix.sirm.org.busin.entity;

/**
 * 部门(ORG_DEPARTMENT).
 */
public class Department {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
