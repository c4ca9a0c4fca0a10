/*
 * Cache key that combines a method name with argument classes; ReflectBean uses it to look up
 * resolved methods.
 */
package com.obdenix.sirm.common.factory.reflect.method;

/**
 * 反射方法缓存Key
 */
public class ReflectMethodCacheKey {

    private String methodName;

    private Class[] arguments;

    public ReflectMethodCacheKey(String methodName, Class... arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ReflectMethodCacheKey arguments are expected here; the names are compared with
        // String.equals.
        ReflectMethodCacheKey key = (ReflectMethodCacheKey) obj;

        if (((key.arguments == null && this.arguments == null) || key.arguments.equals(this.arguments))
                && key.methodName.equals(this.methodName)) {
            return true;
        }

        return false;
    }
}
