package com.meldelix.sdk.mobileads.reflection;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * A method looked up by name and parameter types, public or declared (then made accessible) in
 * the class or one of its superclasses.
 */
public class ReflectionMethod {

	private static final String LOG_TAG = "ReflectionMethod";

	private final Method mMethod;

	/**
	 * @throws NoSuchMethodException when the class is null or has no such method
	 */
	public ReflectionMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		mMethod = find(cls, name, parameterTypes);
	}

	private static Method find(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		if (cls == null) {
			throw new NoSuchMethodException(name + " (no class)");
		}
		try {
			return cls.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod(name, parameterTypes);
					method.setAccessible(true);
					return method;
				} catch (NoSuchMethodException ignored) {
					// look further up
				}
			}
			throw e;
		}
	}

	/**
	 * Calls the method (target null for a static one); null when the call fails.
	 */
	public Object invokeObject(Object target, Object... args) {
		try {
			return mMethod.invoke(target, args);
		} catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
			AdLog.e(LOG_TAG, "Failed to invoke " + mMethod.getName(), e);
			return null;
		}
	}

	/**
	 * Calls a method of the target by name with the given parameter types and values (in order;
	 * null for none). Null when the method is missing, fails or returns no returnType.
	 */
	public static <T> Object safeReflectionCall(Class<T> returnType, Object target, String method, LinkedHashMap<Class<?>, Object> params) {
		if (target == null) {
			return null;
		}
		Class<?>[] types = params != null ? params.keySet().toArray(new Class<?>[0]) : new Class<?>[0];
		Object[] values = params != null ? params.values().toArray() : new Object[0];
		try {
			Object result = new ReflectionMethod(target.getClass(), method, types).invokeObject(target, values);
			return returnType.isInstance(result) ? result : null;
		} catch (NoSuchMethodException e) {
			AdLog.e(LOG_TAG, "No method " + method, e);
			return null;
		}
	}
}
