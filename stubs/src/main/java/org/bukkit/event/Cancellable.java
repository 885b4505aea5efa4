// Stand-in for Paper's Cancellable: an event that a handler can cancel.
package org.bukkit.event;

public abstract class Cancellable {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
