/*
 * Runs three logins with two DNSBL servers set and expects a listing by the second server alone to
 * be enough to refuse. An unlisted address must join. An IPv6 address must be refused with the
 * checker's LookupException text, which shows the address in expanded form rather than as typed.
 */
package ro.sysanor.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ro.sysanor.antibot.StandIn.message;

import java.util.List;

import org.junit.jupiter.api.Test;

/** bl.test lists 203.0.113.66 in the hosts file that the tests' resolver reads. */
class DnsblTest {

    @Test
    void addressListedByAnyServerIsRefused() throws Exception {
        try (StandIn standIn = new StandIn("settings.dnsbl.enabled", true,
                "settings.dnsbl.servers", List.of("empty.test", "bl.test"))) {
            assertEquals(List.of(
                    "listed refused at login: " + message("messages.dnsbl.kick"),
                    "clean joined; join line: clean joined the game",
                    "six refused at login: Cannot look up 2001:db8:0:0:0:0:0:1: not an IPv4 address"),
                    standIn.type("login listed 203.0.113.66", "login clean 203.0.113.1",
                            "login six 2001:db8::1"));
        }
    }
}
