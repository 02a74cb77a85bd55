package ro.sysanor.antibot.datasource;

/**
 * Persistent store of whitelisted nicks. Players listed here still get in while the protection
 * check refuses logins.
 */
public interface DataSource {

  /**
   * Method called to add in the white list the corresponding player nick.
   *
   * @param nick the name of the player to add in the white list.
   */
  void whitelist(String nick);

  /**
   * Method called to remove from the white list the corresponding player nick.
   *
   * @param nick the name of the player to remove from the white list.
   */
  void unWhitelist(String nick);

  /**
   * Method called to check if the corresponding player is in the white list.
   *
   * @param nick The name of the player to check.
   * @return true if the player is in the white list, otherwise false.
   */
  boolean isNickWhitelisted(String nick);

  /**
   * Method called to close the data source.
   */
  void close();

  /**
   * Method called when a reload is requested.
   */
  void reload();
  /**
   * Enum to represent the type of data source available.
   */
  enum DataSourceType {
    /**
     * Storage backends that can hold the whitelist.
     */
    MYSQL, YAML
  }
}
