// Stand-in for the Paper server: loads the plug-in that plugin.yml on the classpath names, then takes
// console lines (see README) and prints what players see as plain text.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, World> worlds = new HashMap<>();
    final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;
    private final CommandSender console;
    private final String pluginName;
    private final JavaPlugin plugin;

    /** Enables the plug-in with its data folder under the plugins folder. */
    public StandInServer(File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        this.console = message -> out.println("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
        Bukkit.server = this;

        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(Objects.requireNonNull(in, "no plugin.yml on the classpath"));
        }
        pluginName = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Each declared command gets a bare PluginCommand. Aliases, usage and permission
            // entries are ignored here, though Paper reads them.
            declared.keySet().forEach(label -> commands.put(String.valueOf(label), new PluginCommand()));
        }
        File dataFolder = new File(pluginsFolder, pluginName);
        dataFolder.mkdirs();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.load(pluginName, dataFolder, commands);
        plugin.onEnable();
        out.println(pluginName + " enabled");
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    plugin.onDisable();
                    out.println(pluginName + " disabled");
                    return false;
                }
                case "tick" -> {
                    for (int count = words.length > 1 ? Integer.parseInt(words[1]) : 1; count > 0; count--) {
                        scheduler.tick();
                    }
                }
                // Any world a join names is created on the spot, while Paper knows only worlds
                // that are loaded. Players always start with yaw and pitch 0.
                case "join" -> join(words[1], new Location(worlds.computeIfAbsent(words[2], World::new),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
                default -> {
                    if (words[0].startsWith("/")) {
                        dispatch(console, words, 0);
                    } else {
                        act(Objects.requireNonNull(players.get(words[0]), "no player named " + words[0]), words, line.trim().substring(words[0].length()).trim());
                    }
                }
            }
        } catch (RuntimeException exception) {
            out.println("error: " + exception);
        }
        return true;
    }

    private void join(String name, Location location) {
        // The UUID that an offline-mode server gives a name, so homes survive a restart.
        UUID playerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        players.put(name, new Player(name, playerId, location, out));
    }

    private void act(Player player, String[] words, String action) {
        if (words[1].startsWith("/")) {
            dispatch(player, words, 1);
            return;
        }
        switch (words[1]) {
            case "click" -> report(player, action, new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
            case "drag" -> report(player, action, new InventoryDragEvent(player.getOpenInventory(),
                    Arrays.stream(words, 2, words.length).map(Integer::valueOf).collect(Collectors.toSet())));
            case "move" -> {
                Location from = player.getLocation();
                boolean turns = words.length > 6;
                Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        turns ? Float.parseFloat(words[5]) : from.getYaw(), turns ? Float.parseFloat(words[6]) : from.getPitch());
                // A cancelled move just leaves the stored location as it was; Paper instead sends
                // the player back to where they came from.
                if (!report(player, action, new PlayerMoveEvent(player, to))) player.setLocation(to);
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.quit();
                players.remove(player.getName());
            }
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    /** Calls the event's handlers, prints whether it was cancelled and returns that. */
    private boolean report(Player player, String action, Cancellable event) {
        pluginManager.callEvent(event);
        out.println("[" + player.getName() + "] " + action + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
        return event.isCancelled();
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command: " + label));
            return;
        }
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    /** Starts the server with the plugins folder given as the first argument ("plugins" if none). */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.run(line)) return;
        }
        server.run("stop");
    }
}
