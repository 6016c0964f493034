// Stand-in for the Hytale server API (the real server is not available here): an event that a system may cancel.
package com.hypixel.hytale.component.system;

public abstract class CancellableEcsEvent {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
