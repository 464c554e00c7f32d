// Stand-in for the Bukkit API (no registry serves it): the base of a plug-in, given its server
// before it is enabled.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;

	public final void initialize(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}
}
