/*
 * Reads a field by name from an object's class or from a static owner, walking up the superclass
 * chain, and returns the value only if it is an instance of the requested type.
 */
package com.meldelix.sdk.mobileads.reflection;

import java.lang.reflect.Field;

/**
 * Reads fields, public or not, by name; every failure gives null.
 */
public class ReflectionField {

	public static <T> Object safeGetFieldValue(Class<T> type, Object target, String field) {
		if (target == null) {
			return null;
		}
		return get(type, target.getClass(), target, field);
	}

	public static <T> Object safeGetStaticFieldValue(Class<T> type, Class<?> owner, String field) {
		return get(type, owner, null, field);
	}

	private static Object get(Class<?> type, Class<?> cls, Object target, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(target);
				// A null field value also gives null, because isInstance is false for null.
				return type.isInstance(value) ? value : null;
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException | RuntimeException e) {
				return null;
			}
		}
		return null;
	}
}
