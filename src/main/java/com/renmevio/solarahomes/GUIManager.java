/*
 * Builds a paged, 54-slot chest menu of numbered homes and maps its slots back to home names. Each
 * page shows seven homes in three aligned rows: a bed for status, a dye to teleport or set, and a
 * dye to delete. The bottom row holds the previous, info and next controls, and every other slot
 * is glass filler. Homes are named "home-N", with N from 1 to max-pages × 7. Pages are clamped to
 * the configured range so that openHomes, getHomeName and the click listener all derive the same
 * names. The page number travels in HomeGuiHolder, so click handling can rebuild the slot-to-home
 * mapping without any stored session state.
 */
package com.renmevio.solarahomes;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GUIManager {

    /**
     * Six rows of nine slots; every slot constant below assumes this size.
     */
    public static final int INVENTORY_SIZE = 54;
    /**
     * Must equal the length of each of the three slot arrays, because openHomes indexes all three
     * by the same offset.
     */
    public static final int HOMES_PER_PAGE = 7;
    /**
     * Bottom row: 45 is its first column, 49 its centre and 53 its last.
     */
    public static final int PREVIOUS_PAGE_SLOT = 45;
    public static final int INFO_SLOT = 49;
    public static final int NEXT_PAGE_SLOT = 53;

    /**
     * The rows start at slots 19, 28 and 37, in columns two to eight. A given index in all three
     * arrays is the same home, so its bed, action and delete items line up in one column.
     */
    private static final int[] HOME_STATUS_SLOTS = {19, 20, 21, 22, 23, 24, 25};
    private static final int[] HOME_ACTION_SLOTS = {28, 29, 30, 31, 32, 33, 34};
    private static final int[] HOME_DELETE_SLOTS = {37, 38, 39, 40, 41, 42, 43};
    private static final LegacyComponentSerializer AMPERSAND_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private final RenmevioHomes plugin;
    private final HomeManager homeManager;

    public GUIManager(RenmevioHomes plugin, HomeManager homeManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
    }

    public void openHomes(Player player, int requestedPage) {
        if (player == null) return;

        int page = clampPage(requestedPage);
        // The holder is made first and the inventory attached after: createInventory needs the
        // holder, and the holder must later return this inventory.
        HomeGuiHolder holder = new HomeGuiHolder(page);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE, getTitle(page));
        holder.setInventory(inventory);

        // Every slot is filled with glass first; the steps below then overwrite only the slots
        // they use.
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            inventory.setItem(slot, createFillerItem());
        }

        UUID playerId = player.getUniqueId();
        // Each offset maps to the next home on the page. Example: page 2, offset 0 gives "home-8".
        for (int offset = 0; offset < HOMES_PER_PAGE; offset++) {
            String homeName = getHomeName(page, offset);
            boolean hasHome = homeManager.hasHome(playerId, homeName);

            inventory.setItem(HOME_STATUS_SLOTS[offset], createStatusBed(homeName, hasHome));
            inventory.setItem(HOME_ACTION_SLOTS[offset], hasHome ? createTeleportItem(homeName) : createSetItem(homeName));
            // With no home set, the delete slot stays filler.
            inventory.setItem(HOME_DELETE_SLOTS[offset], hasHome ? createDeleteItem(homeName) : createFillerItem());
        }

        // Both arrows are always placed; the enabled flag only changes their colour and lore, and
        // the listener checks the page bounds itself.
        inventory.setItem(PREVIOUS_PAGE_SLOT, createPageArrow("Previous Page", page > 1));
        inventory.setItem(INFO_SLOT, createInfoItem(page));
        inventory.setItem(NEXT_PAGE_SLOT, createPageArrow("Next Page", page < getMaxPages()));

        player.openInventory(inventory);
        // The open sound comes from config key sounds.open, with a chest-open sound as the
        // fallback.
        playConfiguredSound(player, "sounds.open", Sound.BLOCK_CHEST_OPEN);
    }

    /**
     * Checks the status row, then the action row, then the delete row, and returns null for any
     * other slot, including the arrows, the info item and filler. The page is clamped inside
     * getHomeName.
     */
    public HomeButton getHomeButton(int requestedPage, int slot) {
        int statusOffset = getSlotOffset(HOME_STATUS_SLOTS, slot);
        if (statusOffset >= 0) {
            return new HomeButton(getHomeName(requestedPage, statusOffset), HomeButtonType.STATUS);
        }

        int actionOffset = getSlotOffset(HOME_ACTION_SLOTS, slot);
        if (actionOffset >= 0) {
            return new HomeButton(getHomeName(requestedPage, actionOffset), HomeButtonType.ACTION);
        }

        int deleteOffset = getSlotOffset(HOME_DELETE_SLOTS, slot);
        if (deleteOffset >= 0) {
            return new HomeButton(getHomeName(requestedPage, deleteOffset), HomeButtonType.DELETE);
        }

        return null;
    }

    public String getHomeName(int requestedPage, int offset) {
        // Only offsets 0 to 6 are home positions on a page.
        if (offset < 0 || offset >= HOMES_PER_PAGE) return null;

        int page = clampPage(requestedPage);
        // Gives a 1-based global index. Example: page 3, offset 6 gives (3 − 1) × 7 + 6 + 1 = 21.
        int homeIndex = (page - 1) * HOMES_PER_PAGE + offset + 1;
        int maxHomes = getMaxPages() * HOMES_PER_PAGE;
        if (homeIndex < 1 || homeIndex > maxHomes) return null;

        return "home-" + homeIndex;
    }

    public int getMaxPages() {
        // The value is read from config on every call, with a default of 2; zero or negative
        // values become one page.
        return Math.max(1, plugin.getConfig().getInt("max-pages", 2));
    }

    public int getHomesPerPage() {
        return HOMES_PER_PAGE;
    }

    public int clampPage(int page) {
        // Example: with 2 pages, 0 becomes 1 and 5 becomes 2.
        return Math.max(1, Math.min(getMaxPages(), page));
    }

    private Component getTitle(int page) {
        String title = plugin.getConfig().getString("gui-title", "&aYour Homes [Page %page%]");
        // The %page% placeholder is replaced before the '&' codes are parsed.
        return AMPERSAND_SERIALIZER.deserialize(title.replace("%page%", String.valueOf(page)));
    }

    private ItemStack createStatusBed(String homeName, boolean hasHome) {
        // A set home shows a blue bed; an empty one shows a light gray bed.
        ItemStack item = new ItemStack(hasHome ? Material.BLUE_BED : Material.LIGHT_GRAY_BED);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(toDisplayName(homeName), hasHome ? NamedTextColor.AQUA : NamedTextColor.GRAY));
            meta.lore(List.of(Component.text(hasHome ? "Home set" : "No home set", NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createTeleportItem(String homeName) {
        ItemStack item = new ItemStack(Material.GREEN_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Teleport " + toDisplayName(homeName), NamedTextColor.GREEN));
            meta.lore(List.of(Component.text("Click to teleport", NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createDeleteItem(String homeName) {
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Delete " + toDisplayName(homeName), NamedTextColor.RED));
            meta.lore(List.of(Component.text("Click to delete", NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createSetItem(String homeName) {
        ItemStack item = new ItemStack(Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Set " + toDisplayName(homeName), NamedTextColor.GRAY));
            meta.lore(List.of(Component.text("Click to set", NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createPageArrow(String label, boolean enabled) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(label, enabled ? NamedTextColor.GREEN : NamedTextColor.DARK_GRAY));
            meta.lore(List.of(Component.text(enabled ? "Click to change page" : "No page available", NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createInfoItem(int page) {
        ItemStack item = new ItemStack(Material.PAPER);
        // The stack size counts the page number, kept from 1 to 64, the largest stack size.
        item.setAmount(Math.max(1, Math.min(64, page)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Page " + page + " / " + getMaxPages(), NamedTextColor.YELLOW));
            meta.lore(List.of(Component.text("Homes per page: " + HOMES_PER_PAGE, NamedTextColor.GRAY)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createFillerItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The empty name hides the pane's default item name in its tooltip.
            meta.displayName(Component.empty());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Linear search. The index it returns is the home's offset on the page; -1 means the slot is
     * not in the row.
     */
    private int getSlotOffset(int[] slots, int slot) {
        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == slot) return index;
        }
        return -1;
    }

    private void playConfiguredSound(Player player, String path, Sound fallback) {
        getConfiguredSound(path, fallback).ifPresent(sound -> player.playSound(player.getLocation(), sound, 1.0f, 1.0f));
    }

    private Optional<Sound> getConfiguredSound(String path, Sound fallback) {
        // A missing key gives the fallback's enum name, and a blank value also falls back.
        String configured = plugin.getConfig().getString(path, fallback.name());
        if (configured == null || configured.isBlank()) return Optional.of(fallback);

        try {
            // The name is matched without regard to case, so "block_chest_open" works. An unknown
            // name logs a warning and plays the fallback, so the Optional is always present here.
            return Optional.of(Sound.valueOf(configured.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Invalid sound in config at " + path + ": " + configured);
            return Optional.of(fallback);
        }
    }

    private String toDisplayName(String homeName) {
        if (homeName == null || homeName.isBlank()) return "Home";
        // Keeps the text after the last '-'; for example "home-12" becomes "Home-12".
        return "Home-" + homeName.substring(homeName.lastIndexOf('-') + 1);
    }

    /**
     * STATUS buttons only display state, ACTION teleports to or sets a home, and DELETE removes
     * it.
     */
    public enum HomeButtonType {
        STATUS,
        ACTION,
        DELETE
    }

    public record HomeButton(String homeName, HomeButtonType type) {
    }

    /**
     * Marks an inventory as this menu and records which page it shows. Its constructor and
     * setInventory are private, so only openHomes creates one.
     */
    public static final class HomeGuiHolder implements InventoryHolder {

        private final int page;
        private Inventory inventory;

        private HomeGuiHolder(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            // Fails fast if this is called before openHomes has attached the inventory.
            return Objects.requireNonNull(inventory, "inventory");
        }
    }
}
