package ro.sysanor.antibot.event;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Statistic;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

import ro.sysanor.antibot.AntiBot;

/**
 * Decides on login whether to refuse the player or add them to the whitelist, depending on the
 * protection state.
 */
public class PlayerWhitelistEvent implements Listener {

    private AntiBot plugin;

    public PlayerWhitelistEvent(AntiBot plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerLoginEvent(PlayerLoginEvent event) {

        long ticks = event.getPlayer().getStatistic(Statistic.PLAY_ONE_TICK);
        switch (plugin.antiBotService.getAntiBotStatus()) {
            // During an attack only whitelisted nicks may log in; the lookup is case-sensitive.
            case ACTIVE:
                if (!plugin.database.isNickWhitelisted(event.getPlayer().getName())) {
                    event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
                            ChatColor.translateAlternateColorCodes('&',
                                    plugin.configuration.getCustomConfig()
                                            .getString("messages.protection.kick")));
                }
                break;
            case DISABLED:
                if (!plugin.database.isNickWhitelisted(event.getPlayer().getName())) {
                    if (ticks >= plugin.configuration.getCustomConfig()
                            .getInt("settings.whitelist.play-time") * 20L) {
                        // Once added, a player skips this branch on later logins because of the
                        // whitelist check above.
                        plugin.database.whitelist(event.getPlayer().getName());
                        if (plugin.configuration.getCustomConfig()
                                .getBoolean("settings.whitelist.messages.public")) {
                            // The announcement goes only to holders of the configured permission.
                            // "%playername%" is replaced, but '&' colour codes are not translated
                            // here.
                            Bukkit.getOnlinePlayers().stream().filter(player -> player
                                    .hasPermission(plugin.configuration.getCustomConfig()
                                            .getString("settings.whitelist.messages.permission")))
                                    .forEach(player -> player.sendMessage(plugin.configuration
                                            .getCustomConfig()
                                            .getString("messages.whitelist.public.add")
                                            .replace("\n", System.lineSeparator())
                                            .replace("%playername%", event.getPlayer().getName())));
                        }
                    }
                }
                break;
            case LISTENING:
                // LISTENING is handled the same as DISABLED, so players are still auto-whitelisted
                // while protection is watching but not active.
                if (!plugin.database.isNickWhitelisted(event.getPlayer().getName())) {
                    if (ticks >= plugin.configuration.getCustomConfig()
                            .getInt("settings.whitelist.play-time") * 20L) {
                        plugin.database.whitelist(event.getPlayer().getName());
                        if (plugin.configuration.getCustomConfig()
                                .getBoolean("settings.whitelist.messages.public")) {
                            Bukkit.getOnlinePlayers().stream().filter(player -> player
                                    .hasPermission(plugin.configuration.getCustomConfig()
                                            .getString("settings.whitelist.messages.permission")))
                                    .forEach(player -> player.sendMessage(plugin.configuration
                                            .getCustomConfig()
                                            .getString("messages.whitelist.public.add")
                                            .replace("\n", System.lineSeparator())
                                            .replace("%playername%", event.getPlayer().getName())));
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

}
