// Stand-in for Mojang authlib's Property.
package com.mojang.authlib.properties;

public class Property {

	private String value;

	/**
	 * Name and signature are dropped, unlike authlib's Property.
	 */
	public Property(String name, String value, String signature) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
