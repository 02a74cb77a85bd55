/*
 * Opens one shared JDBC connection to a MySQL server built from the plugin's Database settings,
 * creates the Whitelisted table if it is missing, and runs SQL strings on that connection.
 * getDbCon builds the single instance lazily on its first call. delete, insert and query all go
 * through the static db instance's connection, so getDbCon must have succeeded before any of them
 * is called.
 */
package ro.sysanor.antibot.database;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.Statement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import ro.sysanor.antibot.AntiBot;

public final class MySQL
{
    public static MySQL db;
    public Connection conn;
    private Statement statement;

    /**
     * Synchronized so that two first callers cannot open two connections; later calls return the
     * stored instance. If the constructor throws, db stays null and the next call tries again.
     */
    public static synchronized MySQL getDbCon() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        if(db == null){
            db = new MySQL();
        }
        return db;
    }

    private MySQL() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        String userName = AntiBot.getInstance().config.getConfig().getString("Database.username");
        String password = AntiBot.getInstance().config.getConfig().getString("Database.password");
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        conn = (Connection) DriverManager.getConnection("jdbc:mysql://"+AntiBot.getInstance().config.getConfig().getString("Database.address")+":"+AntiBot.getInstance().config.getConfig().getString("Database.port")+"/"+AntiBot.getInstance().config.getConfig().getString("Database.name")+AntiBot.getInstance().config.getConfig().getString("Database.arguments"),userName,password);
        conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS Whitelisted(Name varchar(32))");
        System.out.println("[AntiBot-Ultra] Trying to open connection with mysql database!");
    }
    public void delete(String removeQuery) throws SQLException {
        statement = (Statement) db.conn.createStatement();
        statement.executeUpdate(removeQuery);
        statement.close();
    }
    /**
     * Returns the row count reported by executeUpdate.
     */
    public int insert(String insertQuery) throws SQLException {
        statement = (Statement) db.conn.createStatement();
        int result = statement.executeUpdate(insertQuery);
        statement.close();
        return result;
    }
    /**
     * The statement is left open because closing it would also close the returned ResultSet, which
     * the caller still has to read.
     */
    public ResultSet query(String query) throws SQLException {
        statement = (Statement) db.conn.createStatement();
        return statement.executeQuery(query);
    }
}
