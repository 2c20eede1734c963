// Stand-in for a server packet.
package net.minecraft.server.v1_9_R2;

public class PacketPlayOutPlayerInfo {

	/**
	 * Action and players are ignored; the server's packet keeps both.
	 */
	public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
	}

	public enum EnumPlayerInfoAction {
		ADD_PLAYER, REMOVE_PLAYER
	}
}
