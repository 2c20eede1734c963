// Stand-in for the server's MinecraftServer.
package net.minecraft.server.v1_9_R2;

public class MinecraftServer {

	/**
	 * A new instance on every call, not the running server.
	 */
	public static MinecraftServer getServer() {
		return new MinecraftServer();
	}

	public PlayerList getPlayerList() {
		return new PlayerList();
	}
}
