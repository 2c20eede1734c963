// Stand-in for the server's EntityPlayer.
package net.minecraft.server.v1_9_R2;

import com.mojang.authlib.GameProfile;

public class EntityPlayer extends EntityHuman {

	/**
	 * Created eagerly; the real server assigns it only at login.
	 */
	public PlayerConnection playerConnection = new PlayerConnection();

	public EntityPlayer(GameProfile profile) {
		super(profile);
	}
}
