/*
 * Decides whether an IP address belongs to a proxy or VPN. The one-argument isProxy first checks
 * AntiBot's downloadedProxies. It then asks each configured blacklist service in turn, appending
 * the address to that service's URL and scanning the reply for any of its markers. The
 * three-argument isProxy queries a single URL with a single marker. proxiedPlayers is filled by
 * the login listener and read by its join and quit handlers.
 */
package ro.sysanor.antibot.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ro.sysanor.antibot.AntiBot;

public final class Proxy
{
    public List<String> proxiedPlayers = new ArrayList<>();
    public boolean isProxy(final String address) {
        if (!AntiBot.getInstance().config.getConfig().getBoolean("Proxy.enabled")) {
            return false;
        }
        if (AntiBot.getInstance().downloadedProxies.contains(address)) return true;

        if (address.equalsIgnoreCase("127.0.0.1")) {
            return false;
        }

        // Each key is a URL prefix with commas in place of dots, and each value is a
        // comma-separated marker list. For example, key a,b/ with value yes,proxy queries a.b/
        // followed by the address, and returns true if the reply contains "yes" or "proxy".
        for (final String s : AntiBot.getInstance().blacklists.keySet()) {
            try (final Scanner scanner = new Scanner(new URL(s.replace(",", ".") + address).openStream())) {
                final StringBuilder result = new StringBuilder();

                while (scanner.hasNextLine()) {
                    // The lines are joined with no separator between them before the markers are
                    // searched.
                    result.append(scanner.nextLine());
                }

                for (String arg : AntiBot.getInstance().blacklists.get(s).split(",")) {
                    if (result.toString().contains(arg)) {
                        return true;
                    }
                }
            } catch (MalformedURLException mue) {
                if(AntiBot.getInstance().debug){
                    System.out.println("[AntiBot-Ultra] Couldn't check address ["+address+"]! Looks like there might be a problem with the URLS!");
                    System.out.println("[AntiBot-Ultra] Error ["+mue+"]");
                }
            } catch (IOException ioe) {
                if(AntiBot.getInstance().debug){
                    System.out.println("[AntiBot-Ultra] Couldn't check address ["+address+"]! Looks like there might be a problem with the URLS!");
                    System.out.println("[AntiBot-Ultra] Error ["+ioe+"]");
                }
            }
        }
        return false;
    }

    /**
     * Asks a remote look-up service: true when its reply to url + ip contains marker. A failed read
     * counts as not a proxy.
     */
    public boolean isProxy(final String url, final String ip, final String marker) {
        try (final InputStream in = new URL(url + ip).openStream()) {
            // Reads the whole reply as UTF-8 before searching it for the marker.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(marker);
        } catch (IOException ioe) {
            if(AntiBot.getInstance().debug){
                System.out.println("[AntiBot-Ultra] Couldn't check address ["+ip+"]! Looks like there might be a problem with the URLS!");
                System.out.println("[AntiBot-Ultra] Error ["+ioe+"]");
            }
            return false;
        }
    }
}
