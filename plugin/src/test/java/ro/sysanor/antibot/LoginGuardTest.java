/*
 * Drives the plug-in through StandIn console lines and compares the lines printed in reply. Each
 * console line is a login (name, address, optional ticks=, perms= or uuid=none), a quit or a kick.
 * Each test enables its own server with a few config.yml overrides and disables it when done. The
 * tests cover protection under settings.*, play-time whitelisting, the UUID check, hidden lines
 * for anti-bot-listed names, and the older guard under Protection.*, Whitelist.* and Suppress.*.
 */
package ro.sysanor.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.sysanor.antibot.StandIn.message;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ro.sysanor.antibot.AntiBotService.AntiBotStatus;

class LoginGuardTest {

    @Test
    void startWritesTheDataFilesAndListens() throws Exception {
        // With no overrides, enabling must write all three data files and leave the service
        // LISTENING.
        try (StandIn standIn = new StandIn()) {
            for (String file : List.of("config.yml", "database.yml", "whitelist.yml")) {
                assertTrue(new File(standIn.dataFolder, file).isFile(), file);
            }
            assertEquals(AntiBotStatus.LISTENING,
                    AntiBot.getInstance().antiBotService.getAntiBotStatus());
            assertEquals(List.of("alice joined; join line: alice joined the game"),
                    standIn.type("login alice 203.0.113.1"));
        }
    }

    @Test
    void floodTurnsProtectionOnForItsDuration() throws Exception {
        // Sensibility 2 lets admin and vip count as one and two, so bot1, the third login, starts
        // protection. admin, holding antibot.messages, gets the attack message just before bot1 is
        // refused. vip, whitelisted by its 1200 ticks, still joins during the attack.
        try (StandIn standIn = new StandIn("settings.protection.sensibility", 2,
                "settings.protection.duration", 1)) {
            String kick = message("messages.protection.kick");
            assertEquals(List.of(
                    "admin joined; join line: admin joined the game",
                    "[to admin] vip has been whitelisted.",
                    "vip joined; join line: vip joined the game",
                    "vip quit; quit line: vip left the game",
                    "[to admin] " + message("messages.protection.public.attack.detected"),
                    "bot1 refused at pre-login: " + kick,
                    "vip joined; join line: vip joined the game",
                    "bot2 refused at pre-login: " + kick),
                    standIn.type("login admin 203.0.113.1 perms=antibot.messages",
                            "login vip 203.0.113.2 ticks=1200", "quit vip",
                            "login bot1 203.0.113.3", "login vip 203.0.113.2",
                            "login bot2 203.0.113.4"));
            // Waiting 1.5 s outlasts the 1 s duration, after which the stopped message must be the
            // last line printed.
            Thread.sleep(1500);
            assertTrue(standIn.printed().endsWith(
                    "[to admin] " + message("messages.protection.public.attack.stopped") + "\n"));
            assertEquals(List.of("bot3 joined; join line: bot3 joined the game"),
                    standIn.type("login bot3 203.0.113.5"));
        }
    }

    @Test
    void concurrentLoginsAreEachCountedAndStartProtectionOnce() throws Exception {
        // This makes 8 × 2000 = 16000 checks against sensibility 15999, so only the 16000th can
        // exceed it. Exactly one refusal means no increment was lost (a lost one would leave none
        // refused) and protection started once. Any exception counts as a refusal.
        int threads = 8, logins = 2000;
        try (StandIn standIn = new StandIn("settings.protection.sensibility", threads * logins - 1,
                "settings.protection.interval", 600)) {
            AtomicInteger refused = new AtomicInteger();
            ExecutorService pool = Executors.newFixedThreadPool(threads);
            for (int t = 0; t < threads; t++) {
                pool.execute(() -> {
                    for (int i = 0; i < logins; i++) {
                        try {
                            AntiBot.getInstance().antiBotService.checkAntiBot("bot");
                        } catch (Exception e) {
                            refused.incrementAndGet();
                        }
                    }
                });
            }
            pool.shutdown();
            assertTrue(pool.awaitTermination(60, TimeUnit.SECONDS));
            assertEquals(1, refused.get());
        }
    }

    @Test
    void playTimeWhitelistStartsAt1200Ticks() throws Exception {
        // play-time 60 puts the threshold at 1200 ticks. A login with 1200 ticks reaches it and is
        // whitelisted in database.yml; one with 1180 is 20 ticks short.
        try (StandIn standIn = new StandIn("settings.whitelist.play-time", 60)) {
            standIn.type("login enough 203.0.113.1 ticks=1200", "login short 203.0.113.2 ticks=1180");
            assertTrue(AntiBot.getInstance().database.isNickWhitelisted("enough"));
            assertFalse(AntiBot.getInstance().database.isNickWhitelisted("short"));
        }
    }

    @Test
    void connectionWithoutUuidIsRefused() throws Exception {
        try (StandIn standIn = new StandIn()) {
            assertEquals(List.of("nouuid refused at pre-login: " + message("messages.invalid-uuid.kick")),
                    standIn.type("login nouuid 203.0.113.1 uuid=none"));
        }
    }

    @Test
    void antiBotListedNamesKeepTheirKickReasonAndLeaveUnseen() throws Exception {
        // admin and vip count as one and two, so bot starts protection and vip's next login falls
        // inside the attack.
        try (StandIn standIn = new StandIn("settings.protection.sensibility", 2)) {
            // vip, whitelisted, logs in during the attack and so is on the anti-bot list.
            standIn.type("login admin 203.0.113.1", "login vip 203.0.113.2 ticks=1200", "quit vip",
                    "login bot 203.0.113.3", "login vip 203.0.113.2");
            // Only vip's first quit is hidden. After vip rejoins, the kick keeps its own reason
            // and shows its leave line. admin, who joined before the attack, gets the protection
            // kick message as the reason instead.
            assertEquals(List.of(
                    "vip quit; quit line: (hidden)",
                    "vip joined; join line: vip joined the game",
                    "vip kicked; reason: spam; leave line: vip left the game",
                    "admin kicked; reason: " + message("messages.protection.kick")
                            + "; leave line: admin left the game"),
                    standIn.type("quit vip", "login vip 203.0.113.2", "kick vip spam",
                            "kick admin spam"));
        }
    }

    @Test
    void olderGuardCountsJoinsWhitelistsByPlayTimeAndHidesLines() throws Exception {
        // With the newer guard off, max-connections 1 lets admin in and makes bot1 the attack,
        // refused by the whitelist kick. bot2 then joins with its lines hidden. admin's 1200 ticks
        // meet play-time 60 while bot2 has none, and after 1 s attack-duration 10 has run out.
        try (StandIn standIn = new StandIn("settings.protection.enabled", false,
                "Protection.enabled", true, "Protection.max-connections", 1,
                "Protection.attack-duration", 10, "Whitelist.play-time", 60,
                "Suppress.join", true, "Suppress.leave", true)) {
            assertEquals(List.of(
                    "admin joined; join line: admin joined the game",
                    "[to admin] " + message("Protection.messages.attack-detected"),
                    "bot1 refused at login: " + message("Whitelist.messages.whitelist-kick"),
                    "bot2 joined; join line: (hidden)",
                    "bot2 quit; quit line: (hidden)"),
                    standIn.type("login admin 203.0.113.1 ticks=1200 perms=antibot.messages",
                            "login bot1 203.0.113.2", "login bot2 203.0.113.3", "quit bot2"));
            assertTrue(AntiBot.getInstance().whitelist.isPlayerWhitelisted("admin"));
            assertFalse(AntiBot.getInstance().whitelist.isPlayerWhitelisted("bot2"));
            Thread.sleep(1000);
            assertTrue(standIn.printed().endsWith(
                    "[to admin] " + message("Protection.messages.attack-stopped") + "\n"));
        }
    }
}
