/*
 * Bukkit listener that links the join counter, the whitelist and the proxy check. On login it
 * counts recent joins. When that count passes Protection.max-connections, it turns on the
 * Whitelist's active flag for Protection.attack-duration ticks. After that it whitelists players
 * with enough play time, and finally it refuses players from addresses that the Proxy class flags.
 * The join and quit handlers hide messages while the flag is on, or for players recorded in
 * proxiedPlayers. All handlers read settings and shared state through AntiBot.getInstance().
 */
package ro.sysanor.antibot.event;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ro.sysanor.antibot.AntiBot;

public class Events implements Listener
{
    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        // Nothing in this handler runs unless Suppress.join is true, and that includes the kick of
        // recorded proxied players.
        if (AntiBot.getInstance().config.getConfig().getBoolean("Suppress.join")) {
            if (AntiBot.getInstance().whitelist.isWhitelistActive()) {
                event.setJoinMessage(null);
            }
            // proxiedPlayers holds UUID strings that the login handler adds when it refuses a
            // flagged address.
            if (AntiBot.getInstance().proxy.proxiedPlayers.contains(event.getPlayer().getUniqueId().toString())) {
                event.getPlayer().kickPlayer("TEST");
                event.setJoinMessage(null);
            }
            if (event.getPlayer().hasPermission("antibot.joinmsg")) {
                return;
            }
        }
    }
    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        // Gated the same way by Suppress.leave.
        if (AntiBot.getInstance().config.getConfig().getBoolean("Suppress.leave")) {
            if (AntiBot.getInstance().whitelist.isWhitelistActive()) {
                event.setQuitMessage(null);
            }
            if (AntiBot.getInstance().proxy.proxiedPlayers.contains(event.getPlayer().getUniqueId().toString())) {
                event.setQuitMessage(null);
            }
            if (event.getPlayer().hasPermission("antibot.joinmsg")) {
                return;
            }
        }
    }

    /**
     * The order matters. The counter runs first, so a login that trips it already sees the
     * whitelist as active in the whitelist and proxy checks below.
     */
    @EventHandler
    public void onPlayerLoginEvent(PlayerLoginEvent event)
    {

        /**
         * Protection
         */
        if(AntiBot.getInstance().config.getConfig().getBoolean("Protection.enabled") && !AntiBot.getInstance().whitelist.isWhitelistActive()){
            /**
             * Increase recent joins
             * | This is used to check for bot
             */
            AntiBot.getInstance().recentJoins++;

            /**
             * Delay the loss of a recent join
             */
            Bukkit.getScheduler().scheduleSyncDelayedTask(AntiBot.getInstance(), () -> {
                // Each login counts for Protection.ignore-delay ticks and is then taken off, so
                // recentJoins is the number of logins in that sliding window. For example, with a
                // delay of 40 and max-connections of 5, a sixth login within two seconds trips the
                // check.
                AntiBot.getInstance().recentJoins--;
            }, AntiBot.getInstance().config.getConfig().getLong("Protection.ignore-delay"));

            /**
             * Check if player joins bellow x second and detect is that player
             * is a bot
             */
            if(AntiBot.getInstance().recentJoins>AntiBot.getInstance().config.getConfig().getInt("Protection.max-connections")){
                // The login that crosses the threshold is refused. Later logins skip counting while
                // the whitelist stays active.
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&',AntiBot.getInstance().config.getConfig().getString("Whitelist.messages.whitelist-kick")));
                // While the flag is on, the counting block above is skipped, and
                // setPlayerWhitelisted refuses to add anyone.
                AntiBot.getInstance().whitelist.setWhitelistActive(true);

                /**
                 * Send alert to players
                 */
                for(Player players : Bukkit.getOnlinePlayers()){
                    if(players.hasPermission("antibot.messages")){
                        players.sendMessage(ChatColor.translateAlternateColorCodes('&',AntiBot.getInstance().config.getConfig().getString("Protection.messages.attack-detected")));
                    }
                }
                /**
                 * Stop attack
                 */
                Bukkit.getScheduler().scheduleSyncDelayedTask(AntiBot.getInstance(), () -> {
                    // Runs once, Protection.attack-duration ticks after the attack was detected,
                    // and lets logins be counted and whitelisted again.
                    AntiBot.getInstance().whitelist.setWhitelistActive(false);

                    /**
                     * Send alert to players
                     */
                    for(Player players : Bukkit.getOnlinePlayers()){
                        if(players.hasPermission("antibot.messages")){
                            players.sendMessage(ChatColor.translateAlternateColorCodes('&',AntiBot.getInstance().config.getConfig().getString("Protection.messages.attack-stopped")));
                        }
                    }
                }, AntiBot.getInstance().config.getConfig().getLong("Protection.attack-duration"));
            }
        }

        /**
         * Whitelist
         */
        if (!AntiBot.getInstance().whitelist.isPlayerWhitelisted(event.getPlayer().getName()) && !AntiBot.getInstance().whitelist.isWhitelistActive()) {
            // The statistic counts ticks, and dividing by 20 ticks per second gives seconds. For
            // example, 72000 becomes 3600, so Whitelist.play-time is read as seconds.
            long ticks = event.getPlayer().getStatistic(Statistic.PLAY_ONE_TICK) / 20;

            if(ticks >= AntiBot.getInstance().config.getConfig().getLong("Whitelist.play-time")){
                AntiBot.getInstance().whitelist.setPlayerWhitelisted(event.getPlayer().getName());
            }else if(ticks < AntiBot.getInstance().config.getConfig().getLong("Whitelist.play-time")){

                // A player short of the play time is whitelisted only with antibot.skipcheck.
                // Either way the return skips the proxy check below.
                if(event.getPlayer().hasPermission("antibot.skipcheck")){
                    AntiBot.getInstance().whitelist.setPlayerWhitelisted(event.getPlayer().getName());
                }

                return;
            }
        }
        /**
         * Proxy/VPN
         */
        if(AntiBot.getInstance().config.getConfig().getBoolean("Proxy.enabled")) {
            // Keeps only the text before any "/" in the host address.
            if (AntiBot.getInstance().proxy.isProxy(event.getAddress().getHostAddress().split("/")[0]))
            {
                // Given the earlier return, a player reaches this point without being whitelisted
                // only while the whitelist flag is on.
                if (event.getPlayer().hasPermission("antibot.skipcheck") || AntiBot.getInstance().whitelist.isPlayerWhitelisted(event.getPlayer().getName())) {
                    /**
                     * Player has antibot.skipcheck or is whitelisted
                     */
                    return;
                }
                // The UUID is recorded so that the join and quit handlers can recognise this
                // player later.
                AntiBot.getInstance().proxy.proxiedPlayers.add(event.getPlayer().getUniqueId().toString());
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', AntiBot.getInstance().config.getConfig().getString("Proxy.messages.proxy-kick")));
            }
        }
    }
}
