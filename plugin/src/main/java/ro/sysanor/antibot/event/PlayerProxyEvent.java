package ro.sysanor.antibot.event;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ro.sysanor.antibot.AntiBot;

/**
 * Refuses logins from addresses found in the downloaded proxy lists or reported by remote lookup
 * services. Each source is switched on separately in the config.
 */
public class PlayerProxyEvent implements Listener {

    private AntiBot plugin;

    public PlayerProxyEvent(AntiBot plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs on the asynchronous pre-login thread, so the remote lookups below do not hold up the
     * main server thread.
     */
    @EventHandler
    public void onPlayerLoginEvent(AsyncPlayerPreLoginEvent event) {
        // The two local lists are checked before any remote service, so cheap lookups come first.
        if (plugin.configuration.getCustomConfig().getBoolean("settings.proxy.download-list1")) {
            // LISTENING and DISABLED are handled the same way. ACTIVE falls through to the default
            // branch and skips the check, since protection already refuses those logins.
            switch (plugin.antiBotService.antiBotStatus) {
                case LISTENING:
                    // getHostAddress gives the textual IP without a reverse lookup, so list
                    // entries must be in the same textual form.
                    if (plugin.downloadedProxies.contains(event.getAddress().getHostAddress())) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                case DISABLED:
                    if (plugin.downloadedProxies.contains(event.getAddress().getHostAddress())) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                default:
                    break;
            }

        }
        // The second list is checked even if the first already disallowed the login; a later
        // disallow keeps the same kick message.
        if (plugin.configuration.getCustomConfig().getBoolean("settings.proxy.download-list2")) {
            switch (plugin.antiBotService.antiBotStatus) {
                case LISTENING:
                    if (plugin.downloadedProxies2.contains(event.getAddress().getHostAddress())) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                case DISABLED:
                    if (plugin.downloadedProxies2.contains(event.getAddress().getHostAddress())) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                default:
                    break;
            }
        }
        // Every enabled remote service is queried on each login while not ACTIVE, even after an
        // earlier source has already refused it. This adds one network call per enabled service.
        if (plugin.configuration.getCustomConfig().getBoolean("settings.proxy.botscout")) {
            switch (plugin.antiBotService.antiBotStatus) {
                case LISTENING:
                    // Each service is given its query prefix, the IP and its own expected reply
                    // text.
                    if (plugin.proxy.isProxy("http://botscout.com/test/?ip=",
                            event.getAddress().getHostAddress(), "Y")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                case DISABLED:
                    if (plugin.proxy.isProxy("http://botscout.com/test/?ip=",
                            event.getAddress().getHostAddress(), "Y")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                default:
                    break;
            }
        }
        // The same pattern applies here with this service's query prefix and reply text.
        if (plugin.configuration.getCustomConfig().getBoolean("settings.proxy.stopforumspam")) {
            switch (plugin.antiBotService.antiBotStatus) {
                case LISTENING:
                    if (plugin.proxy.isProxy("http://api.stopforumspam.org/api?ip=",
                            event.getAddress().getHostAddress(), "<yes>")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                case DISABLED:
                    if (plugin.proxy.isProxy("http://api.stopforumspam.org/api?ip=",
                            event.getAddress().getHostAddress(), "<yes>")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                default:
                    break;
            }
        }
        // This is the last source checked; its result only matters if it disallows.
        if (plugin.configuration.getCustomConfig().getBoolean("settings.proxy.antibot")) {
            switch (plugin.antiBotService.antiBotStatus) {
                case LISTENING:
                    if (plugin.proxy.isProxy("http://proxycheck.example/check.php?ip=",
                            event.getAddress().getHostAddress(), "yes")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                case DISABLED:
                    if (plugin.proxy.isProxy("http://proxycheck.example/check.php?ip=",
                            event.getAddress().getHostAddress(), "yes")) {
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                                ChatColor.translateAlternateColorCodes('&',
                                        plugin.configuration.getCustomConfig()
                                                .getString("messages.proxy.kick")
                                                .replace("\n", System.lineSeparator())));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
