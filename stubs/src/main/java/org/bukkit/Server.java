// Stand-in for the server: loads the plug-in from its plugin.yml.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import stubs.Mojang;

public class Server {

	List<CraftPlayer> players = new ArrayList<CraftPlayer>();
	private Map<String, Command> commands = new HashMap<String, Command>();
	private BukkitScheduler scheduler = new BukkitScheduler();

	/**
	 * Loads a single plug-in straight from plugin.yml without a plug-in loader, registers only
	 * command names and aliases, and enables it immediately.
	 */
	public Server() throws ReflectiveOperationException {
		Bukkit.server = this;
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, keys) -> {
			Command command = new Command(name);
			commands.put(name, command);
			for (String alias : (List<String>) keys.getOrDefault("aliases", Collections.emptyList()))
				commands.put(alias, command);
		});
		plugin.onEnable();
	}

	public BukkitScheduler getScheduler() {
		return this.scheduler;
	}

	public Command getPluginCommand(String name) {
		return commands.get(name);
	}

	public CraftPlayer join(String name) {
		CraftPlayer player = new CraftPlayer(name, Mojang.uuid(name));
		players.add(player);
		return player;
	}

	public void chat(CraftPlayer player, String line) throws InterruptedException {
		String[] words = line.substring(1).split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command != null)
			command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
		else
			player.sendMessage("Unknown command. Type \"/help\" for help.");
		// Unlike a live server, ticks pass at once: all queued and asynchronous work finishes
		// before chat returns.
		scheduler.runUntilEmpty();
	}
}
