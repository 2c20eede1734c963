// Stand-in for Mojang's profile API and session server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;
import java.util.UUID;

public class Mojang {

	private static String[] accounts = new Scanner(Mojang.class.getResourceAsStream("/accounts.txt"), "UTF-8").useDelimiter("\\A").next().split("\n");

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/users/profiles/minecraft/", exchange -> answer(exchange, 0));
		server.createContext("/session/minecraft/profile/", exchange -> answer(exchange, 1));
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("skinchanger.api", address);
		System.setProperty("skinchanger.sessionserver", address);
		return server;
	}

	private static String[] account(int column, String key) {
		for (String account : accounts)
			if (account.split(" ")[column].equalsIgnoreCase(key))
				return account.split(" ");
		return null;
	}

	public static UUID uuid(String name) {
		String[] account = account(0, name);
		if (account == null)
			return UUID.randomUUID();
		return UUID.fromString(account[1].replaceFirst("(.{8})(.{4})(.{4})(.{4})", "$1-$2-$3-$4-"));
	}

	private static void answer(HttpExchange exchange, int column) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] account = account(column, path.substring(path.lastIndexOf('/') + 1));
		String json = "";
		if (account != null) {
			json = "{\"id\":\"" + account[1] + "\",\"name\":\"" + account[0] + "\"";
			if (column == 1) {
				// Unlike Mojang's, this textures JSON carries no timestamp.
				String textures = String.format("{\"profileId\":\"%2$s\",\"profileName\":\"%1$s\",\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/%3$s\"}}}", (Object[]) account);
				json += ",\"properties\":[{\"name\":\"textures\",\"value\":\"" + Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)) + "\"}]";
			}
			json += "}";
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body.length == 0 ? 204 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
