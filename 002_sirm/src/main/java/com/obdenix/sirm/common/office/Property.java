package com.obdenix.sirm.common.office;

/**
 * A custom document property: a name and its text value.
 */
public class Property {

    private String name;

    private String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
