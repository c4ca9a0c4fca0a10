/*
 * Stand-in for the maker's web modules: the home-page layouts, by the number of their columns.
 */
package com.obdenix.spirit.web.webmodule;

public enum WebmoduleLayout {
    ONE_COLUMN(1), TWO_COLUMNS(2), THREE_COLUMNS(3);

    private final int value;

    WebmoduleLayout(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
