/*
 * Handles clicks and drags in the home menu that GUIManager builds, and recognises that menu by
 * the HomeGuiHolder attached to its top inventory. Each click is cancelled first. Its raw slot is
 * then matched to a page arrow or to a HomeButton from GUIManager, which supplies the home name.
 * HomeManager is then queried or changed. After a set or delete, the menu is reopened on the same
 * page so its items show the new state. A teleport closes the menu and passes the stored Location
 * to TeleportManager.
 */
package com.renmevio.solarahomes;

import java.util.Optional;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public final class GUIListener implements Listener {

    /**
     * Turns '&' colour codes in configured messages into Adventure components.
     */
    private static final LegacyComponentSerializer AMPERSAND_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private final RenmevioHomes plugin;
    private final HomeManager homeManager;
    private final GUIManager guiManager;
    private final TeleportManager teleportManager;

    public GUIListener(RenmevioHomes plugin, HomeManager homeManager, GUIManager guiManager, TeleportManager teleportManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.guiManager = guiManager;
        this.teleportManager = teleportManager;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can act on homes; clicks by any other HumanEntity are ignored and not
        // cancelled.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory top = event.getView().getTopInventory();
        // The menu is recognised by its holder type, not by its title, so a title changed in
        // config still matches.
        if (!(top.getHolder() instanceof GUIManager.HomeGuiHolder holder)) return;

        // Cancelling before the checks below also blocks clicks in the player's own inventory
        // while the menu is open, such as shift-clicks that would move items into it.
        event.setCancelled(true);

        // Only clicks inside the menu itself trigger actions.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(top)) return;

        int rawSlot = event.getRawSlot();
        // Negative raw slots, such as clicks outside the window, and slots past the menu size are
        // ignored.
        if (rawSlot < 0 || rawSlot >= top.getSize()) return;

        int page = holder.getPage();
        // An arrow at the first or last page does nothing, but the click stays cancelled.
        if (rawSlot == GUIManager.PREVIOUS_PAGE_SLOT) {
            if (page > 1) guiManager.openHomes(player, page - 1);
            return;
        }

        if (rawSlot == GUIManager.NEXT_PAGE_SLOT) {
            if (page < guiManager.getMaxPages()) guiManager.openHomes(player, page + 1);
            return;
        }

        // Filler and control slots give null. Status beds only show information, so they are
        // skipped as well.
        GUIManager.HomeButton button = guiManager.getHomeButton(page, rawSlot);
        if (button == null || button.homeName() == null || button.type() == GUIManager.HomeButtonType.STATUS) return;

        // Existence is checked again at click time rather than read from the item shown. On an
        // ACTION button, the same slot teleports to a set home or sets an empty one.
        boolean exists = homeManager.hasHome(player.getUniqueId(), button.homeName());
        if (button.type() == GUIManager.HomeButtonType.ACTION) {
            if (exists) {
                teleportToHome(player, page, button.homeName());
            } else if (homeManager.setHome(player, button.homeName())) {
                sendMessage(player, "messages.set-home", "&aHome set!");
                guiManager.openHomes(player, page);
            }
            return;
        }

        // A delete slot for a missing home shows filler but still maps to DELETE, so the exists
        // check is what makes it inert.
        if (button.type() == GUIManager.HomeButtonType.DELETE && exists) {
            if (homeManager.deleteHome(player.getUniqueId(), button.homeName())) {
                sendMessage(player, "messages.deleted", "&cHome deleted!");
                guiManager.openHomes(player, page);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof GUIManager.HomeGuiHolder)) return;

        // A drag is cancelled as a whole if any of its slots is in the menu. Example: menu size
        // 54, raw slots {50, 60}; 50 < 54 cancels it. Drags wholly inside the player's own
        // inventory go through.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot >= 0 && rawSlot < top.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private void teleportToHome(Player player, int page, String homeName) {
        Optional<Location> home = homeManager.getHome(player.getUniqueId(), homeName);
        // getHome is also empty when the saved world is not loaded, so the menu is rebuilt to show
        // the current state.
        if (home.isEmpty()) {
            sendMessage(player, "messages.no-home", "&cNo home set!");
            guiManager.openHomes(player, page);
            return;
        }

        // The menu is closed before the teleport is handed off, so it does not stay open.
        player.closeInventory();
        teleportManager.startTeleport(player, home.get());
    }

    private void sendMessage(Player player, String path, String fallback) {
        String configured = plugin.getConfig().getString(path, fallback);
        // The null check keeps a null config value from reaching the serializer.
        player.sendMessage(AMPERSAND_SERIALIZER.deserialize(configured == null ? fallback : configured));
    }
}
