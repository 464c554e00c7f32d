// Stand-in for the Bukkit API (no registry serves it): the enabled plug-ins by name, and the
// listeners each event type is handed to.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Unlike Bukkit, registerEvent here ignores priority and plugin, listeners run in registration
 * order, and callEvent casts each one to BlockListener.
 */
public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<Event.Type, List<Listener>> listeners = new HashMap<Event.Type, List<Listener>>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
		plugin.onEnable();
	}

	public void disablePlugins() {
		for (Plugin plugin : plugins.values())
			plugin.onDisable();
	}

	public void registerEvent(Event.Type type, Listener listener,
			Event.Priority priority, Plugin plugin) {
		if (!listeners.containsKey(type))
			listeners.put(type, new ArrayList<Listener>());
		listeners.get(type).add(listener);
	}

	public void callEvent(Event event) {
		if (!listeners.containsKey(event.getType()))
			return;
		for (Listener listener : listeners.get(event.getType())) {
			if (event.getType() == Event.Type.BLOCK_BREAK)
				((BlockListener) listener).onBlockBreak((BlockBreakEvent) event);
			else
				((BlockListener) listener).onBlockPlace((BlockPlaceEvent) event);
		}
	}
}
