// Stand-in for the Bukkit API (not the real library): only the members that the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Statistic;
import org.bukkit.event.player.PlayerKickEvent;

import standin.Server;

/** A connecting or online player of the stand-in server. */
public class Player {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final int playedTicks;
    private final Set<String> permissions;

    public Player(Server server, String name, UUID uuid, InetSocketAddress address,
            int playedTicks, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.address = address;
        this.playedTicks = playedTicks;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** Only PLAY_ONE_TICK is kept: the played ticks given at login. */
    public int getStatistic(Statistic statistic) {
        return playedTicks;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    /**
     * Fires PlayerKickEvent and the player leaves. A player not yet online has no connection, so
     * the kick does nothing.
     */
    public void kickPlayer(String message) {
        if (isOnline()) {
            PlayerKickEvent kick = new PlayerKickEvent(this, message, name + " left the game");
            server.getPluginManager().callEvent(kick);
            server.leave(this);
            server.print(name + " kicked; reason: " + Server.shown(kick.getReason())
                    + "; leave line: " + Server.shown(kick.getLeaveMessage()));
        }
    }
}
