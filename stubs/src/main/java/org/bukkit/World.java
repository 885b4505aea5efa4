// Stand-in for Paper's World: only its name; the stand-in server makes one on first use.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
