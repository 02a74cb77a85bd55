package ro.sysanor.antibot.event;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ro.sysanor.antibot.AntiBot;

/**
 * Hides join, quit and kick messages for players whose IP is in either downloaded proxy list. Each
 * one has its own config switch.
 */
public class PlayerSuppressEvent implements Listener {

  private AntiBot plugin;

  public PlayerSuppressEvent(AntiBot plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void onPlayerJoinEvent(PlayerJoinEvent event) {
    if (plugin.configuration.getCustomConfig().getBoolean("settings.suppress.join")) {
      if (plugin.downloadedProxies
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())
          || plugin.downloadedProxies2
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())) {
        // A null join message stops the broadcast altogether.
        event.setJoinMessage(null);
      }
    }
  }

  @EventHandler
  public void onPlayerQuitEvent(PlayerQuitEvent event) {
    if (plugin.configuration.getCustomConfig().getBoolean("settings.suppress.quit")) {
      if (plugin.downloadedProxies
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())
          || plugin.downloadedProxies2
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())) {
        // A null quit message hides the leave line for listed addresses.
        event.setQuitMessage(null);
      }
    }
  }

  @EventHandler
  public void onPlayerKickEvent(PlayerKickEvent event) {
    if (plugin.configuration.getCustomConfig().getBoolean("settings.suppress.kick")) {
      if (plugin.downloadedProxies
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())
          || plugin.downloadedProxies2
          .contains(event.getPlayer().getAddress().getAddress().getHostAddress())) {
        // Both the leave line and the kick reason are cleared, so nothing about the kick is shown.
        event.setLeaveMessage(null);
        event.setReason(null);
      }
    }
  }

}
