// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public abstract class Player implements CommandSender {

	private static int entities;
	private int entityId = ++entities;
	private String joinName;
	public String displayName, playerListName;
	public List<String> messages = new ArrayList<String>();
	public Set<Player> hidden = new HashSet<Player>();

	public Player(String name) {
		this.joinName = this.displayName = this.playerListName = name;
	}

	public abstract UUID getUniqueId();

	public abstract String getName();

	/**
	 * Records and prints the message instead of sending it to a client.
	 */
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(joinName + ": " + message.replaceAll("\u00a7.", ""));
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public void setPlayerListName(String name) {
		this.playerListName = name;
	}

	/**
	 * Only records the player; Bukkit also sends packets.
	 */
	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public int getEntityId() {
		return this.entityId;
	}

	/**
	 * A new World on every call, unlike Bukkit.
	 */
	public World getWorld() {
		return new World();
	}

	public Location getLocation() {
		return new Location();
	}
}
