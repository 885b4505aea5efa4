/*
 * Stores each player's homes in a YAML file named by their UUID in the plugin's homes folder, and
 * caches each loaded file in memory. All access goes through getConfig, which reads a player's
 * file on first use. setHome and deleteHome change the cached config and save it at once. When a
 * player quits, their entry is saved and evicted. Each home is a section "homes.<name>" holding
 * world, x, y, z, yaw and pitch.
 */
package com.renmevio.solarahomes;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class HomeManager implements Listener {

    private final RenmevioHomes plugin;
    private final File homesDirectory;
    private final Map<UUID, YamlConfiguration> homeCache = new HashMap<>();

    public HomeManager(RenmevioHomes plugin) {
        this.plugin = plugin;
        this.homesDirectory = new File(plugin.getDataFolder(), "homes");
        // Failing to create the folder is only logged, and construction continues.
        if (!homesDirectory.exists() && !homesDirectory.mkdirs()) {
            plugin.getLogger().warning("Could not create homes directory: " + homesDirectory.getAbsolutePath());
        }
    }

    public boolean hasHome(UUID playerId, String homeName) {
        if (playerId == null || homeName == null || homeName.isBlank()) return false;
        // A home counts only when its path is a section; a plain value stored under that key does
        // not. Calling this also loads the player's file into the cache.
        return getConfig(playerId).isConfigurationSection("homes." + homeName);
    }

    public Optional<Location> getHome(UUID playerId, String homeName) {
        if (playerId == null || homeName == null || homeName.isBlank()) return Optional.empty();

        YamlConfiguration config = getConfig(playerId);
        String path = "homes." + homeName;
        if (!config.isConfigurationSection(path)) return Optional.empty();

        // A missing world name and a world that is not loaded both give empty, the same as having
        // no home.
        String worldName = config.getString(path + ".world");
        if (worldName == null || worldName.isBlank()) return Optional.empty();

        World world = Bukkit.getWorld(worldName);
        if (world == null) return Optional.empty();

        double x = config.getDouble(path + ".x");
        double y = config.getDouble(path + ".y");
        double z = config.getDouble(path + ".z");
        // Yaw and pitch are read back as doubles and narrowed to floats for Location.
        float yaw = (float) config.getDouble(path + ".yaw");
        float pitch = (float) config.getDouble(path + ".pitch");

        return Optional.of(new Location(world, x, y, z, yaw, pitch));
    }

    public boolean setHome(Player player, String homeName) {
        if (player == null || homeName == null || homeName.isBlank()) return false;

        Location location = player.getLocation();
        World world = location.getWorld();
        if (world == null) return false;

        UUID playerId = player.getUniqueId();
        YamlConfiguration config = getConfig(playerId);
        String path = "homes." + homeName;

        config.set(path + ".world", world.getName());
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
        config.set(path + ".yaw", location.getYaw());
        config.set(path + ".pitch", location.getPitch());

        // The result reports only the disk write. The change stays in the cache even if the save
        // fails.
        return save(playerId);
    }

    public boolean deleteHome(UUID playerId, String homeName) {
        if (playerId == null || homeName == null || homeName.isBlank()) return false;

        YamlConfiguration config = getConfig(playerId);
        // Setting the section to null removes the whole home. Deleting a home that does not exist
        // still saves and returns true.
        config.set("homes." + homeName, null);
        return save(playerId);
    }

    public void saveAll() {
        for (UUID playerId : homeCache.keySet()) {
            save(playerId);
        }
    }

    public void unload(UUID playerId) {
        if (playerId == null) return;
        // The save must come before the remove, because save reads the config from the cache. In
        // reverse order it would find nothing and return true without writing.
        save(playerId);
        homeCache.remove(playerId);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (event == null) return;

        unload(event.getPlayer().getUniqueId());
    }

    private YamlConfiguration getConfig(UUID playerId) {
        // The first access per UUID reads the file; a missing file gives an empty config.
        return homeCache.computeIfAbsent(playerId, this::loadConfig);
    }

    private YamlConfiguration loadConfig(UUID playerId) {
        return YamlConfiguration.loadConfiguration(getHomeFile(playerId));
    }

    private boolean save(UUID playerId) {
        YamlConfiguration config = homeCache.get(playerId);
        // A player whose file was never loaded has nothing to write, and this counts as success.
        if (config == null) return true;

        try {
            config.save(getHomeFile(playerId));
            return true;
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save homes for " + playerId, exception);
            return false;
        }
    }

    private File getHomeFile(UUID playerId) {
        return new File(homesDirectory, playerId + ".yml");
    }
}
