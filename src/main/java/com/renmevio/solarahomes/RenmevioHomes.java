/*
 * Plugin entry point. It builds the managers, binds the home command to HomeCommand and registers
 * the three listeners. On disable it cancels teleports and saves every cached home file.
 */
package com.renmevio.solarahomes;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class RenmevioHomes extends JavaPlugin {

    private HomeManager homeManager;
    private GUIManager guiManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder if it is not there, before any manager
        // reads it.
        saveDefaultConfig();

        this.homeManager = new HomeManager(this);
        this.guiManager = new GUIManager(this, homeManager);
        this.teleportManager = new TeleportManager(this);

        // Enabling fails with a clear message if plugin.yml does not declare the command.
        PluginCommand homeCommand = Objects.requireNonNull(getCommand("home"), "home command missing from plugin.yml");
        homeCommand.setExecutor(new HomeCommand(guiManager));

        Bukkit.getPluginManager().registerEvents(homeManager, this);
        Bukkit.getPluginManager().registerEvents(new GUIListener(this, homeManager, guiManager, teleportManager), this);
        Bukkit.getPluginManager().registerEvents(teleportManager, this);
    }

    @Override
    public void onDisable() {
        // The null checks cover onDisable running after an onEnable that failed partway.
        if (teleportManager != null) {
            teleportManager.cancelAll();
        }

        if (homeManager != null) {
            homeManager.saveAll();
        }
    }
}
