// Stand-in for the server's EntityHuman, its GameProfile in the obfuscated field bS.
package net.minecraft.server.v1_9_R2;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman {

	private GameProfile bS;

	public EntityHuman(GameProfile profile) {
		this.bS = profile;
	}

	public GameProfile getProfile() {
		return this.bS;
	}
}
