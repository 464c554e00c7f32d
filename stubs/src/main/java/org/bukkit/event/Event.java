// Stand-in for the Bukkit API (no registry serves it): an event, with the types a listener is
// registered for.
package org.bukkit.event;

public abstract class Event {
	public enum Type {
		BLOCK_BREAK, BLOCK_PLACE
	}

	public enum Priority {
		Normal
	}

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public final Type getType() {
		return type;
	}
}
