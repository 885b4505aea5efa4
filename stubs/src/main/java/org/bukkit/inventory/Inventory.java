// Stand-in for Paper's Inventory: a plain class holding a title and a slot array.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/**
 * A concrete class here; Paper's Inventory is an interface obtained through
 * Bukkit.createInventory.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
