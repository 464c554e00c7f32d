/*
 * Enables the plug-in. It takes the Permissions plug-in's handler when that plug-in is loaded,
 * then registers one block listener, built around this plug-in, for both block break and block
 * place events. Disabling only logs a line.
 */
package daredevil.ExpMiner;

import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

public class ExpMiner extends JavaPlugin {
	public static PermissionHandler permissionHandler;

	private static final Logger log = Logger.getLogger("Minecraft");

	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		Plugin permissions = pm.getPlugin("Permissions");
		// Without Permissions the static handler is not set here, so on a first start it stays
		// null.
		if (permissions != null)
			permissionHandler = ((Permissions) permissions).getHandler();

		ExpMinerBlockListener blockListener = new ExpMinerBlockListener(this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener,
				Event.Priority.Normal, this);
	}

	public void onDisable() {
		log.info("ExpMiner désactivé");
	}
}
