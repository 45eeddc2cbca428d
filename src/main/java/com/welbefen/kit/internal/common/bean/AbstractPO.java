/*
 * Base for serializable beans that fill themselves by reflection from a parsed JSON object or a
 * HashMap. mapToBean creates an instance of the target class and walks its public one-argument
 * setters. For each setter it derives a property name and, if the map holds that key, hands the
 * value to setValue, which converts it by the setter's parameter type. collectionConvert runs
 * mapToBean over each JSONObject in a list and recurses into nested arrays. Failures are logged
 * and skipped, so a bean can come back only partly filled.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 该类封装了一个将Map转化为Object的方法
 */
public abstract class AbstractPO implements Serializable {

    protected static final long serialVersionUID = 1L;

    /**
     * type is the simple name of the setter's parameter; null or "" values are skipped, leaving
     * the field's default, and numbers go through their string form, e.g. 12L gives "12" and then
     * 12, while "abc" throws and is only logged.
     */
    private static void setValue(String type, Object value, int index, Method[] methods, Object obj) {
        if (value == null || value.equals("")) return;
        try {
            if (type.equals("String")) {
                if (value instanceof Integer) {
                    methods[index].invoke(obj, String.valueOf((Integer) value));
                } else {
                    methods[index].invoke(obj, value);
                }
            } else if (type.equals("int") || type.equals("Integer")) {
                methods[index].invoke(obj, new Integer(value + ""));
            } else if (type.equals("long") || type.equals("Long")) {
                methods[index].invoke(obj, new Long(value + ""));
            } else if (type.equals("boolean") || type.equals("Boolean")) {
                // Boolean.valueOf yields true only for "true" in any case; any other text gives
                // false.
                methods[index].invoke(obj, Boolean.valueOf(value + ""));
            } else if (type.equals("Date")) {
                // A java.util.Date passes through; any other value is cast to String, with
                // "yyyy-M-d HH:mm" used when a colon appears after the first character, and a null
                // parse result skips the setter.
                Date d = null;
                if (value.getClass().getName().equals("java.util.Date")) {
                    d = (Date) value;
                } else {
                    String format = "yyyy-M-d";
                    if (((String) value).indexOf(":") > 0) {
                        format = "yyyy-M-d HH:mm";
                    }
                    d = KitCommonUtils.parseDate(value + "", format);
                }
                if (d != null) methods[index].invoke(obj, d);
            } else if (type.equals("byte[]")) {
                // The text is encoded with the platform default charset, and the Object[] wrapper
                // makes invoke pass the byte array as the one argument.
                methods[index].invoke(obj, new Object[]{(new String(value + "")).getBytes()});
            } else {
                // Other types are passed unconverted; a type mismatch throws
                // IllegalArgumentException, which is logged.
                methods[index].invoke(obj, value);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return;
        }

    }

    /**
     * Input that is not a list yields an empty list; elements that are neither JSONObject nor
     * JSONArray are dropped, and nested arrays become nested lists.
     */
    public List<?> collectionConvert(Object resultArray, Class<?> clazz) {
        List result = new ArrayList();
        if (resultArray instanceof List) {
            List list = (List) resultArray;
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof JSONObject) {
                    result.add(mapToBean(obj, clazz));
                } else if (obj instanceof JSONArray) {
                    result.add(collectionConvert(obj, clazz));
                }
            }
        } else if (resultArray instanceof JSONArray) {
            JSONArray list = (JSONArray) resultArray;
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof JSONObject) {
                    result.add(mapToBean(obj, clazz));
                } else if (obj instanceof JSONArray) {
                    result.add(collectionConvert(obj, clazz));
                }
            }
        }

        return result;
    }

    /**
     * Uses the runtime class, so calling it on a subclass instance builds another instance of that
     * subclass.
     */
    public Object mapToBean(Object jsonObject) {
        return mapToBean(jsonObject, getClass());
    }

    public Object mapToBean(Object map, Class<?> clazz) {
        if (map == null) return null;
        Object obj = null;
        try {
            // Without a usable public no-argument constructor obj stays null, each setter call
            // then fails and is logged, and null is returned.
            obj = clazz.newInstance();
        } catch (InstantiationException e) {
            MXLog.e("mx_app_warning", e);
        } catch (IllegalAccessException e) {
            MXLog.e("mx_app_warning", e);
        }
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {

            Method method = methods[i];
            String metodeName = method.getName();
            // setUserName gives "UserName" and then the key "userName"; a method named just "set"
            // makes substring throw, which is caught and logged.
            if (metodeName.startsWith("set")) {
                Class[] type = method.getParameterTypes();

                if (type.length == 1) {
                    String typeSimpleName = type[0].getSimpleName();
                    try {
                        // setter name without "set", first letter lowercased
                        String td = metodeName.substring(3);
                        String field = td.substring(0, 1).toLowerCase()
                                + td.substring(1);
                        // Only HashMap and JSONObject inputs are read, and any other map type
                        // fills nothing; a key that is present but holds null is skipped by
                        // setValue.
                        if (map instanceof HashMap) {
                            if (!((HashMap) map).containsKey(field)) continue;

                            setValue(typeSimpleName, ((HashMap) map).get(field), i, methods, obj);
                        } else if (map instanceof JSONObject) {
                            if (!((JSONObject) map).containsKey(field)) continue;
                            ((JSONObject) map).containsKey("attachments");
                            setValue(typeSimpleName, ((JSONObject) map).get(field), i, methods, obj);
                        }
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            }
        }
        return obj;
    }
}
