// Stand-in for Paper's Player: a plain class that prints what the player sees and hears.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    // With no menu open, a player looks at the crafting grid above the 36 slots of their own inventory.
    private final InventoryView ownView;
    private InventoryView openView;
    private Location location;
    private boolean online = true;

    public Player(String name, UUID uniqueId, Location location, PrintStream out) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
        this.out = out;
        this.ownView = new InventoryView(new Inventory(null, 5, Component.text("Crafting")), new Inventory(null, 36, Component.text(name)));
        this.openView = ownView;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(Component message) {
        say(PLAIN.serialize(message));
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * Swaps views without closing the old one or firing the open and close events that Paper
     * fires.
     */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, ownView.getBottomInventory());
        say("opens " + PLAIN.serialize(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            Component itemName = item == null ? null : item.getItemMeta().displayName();
            if (itemName != null && !PLAIN.serialize(itemName).isEmpty()) {
                out.println("  " + slot + " " + PLAIN.serialize(itemName) + " (" + item.getType() + " x" + item.getAmount() + ")");
            }
        }
        return openView;
    }

    public void closeInventory() {
        openView = ownView;
        say("closes the inventory");
    }

    /**
     * Location, volume and pitch are ignored here; only the sound's name is printed.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        say("hears " + sound.name());
    }

    /**
     * Moves the player at once and always completes with true, firing no teleport event; on Paper
     * a cancelled teleport completes with false.
     */
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        location = target.clone();
        say("teleported to " + target.getWorld().getName() + " " + target.getX() + " " + target.getY() + " " + target.getZ());
        return CompletableFuture.completedFuture(true);
    }

    /** The stand-in server's hook for a walk that no handler cancelled. */
    public void setLocation(Location location) {
        this.location = location;
    }

    /** The stand-in server's hook for a player who leaves. */
    public void quit() {
        online = false;
    }

    private void say(String text) {
        out.println("[" + name + "] " + text);
    }
}
