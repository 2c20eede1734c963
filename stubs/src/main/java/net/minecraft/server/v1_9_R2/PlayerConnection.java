// Stand-in for the server's PlayerConnection: no client, so packets go nowhere.
package net.minecraft.server.v1_9_R2;

public class PlayerConnection {

	public void sendPacket(Object packet) {
	}
}
