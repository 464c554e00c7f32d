// Stand-in for the Permissions plug-in (no registry serves it): a plug-in that holds one handler.
package com.nijikokun.bukkit.Permissions;

import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;

public class Permissions extends JavaPlugin {
	private final PermissionHandler handler = new PermissionHandler();

	public PermissionHandler getHandler() {
		return handler;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
