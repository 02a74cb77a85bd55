package ro.sysanor.antibot.event;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ro.sysanor.antibot.AntiBot;

/**
 * Refuses pre-login for a connection without a UUID when the check is enabled.
 */
public class PlayerInvalidUUIDEvent implements Listener {

    private AntiBot plugin;

    public PlayerInvalidUUIDEvent(AntiBot plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAsyncPlayerPreLoginEvent(AsyncPlayerPreLoginEvent event) {
        if (plugin.configuration.getCustomConfig().getBoolean("settings.invalid-uuid.enabled")
                && event.getUniqueId() == null) {
            // '&' colour codes are translated and "\n" is turned into the platform line separator.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor
                    .translateAlternateColorCodes('&',
                            plugin.configuration.getCustomConfig()
                                    .getString("messages.invalid-uuid.kick")
                                    .replace("\n", System.lineSeparator())));

        }
    }

}
