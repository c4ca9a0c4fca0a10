/*
 * Source of prepared argument values, looked up by the parameter type they must fill.
 */
package com.obdenix.sirm.common.factory.reflect.arguments.comparator;

/**
 * 构造方法比较封装器
 */
public interface CustomArgumentsComparator {


    boolean contains(Class clazz);


    <T> T get(Class<T> clazz);

}
