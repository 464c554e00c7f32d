// Stand-in for the Bukkit API (no registry serves it): a player, with the permissions granted to it
// and the experience it has been given.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;

public class Player {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private Location location;
	private int totalExperience;

	public Player(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public void grant(String permission) {
		permissions.add(permission);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/**
	 * This prints each gain, unlike Bukkit's giveExp, which prints nothing.
	 */
	public void giveExp(int amount) {
		totalExperience += amount;
		System.out.println(name + " gains " + amount + " exp (total "
				+ totalExperience + ")");
	}

	public int getTotalExperience() {
		return totalExperience;
	}
}
