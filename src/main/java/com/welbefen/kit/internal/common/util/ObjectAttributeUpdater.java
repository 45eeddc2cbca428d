package com.welbefen.kit.internal.common.util;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Applies one attribute of a "sync" push to a cached object: the attribute names a field of the
 * class (e.g. "avatar_url"). "add" and "delete" add or remove the values in a list field;
 * "change" and "merge" set the field (a list field to all the values, any other to the first).
 */
public class ObjectAttributeUpdater {

    public static void applyAttribute(String method, Object target, Class<?> type, String attribute, JSONArray values) {
        if (target == null || attribute == null || values == null) {
            return;
        }
        Field field = findField(type, attribute);
        if (field == null) {
            MXLog.log("mxmessage", "[ObjectAttributeUpdater] no field {} in {}", attribute, type.getSimpleName());
            return;
        }
        try {
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (Collection.class.isAssignableFrom(fieldType)) {
                @SuppressWarnings("unchecked")
                Collection<Object> current = (Collection<Object>) field.get(target);
                if (current == null || "change".equals(method) || "merge".equals(method)) {
                    current = new ArrayList<Object>();
                    field.set(target, current);
                }
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if ("delete".equals(method)) {
                        current.remove(value);
                        current.remove(String.valueOf(value));
                    } else {
                        Object item = value != null && holdsStrings(field) ? String.valueOf(value) : value;
                        if (!current.contains(item)) {
                            current.add(item);
                        }
                    }
                }
                return;
            }
            if ("delete".equals(method)) {
                field.set(target, fieldType.isPrimitive() ? convert(fieldType, "0") : null);
                return;
            }
            if (values.isEmpty()) {
                return;
            }
            if (fieldType.isArray()) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < values.size(); i++) {
                    list.add(values.getString(i));
                }
                field.set(target, list.toArray(new String[0]));
            } else {
                field.set(target, convert(fieldType, values.getString(0)));
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private static boolean holdsStrings(Field field) {
        Type generic = field.getGenericType();
        if (!(generic instanceof ParameterizedType)) {
            return false;
        }
        Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
        return args.length == 1 && args[0] == String.class;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, String value) {
        if (type == String.class) {
            return value;
        } else if (type == int.class || type == Integer.class) {
            return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        } else if (type == long.class || type == Long.class) {
            return value == null || value.isEmpty() ? 0L : (long) Double.parseDouble(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        } else if (type == double.class || type == Double.class) {
            return value == null || value.isEmpty() ? 0d : Double.parseDouble(value);
        } else if (type == float.class || type == Float.class) {
            return value == null || value.isEmpty() ? 0f : Float.parseFloat(value);
        }
        return value;
    }
}
