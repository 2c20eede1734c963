// Stand-in for a server packet.
package net.minecraft.server.v1_9_R2;

public class PacketPlayOutEntityDestroy {

	/**
	 * Ids are dropped; the server's packet keeps them.
	 */
	public PacketPlayOutEntityDestroy(int... ids) {
	}
}
