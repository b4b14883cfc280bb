package com.zenrivio.android.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection Utilities, this is not intended to do full functionalities,
 * but only specified for this project
 */
public final class ReflectionUtils {

    /**
     * Gets field value
     * @param objectType object type
     * @param field field name
     * @param object object
     * @return value
     */
    public static Object getFieldValue(Class<?> objectType, String field, Object object) throws Exception {
        // Throws NoSuchFieldException if neither objectType nor any superclass declares the field.
        return findField(objectType, field).get(object);
    }

    /**
     * Gets field value
     * @param object object
     * @param field field name
     * @return value
     */
    public static Object getFieldValue(Object object, String field) throws Exception {
        return getFieldValue(object.getClass(), field, object);
    }

    /**
     * Finds field object
     * @param objectType object type
     * @param field field name
     * @return field object
     */
    public static Field findField(Class<?> objectType, String field) throws NoSuchFieldException {
        Class<?> effectiveClass = objectType;

        // Keeps the first exception, from the most derived class, to throw if no class in the
        // chain declares the field. A subclass field hides a same-named superclass field.
        NoSuchFieldException exception = null;
        while (null != effectiveClass) {
            try {
                final Field f = effectiveClass.getDeclaredField(field);
                // Allows reading fields of any visibility.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ex) {
                if (null == exception) {
                    exception = ex;
                }
            }
            effectiveClass = effectiveClass.getSuperclass();
        }

        throw exception;
    }

    /**
     * Creates a new instance
     * @param objectType object tpye
     * @param parameterTypes parameter types
     * @param arguments arguments
     * @param <T> type
     * @return instance
     */
    public static <T> T newInstance(
            Class<T> objectType,
            Class<?>[] parameterTypes,
            Object ... arguments)
            throws Exception {
        // Finds non-public constructors, but only those declared on objectType itself, not
        // inherited ones.
        final Constructor<T> constructor = objectType.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(arguments);
    }
}
