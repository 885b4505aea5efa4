// Stand-in for Paper's Sound: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, ENTITY_ENDERMAN_TELEPORT
}
