/*
 * Loads whitelist.yml when built and saves it at once, so the file exists after the first start.
 * Callers change the object from getWhitelist and must call saveWhitelist to write it.
 * reloadWhitelist replaces that object, so a reference taken before the reload no longer follows
 * the file.
 */
package ro.sysanor.antibot.util;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ro.sysanor.antibot.AntiBot;

/**
 * config.yml under both of its names (getConfig, getCustomConfig) and the older whitelist store,
 * the Whitelisted-Players list of whitelist.yml.
 */
public final class Config {

    private final AntiBot plugin;
    private final File whitelistFile;
    private FileConfiguration whitelist;

    public Config(AntiBot plugin) {
        this.plugin = plugin;
        whitelistFile = new File(plugin.getDataFolder(), "whitelist.yml");
        reloadWhitelist();
        // Writes whitelist.yml on the first start.
        saveWhitelist();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public FileConfiguration getCustomConfig() {
        return getConfig();
    }

    public FileConfiguration getWhitelist() {
        return whitelist;
    }

    /**
     * A failed write is only logged, so the changes stay in memory and the caller isn't told.
     */
    public void saveWhitelist() {
        try {
            whitelist.save(whitelistFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Couldn't save whitelist.yml: " + e.getMessage());
        }
    }

    public void reloadWhitelist() {
        whitelist = YamlConfiguration.loadConfiguration(whitelistFile);
    }
}
