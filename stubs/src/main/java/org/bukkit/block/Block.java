// Stand-in for the Bukkit API (no registry serves it): a block, of which only its type id is kept.
package org.bukkit.block;

public interface Block {
	int getTypeId();
}
