// Stand-in for CraftBukkit's CraftPlayer.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.v1_9_R2.EntityPlayer;

import org.bukkit.entity.Player;

public class CraftPlayer extends Player {

	private EntityPlayer handle;

	/**
	 * Builds its own handle; CraftBukkit wraps an existing entity.
	 */
	public CraftPlayer(String name, UUID id) {
		super(name);
		this.handle = new EntityPlayer(new GameProfile(id, name));
	}

	public EntityPlayer getHandle() {
		return this.handle;
	}

	public GameProfile getProfile() {
		return handle.getProfile();
	}

	public UUID getUniqueId() {
		return getProfile().getId();
	}

	public String getName() {
		return getProfile().getName();
	}
}
