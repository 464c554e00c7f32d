// Stand-in for the Bukkit API (no registry serves it): a listener for block events, doing nothing
// until a plug-in overrides it.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {
	public void onBlockBreak(BlockBreakEvent event) {
	}

	public void onBlockPlace(BlockPlaceEvent event) {
	}
}
