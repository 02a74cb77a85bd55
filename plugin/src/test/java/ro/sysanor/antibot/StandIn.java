package ro.sysanor.antibot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.Server;

/** The stand-in server running the plug-in from the class path on a new data folder. */
final class StandIn implements AutoCloseable {

    final File dataFolder = Files.createTempDirectory("security").toFile();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));

    /** Starts with config.yml holding these paths and values (the jar's config.yml behind it). */
    StandIn(Object... pathsAndValues) throws Exception {
        if (pathsAndValues.length > 0) {
            YamlConfiguration config = new YamlConfiguration();
            for (int i = 0; i < pathsAndValues.length; i += 2) {
                config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
            }
            config.save(new File(dataFolder, "config.yml"));
        }
        server.enable(StandIn.class.getClassLoader(), dataFolder);
    }

    /** Types the lines at the console; returns the lines printed meanwhile. */
    List<String> type(String... lines) {
        int from = printed().length();
        for (String line : lines) {
            server.command(line);
        }
        return printed().substring(from).lines().toList();
    }

    String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A message of the running config, as a player sees it. */
    static String message(String path) {
        return ChatColor.translateAlternateColorCodes('&',
                AntiBot.getInstance().getConfig().getString(path));
    }

    @Override
    public void close() {
        server.disable();
    }
}
