/*
 * Stand-in for the maker's enum framework: finds the item of a Java enum, named by class, whose
 * getValue() is the given value.
 */
package com.obdenix.base.enumsupport;

public class EnumItemContext {

    private static final EnumItemContext INSTANCE = new EnumItemContext();

    public static EnumItemContext getInstance() {
        return INSTANCE;
    }

    public Object getEnumItem(String enumClassName, int value) {
        try {
            Class<?> type = Class.forName(enumClassName);
            for (Object item : type.getEnumConstants()) {
                if (((Number) type.getMethod("getValue").invoke(item)).intValue() == value) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalArgumentException("no enum " + enumClassName, e);
        }
    }
}
