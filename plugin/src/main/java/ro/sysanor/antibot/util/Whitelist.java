/*
 * Keeps the list of trusted player names and the whitelistActive flag shared with the login
 * listener. Each call picks its store from AntiBot's defaultRunning, mysqlRunning and
 * sqliteRunning flags, checked in that order. The default store is the Whitelisted-Players list in
 * the whitelist config file. The other two use the Whitelisted table through the static MySQL.db
 * or SQLite.db connection, which must already be open. If none of the three flags is set, lookups
 * return false and writes do nothing.
 */
package ro.sysanor.antibot.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ro.sysanor.antibot.AntiBot;
import ro.sysanor.antibot.database.MySQL;
import ro.sysanor.antibot.database.SQLite;

public final class Whitelist {
    /**
     * Held only in memory and starts false. The login listener sets it during a detected attack.
     */
    private boolean whitelistActive;

    /**
     * The config branch removes names without regard to case. The database branches match with SQL
     * =, so case handling there is left to the database.
     */
    public void deleteFromWhitelist(String player){
        if(AntiBot.getInstance().defaultRunning){
            // Only this branch checks for null. The database branches pass the name straight to
            // setString.
            if(player==null){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is null!"); }
                return;
            }
            List<String> removeWhitelist = AntiBot.getInstance().config.getWhitelist().getStringList("Whitelisted-Players");
            // Ignores case, as isPlayerWhitelisted does.
            removeWhitelist.removeIf(player::equalsIgnoreCase);
            AntiBot.getInstance().config.getWhitelist().set("Whitelisted-Players",removeWhitelist);
            // Saving and then reloading makes the config held in memory match the file just
            // written.
            AntiBot.getInstance().config.saveWhitelist();
            AntiBot.getInstance().config.reloadWhitelist();
            if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Removed ["+player+"] from sqlite whitelist"); }
        }else if(AntiBot.getInstance().mysqlRunning){
            try (PreparedStatement statement = MySQL.db.conn.prepareStatement("DELETE FROM Whitelisted WHERE Name = ?")) {
                statement.setString(1, player);
                statement.executeUpdate();
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Removed ["+player+"] from mysql whitelist"); }
            } catch (SQLException e) {
                System.out.println("[AntiBot-Ultra] Error occured when removing whitelisted player ["+player+"]");
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Error: ["+e+"]"); }
            }
        }else if(AntiBot.getInstance().sqliteRunning){
            try (PreparedStatement statement = SQLite.db.conn.prepareStatement("DELETE FROM Whitelisted WHERE Name = ?")) {
                statement.setString(1, player);
                statement.executeUpdate();
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Removed ["+player+"] from sqlite whitelist"); }
            } catch (SQLException e) {
                System.out.println("[AntiBot-Ultra] Error occured when removing whitelisted player ["+player+"]");
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Error: "+e+"]"); }
            }
        }
    }
    /**
     * Returns true on the first match. The config branch scans the whole list without regard to
     * case, and the database branches return true when the SELECT yields at least one row.
     */
    public boolean isPlayerWhitelisted(String player) {
        if (AntiBot.getInstance().defaultRunning) {
            if (player == null) {
                if (AntiBot.getInstance().debug) {
                    System.out.println("[AntiBot-Ultra] Player [" + player + "] is null!");
                }
                return false;
            }
            List<String> playersInConfig = AntiBot.getInstance().config.getWhitelist().getStringList("Whitelisted-Players");
            for (String s : playersInConfig) {
                if (s.equalsIgnoreCase(player)) {
                    if (AntiBot.getInstance().debug) {
                        System.out.println("[AntiBot-Ultra] Found [" + player + "] in config whitelist");
                    }
                    return true;
                }
            }
            return false;
        }

        if (AntiBot.getInstance().mysqlRunning) {
            if (player == null) {
                if (AntiBot.getInstance().debug) {
                    System.out.println("[AntiBot-Ultra] Player [" + player + "] is null!");
                }
                return false;
            }

            try (PreparedStatement statement = MySQL.db.conn.prepareStatement("SELECT Name FROM Whitelisted WHERE Name = ?")) {
                statement.setString(1, player);
                // The result set is not closed here; closing the statement at the end of the try
                // also closes it.
                ResultSet resultSet = statement.executeQuery();
                if (!resultSet.next()) return false;
                if (AntiBot.getInstance().debug) {
                    System.out.println("[AntiBot-Ultra] Found [" + player + "] in mysql whitelist");
                }
                return true;
            } catch (SQLException e) {
                System.out.println("[AntiBot-Ultra] Error occured while searching for player [" + player + "]");
                if (AntiBot.getInstance().debug) {
                    System.out.println("[AntiBot-Ultra] Error [" + e + "]");
                }
                // A query error counts as not whitelisted, so the player is treated like a new
                // one.
                return false;
            }
        }

        if (AntiBot.getInstance().sqliteRunning) {
            try (PreparedStatement statement = SQLite.db.conn.prepareStatement("SELECT Name FROM Whitelisted WHERE Name = ?")) {
                statement.setString(1, player);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    resultSet.close();
                    if (AntiBot.getInstance().debug) {
                        System.out.println("[AntiBot-Ultra] Found [" + player + "] in sqlite whitelist");
                    }
                    return true;
                }
                // No row means the name is absent. A row found means the player is whitelisted.
                return false;
            } catch (SQLException e) {
                System.out.println("[AntiBot-Ultra] Error occured while searching for player [" + player + "]");
                if (AntiBot.getInstance().debug) {
                    System.out.println("[AntiBot-Ultra] Error [" + e + "]");
                }
                return false;
            }
        }

        // Reached only when none of the three store flags is set.
        return false;
    }
    public boolean isWhitelistActive() {
        return whitelistActive;
    }
    /**
     * Each branch does nothing for a null name, does nothing while the whitelist flag is on, and
     * skips names that isPlayerWhitelisted already finds. In the config branch that check ignores
     * case, so "Steve" is skipped when "steve" is stored.
     */
    public void setPlayerWhitelisted(String player){
        if(AntiBot.getInstance().defaultRunning){
            if(player==null){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is null!"); }
                return;
            }

            if(isWhitelistActive()){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Whitelist is already activated! Maybe a bot attack is detected!"); }
                return;
            }
            if(isPlayerWhitelisted(player)){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is already whitelisted!"); }
                return;
            }

            // The list is read, extended, and written back as a whole, then saved and reloaded so
            // that the file and the config in memory agree.
            List<String> addWhitelist = AntiBot.getInstance().config.getWhitelist().getStringList("Whitelisted-Players");
            addWhitelist.add(player);
            AntiBot.getInstance().config.getWhitelist().set("Whitelisted-Players",addWhitelist);
            AntiBot.getInstance().config.saveWhitelist();
            AntiBot.getInstance().config.reloadWhitelist();
            addWhitelist.remove(player);

            if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] has been added to the config whitelist"); }
        }else if(AntiBot.getInstance().mysqlRunning){
            if(player==null){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is null!"); }
                return;
            }

            if(isWhitelistActive()){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Whitelist is already activated! Maybe a bot attack is detected!"); }
                return;
            }
            if(isPlayerWhitelisted(player)){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is already whitelisted!"); }
                return;
            }

            // The Whitelisted table is created without a key on Name, so the isPlayerWhitelisted
            // check above is the only thing here that prevents duplicate rows.
            try (PreparedStatement statement = MySQL.db.conn.prepareStatement("INSERT INTO Whitelisted (Name) VALUES (?)")) {
                statement.setString(1, player);
                statement.executeUpdate();
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] has been added to the mysql whitelist!"); }
            }catch (SQLException e){
                System.out.println("[AntiBot-Ultra] Error occured when whitelisting player ["+player+"]");
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Error ["+e+"]"); }
            }
        }else if(AntiBot.getInstance().sqliteRunning){
            if(player==null){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is null!"); }
                return;
            }

            if(isWhitelistActive()){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Whitelist is already activated! Maybe a bot attack is detected!"); }
                return;
            }
            if(isPlayerWhitelisted(player)){
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] is already whitelisted!"); }
                return;
            }

            try (PreparedStatement statement = SQLite.db.conn.prepareStatement("INSERT INTO Whitelisted (Name) VALUES (?)")) {
                statement.setString(1, player);
                statement.executeUpdate();
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Player ["+player+"] has been added to the sqlite whitelist"); }
            }catch (SQLException e){
                System.out.println("[AntiBot-Ultra] Error occured while whitelisting player ["+player+"]");
                if(AntiBot.getInstance().debug){System.out.println("[AntiBot-Ultra] Error ["+e+"]"); }
            }
        }
    }
    /**
     * The login listener sets this to true when an attack is detected and back to false after
     * Protection.attack-duration ticks.
     */
    public void setWhitelistActive(boolean whitelistActive) {
        this.whitelistActive = whitelistActive;
    }
}
