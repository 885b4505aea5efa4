// Stand-in for Paper's Material: the item types the plug-in uses.
package org.bukkit;

public enum Material {
    BLUE_BED, LIGHT_GRAY_BED, GREEN_DYE, RED_DYE, GRAY_DYE, ARROW, PAPER, GRAY_STAINED_GLASS_PANE
}
