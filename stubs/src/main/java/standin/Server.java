// Stand-in game server (not a real one): loads one plug-in and turns console lines into player
// connections. See README.md for the lines it takes.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final PrintStream out;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Usage: Server PLUGIN.jar DATA-FOLDER; then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Server.class.getClassLoader()), new File(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop");
                line = in.readLine()) {
            server.command(line);
        }
        server.disable();
    }

    /** Creates the main class that plugin.yml names, gives it the data folder and enables it. */
    public void enable(ClassLoader loader, File dataFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(String.valueOf(description.get("name")), dataFolder);
        // Only onEnable is called here, whereas a Bukkit server calls the plug-in's onLoad before
        // enabling it.
        onMainThread(() -> {
            plugin.onEnable();
            return null;
        });
    }

    public void disable() {
        onMainThread(() -> {
            plugin.onDisable();
            return null;
        });
        mainThread.shutdownNow();
    }

    /** Runs one console line: login, quit or kick. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        onMainThread(() -> {
            Player player = words.length > 1 ? online.get(words[1]) : null;
            if (words[0].equals("login")) {
                login(words);
            } else if (!words[0].equals("quit") && !words[0].equals("kick") || words.length < 2) {
                print("unknown command: " + line);
            } else if (player == null) {
                print(words[1] + " is not online");
            } else if (words[0].equals("kick")) {
                player.kickPlayer(String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            } else {
                PlayerQuitEvent quit = new PlayerQuitEvent(player, player.getName() + " left the game");
                pluginManager.callEvent(quit);
                leave(player);
                print(player.getName() + " quit; quit line: " + shown(quit.getQuitMessage()));
            }
            return null;
        });
    }

    /** login NAME IP [ticks=N] [perms=P1,P2] [uuid=none] */
    private void login(String[] words) throws Exception {
        String name = words[1];
        InetAddress address = InetAddress.getByName(words[2]);
        int ticks = 0;
        Set<String> permissions = new HashSet<>();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        for (String option : Arrays.copyOfRange(words, 3, words.length)) {
            String value = option.substring(option.indexOf('=') + 1);
            if (option.startsWith("ticks=")) {
                ticks = Integer.parseInt(value);
            } else if (option.startsWith("perms=")) {
                permissions.addAll(Arrays.asList(value.split(",")));
            } else if (option.equals("uuid=none")) {
                uuid = null;
            }
        }
        // This event is fired on the single main thread, unlike Bukkit, which fires
        // AsyncPlayerPreLoginEvent off the main thread; a handler that blocks here holds up every
        // other queued task.
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, uuid);
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name + " refused at pre-login: " + preLogin.getKickMessage());
            return;
        }
        // The port is always 25565 here, whereas Bukkit's Player.getAddress gives the client's own
        // remote socket address.
        Player player = new Player(this, name, uuid, new InetSocketAddress(address, 25565), ticks,
                permissions);
        PlayerLoginEvent login = new PlayerLoginEvent(player, address);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " refused at login: " + login.getKickMessage());
        } else {
            online.put(name, player);
            PlayerJoinEvent join = new PlayerJoinEvent(player, name + " joined the game");
            pluginManager.callEvent(join);
            print(name + " joined; join line: " + shown(join.getJoinMessage()));
        }
    }

    private void onMainThread(Callable<Void> task) {
        try {
            mainThread.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            print("error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    public static String shown(String line) {
        return line == null || line.isEmpty() ? "(hidden)" : line;
    }

    public void print(String line) {
        out.println(line);
    }

    public void leave(Player player) {
        online.remove(player.getName(), player);
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
