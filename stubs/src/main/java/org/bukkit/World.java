// Stand-in for Bukkit's World: the one world.
package org.bukkit;

public class World {

	public Environment getEnvironment() {
		return Environment.NORMAL;
	}

	public enum Environment {
		NORMAL;

		public int getId() {
			return ordinal();
		}
	}
}
