/*
 * Looks up a constructor once, when this object is built, so that a missing class or constructor
 * makes every later invoke return null instead of throwing; failed lookups and failed calls are
 * logged through AdLog.
 */
package com.meldelix.sdk.mobileads.reflection;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Constructor;

/**
 * A public constructor looked up by parameter types; a missing class or constructor makes
 * invoke return null.
 */
public class ReflectionConstructor {

	private static final String LOG_TAG = "ReflectionConstructor";

	private final Constructor<?> mConstructor;

	public ReflectionConstructor(Class<?> cls, Class<?>... parameterTypes) {
		// A null class skips the lookup and leaves mConstructor null without logging anything.
		Constructor<?> constructor = null;
		if (cls != null) {
			try {
				constructor = cls.getConstructor(parameterTypes);
			} catch (NoSuchMethodException e) {
				AdLog.e(LOG_TAG, "No constructor in " + cls.getName(), e);
			}
		}
		mConstructor = constructor;
	}

	public Object invoke(Object... args) {
		if (mConstructor == null) {
			return null;
		}
		try {
			return mConstructor.newInstance(args);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			AdLog.e(LOG_TAG, "Failed to construct " + mConstructor.getName(), e);
			return null;
		}
	}
}
