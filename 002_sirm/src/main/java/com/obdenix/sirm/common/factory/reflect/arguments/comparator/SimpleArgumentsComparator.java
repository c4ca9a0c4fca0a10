/*
 * Keeps the supplied objects in insertion order and answers type queries by scanning them.
 */
package com.obdenix.sirm.common.factory.reflect.arguments.comparator;

import java.util.List;

import javolution.util.FastList;

/**
 * 简单构造方法比较器
 */
public class SimpleArgumentsComparator implements CustomArgumentsComparator {

    List arguments = new FastList();

    @Override
    public boolean contains(Class clazz) {
        if (get(clazz) != null) {
            return true;
        }
        return false;
    }

    @Override
    public <T> T get(Class<T> clazz) {
        for (Object o : arguments) {
            // The first stored object that is an instance of the type wins, so a subclass value
            // can fill a supertype parameter.
            if (clazz.isInstance(o)) {
                return (T) o;
            }
        }
        return null;
    }

    public void put(Object... customArgs) {
        for (Object obj : customArgs) {
            // Nulls are skipped.
            if (obj != null) {
                arguments.add(obj);
            }
        }
    }

}
