// Stand-in for the Bukkit API (no registry serves it): what a plug-in registers for events.
package org.bukkit.event;

public interface Listener {
}
