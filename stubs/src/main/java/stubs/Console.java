// Stand-in for the server's console.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;

public class Console {

	public static void main(String[] args) throws Exception {
		HttpServer mojang = Mojang.start();
		Server server = new Server();
		Map<String, CraftPlayer> players = new HashMap<String, CraftPlayer>();
		Scanner input = new Scanner(System.in);
		while (input.hasNextLine()) {
			String[] line = input.nextLine().split(" ", 2);
			// Runs each line as the named player, not as the console.
			server.chat(players.computeIfAbsent(line[0], server::join), line[1]);
		}
		mojang.stop(0);
	}
}
