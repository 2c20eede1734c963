// Stand-in for Mojang authlib's GameProfile.
package com.mojang.authlib;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

public class GameProfile {

	private UUID id;
	private String name;
	private Multimap<String, Property> properties = ArrayListMultimap.create();

	/**
	 * Accepts any id and name; authlib rejects both being blank.
	 */
	public GameProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public Multimap<String, Property> getProperties() {
		return this.properties;
	}
}
