// Stand-in for Bukkit's World.
package org.bukkit;

public class World {

	public Environment getEnvironment() {
		// Always NORMAL here.
		return Environment.NORMAL;
	}

	public enum Environment {
		NORMAL;

		public int getId() {
			return ordinal();
		}
	}
}
