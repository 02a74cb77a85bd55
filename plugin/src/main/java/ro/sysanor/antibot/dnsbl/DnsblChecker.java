package ro.sysanor.antibot.dnsbl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks DNS blacklist servers about an IPv4 address: the name made of the address's octets in
 * reverse and the server's name (1.2.3.4 on bl.example is 4.3.2.1.bl.example) resolves when that
 * server lists the address.
 */
public class DnsblChecker {

	private final List<String> servers;

	public DnsblChecker(List<String> servers) {
		this.servers = servers;
	}

	public LookupResults check(String ip) throws LookupException {
		if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			throw new LookupException("Cannot look up " + ip + ": not an IPv4 address");
		}
		String[] octets = ip.split("\\.");
		String reversed = octets[3] + "." + octets[2] + "." + octets[1] + "." + octets[0];
		List<ServerResponse> responses = new ArrayList<>();
		for (String server : servers) {
			responses.add(new ServerResponse(resolves(reversed + "." + server)));
		}
		LookupResults results = new LookupResults();
		results.setResponses(responses);
		return results;
	}

	private static boolean resolves(String name) {
		try {
			InetAddress.getByName(name);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
