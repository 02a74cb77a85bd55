package ro.sysanor.antibot;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks the login rate and switches between LISTENING and ACTIVE. While ACTIVE every check
 * refuses, and refused names are kept lowercased so later lookups ignore case.
 */
public class AntiBotService {

    /**
     * Copy-on-write list because login threads read and add to it while the scheduled stop task
     * clears it.
     */
    private final CopyOnWriteArrayList<String> antibotKicked = new CopyOnWriteArrayList<>();
    public AntiBotStatus antiBotStatus = AntiBotStatus.DISABLED;
    private AntiBot plugin;
    private BukkitTask disableTask = null;

    private Instant lastFlaggedJoin;
    private int flagged = 0;
    public boolean protectionActive;

    AntiBotService(AntiBot plugin) {
        this.plugin = plugin;
    }

    /**
     * Ends any running protection first, then leaves the service LISTENING.
     */
    void reload() {
        stopProtection();
        antiBotStatus = AntiBotStatus.LISTENING;
    }

    private void startProtection() {
        // Returns at once unless already ACTIVE, so it only cancels a timer that exists.
        stopProtection();
        antiBotStatus = AntiBotStatus.ACTIVE;
        protectionActive = true;
        if (plugin.getConfig().getBoolean("settings.protection.messages.public")) {
            Bukkit.getOnlinePlayers().stream()
                    .filter(player -> player.hasPermission(plugin.getConfig()
                            .getString("settings.protection.messages.permission.name")))
                    .forEach(player -> player.sendMessage(ChatColor
                            .translateAlternateColorCodes('&', plugin.getConfig()
                                    .getString("messages.protection.public.attack.detected")
                                    .replace("\n", System.lineSeparator()))));
            plugin.debug("Protection activated! A bot attack has been detected!");
        }

        // The duration is in seconds and is multiplied by 20 to get ticks; 30 seconds becomes 600
        // ticks.
        disableTask = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin,
                this::stopProtection, plugin.getConfig().getLong(
                        "settings.protection.duration") * 20L);
    }

    /**
     * Acts only when ACTIVE, so a second call does nothing. It clears the counter and the
     * refused-names list.
     */
    private synchronized void stopProtection() {
        if (antiBotStatus != AntiBotStatus.ACTIVE) {
            return;
        }
        antiBotStatus = AntiBotStatus.LISTENING;
        protectionActive = false;
        flagged = 0;
        antibotKicked.clear();
        disableTask.cancel();
        disableTask = null;
        if (plugin.getConfig().getBoolean("settings.protection.messages.public")) {
            Bukkit.getOnlinePlayers().stream()
                    .filter(player -> player.hasPermission(plugin.getConfig()
                            .getString("settings.protection.messages.permission.name")))
                    .forEach(player -> player.sendMessage(ChatColor
                            .translateAlternateColorCodes('&', plugin.getConfig()
                                    .getString("messages.protection.public.attack.stopped")
                                    .replace("\n", System.lineSeparator()))));
            plugin.debug("Protection deactivated! Looks like bot attack stopped!");
        }
    }

    public AntiBotStatus getAntiBotStatus() {
        return antiBotStatus;
    }

    /**
     * Runs once per login. DISABLED never kicks and ACTIVE always does; otherwise joins are
     * counted in a window that starts at the first counted join.
     */
    private synchronized boolean shouldKick() {

        if (antiBotStatus == AntiBotStatus.DISABLED) {
            return false;
        }
        if (antiBotStatus == AntiBotStatus.ACTIVE) {
            return true;
        }

        if (lastFlaggedJoin == null) {
            lastFlaggedJoin = Instant.now();
        }

        // With interval 5 and sensibility 3, four joins within 5 seconds of the first bring
        // flagged to 4 and start protection.
        if (ChronoUnit.SECONDS.between(lastFlaggedJoin, Instant.now())
                <= plugin.getConfig().getInt("settings.protection.interval")) {
            flagged++;
        }
        else {
            // A late join counts as 1, but the new window is timed from the join after it.
            flagged = 1;
            lastFlaggedJoin = null;
        }

        if (flagged > plugin.getConfig().getInt("settings.protection.sensibility")) {
            startProtection();
            return true;
        }

        return false;
    }

    public boolean wasPlayerKicked(String name) {
        return antibotKicked.contains(name.toLowerCase());
    }

    private void addPlayerKick(String name) {
        antibotKicked.addIfAbsent(name.toLowerCase());
    }

    /**
     * Refusal is signalled by throwing, and the name is recorded before the throw.
     */
    public void checkAntiBot(String name) throws Exception {
        if (shouldKick()) {
            addPlayerKick(name);
            throw new Exception("Login of " + name + " refused while protection is active");
        }
    }

    public enum AntiBotStatus {
        LISTENING, DISABLED, ACTIVE
    }

}
