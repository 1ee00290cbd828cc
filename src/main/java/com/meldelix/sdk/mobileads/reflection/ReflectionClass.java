package com.meldelix.sdk.mobileads.reflection;

/**
 * Loads optional classes by name.
 */
public class ReflectionClass {

	/**
	 * The named class, or null when it is not there.
	 */
	public static Class load(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
