// Stand-in for Paper's Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static StandInServer server;

    private Bukkit() {
    }

    /**
     * Any size is accepted here, whereas Paper requires a multiple of 9 from 9 to 54 and throws
     * otherwise.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Player getPlayer(UUID playerId) {
        return server.players.values().stream().filter(player -> player.getUniqueId().equals(playerId)).findFirst().orElse(null);
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }
}
