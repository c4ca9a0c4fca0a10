/*
 * Bean and reflection helpers turn objects into case-insensitive property maps, index or group
 * lists by a property value, create instances, and move objects to and from JSON through json-lib.
 * JSON reading first parses text into a JSONObject. A private recursive overload then creates the
 * target with newInstance and assigns each key through setProperty. Reflection failures are caught
 * per element or per property and printed or logged through LOGGER, so callers get partial results
 * or null rather than exceptions.
 */
package com.obdenix.sirm.common.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static Map toMap(Object object) {
        // Keys ignore case, so property names that differ only in case collapse into one entry. A
        // null input gives an empty map, and a Map input is copied entry by entry without touching
        // nested values. Bean introspection also lists getClass, which adds a "class" entry next
        // to the real properties.
        Map _result = new CaseInsensitiveMap();
        if (object != null) {
            if (object instanceof Map) {
                _result.putAll((Map) object);
            } else {
                PropertyDescriptor[] _props = PropertyUtils.getPropertyDescriptors(object);
                for (PropertyDescriptor _prop : _props) {
                    try {
                        Object value = PropertyUtils.getProperty(object, _prop.getName());
                        _result.put(_prop.getName(), value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return _result;
    }

    /**
     * 按对象属性生成map对象
     *
     * @param keyPropName
     * @param list
     * @return
     */
    public static Map toMap(String keyPropName, List list) {
        // When two elements share a key, the later one wins: ids 1, 2, 1 leave two entries, with
        // the third element under 1. Elements whose property read fails are skipped.
        Map _result = new HashMap();
        if (list != null) {
            for (Object object : list) {
                try {
                    Object key = PropertyUtils.getProperty(object, keyPropName);
                    _result.put(key, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return _result;
    }

    /**
     * 将VO对象转换为Map对象
     *
     * @param objects [VO列表]
     */
    public static void mapList(List objects) {
        // Each element is replaced in place by its toMap result, so the list must support set.
        if (objects != null) {
            int size = objects.size();
            for (int i = 0; i < size; i++) {
                Map ref = toMap(objects.get(i));
                objects.set(i, ref);
            }
        }
    }

    public static Object newInstance(String clazz) {
        // Any loading or instantiation failure is logged and null is returned.
        Object result = null;
        try {
            result = Class.forName(clazz).newInstance();
        } catch (Exception e) {
            LOGGER.error("newInstance failed.[class:" + clazz + "]", e);
        }
        return result;
    }

    public static Object newInstance(Class clazz) {
        Object result = null;
        try {
            result = clazz.newInstance();
        } catch (Exception e) {
            LOGGER.error("newInstance failed.", e);
        }
        return result;
    }

    /**
     * @param object
     * @param objects [候选值]
     * @return
     */
    public static <T> boolean contains(T object, T... objects) {
        // A null object is never reported as found, even when null is among the candidates.
        // Otherwise the scan stops at the first candidate that equals it.
        boolean flag = false;
        if (object != null) {
            for (T obj : objects) {
                if (object.equals(obj)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Join List Map Value
     *
     * @param list [List Map]
     * @param key  [key]
     * @return
     */
    public static String joinListMapValue(List<? extends Map> list, Object key, String separator) {
        // Missing or null values are skipped: values 1, null, 3 with separator "," join to "1,3".
        // An empty or null list gives an empty string.
        List<String> values = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (Map map : list) {
                if (map.get(key) != null) {
                    values.add(map.get(key).toString());
                }
            }
        }
        return StringUtils.join(values, separator);
    }

    /**
     * 序列化为JSON字符串
     *
     * @param object
     * @return
     */
    public static String serializeObjectAsJson(Object object) {
        // A fresh config per call routes java.util.Date and java.sql.Timestamp values through
        // JsonDateValueProcessor.
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor());
        jsonConfig.registerJsonValueProcessor(java.sql.Timestamp.class, new JsonDateValueProcessor());
        String result = JSONSerializer.toJSON(object, jsonConfig).toString();
        return result;
    }


    /**
     * 从JSON数据生成对象
     *
     * @param jsonstr
     * @param clazz   【对象类型】
     * @return
     */
    public static Object deserializeObjectFromJson(String jsonstr, Class clazz) {
        // The text must hold a JSON object, since JSONObject.fromObject parses it. The Date
        // processor registered here applies only to that parse.
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.registerJsonValueProcessor(Date.class, new JsonDateValueDeSerializ());
        JSONObject jsonObject = JSONObject.fromObject(jsonstr, jsonConfig);
        Object result = deserializeObjectFromJson(jsonObject, clazz);
        return result;
    }

    /**
     * 从JSON数据生成对象
     *
     * @param jsonObject
     * @param clazz      [对象类型]
     * @return
     */
    private static Object deserializeObjectFromJson(JSONObject jsonObject, Class clazz) {
        Object result = ObjectUtils.newInstance(clazz);
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            // 获得key
            String key = (String) it.next();
            Object value = jsonObject.get(key);
            // Nested values ignore the declared property types: arrays become Lists and objects
            // become HashMaps, built by recursing with HashMap as the target class.
            if (value instanceof JSONArray) {
                setProperty(result, key, deserializeObjectsFromJson((JSONArray) value, HashMap.class));
            } else if (value instanceof JSONObject) {
                setProperty(result, key, deserializeObjectFromJson((JSONObject) value, HashMap.class));
            } else {
                setProperty(result, key, value);
            }
        }
        return result;
    }

    public static List deserializeObjectsFromJson(JSONArray jsonArray, Class clazz) {
        // Only JSONObject items are kept: ["a", {"x":1}] yields a single element built from
        // {"x":1}, and "a" is dropped.
        List result = new ArrayList();
        Iterator it = jsonArray.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof JSONObject) {
                JSONObject jo = (JSONObject) item;
                result.add(deserializeObjectFromJson(jo, clazz));
            }
        }
        return result;
    }

    /**
     * 给对象赋值
     *
     * @param dest
     * @param propname
     * @param value
     */
    public static void setProperty(Object dest, String propname, Object value) {
        // Only methods declared on the destination class itself are scanned, so an inherited
        // getter does not trigger the Date handling.
        Class type = dest.getClass();
        Method methods[] = type.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equalsIgnoreCase("get" + propname)) {
                // When the getter matched by name, ignoring case, returns java.util.Date, the
                // value's text passes through TimeUtil.formatDate with pattern yyyy-MM-dd HH:mm:ss
                // before assignment.
                if (method.getGenericReturnType().toString().equalsIgnoreCase("class java.util.Date")) {
                    value = TimeUtil.formatDate(value.toString(), "yyyy-MM-dd HH:mm:ss");
                    break;
                }
            }
        }

        // Maps just receive the value under the name. Beans go through BeanUtils.setProperty,
        // which converts the value to the property type, and a failure there is logged, not
        // thrown.
        if (dest instanceof Map) {
            ((Map) dest).put(propname, value);
        } else {
            try {
                BeanUtils.setProperty(dest, propname, value);
            } catch (Exception e) {
                LOGGER.error("setProperty failed.[propname:" + propname + "]", e);
            }
        }
    }

    /**
     * 对象是否为集合对象
     *
     * @param object
     * @return
     */
    public static boolean isCollectionObject(Object object) {
        boolean result = false;
        if (object != null) {
            // Any array type counts, but a Map is not a Collection and gives false.
            result = object instanceof Collection || object.getClass().isArray();
        }
        return result;
    }

    /**
     * 按对象属性生成map对象
     *
     * @param keyPropName
     * @param list
     * @return
     */
    public static Map groupList(String keyPropName, List list) {
        // Elements with property values A, B, A give A a list holding the first and third elements
        // and B a list holding the second, in list order. Elements whose property cannot be read
        // are logged and skipped.
        Map _result = new HashMap();
        if (list != null) {
            for (Object object : list) {
                try {
                    Object key = PropertyUtils.getProperty(object, keyPropName);
                    List data = (List) _result.get(key);
                    if (data == null) {
                        data = new ArrayList();
                        _result.put(key, data);
                    }
                    data.add(object);
                } catch (Exception e) {
                    LOGGER.warn("get property failed.[" + keyPropName + "]", e);
                }
            }
        }
        return _result;
    }

    public static final Logger LOGGER = Logger.getLogger(ObjectUtils.class);
}
