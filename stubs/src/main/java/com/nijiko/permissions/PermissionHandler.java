// Stand-in for the Permissions plug-in's handler (no registry serves it): the nodes granted to each
// player.
package com.nijiko.permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class PermissionHandler {
	private final Map<Player, Set<String>> nodes = new HashMap<Player, Set<String>>();

	public void grant(Player player, String node) {
		if (!nodes.containsKey(player))
			nodes.put(player, new HashSet<String>());
		nodes.get(player).add(node);
	}

	public boolean has(Player player, String node) {
		return nodes.containsKey(player) && nodes.get(player).contains(node);
	}
}
