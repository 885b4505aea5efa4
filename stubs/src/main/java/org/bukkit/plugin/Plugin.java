// Stand-in for Paper's Plugin: what registers listeners and schedules tasks.
package org.bukkit.plugin;

public interface Plugin {
}
