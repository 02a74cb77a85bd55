package ro.sysanor.antibot.datasource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ro.sysanor.antibot.AntiBot;

/**
 * Keeps the whitelist under the "whitelist" key of database.yml in the plugin folder. Nick
 * matching is exact and case-sensitive.
 */
public class YamlDataSource implements DataSource {

  private FileConfiguration customConfig = null;
  private File customConfigFile = null;

  /**
   * Class constructor set the YAML file configuration.
   *
   * @param plugin Our main plugin class.
   */

  public YamlDataSource(AntiBot plugin) {
    customConfigFile = new File(plugin.getDataFolder(), "database.yml");
    // Loading here writes the file back at once, so it exists on disk even if it was missing.
    reload();
  }

  /**
   * Method called to add in the white list the corresponding player nick.
   *
   * @param nick the name of the player to add in the white list.
   */
  @Override
  public void whitelist(String nick) {
    List<String> whitelistList = customConfig.getStringList("whitelist");
    if (!whitelistList.contains(nick)) {
      whitelistList.add(nick);
      // The edited list has to be set back before saving, or the file keeps the old list.
      customConfig.set("whitelist", whitelistList);
      save();
    }
  }

  /**
   * Method called to remove from the white list the corresponding player nick.
   *
   * @param nick the name of the player to remove from the white list.
   */

  @Override
  public void unWhitelist(String nick) {
    List<String> whitelistList = customConfig.getStringList("whitelist");
    // Nicks that are not listed cause no write.
    if (whitelistList.contains(nick)) {
      whitelistList.remove(nick);
      customConfig.set("whitelist", whitelistList);
      save();
    }
  }

  /**
   * Method called to check if the corresponding player is in the white list.
   *
   * @param nick The name of the player to check.
   * @return true if the player is in the white list, otherwise false.
   */
  @Override
  public boolean isNickWhitelisted(String nick) {
    List<String> whitelistList = customConfig.getStringList("whitelist");
    return whitelistList.contains(nick);
  }

  /**
   * Method called to close the data source; nothing to release for a YAML file.
   */
  @Override
  public void close() {

  }

  /**
   * Method called when a reload of the plugin is requested.
   */

  @Override
  public void reload() {
    customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
    // Saving straight after loading creates the file on first use.
    save();
  }

  private void save() {
    // A failed save is only logged. The in-memory change stays but the file may be behind it.
    try {
      customConfig.save(customConfigFile);
    } catch (IOException ex) {
      System.out.println("[AntiBot-Ultra] Error:" + ex.getMessage());
    }
  }


}
