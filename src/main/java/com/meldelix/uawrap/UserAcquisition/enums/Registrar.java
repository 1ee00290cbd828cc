/*
 * Enumerates account registration sources, each paired with a human-readable label.
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum Registrar {
	FACEBOOK ("Facebook"),
	GOOGLE_PLUS ("Google Plus"),
	GAME_CENTER ("Game Center"),
	GWF ("GWF"),
	EMAIL ("Email");
	
	private String mName;
	
	private Registrar(String name) {
		mName = name;
	}
	
	/**
	 * Returns the label, e.g. "Google Plus" rather than the constant name GOOGLE_PLUS.
	 */
	@Override
	public String toString() {
		return mName;
	}
}
