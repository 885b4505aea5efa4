/*
 * Runs player teleports after a configurable countdown and cancels them if the player moves or
 * quits. startTeleport stores a PendingTeleport under the player's UUID and schedules a repeating
 * task that counts down once per second, sends messages and finally teleports. The move and quit
 * listeners and cancelAll all go through cancel, which removes the map entry and stops its task,
 * so an entry exists only while a countdown is running. After a successful async teleport, a
 * configured sound is played on the main server thread.
 */
package com.renmevio.solarahomes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public final class TeleportManager implements Listener {

    private static final LegacyComponentSerializer AMPERSAND_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private final RenmevioHomes plugin;
    /**
     * Holds at most one pending teleport per player; starting a new one replaces the old.
     */
    private final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();

    public TeleportManager(RenmevioHomes plugin) {
        this.plugin = plugin;
    }

    public void startTeleport(Player player, Location target) {
        if (player == null || target == null || target.getWorld() == null) {
            return;
        }

        UUID playerId = player.getUniqueId();
        // Silently stops any earlier countdown so two timers never run for the same player.
        cancel(playerId, false);

        // Negative values clamp to 0, and 0 teleports at once; the default is 5 seconds.
        int delaySeconds = Math.max(0, plugin.getConfig().getInt("teleport-delay", 5));
        if (delaySeconds <= 0) {
            teleport(player, target);
            return;
        }

        // Snapshot of where the countdown began, compared against each move by hasChangedPosition.
        Location startLocation = player.getLocation().clone();
        PendingTeleport pendingTeleport = new PendingTeleport(startLocation, target.clone());
        pendingTeleports.put(playerId, pendingTeleport);

        // Runs immediately, then every 20 ticks; with a delay of 5 the runs show 5, 4, 3, 2, 1 and
        // the sixth run (elapsed 5, remaining 0) teleports, roughly five seconds after the start.
        pendingTeleport.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            PendingTeleport activeTeleport = pendingTeleports.get(playerId);
            Player onlinePlayer = Bukkit.getPlayer(playerId);

            // The entry may already be gone because cancel removed it, or the player may have
            // left.
            if (activeTeleport == null || onlinePlayer == null || !onlinePlayer.isOnline()) {
                cancel(playerId, false);
                return;
            }

            int remainingSeconds = delaySeconds - activeTeleport.elapsedSeconds;
            if (remainingSeconds <= 0) {
                // Removing the entry first means moves caused by the teleport itself find no
                // pending entry and send no cancel message.
                pendingTeleports.remove(playerId);
                activeTeleport.cancelTask();
                teleport(onlinePlayer, activeTeleport.target);
                return;
            }

            sendTeleportingMessage(onlinePlayer, remainingSeconds);
            activeTeleport.elapsedSeconds++;
        }, 0L, 20L);
    }

    public void cancelAll() {
        // Keys are copied to an array because cancel removes entries while the loop runs.
        for (UUID playerId : pendingTeleports.keySet().toArray(UUID[]::new)) {
            cancel(playerId, false);
        }
    }

    /**
     * MONITOR with ignoreCancelled reacts only to moves that other listeners let through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (event == null) {
            return;
        }

        Player player = event.getPlayer();
        PendingTeleport pendingTeleport = pendingTeleports.get(player.getUniqueId());
        // Only x, y and z are compared, so turning the head alone does not cancel the countdown.
        if (pendingTeleport == null || !hasChangedPosition(pendingTeleport.startLocation, event.getTo())) {
            return;
        }

        cancel(player.getUniqueId(), true);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (event == null) {
            return;
        }
        cancel(event.getPlayer().getUniqueId(), false);
    }

    private void teleport(Player player, Location target) {
        if (player == null || target == null || target.getWorld() == null) {
            return;
        }

        player.teleportAsync(target).thenAccept(success -> {
            if (!success) {
                return;
            }
            // The sound is scheduled back onto the main thread instead of being played inside the
            // completion callback.
            Bukkit.getScheduler().runTask(plugin, () -> playTeleportSound(player));
        });
    }

    /**
     * notifyPlayer is true only for movement, so replacement, quitting and cancelAll stay silent.
     */
    private void cancel(UUID playerId, boolean notifyPlayer) {
        PendingTeleport pendingTeleport = pendingTeleports.remove(playerId);
        if (pendingTeleport == null) {
            return;
        }

        pendingTeleport.cancelTask();
        if (!notifyPlayer) {
            return;
        }

        Player player = Bukkit.getPlayer(playerId);
        if (player != null && player.isOnline()) {
            sendConfiguredMessage(player, "messages.cancelled", "&cTeleport cancelled!");
        }
    }

    private boolean hasChangedPosition(Location start, Location current) {
        if (start == null || current == null) {
            // A missing location is treated as movement, which cancels the teleport.
            return true;
        }

        World startWorld = start.getWorld();
        World currentWorld = current.getWorld();
        if (startWorld == null || currentWorld == null || !startWorld.equals(currentWorld)) {
            return true;
        }

        // Exact comparison, so any fractional step, even a tiny slide, counts as moving.
        return Double.compare(start.getX(), current.getX()) != 0
                || Double.compare(start.getY(), current.getY()) != 0
                || Double.compare(start.getZ(), current.getZ()) != 0;
    }

    private void sendTeleportingMessage(Player player, int remainingSeconds) {
        String fallback = "&eTeleporting in %time%s...";
        String message = plugin.getConfig().getString("messages.teleporting", fallback);
        if (message == null) {
            message = fallback;
        }

        // For example, with 3 seconds left the default text becomes "&eTeleporting in 3s...".
        message = message.replace("%time%", String.valueOf(remainingSeconds));
        player.sendMessage(AMPERSAND_SERIALIZER.deserialize(message));
    }

    private void sendConfiguredMessage(Player player, String path, String fallback) {
        String message = plugin.getConfig().getString(path, fallback);
        player.sendMessage(AMPERSAND_SERIALIZER.deserialize(message == null ? fallback : message));
    }

    private void playTeleportSound(Player player) {
        getConfiguredSound("sounds.teleport", Sound.ENTITY_ENDERMAN_TELEPORT)
            .ifPresent(sound -> player.playSound(player.getLocation(), sound, 1.0f, 1.0f));
    }

    /**
     * Blank values and names that match no Sound fall back to the given default; lookup is
     * case-insensitive, so "entity_enderman_teleport" matches.
     */
    private Optional<Sound> getConfiguredSound(String path, Sound fallback) {
        String value = plugin.getConfig().getString(path, fallback.name());
        if (value == null || value.isBlank()) {
            return Optional.of(fallback);
        }

        try {
            return Optional.of(Sound.valueOf(value.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Invalid sound in config at " + path + ": " + value);
            return Optional.of(fallback);
        }
    }

    /**
     * Per-player countdown state; task is assigned after construction, so cancelTask checks it for
     * null.
     */
    private static final class PendingTeleport {
        private final Location startLocation;
        private final Location target;
        private BukkitTask task;
        /**
         * Number of countdown ticks already shown, compared with the delay to get the remaining
         * seconds.
         */
        private int elapsedSeconds;

        private PendingTeleport(Location startLocation, Location target) {
            this.startLocation = startLocation;
            this.target = target;
        }

        private void cancelTask() {
            if (task != null) {
                task.cancel();
            }
        }
    }
}
