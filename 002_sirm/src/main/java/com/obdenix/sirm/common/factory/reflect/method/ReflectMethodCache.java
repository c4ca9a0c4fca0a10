/*
 * Pairs a resolved Method with the argument classes used to find it; ReflectBean stores it as a
 * cache value.
 */
package com.obdenix.sirm.common.factory.reflect.method;

import java.lang.reflect.Method;

public class ReflectMethodCache {

    private Method methodCache;

    private Class[] argumentsCache;

    public ReflectMethodCache(Method methodCache, Class[] argumentsCache) {
        this.methodCache = methodCache;
        this.argumentsCache = argumentsCache;
    }

    public Method getMethodCache() {
        return methodCache;
    }

    public Class[] getArgumentsCache() {
        return argumentsCache;
    }

}
