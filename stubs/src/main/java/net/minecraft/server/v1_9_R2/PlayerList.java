// Stand-in for the server's PlayerList: one world, so moving to it does nothing.
package net.minecraft.server.v1_9_R2;

import org.bukkit.Location;

public class PlayerList {

	public void moveToWorld(EntityPlayer player, int dimension, boolean keepInventory, Location location, boolean avoidSuffocation) {
	}
}
