/*
 * Checks each login that is still allowed against the blocklist when settings.dnsbl.enabled is
 * true, and refuses listed addresses with the configured kick message.
 */
package ro.sysanor.antibot.event;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;

import ro.sysanor.antibot.AntiBot;
import ro.sysanor.antibot.dnsbl.LookupException;

public class PlayerDnsblEvent implements Listener {
	
	private AntiBot plugin;
	
	public PlayerDnsblEvent(AntiBot instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void onPlayerLoginEvent(PlayerLoginEvent event){
		if(!plugin.getConfig().getBoolean("settings.dnsbl.enabled")){
			return;
		}
		if (event.getResult() != Result.ALLOWED) {
			return;
		}
		try {
			if(plugin.dnsbl.check(event.getAddress().getHostAddress()).isFound()){
				// In the configured message, & colour codes become chat colours and each \n
				// becomes the platform line separator.
				event.disallow(Result.KICK_OTHER, 
						ChatColor.translateAlternateColorCodes('&',
								plugin.getConfig().getString("messages.dnsbl.kick").replace("\n", System.lineSeparator())));
			}
		} catch (LookupException e) {
			// A failed lookup also refuses the login, with the exception's message as the kick
			// text.
			event.setKickMessage(e.getMessage());
			event.setResult(Result.KICK_OTHER);
		}
	}

}
