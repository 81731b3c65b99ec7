package com.norlelor.wms.casehandling.service.inner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Getter and setter lookups and calls by attribute name, used when mapping data objects to and
 * from columns. A nested attribute is written as a dotted path, e.g. "register.meter.meterNo".
 */
public final class ReflectionUtils {

    private static final String GETTER_PREFIX = "get";
    private static final String BOOLEAN_GETTER_PREFIX = "is";
    private static final String SETTER_PREFIX = "set";
    private static final String PATH_DELIMITER = "\\.";

    /**
     * Static utility; not instantiable.
     */
    private ReflectionUtils() {
    }

    /**
     * "status" gives "getStatus".
     */
    public static String getGetterMethodName(String attributeName) {
        return GETTER_PREFIX + capitalize(attributeName);
    }

    /**
     * The public no-argument getter of the attribute: "getX", or "isX" when there is no "getX".
     */
    public static Method getGetMethod(String attributeName, Class clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            return clazz.getMethod(getGetterMethodName(attributeName));
        } catch (NoSuchMethodException e) {
            return clazz.getMethod(BOOLEAN_GETTER_PREFIX + capitalize(attributeName));
        }
    }

    /**
     * The public setter of the attribute that takes exactly the given parameter type.
     */
    public static Method getSetMethod(String attributeName, Class clazz, Class parameterType)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return clazz.getMethod(SETTER_PREFIX + capitalize(attributeName), parameterType);
    }

    /**
     * The return type of the attribute's getter.
     */
    public static Class getReturnType(String attributeName, Class clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return getGetMethod(attributeName, clazz).getReturnType();
    }

    /**
     * The getter of the last path segment, on the class reached through the getters of the
     * segments before it.
     */
    public static Method getDeepGetMethod(String attributePath, Class clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String[] attributes = attributePath.split(PATH_DELIMITER);
        Class owner = getOwnerClass(attributes, clazz);
        return getGetMethod(attributes[attributes.length - 1], owner);
    }

    /**
     * The setter of the last path segment, on the class reached through the getters of the
     * segments before it. Its parameter type is the return type of that segment's getter.
     */
    public static Method getDeepSetMethod(String attributePath, Class clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String[] attributes = attributePath.split(PATH_DELIMITER);
        Class owner = getOwnerClass(attributes, clazz);
        String attributeName = attributes[attributes.length - 1];
        return getSetMethod(attributeName, owner, getReturnType(attributeName, owner));
    }

    /**
     * Calls a no-argument getter; the result may be null.
     */
    public static Object invoke(Method getter, Object target) {
        try {
            return getter.invoke(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invokeGetter(Method getter, Object target) {
        return invoke(getter, target);
    }

    /**
     * Calls the setter with the value, which may be null. A nested id column has no setter, so a
     * null setter sets nothing.
     */
    public static void invokeSetter(Method setter, Object value, Object target) {
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The value of an accessible field; a null target gives null.
     */
    public static Object getFieldValue(Object target, Field field) {
        if (target == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The instance fields declared by the class and all its superclasses, the class's own first.
     * Static and synthetic fields are left out.
     */
    public static List<Field> findFields(Class clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Class getOwnerClass(String[] attributes, Class clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class owner = clazz;
        for (int i = 0; i < attributes.length - 1; i++) {
            owner = getReturnType(attributes[i], owner);
        }
        return owner;
    }

    private static String capitalize(String attributeName) {
        return attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);
    }
}
