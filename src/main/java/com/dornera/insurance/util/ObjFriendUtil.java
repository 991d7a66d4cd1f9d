package com.dornera.insurance.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers over the fields declared by an object's class.
 */
public class ObjFriendUtil {

    /**
     * The names of the fields declared by the object's class.
     */
    public static String[] getFieldNames(Object o) {
        Field[] fields = o.getClass().getDeclaredFields();
        String[] fieldNames = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldNames[i] = fields[i].getName();
        }
        return fieldNames;
    }

    /**
     * The value of the named field, or null when it cannot be read.
     */
    public static Object getFieldValueByName(String fieldName, Object o) {
        try {
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(o);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the named field of o to value; nothing happens when it cannot be set.
     */
    public static void setFieldValueByName(Object value, String fieldName, Object o) {
        try {
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(o, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
