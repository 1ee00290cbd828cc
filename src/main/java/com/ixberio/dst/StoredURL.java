/*
 * Shared static holder for a launch URL; it starts as an empty string rather than null.
 */
package com.ixberio.dst;

public class StoredURL {
	public static String launchURL = new String();
}
