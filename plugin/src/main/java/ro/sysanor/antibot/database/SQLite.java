/*
 * Gives the same shared-connection API as the MySQL class, but stores data in a SQLite file inside
 * the plugin's data folder. getDbCon lazily builds one instance, and its constructor creates the
 * Whitelisted table. delete, insert and query run SQL strings through the static db instance, so
 * getDbCon must run first.
 */
package ro.sysanor.antibot.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ro.sysanor.antibot.AntiBot;

public class SQLite
{
    public static SQLite db;
    public Connection conn;
    private Statement statement;

    public static synchronized SQLite getDbCon() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        if(db == null){
            db = new SQLite();
        }
        return db;
    }

    private SQLite() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        String fileName = "AntiBot-Ultra";
        Class.forName("org.sqlite.JDBC").newInstance();
        // The path is the data folder, then the platform separator, then AntiBot-Ultra.db.
        conn = DriverManager.getConnection("jdbc:sqlite:"+AntiBot.getInstance().getDataFolder().getPath()+File.separator+fileName+".db");
        conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS Whitelisted(Name varchar(32))");
        System.out.println("[AntiBot-Ultra] Trying to open connection with sqlite database!");
    }
    public void delete(String removeQuery) throws SQLException {
        statement = db.conn.createStatement();
        statement.executeUpdate(removeQuery);
        statement.close();
    }
    public int insert(String insertQuery) throws SQLException {
        statement = db.conn.createStatement();
        int result = statement.executeUpdate(insertQuery);
        statement.close();
        return result;
    }
    /**
     * Returns the live ResultSet, so the statement stays open for the caller to read the rows.
     */
    public ResultSet query(String query) throws SQLException {
        statement = db.conn.createStatement();
        return statement.executeQuery(query);
    }
}
