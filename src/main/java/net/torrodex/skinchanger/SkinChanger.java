/*
 * Lets a player take on another account's name and skin with /disguise and go back with
 * /undisguise. A command resolves the target to a UUID, from an online player or a web lookup run
 * off the main thread. setSkin then fetches that profile's signed texture property asynchronously
 * and wraps it in a PlayerSkin. PlayerSkin swaps the GameProfile inside the player's server entity
 * by reflection and refreshes what clients see through staged packets and hide/show calls. The
 * profiles map records active disguises so they can be reversed.
 */
package net.torrodex.skinchanger;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;
import java.util.UUID;

import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.MinecraftServer;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_9_R2.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_9_R2.PacketPlayOutPlayerInfo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SkinChanger extends JavaPlugin implements CommandExecutor, Listener {

	private SkinChanger plugin;
	/**
	 * One PlayerSkin per disguised player's UUID; having an entry is what marks a player as
	 * disguised for both commands. Entries are added from the async fetch in setSkin.
	 */
	private HashMap<UUID, PlayerSkin> profiles;

	public SkinChanger() {
		this.plugin = this;
		this.profiles = new HashMap<UUID, PlayerSkin>();
	}
	
	public void onEnable() {
		this.getCommand("disguise").setExecutor(this);
		this.getCommand("undisguise").setExecutor(this);
	}
	
	public SkinChanger getMain() {
		return this.plugin;
	}
	
	/**
	 * Only players are handled; other senders fall through. Always returns true, so Bukkit never
	 * prints a usage message of its own.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (command.getName().equalsIgnoreCase("disguise")) {
				if (args.length == 0) {
					player.sendMessage(ChatColor.RED + "Usage: /skin <playername>");
				} else {
					// An active disguise is reset first. The new one waits 75 ticks, longer than
					// reset's own chain of about one tick, then 15, then 10 more, so the restore
					// finishes before the new profile goes in.
					if (profiles.get(player.getUniqueId()) != null) {
						profiles.get(player.getUniqueId()).reset();
						profiles.remove(player.getUniqueId());
						Bukkit.getScheduler().runTaskLater(getMain(), () -> {
							// An online target supplies its UUID directly, with no web request.
							Player target = Bukkit.getPlayer(args[0]);
							if (target != null) {
								setSkin(target.getUniqueId(), player, target.getName());
								player.setDisplayName(target.getName());
								player.setPlayerListName(target.getName());
							} else {
								// The name lookup blocks on the network, so it runs
								// asynchronously; setSkin is then sent back to the main thread.
								getServer().getScheduler().runTaskAsynchronously(getMain(), () -> {
									UUID uuid = getUUID(args[0]);
									if (uuid != null) {
										getServer().getScheduler().runTask(getMain(), () -> {
											setSkin(uuid, player, args[0]);
										});
										player.setDisplayName(args[0]);
										player.setPlayerListName(args[0]);
									} else {
										sender.sendMessage(ChatColor.RED + args[0] + " is not a real playername!");
									}
								});
							}
						}, 75L);
					} else {
						Player target = Bukkit.getPlayer(args[0]);
						if (target != null) {
							setSkin(target.getUniqueId(), player, target.getName());
							player.setDisplayName(target.getName());
							player.setPlayerListName(target.getName());
						} else {
							getServer().getScheduler().runTaskAsynchronously(getMain(), () -> {
								UUID uuid = getUUID(args[0]);
								if (uuid != null) {
									getServer().getScheduler().runTask(getMain(), () -> {
										setSkin(uuid, player, args[0]);
									});
									player.setDisplayName(args[0]);
									player.setPlayerListName(args[0]);
								} else {
									sender.sendMessage(ChatColor.RED + args[0] + " is not a real playername!");
								}
							});
						}
					}
				}
			} else if (command.getName().equalsIgnoreCase("undisguise")) {
				// Undoes the disguise and forgets it; without the removal, the next /disguise
				// would try to reset again.
				if (profiles.containsKey(player.getUniqueId())) {
					profiles.get(player.getUniqueId()).reset();
					profiles.remove(player.getUniqueId());
				} else {
					player.sendMessage(ChatColor.RED + "You are still yourself!");
				}
			}
		}
        return true;
	}
	
	/**
	 * A null UUID does nothing and sends no message. The dashes are stripped because the profile
	 * URL takes the 32-character form, so 36 characters become 32.
	 */
	public void setSkin(UUID uuid, Player player, String name) {
		if (uuid != null) {
			player.sendMessage(ChatColor.RED + "Loading in your new skin, please wait...");
			String uuidString = uuid.toString().replace("-", "");
			this.getServer().getScheduler().runTaskAsynchronously(this.getMain(), () -> {
				try {
					// unsigned=false asks for the texture signature along with the value. The base
					// URL can be changed with a system property.
					URLConnection conn = new URL(System.getProperty("skinchanger.sessionserver", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + uuidString + "?unsigned=false").openConnection();
					// The \A delimiter makes next() return the whole response as one token.
					Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
					String json = s.next();
					JSONArray properties = (JSONArray) ((JSONObject) new JSONParser().parse(json)).get("properties");
					for (Object o : properties) {
						JSONObject prop = (JSONObject) o;
						// Only the first property named textures is used; the loop stops after it.
						if ("textures".equals(prop.get("name"))) {
							// The signature stays null when the response has none.
							PlayerSkin loaded = new PlayerSkin(this.plugin, player, name, (String) prop.get("value"), (prop.containsKey("signature") ? (String) prop.get("signature") : null));
							profiles.put(player.getUniqueId(), loaded);
							// apply touches the entity and sends packets, so it is handed to the
							// main thread.
							this.getServer().getScheduler().runTask(this, () -> {
								loaded.apply();
							});
							break;
						}
					}
				} catch (Exception e) {
					player.sendMessage(ChatColor.RED + "An error occured while changing your profile. (Error: " + e.getMessage() + ")");
				}
			});
		}
	}
	
	/**
	 * Inserts dashes at 8, 13, 18 and 23, in that order, and each index already counts the dashes
	 * added before it. A 32-character id becomes the 8-4-4-4-12 form, and an already dashed id
	 * passes through unchanged. Input shorter than 24 characters throws.
	 */
	public UUID UUIDfromString(String input) {
		if (input.charAt(8) != '-')
			input = input.substring(0, 8) + '-' + input.substring(8);
		if (input.charAt(13) != '-')
			input = input.substring(0, 13) + '-' + input.substring(13);
		if (input.charAt(18) != '-')
			input = input.substring(0, 18) + '-' + input.substring(18);
		if (input.charAt(23) != '-')
			input = input.substring(0, 23) + '-' + input.substring(23);
		return UUID.fromString(input);
	}
	
	/**
	 * Returns null on any exception, for example when next() finds an empty body, and callers
	 * treat null as an unknown name.
	 */
	public UUID getUUID(String playername) {
		UUID uuid = null;
		try {
			// The name is URL-encoded so spaces or symbols cannot break the request path.
			URL getuuid = new URL(System.getProperty("skinchanger.api", "https://api.mojang.com") + "/users/profiles/minecraft/" + URLEncoder.encode(playername, "UTF-8"));
			URLConnection gu_conn = getuuid.openConnection();
			Scanner gu_scan = new Scanner(gu_conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String uuidjson = gu_scan.next();
			JSONObject obj = (JSONObject) new JSONParser().parse(uuidjson);
			uuid = UUIDfromString((String) obj.get("id"));
		} catch (Exception ex) {
			uuid = null;
		}
		return uuid;
	}
	
	/**
	 * Holds one disguise: the texture value and signature to apply, plus the profile to restore.
	 */
	class PlayerSkin {
		// obfuscated name of the GameProfile field in the handle's superclass
		private static final String FIELD = "bS";
		private SkinChanger plugin;
		private Player player;
		private String newname, value, signature;
		private GameProfile oldprofile;
		
		public PlayerSkin(SkinChanger plugin, Player player, String newname, String value, String signature) {
			this.plugin = plugin;
			this.player = player;
			this.newname = newname;
			this.value = value;
			this.signature = signature;
			// The current profile is captured at construction, before apply replaces it, so reset
			// can put it back.
			this.oldprofile = ((CraftPlayer) player).getProfile();
		}
		
		/**
		 * Hides the player from everyone, then writes a fresh profile with the same UUID but the
		 * new name and texture into the entity handle. The refresh below then makes clients
		 * re-read it.
		 */
		public void apply() {
			CraftPlayer cp = (CraftPlayer) player;
			for (Player online : Bukkit.getOnlinePlayers())
				online.hidePlayer(player);
			try {
				GameProfile gp = new GameProfile(player.getUniqueId(), newname);
				// The new profile starts without textures, so after clear and add it holds exactly
				// this one texture property.
				gp.getProperties().get("textures").clear();
				gp.getProperties().get("textures").add(new Property("textures", value, signature));
				// getDeclaredField does not search parent classes, so the lookup goes straight to
				// the handle's superclass where the field is declared.
				Field field = cp.getHandle().getClass().getSuperclass().getDeclaredField(FIELD);
				field.setAccessible(true);
				field.set(cp.getHandle(), gp);
				field.setAccessible(false);
			} catch (Exception ex) {
				player.sendMessage(ChatColor.RED + "An error occured while changing your profile.");
				// On failure the refresh is skipped.
				return;
			}
			// On the next tick the player is removed from the tab list. Fifteen ticks later the
			// entity is destroyed and spawned again and the tab entry is added back. moveToWorld
			// re-places the player in their current world and location.
			Bukkit.getScheduler().runTask(plugin, () -> {
				cp.getHandle().playerConnection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, cp.getHandle()));
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					Bukkit.getOnlinePlayers().stream().filter(p -> p.getUniqueId() != this.player.getUniqueId()).forEach(p -> {
						cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(this.player.getEntityId()));
						cp.getHandle().playerConnection.sendPacket(new PacketPlayOutNamedEntitySpawn(cp.getHandle()));
						// Each other player hides the player on the next tick and shows them 10
						// ticks later, which makes their client spawn the entity again with the
						// swapped profile.
						Bukkit.getServer().getScheduler().runTask(plugin, () -> {
							p.hidePlayer(this.player);
						});
						Bukkit.getServer().getScheduler().runTaskLater(plugin, () -> {
							p.showPlayer(this.player);
						}, 10L);
					});
					cp.getHandle().playerConnection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, cp.getHandle()));
					this.player.sendMessage(ChatColor.YELLOW + "Your skin has been succesfully changed to " + newname + ".");
				}, 15L);
				MinecraftServer.getServer().getPlayerList().moveToWorld(cp.getHandle(), this.player.getWorld().getEnvironment().getId(), true, this.player.getLocation(), false);
			});
		}
		
		/**
		 * Mirrors apply. Names are restored from the saved profile and the saved GameProfile goes
		 * back through the same field, followed by the same timed refresh sequence.
		 */
		public void reset() {
			player.setDisplayName(oldprofile.getName());
			player.setPlayerListName(oldprofile.getName());
			CraftPlayer cp = (CraftPlayer) player;
			player.sendMessage(ChatColor.GREEN + "Resetting your profile, please wait...");
			for (Player online : Bukkit.getOnlinePlayers())
				online.hidePlayer(player);
			try {
				Field field = cp.getHandle().getClass().getSuperclass().getDeclaredField(FIELD);
				field.setAccessible(true);
				field.set(cp.getHandle(), oldprofile);
				field.setAccessible(false);
			} catch (Exception ex) {
				player.sendMessage(ChatColor.RED + "An error occured while changing your profile back.");
				return;
			}
			Bukkit.getScheduler().runTask(plugin, () -> {
				cp.getHandle().playerConnection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, cp.getHandle()));
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					Bukkit.getOnlinePlayers().stream().filter(p -> p.getUniqueId() != this.player.getUniqueId()).forEach(p -> {
						cp.getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(this.player.getEntityId()));
						cp.getHandle().playerConnection.sendPacket(new PacketPlayOutNamedEntitySpawn(cp.getHandle()));
						Bukkit.getServer().getScheduler().runTask(plugin, () -> {
							p.hidePlayer(this.player);
						});
						Bukkit.getServer().getScheduler().runTaskLater(plugin, () -> {
							p.showPlayer(this.player);
						}, 10L);
					});
					cp.getHandle().playerConnection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, cp.getHandle()));
					this.player.sendMessage(ChatColor.GREEN + "Successfully reset your profile.");
				}, 15L);
				MinecraftServer.getServer().getPlayerList().moveToWorld(cp.getHandle(), this.player.getWorld().getEnvironment().getId(), true, this.player.getLocation(), false);
			});
		}
	}

}
