/*
 * Builds the argument array for a reflected method from a JSON object and a set of prepared
 * values, using Javassist to read parameter names from each method's local variable table. The
 * Method overloads convert to a CtMethod in the shared ClassPool and then pass into the main
 * routine. That routine fills each parameter in order: first a prepared value of matching type;
 * failing that, a JSON value by parameter name for simple types, or else a newly constructed
 * object whose setters are fed from a nested JSON object. Lookup failures are logged and mostly
 * leave a null in that position.
 */
package com.obdenix.sirm.common.factory.reflect.utils;

import com.obdenix.sirm.common.factory.reflect.arguments.comparator.CustomArgumentsComparator;
import com.obdenix.sirm.common.factory.reflect.arguments.comparator.SimpleArgumentsComparator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;

import javolution.util.FastList;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反射工具类
 */
public class ReflectTools {

    private static final Logger LOGGER = Logger.getLogger(ReflectTools.class);

    /**
     * One shared default pool serves every lookup; the static block adds the class path seen by
     * this class's loader, so classes the system path cannot see can still be resolved.
     */
    static ClassPool pool = ClassPool.getDefault();

    static {
        pool.insertClassPath(new ClassClassPath(ReflectTools.class));
    }

    public static ClassPool getJassistPool() {
        return pool;
    }

    /**
     * 判断是否为基本类型或者String
     */
    public static boolean isWrapClass(Class clz) {
        try {
            // True for primitives and for types whose public static TYPE field holds a primitive
            // class, such as Integer; a missing field lands in the catch.
            return clz.isPrimitive() || ((Class) clz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            // Also true for any type that a String instance belongs to, which covers String but
            // also Object, CharSequence and Comparable.
            if (clz.isInstance("")) {
                return true;
            }
            return false;
        }
    }


    public static CtClass[] classToCtClass(Class[] classes) throws NotFoundException {
        // Converts by class name, element by element, keeping the input order.
        CtClass[] ctClasses = new CtClass[classes.length];
        int i = 0;
        for (Class cla : classes) {
            ctClasses[i] = getJassistPool().get(cla.getName());
            i++;
        }
        return ctClasses;
    }

    public static CtClass classToCtClass(Class clazz) throws NotFoundException {
        return getJassistPool().get(clazz.getName());
    }

    public static Object[] invokeArguments(Method method, JSONObject json, Object... customArgs) throws NotFoundException {
        // Null custom arguments are dropped, so they never match a parameter.
        SimpleArgumentsComparator comparator = new SimpleArgumentsComparator();
        comparator.put(customArgs);
        return invokeArguments(method, json, comparator);
    }

    public static Object[] invokeArguments(Method method, JSONObject json, CustomArgumentsComparator comparator) throws NotFoundException {
        ClassPool pool = getJassistPool();
        String methodName = method.getName();
        CtClass[] parameterTypes = classToCtClass(method.getParameterTypes());
        CtClass declaringClass = pool.get(method.getDeclaringClass().getName());
        // Looks the method up on its declaring class, so an inherited method is read from the
        // class that defines it.
        CtMethod cm = declaringClass.getDeclaredMethod(methodName, parameterTypes);
        return invokeArguments(cm, getJassistPool(), json, comparator);
    }

    /**
     * 获取方法参数对象集合
     * 参数优先从comparator中匹配,否则按参数名从json中取值构造
     */
    @SuppressWarnings("rawtypes")
    public static Object[] invokeArguments(CtMethod cm, ClassPool pool, JSONObject json,
                                           CustomArgumentsComparator comparator) {
        // Filled in parameter order. An exception caught after the loop stops the filling, so the
        // array can then be shorter than the parameter list.
        List args = new ArrayList();

        // 非静态方法会将this指针作为第一个参数
        int pos = Modifier.isStatic(cm.getModifiers()) ? 0 : 1;
        // Index of the parameter being filled. It advances for every parameter, including ones
        // taken from the comparator, so the name lookup stays aligned.
        int i = 0;
        try {

            for (CtClass paramType : cm.getParameterTypes()) {
                // Loads the parameter type through this class's loader, using the Javassist name.
                Class cla = ClassUtils.getClass(ReflectTools.class.getClassLoader(), paramType.getName());
                // A prepared value of a matching type takes priority over anything in the JSON.
                if (comparator.contains(cla)) {
                    args.add(comparator.get(cla));
                } else {
                    //获取方法参数名
                    MethodInfo methodInfo = cm.getMethodInfo();
                    CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
                    LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute
                            .getAttribute(LocalVariableAttribute.tag);
                    // Without a local variable table, as in classes compiled without debug
                    // information, no name is known and the parameter stays null.
                    String paramsName = attr != null ? attr.variableName(i + pos) : null;
                    Object value = null;

                    if (attr != null) {
                        Class paramClass = cla;
                        // Simple types are read directly from the top-level JSON by parameter
                        // name; for example, parameter age with {"age":30} gets 30 as the JSON
                        // library parsed it.
                        if (isWrapClass(paramClass)) {
                            try {
                                // A missing key makes JSONObject.get throw; this is logged and
                                // leaves null.
                                value = json.get(paramsName);
                            } catch (JSONException e) {
                                LOGGER.error(ReflectTools.class, e);
                            }
                        } else {
                            Constructor constructor = null;
                            List par = new ArrayList();
                            try {
                                // Complex types prefer a public no-argument constructor. Otherwise
                                // the first constructor that Javassist reports is used, with
                                // arguments taken from the JSON by that constructor's own
                                // parameter names.
                                constructor = paramClass.getConstructor();
                            } catch (NoSuchMethodException e) {
                                //构造方法参数使用localVariableAttribute
                                CtClass paramCtClass = pool.get(paramClass.getName());
                                CtConstructor[] ctConstructors = paramCtClass.getConstructors();
                                // With no constructors or no local variable table, constructor
                                // stays null and no instance is built.
                                if (ctConstructors.length > 0) {
                                    CodeAttribute conCodeAttribute = ctConstructors[0].getMethodInfo().getCodeAttribute();
                                    LocalVariableAttribute conAttr = (LocalVariableAttribute) conCodeAttribute
                                            .getAttribute(LocalVariableAttribute.tag);
                                    if (conAttr != null) {
                                        List<Class> parClass = new FastList();
                                        CtClass[] conArgs = ctConstructors[0].getParameterTypes();
                                        // par and parClass grow together, so the argument list
                                        // matches the constructor signature resolved next.
                                        for (int j = 0; j < conArgs.length; j++) {
                                            // Entry 0 is the constructor's own this, so
                                            // parameter j is entry j + 1.
                                            String name = conAttr.variableName(j + 1);
                                            // For a member class every argument, not just the
                                            // first, is set to null.
                                            if (paramClass.isMemberClass()) {
                                                //内部类的构造第一个参数为外部类的实例
                                                par.add(null);
                                            } else {
                                                try {
                                                    // Constructor arguments come from the top-level
                                                    // JSON, not from a nested object; a missing key
                                                    // gives null.
                                                    par.add(json.get(name));
                                                } catch (JSONException e1) {
                                                    par.add(null);
                                                }
                                            }
                                            parClass.add(ClassUtils.getClass(ReflectTools.class.getClassLoader(), conArgs[j].getName()));
                                        }
                                        try {
                                            // Resolves the same signature as a public Java
                                            // constructor; if there is none, constructor stays
                                            // null.
                                            constructor = paramClass.getConstructor(parClass.toArray(new Class[parClass.size()]));
                                        } catch (NoSuchMethodException e1) {
                                            LOGGER.error(ReflectTools.class, e);
                                        }
                                    }
                                }
                            }
                            // An InvocationTargetException from the constructor is swallowed and
                            // leaves value null. Instantiation or access failures instead end the
                            // whole loop through the outer catches.
                            try {
                                if (constructor != null) {
                                    value = constructor.newInstance(par.toArray());
                                }
                            } catch (InvocationTargetException e) {
                            }

                            // A nested JSONObject under the parameter name fills this parameter's
                            // setters; json is restored for the later parameters.
                            JSONObject outer = json;
                            // Setters are filled only when the parameter name is a JSON key. If
                            // that value is not an object, the setter keys are read from the top
                            // level instead.
                            if (json.has(paramsName)) {
                                try {
                                    Object v = json.get(paramsName);
                                    if (v instanceof JSONObject) {
                                        json = (JSONObject) v;
                                    }
                                } catch (JSONException e) {
                                    LOGGER.error(ReflectTools.class, e);
                                }
                                // Every public setter, inherited ones included, is tried against
                                // the chosen JSON object.
                                for (Method m : paramClass.getMethods()) {
                                    String mName = m.getName();
                                    if (mName.startsWith("set") && !mName.equals("set")) {
                                        Object v = null;
                                        // The key comes from the setter name: setUserName reads
                                        // userName, and falls back to UserName when only that key
                                        // exists.
                                        String key = StringUtils.uncapitalize(mName.replace("set", ""));
                                        if (!json.has(key)) {
                                            key = StringUtils.capitalize(key);
                                        }
                                        if (json.has(key)) {
                                            try {
                                                v = json.get(key);
                                                // JSON arrays become an ArrayList of their raw
                                                // elements, so List setters can take them.
                                                if (v instanceof JSONArray) {
                                                    JSONArray jsonArray = (JSONArray) v;
                                                    List list = new ArrayList();
                                                    for (int x = 0; x < jsonArray.length(); x++) {
                                                        list.add(jsonArray.get(x));
                                                    }
                                                    v = list;
                                                }
                                            } catch (JSONException e) {
                                                LOGGER.error(ReflectTools.class, e);
                                            }
                                        }
                                        // An absent key leaves v null and skips the setter; a
                                        // failing setter is logged and the next setter is tried.
                                        if (v != null) {
                                            try {
                                                m.invoke(value, v);
                                            } catch (IllegalArgumentException e) {
                                                LOGGER.error(ReflectTools.class, e);
                                            } catch (IllegalAccessException e) {
                                                LOGGER.error(ReflectTools.class, e);
                                            } catch (InvocationTargetException e) {
                                                LOGGER.error(ReflectTools.class, e);
                                            }
                                        }
                                    }
                                }
                            }
                            json = outer;
                        }
                    }
                    // Complex parameters get the constructed instance after any setters have run.
                    args.add(value);
                }
                i++;
            }
        } catch (NotFoundException e) {
            LOGGER.error(ReflectTools.class, e);
        } catch (InstantiationException e) {
            LOGGER.error(ReflectTools.class, e);
        } catch (IllegalAccessException e) {
            LOGGER.error(ReflectTools.class, e);
        } catch (ClassNotFoundException e) {
            LOGGER.error(ReflectTools.class, e);
        }
        return args.toArray();
    }
}
