// Stand-in for the Bukkit server (no registry serves it): it loads and enables the plug-in that
// plugin.yml names, and its console turns lines into the events a player's actions would raise.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.nijikokun.bukkit.Permissions.Permissions;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<String, Player>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * This prints to standard output and counts only players made by console commands, unlike
	 * Bukkit, which sends the message to every online player.
	 */
	public int broadcastMessage(String message) {
		System.out.println(message);
		return players.size();
	}

	/**
	 * Makes plugins/ in the folder the server runs in, enables the Permissions stand-in first when
	 * asked, then the plug-in whose main class plugin.yml names.
	 */
	public void loadPlugins(boolean withPermissions) throws Exception {
		new File("plugins").mkdir();
		if (withPermissions)
			enable("Permissions", new Permissions());
		Properties yml = new Properties();
		// plugin.yml is read as Properties rather than YAML, unlike Bukkit, so only flat key:
		// value lines work.
		yml.load(Server.class.getResourceAsStream("/plugin.yml"));
		enable(yml.getProperty("name"), (JavaPlugin) Class.forName(
				yml.getProperty("main")).newInstance());
	}

	private void enable(String name, JavaPlugin plugin) {
		plugin.initialize(this);
		pluginManager.enablePlugin(name, plugin);
	}

	private void command(String line) {
		String[] word = line.trim().split("\\s+");
		if (!players.containsKey(word[1]))
			players.put(word[1], new Player(word[1]));
		Player player = players.get(word[1]);
		if (word[0].equals("grant")) {
			player.grant(word[2]);
		} else if (word[0].equals("node")) {
			((Permissions) pluginManager.getPlugin("Permissions")).getHandler()
					.grant(player, word[2]);
		} else {
			final int id = Integer.parseInt(word[3]);
			Block block = () -> id;
			player.teleport(new Location(new World(word[2])));
			if (word[0].equals("break"))
				pluginManager.callEvent(new BlockBreakEvent(block, player));
			else if (word[0].equals("place"))
				pluginManager.callEvent(new BlockPlaceEvent(block, player));
			else
				throw new IllegalArgumentException(word[0]);
		}
	}

	/** Started with the word Permissions, the Permissions stand-in is loaded too. */
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.loadPlugins(args.length > 0 && args[0].equals("Permissions"));
		BufferedReader console = new BufferedReader(new InputStreamReader(
				System.in));
		String line;
		while ((line = console.readLine()) != null) {
			try {
				server.command(line);
			} catch (RuntimeException e) {
				System.out.println("Usage: break|place <player> <world> <block id>,"
						+ " grant <player> <permission>, node <player> <node>"
						+ " (node needs the start with Permissions)");
			}
		}
		server.pluginManager.disablePlugins();
	}
}
