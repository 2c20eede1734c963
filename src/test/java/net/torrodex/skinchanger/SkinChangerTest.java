/*
 * Drives the plug-in end to end through the stub server. Each test builds a fresh Server, which
 * loads the plug-in from plugin.yml, joins players and types commands as chat, then checks the
 * messages, names and game profile each player is left with. The stub Mojang HTTP service starts
 * once for the class and sets skinchanger.api and skinchanger.sessionserver to its own address, so
 * lookups are answered from accounts.txt. Server.chat drains the scheduler before it returns, so
 * assertions can follow a command directly.
 */
package net.torrodex.skinchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Iterables;
import com.mojang.authlib.GameProfile;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mojang;

public class SkinChangerTest {

	/**
	 * The tests expect this notice from /undisguise and also as the first step of /skin while
	 * disguised.
	 */
	private static final String RESET = ChatColor.GREEN + "Successfully reset your profile.";
	private Server server;

	@BeforeClass
	public static void startMojang() throws Exception {
		Mojang.start();
	}

	@Before
	public void startServer() throws Exception {
		server = new Server();
	}

	/**
	 * Clears the log first, so the returned list holds only this command's output; it is the
	 * player's live list, so the next call clears it again.
	 */
	private List<String> type(CraftPlayer player, String line) throws Exception {
		player.messages.clear();
		server.chat(player, line);
		return player.messages;
	}

	/**
	 * The two messages a successful disguise sends, in this order.
	 */
	private static List<String> disguised(String name) {
		return Arrays.asList(ChatColor.RED + "Loading in your new skin, please wait...", ChatColor.YELLOW + "Your skin has been succesfully changed to " + name + ".");
	}

	private static void assertDisguised(CraftPlayer player, String name) {
		assertEquals(Arrays.asList(name, name, name), Arrays.asList(player.getName(), player.displayName, player.playerListName));
		// The stub session server writes profileName into the encoded textures JSON, so disguising
		// as Steve must give "profileName":"Steve" once the single textures value is decoded.
		String textures = new String(Base64.getDecoder().decode(Iterables.getOnlyElement(player.getProfile().getProperties().get("textures")).getValue()));
		assertTrue(textures, textures.contains("\"profileName\":\"" + name + "\""));
	}

	@Test
	public void disguisesAsOnlinePlayer() throws Exception {
		CraftPlayer alex = server.join("Alex"), steve = server.join("Steve");
		assertEquals(disguised("Steve"), type(alex, "/disguise Steve"));
		assertDisguised(alex, "Steve");
		// Steve must not be left hiding any player.
		assertTrue(steve.hidden.isEmpty());
	}

	/**
	 * The timeout bounds the second half, where the command is pointed at a port that never
	 * replies; execute is called directly rather than through chat, so the scheduler is not
	 * drained there.
	 */
	@Test(timeout = 9000)
	public void disguisesAsNameNotOnline() throws Exception {
		CraftPlayer alex = server.join("Alex");
		assertEquals(disguised("Notch"), type(alex, "/disguise Notch"));
		assertDisguised(alex, "Notch");
		String api = System.getProperty("skinchanger.api");
		// Port 0 lets the OS choose a free port; the socket is bound but never accepts, so
		// requests to it get no answer.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("skinchanger.api", "http://127.0.0.1:" + silent.getLocalPort());
			server.getPluginCommand("disguise").execute(server.join("Steve"), "disguise", new String[] { "jeb_" });
		}
		// Points the plug-in back at the stub Mojang so that later tests reach it.
		System.setProperty("skinchanger.api", api);
	}

	@Test
	public void skinWhileDisguisedResetsFirst() throws Exception {
		CraftPlayer alex = server.join("Alex");
		type(alex, "/disguise Steve");
		List<String> messages = type(alex, "/skin Notch");
		// The reset must come at index 1, with the disguise pair at 2 and 3, so the old disguise
		// is undone before the new skin loads.
		assertEquals(RESET, messages.get(1));
		assertEquals(disguised("Notch"), messages.subList(2, 4));
		assertDisguised(alex, "Notch");
	}

	@Test
	public void undisguiseGivesOwnProfileBack() throws Exception {
		CraftPlayer alex = server.join("Alex");
		GameProfile own = alex.getProfile();
		type(alex, "/disguise Steve");
		assertEquals(RESET, Iterables.getLast(type(alex, "/undisguise")));
		// The very same profile object must come back, not an equal copy.
		assertSame(own, alex.getProfile());
		assertEquals(Arrays.asList("Alex", "Alex"), Arrays.asList(alex.displayName, alex.playerListName));
	}

	@Test
	public void mistakesAreToldAndChangeNothing() throws Exception {
		server.join("Alex");
		CraftPlayer steve = server.join("Steve");
		GameProfile own = steve.getProfile();
		// The expected usage text names /skin even for /disguise.
		assertEquals(Arrays.asList(ChatColor.RED + "Usage: /skin <playername>"), type(steve, "/disguise"));
		assertEquals(Arrays.asList(ChatColor.RED + "You are still yourself!"), type(steve, "/undisguise"));
		// Relies on the stub Mojang having no account called Nobody.
		assertEquals(Arrays.asList(ChatColor.RED + "Nobody is not a real playername!"), type(steve, "/disguise Nobody"));
		assertEquals("Steve", steve.displayName);
		String error = type(steve, "/disguise Alex").get(1);
		// Only the prefix is fixed; the detail after "(Error: " is left open.
		assertTrue(error, error.startsWith(ChatColor.RED + "An error occured while changing your profile. (Error: "));
		// None of the four failed commands may change the profile.
		assertSame(own, steve.getProfile());
	}
}
