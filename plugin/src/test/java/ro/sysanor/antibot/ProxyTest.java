/*
 * Checks the proxy refusals of both guards through console logins whose printed lines are
 * compared. The cases are the downloaded lists, three remote lookup services answered by a local
 * HTTP server, and the older Proxy.* check.
 */
package ro.sysanor.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ro.sysanor.antibot.StandIn.message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.LookupService;

class ProxyTest {

    @TempDir
    Path dir;

    /**
     * Writes the addresses one per line into a temporary file and returns its file: URI, which
     * AntiBot.download opens like any other URL.
     */
    private String list(String name, String... addresses) throws Exception {
        return Files.write(dir.resolve(name), List.of(addresses)).toUri().toString();
    }

    @Test
    void listedAddressesAreRefusedUnlessProtectionIsActiveAndTheirLinesHidden() throws Exception {
        // Both lists are downloaded, so one and two are refused. bot then trips protection. During
        // it vip joins even from listed addresses, with join and kick lines hidden, because the
        // proxy lists aren't checked while protection is active.
        try (StandIn standIn = new StandIn("settings.proxy.download-list1", true,
                "settings.proxy.list1-url", list("list1", "198.51.100.1"),
                "settings.proxy.download-list2", true,
                "settings.proxy.list2-url", list("list2", "198.51.100.2"),
                "settings.suppress.join", true, "settings.suppress.quit", true,
                "settings.suppress.kick", true, "settings.protection.duration", 1)) {
            String kick = message("messages.proxy.kick");
            assertEquals(List.of(
                    "one refused at pre-login: " + kick,
                    "two refused at pre-login: " + kick,
                    "vip joined; join line: vip joined the game",
                    "vip quit; quit line: vip left the game",
                    "bot refused at pre-login: " + message("messages.protection.kick"),
                    "vip joined; join line: (hidden)",
                    "vip kicked; reason: (hidden); leave line: (hidden)",
                    "vip joined; join line: (hidden)"),
                    standIn.type("login one 198.51.100.1", "login two 198.51.100.2",
                            "login vip 203.0.113.1 ticks=1200", "quit vip", "login bot 203.0.113.2",
                            "login vip 198.51.100.1", "kick vip bye", "login vip 198.51.100.2"));
            // Once protection ends vip is off the anti-bot list: only the proxy list hides the line.
            Thread.sleep(1500);
            assertEquals(List.of("vip quit; quit line: (hidden)"), standIn.type("quit vip"));
        }
    }

    @Test
    void remoteServicesRefuseTheAddressesTheyList() throws Exception {
        // Port 0 takes any free port. substring(5) drops the file: scheme from the URI so the rest
        // reads as a path to the listed file.
        HttpServer service = LookupService.start(0, Path.of(list("listed", "203.0.113.50").substring(5)));
        // The standard http.proxyHost and http.proxyPort properties send plain-HTTP URL
        // connections through the local server. Each lookup is then answered from the listed file
        // instead of by the real service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
        try {
            for (String name : List.of("botscout", "stopforumspam", "antibot")) {
                // Each service is switched on alone in a fresh server, and its name labels a
                // failing assertion.
                try (StandIn standIn = new StandIn("settings.proxy." + name, true)) {
                    assertEquals(List.of("bad refused at pre-login: " + message("messages.proxy.kick"),
                            "good joined; join line: good joined the game"),
                            standIn.type("login bad 203.0.113.50", "login good 203.0.113.51"), name);
                }
            }
        } finally {
            // These are cleared in finally, so later tests connect directly even when an assertion
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            service.stop(0);
        }
    }

    @Test
    void olderProxyCheckRefusesListedAddressesDuringAnAttack() throws Exception {
        // 203.0.113.66 is on the DNS blacklist too, which leaves the earlier refusal as it is.
        try (StandIn standIn = new StandIn("Proxy.enabled", true, "Proxy.blacklists", Map.of(),
                "settings.proxy.list1-url", list("list1", "203.0.113.66", "198.51.100.1"),
                "settings.protection.enabled", false, "Protection.enabled", true,
                "Protection.max-connections", 1, "settings.dnsbl.enabled", true, "settings.dnsbl.servers", List.of("bl.test"))) {
            // Proxy.enabled downloads list 1, and an empty Proxy.blacklists map leaves no
            // blacklists. max-connections 1 makes b the attack, refused by the whitelist kick.
            // During the attack, c, which is on the list, gets the proxy kick, while d, also
            // listed, joins through antibot.skipcheck.
            assertEquals(List.of(
                    "a joined; join line: a joined the game",
                    "b refused at login: " + message("Whitelist.messages.whitelist-kick"),
                    "c refused at login: " + message("Proxy.messages.proxy-kick"),
                    "d joined; join line: d joined the game"),
                    standIn.type("login a 203.0.113.1", "login b 203.0.113.2",
                            "login c 203.0.113.66", "login d 198.51.100.1 perms=antibot.skipcheck"));
        }
    }
}
