// Stand-in for Paper's InventoryClickEvent: a click on one raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Holds only the clicker, view and raw slot, lacking Paper's click type, action and current item.
 */
public class InventoryClickEvent extends Cancellable {

    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int rawSlot) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return view.getInventory(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
