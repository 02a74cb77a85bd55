/*
 * onEnable sets the static instance first and then reads config.yml. It picks the older whitelist
 * store from Database.type and fills the blacklists map and both proxy lists. Only after that does
 * it build the service, the database.yml store and the DNSBL checker and register the listeners,
 * so every field is set before any event arrives. Other classes read this state through the public
 * fields, reached by getInstance or the plug-in handed to them. onDisable closes the database.yml
 * store.
 */
package ro.sysanor.antibot;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import ro.sysanor.antibot.database.MySQL;
import ro.sysanor.antibot.database.SQLite;
import ro.sysanor.antibot.datasource.DataSource;
import ro.sysanor.antibot.datasource.YamlDataSource;
import ro.sysanor.antibot.dnsbl.DnsblChecker;
import ro.sysanor.antibot.event.Events;
import ro.sysanor.antibot.event.PlayerDnsblEvent;
import ro.sysanor.antibot.event.PlayerInvalidUUIDEvent;
import ro.sysanor.antibot.event.PlayerProtectionEvent;
import ro.sysanor.antibot.event.PlayerProxyEvent;
import ro.sysanor.antibot.event.PlayerSuppressEvent;
import ro.sysanor.antibot.event.PlayerWhitelistEvent;
import ro.sysanor.antibot.util.Config;
import ro.sysanor.antibot.util.Proxy;
import ro.sysanor.antibot.util.Whitelist;

/**
 * The plug-in: opens the stores, downloads the proxy lists, creates the services and registers the
 * listeners of both the current and the older login guard.
 */
public class AntiBot extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared here, so getInstance returns null before the
     * first enable.
     */
    private static AntiBot instance;

    /** config.yml and whitelist.yml; the older classes call it config, the newer configuration. */
    public Config config;
    /**
     * Holds the same object as config, assigned right after it in onEnable, so the two names never
     * differ.
     */
    public Config configuration;
    public boolean debug;
    public Whitelist whitelist;
    public Proxy proxy;
    public int recentJoins;
    /**
     * Holds the trimmed, non-blank lines of list 1 in file order, duplicates kept. It is empty
     * when both its switch and Proxy.enabled are off or the list can't be opened.
     */
    public List<String> downloadedProxies;
    public List<String> downloadedProxies2;
    /** URL prefix (with ',' for '.') to the comma-separated markers of a listed reply. */
    public Map<String, String> blacklists = new LinkedHashMap<>();
    /**
     * openWhitelistStore sets at most one of these three flags. All stay false when Database.type
     * is missing or unknown or the store fails to open.
     */
    public boolean defaultRunning;
    public boolean mysqlRunning;
    public boolean sqliteRunning;
    public AntiBotService antiBotService;
    public DataSource database;
    public DnsblChecker dnsbl;

    public static AntiBot getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // This must run before any getConfig read: it copies the jar's config.yml into the data
        // folder only when none is there, so an edited file is kept.
        saveDefaultConfig();
        config = new Config(this);
        configuration = config;
        debug = getConfig().getBoolean("settings.debug");
        openWhitelistStore(getConfig().getString("Database.type"));
        whitelist = new Whitelist();
        proxy = new Proxy();
        // Only the section's top-level keys are copied, in config order, each with its value as
        // text. Without a Proxy.blacklists section the map stays empty.
        ConfigurationSection section = getConfig().getConfigurationSection("Proxy.blacklists");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                blacklists.put(key, section.getString(key));
            }
        }
        // The older proxy check reads list 1 too.
        downloadedProxies = download("list1", getConfig().getBoolean("settings.proxy.download-list1")
                || getConfig().getBoolean("Proxy.enabled"));
        downloadedProxies2 = download("list2", getConfig().getBoolean("settings.proxy.download-list2"));
        antiBotService = new AntiBotService(this);
        antiBotService.reload();
        database = new YamlDataSource(this);
        // A missing servers list reads as an empty list, and check then returns results with no
        // responses.
        dnsbl = new DnsblChecker(getConfig().getStringList("settings.dnsbl.servers"));
        for (Listener listener : Arrays.asList(new Events(), new PlayerDnsblEvent(this),
                new PlayerInvalidUUIDEvent(this), new PlayerProtectionEvent(this),
                new PlayerProxyEvent(this), new PlayerSuppressEvent(this),
                new PlayerWhitelistEvent(this))) {
            Bukkit.getPluginManager().registerEvents(listener, this);
        }
    }

    @Override
    public void onDisable() {
        database.close();
    }

    public void debug(String message) {
        if (debug) {
            getLogger().info(message);
        }
    }

    /** Database.type: config (whitelist.yml), mysql or sqlite. */
    private void openWhitelistStore(String type) {
        // Any exception is logged as severe and enabling carries on. The flag is assigned after
        // the connection call, so it stays false on failure.
        try {
            if ("mysql".equalsIgnoreCase(type)) {
                MySQL.getDbCon();
                mysqlRunning = true;
            } else if ("sqlite".equalsIgnoreCase(type)) {
                SQLite.getDbCon();
                sqliteRunning = true;
            } else if ("config".equalsIgnoreCase(type)) {
                defaultRunning = true;
            }
        } catch (Exception e) {
            getLogger().severe("Couldn't open the " + type + " whitelist store: " + e);
        }
    }

    /** One address a line from settings.proxy.LIST-url; empty when not enabled or not read. */
    private List<String> download(String list, boolean enabled) {
        List<String> addresses = new ArrayList<>();
        if (!enabled) {
            return addresses;
        }
        String url = getConfig().getString("settings.proxy." + list + "-url");
        try (Scanner scanner = new Scanner(new URL(url).openStream())) {
            while (scanner.hasNextLine()) {
                String address = scanner.nextLine().trim();
                if (!address.isEmpty()) {
                    addresses.add(address);
                }
            }
        } catch (IOException e) {
            // This covers a malformed URL or a stream that can't be opened. Scanner swallows read
            // errors itself, so a download cut short keeps the lines read so far and logs no
            // warning.
            getLogger().warning("Couldn't download proxy " + list + " from " + url + ": " + e);
        }
        return addresses;
    }
}
