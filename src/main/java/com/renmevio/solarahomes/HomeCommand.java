/*
 * Hands /home to the GUIManager given at construction, which builds and shows the menu. The label
 * and arguments are ignored. Both paths return true, so Paper never answers with the usage text
 * from plugin.yml.
 */
package com.renmevio.solarahomes;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the homes menu on page 1 for the player who runs /home; other senders are turned away.
 */
public final class HomeCommand implements CommandExecutor {

    private final GUIManager guiManager;

    public HomeCommand(GUIManager guiManager) {
        this.guiManager = guiManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return true;
        }

        guiManager.openHomes(player, 1);
        return true;
    }
}
