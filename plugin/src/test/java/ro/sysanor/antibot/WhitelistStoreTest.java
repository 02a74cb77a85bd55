/*
 * Checks the older Whitelist against each Database.type and the newer DataSource against
 * database.yml. For the older store, rows are counted directly in whitelist.yml or in the SQL
 * table.
 */
package ro.sysanor.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import ro.sysanor.antibot.database.MySQL;
import ro.sysanor.antibot.database.SQLite;
import ro.sysanor.antibot.datasource.DataSource;
import ro.sysanor.antibot.util.Whitelist;

class WhitelistStoreTest {

    /** The MySQL store needs the MariaDB server and user that README.md sets up. */
    @ParameterizedTest
    @ValueSource(strings = {"config", "sqlite", "mysql"})
    void olderGuardWhitelistsIntoTheChosenStore(String type) throws Exception {
        // Database.address points the MySQL store at this machine.
        try (StandIn standIn = new StandIn("Database.type", type, "Database.address", "127.0.0.1")) {
            Whitelist whitelist = AntiBot.getInstance().whitelist;
            // Starts with no entry for Steve, since a MySQL database outlives the temporary data
            // folder.
            whitelist.deleteFromWhitelist("Steve");
            standIn.type("login Steve 203.0.113.1 ticks=72000");
            assertTrue(whitelist.isPlayerWhitelisted("Steve"));
            // Whitelisting a name that is already whitelisted must not add a second row, so the
            // count stays at one.
            whitelist.setPlayerWhitelisted("Steve");
            assertEquals(1, rows(type, "Steve"));
            whitelist.deleteFromWhitelist("Steve");
            assertFalse(whitelist.isPlayerWhitelisted("Steve"));
        }
    }

    /**
     * Counts the stored entries for nick. For config these are occurrences in whitelist.yml's
     * Whitelisted-Players list; otherwise it is a COUNT over the open connection of the chosen
     * database.
     */
    private static int rows(String type, String nick) throws Exception {
        if (type.equals("config")) {
            return Collections.frequency(AntiBot.getInstance().config.getWhitelist()
                    .getStringList("Whitelisted-Players"), nick);
        }
        Connection conn = type.equals("mysql") ? MySQL.db.conn : SQLite.db.conn;
        try (PreparedStatement statement =
                conn.prepareStatement("SELECT COUNT(*) FROM Whitelisted WHERE Name = ?")) {
            statement.setString(1, nick);
            ResultSet result = statement.executeQuery();
            // COUNT(*) always yields exactly one row, so next() is true here.
            result.next();
            return result.getInt(1);
        }
    }

    @Test
    void dataSourceKeepsNicksInDatabaseYml() throws Exception {
        try (StandIn standIn = new StandIn()) {
            DataSource database = AntiBot.getInstance().database;
            database.whitelist("Alex");
            // The repeated call must not store the nick twice in the file.
            database.whitelist("Alex");
            File file = new File(standIn.dataFolder, "database.yml");
            assertEquals(List.of("Alex"),
                    YamlConfiguration.loadConfiguration(file).getStringList("whitelist"));
            database.unWhitelist("Alex");
            // reload rereads database.yml, so the check reflects what was written rather than
            // memory alone.
            database.reload();
            assertFalse(database.isNickWhitelisted("Alex"));
        }
    }
}
