/*
 * Wraps a class and a target instance so that methods can be found and invoked by name. The target
 * is either passed in or built on first need by getOwner from constructorArguments, then reused by
 * every later call. invokeMethod resolves a public method from the runtime classes of its
 * arguments and keeps it in a per-instance cache; the getMethod variants instead return a
 * ReflectMethod bound to the same target.
 */
package com.obdenix.sirm.common.factory.reflect;

import com.obdenix.sirm.common.factory.reflect.method.ReflectMethod;
import com.obdenix.sirm.common.factory.reflect.method.ReflectMethodCache;
import com.obdenix.sirm.common.factory.reflect.method.ReflectMethodCacheKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javolution.util.FastMap;

import org.apache.commons.lang.StringUtils;

/**
 * 封装反射对象
 */
public class ReflectBean {

    FastMap<ReflectMethodCacheKey, ReflectMethodCache> cache;

    Class ownerClass;

    Object owner;

    Constructor ownerConstructor;

    /**
     * Arguments for the target's public constructor; null selects the no-argument constructor.
     */
    Object[] constructorArguments;

    public ReflectBean(Class cla) {
        cache = new FastMap<>();
        ownerClass = cla;
    }

    public ReflectBean(Class cla, Object[] constructorArguments) {
        cache = new FastMap<>();
        ownerClass = cla;
        this.constructorArguments = constructorArguments;
    }

    public ReflectBean(Object owner) {
        cache = new FastMap<>();
        this.ownerClass = owner.getClass();
        this.owner = owner;
    }

    /**
     * getter__方法名称必须符合协议
     */
    public Object get(String name) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // A null varargs array means no arguments, so this finds a public no-argument getter; for
        // example, get("name") calls getName().
        return invokeMethod("get" + StringUtils.capitalize(name), null);
    }

    /**
     * setter
     */
    public Object set(String name, Object args) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // The single value is wrapped into a one-element array and matched by its runtime class,
        // so set("age", 5) looks for setAge(Integer), not setAge(int).
        return invokeMethod("set" + StringUtils.capitalize(name), args);
    }

    /**
     * Every element must be non-null, because each element's runtime class is read; a null array
     * stays null.
     */
    private Class[] getObjectArrayClass(Object... args) {
        if (args == null) {
            return null;
        }
        Class cl[] = new Class[args.length];
        int i = 0;
        for (Object o : args) {
            cl[i] = args[i].getClass();
            i++;
        }
        return cl;
    }

    public Object invokeMethod(String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
        Class cl[] = getObjectArrayClass(args);
        ReflectMethodCacheKey key = new ReflectMethodCacheKey(name, cl);
        ReflectMethodCache mCache = cache.get(key);
        if (mCache == null) {
            Method m = ownerClass.getMethod(name, cl);
            mCache = new ReflectMethodCache(m, cl);
            cache.put(key, mCache);
        }
        return mCache.getMethodCache().invoke(getOwner(), args);
    }

    public ReflectMethod getMethod(String name, Class<?>... parameterTypes) throws NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, ReflectException {
        return new ReflectMethod(ownerClass.getMethod(name, parameterTypes), getOwner());
    }

    /**
     * Picks the index-th public method with this name, counting from zero in getMethods order,
     * which is unspecified. A null index takes the first match. An index past the last match
     * yields the last one, as with index 5 and three overloads.
     */
    public ReflectMethod getMethod(String name, Integer index) throws InvocationTargetException, InstantiationException, IllegalAccessException, ReflectException, NoSuchMethodException {
        Method[] methods = ownerClass.getMethods();
        Method method = null;
        int i = 0;
        for (Method m : methods) {
            if (m.getName().equals(name)) {
                method = m;
                if (index == null || i == index.intValue()) {
                    break;
                } else {
                    i++;
                }
            }
        }
        if (method == null) {
            throw new NoSuchMethodException();
        }
        return new ReflectMethod(method, getOwner());
    }

    public ReflectMethod getMethod(String name) throws InvocationTargetException, InstantiationException, IllegalAccessException, ReflectException, NoSuchMethodException {
        return getMethod(name, 0);
    }

    public Object getOwner() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        if (owner == null) {
            ownerConstructor = ownerClass.getConstructor(getObjectArrayClass(constructorArguments));
            owner = ownerConstructor.newInstance(constructorArguments);
        }
        return owner;
    }

}
