/*
 * Binds a Method to its target object and invokes it, either with explicit arguments or with
 * arguments that ReflectTools builds from a JSON object plus prepared values matched by type.
 */
package com.obdenix.sirm.common.factory.reflect.method;

import com.obdenix.sirm.common.factory.reflect.ReflectException;
import com.obdenix.sirm.common.factory.reflect.arguments.comparator.CustomArgumentsComparator;
import com.obdenix.sirm.common.factory.reflect.utils.ReflectTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javassist.NotFoundException;

import org.json.JSONObject;

/**
 * 封装反射方法执行类
 */
public class ReflectMethod {

    Method method;

    Object owner;

    /**
     * A target is required, so static methods still need some non-null owner here.
     */
    public ReflectMethod(Method method, Object owner) throws ReflectException {
        if (owner == null) {
            throw new ReflectException("owner can't null");
        }
        this.method = method;
        this.owner = owner;
    }

    /**
     * Builds the argument array without invoking. Prepared values are matched by type before JSON
     * keys named after the parameters are read.
     */
    public Object[] invokeArguments(JSONObject json, Object... customArgs) throws NotFoundException {
        return ReflectTools.invokeArguments(method, json, customArgs);
    }

    public Object[] invokeArguments(JSONObject json, CustomArgumentsComparator comparator) throws NotFoundException {
        return ReflectTools.invokeArguments(method, json, comparator);
    }

    public Object invoke(JSONObject json, CustomArgumentsComparator comparator) throws NotFoundException, InvocationTargetException, IllegalAccessException {
        // Exceptions thrown by the target reach the caller wrapped in InvocationTargetException,
        // as is usual for Method.invoke.
        return method.invoke(owner, invokeArguments(json,comparator));
    }

    public Object invoke(JSONObject json, Object... customArgs) throws NotFoundException, InvocationTargetException, IllegalAccessException {
        return method.invoke(owner, invokeArguments(json,customArgs));
    }

    public Object invoke() throws NotFoundException, InvocationTargetException, IllegalAccessException {
        return method.invoke(owner);
    }

    public Object invoke(Object... objects) throws NotFoundException, InvocationTargetException, IllegalAccessException {
        // The arguments must already match the parameter types, since no conversion is done.
        return method.invoke(owner, objects);
    }

    public Method getMethod() {
        return method;
    }

    public Object getOwner() {
        return owner;
    }
}
