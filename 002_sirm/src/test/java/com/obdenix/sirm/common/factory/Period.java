package com.obdenix.sirm.common.factory;

/**
 * A parameter type of ReflectFactoryTest with no no-argument constructor: ReflectTools fills its
 * constructor from the JSON by the constructor's parameter names. It is a top-level class because
 * member classes take another branch (every constructor argument null).
 */
public class Period {

    private final String from;
    private final int months;

    public Period(String from, int months) {
        this.from = from;
        this.months = months;
    }

    @Override
    public String toString() {
        return from + "+" + months;
    }
}
