package ro.sysanor.antibot.event;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ro.sysanor.antibot.AntiBot;

public class PlayerProtectionEvent implements Listener {

    private AntiBot plugin;

    public PlayerProtectionEvent(AntiBot plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAsyncPlayerPreLoginEvent(AsyncPlayerPreLoginEvent event) {
        if (plugin.configuration.getCustomConfig()
                .getBoolean("settings.protection.enabled")) {
            try {
                // Every login is counted, including whitelisted ones, so they also feed the flood
                // counter.
                plugin.antiBotService.checkAntiBot(event.getName());
            } catch (Exception e) {
                // The whitelist only decides whether a refused login is actually disallowed.
                if (!plugin.database.isNickWhitelisted(event.getName())) {
                    event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                            ChatColor.translateAlternateColorCodes('&', plugin.configuration
                                    .getCustomConfig().getString("messages.protection.kick")));
                }

            }
        }
    }

    @EventHandler
    public void onPlayerKickEvent(PlayerKickEvent event) {
        // A kick of a player whose name is not in the anti-bot list gets the protection message as
        // its reason, but only while that player is still online.
        if (!plugin.antiBotService.wasPlayerKicked(event.getPlayer().getName())) {
            if (event.getPlayer().isOnline()) {
                event.setReason(ChatColor
                        .translateAlternateColorCodes('&',
                                plugin.configuration.getCustomConfig()
                                        .getString("messages.protection.kick")));
            }
        }
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        // Hides the leave line for names in the anti-bot list, which is emptied whenever
        // protection stops.
        if (plugin.antiBotService.wasPlayerKicked(event.getPlayer().getName())) {
            event.setQuitMessage("");
        }
    }

}
