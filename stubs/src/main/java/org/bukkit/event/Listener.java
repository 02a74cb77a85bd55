// Stand-in for the Bukkit API (not the real library): only the members that the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
