package ro.sysanor.antibot.dnsbl;

/** One DNS blacklist server's answer about an address. */
public class ServerResponse {

	private final boolean found;

	public ServerResponse(boolean found) {
		this.found = found;
	}

	public boolean isFound() {
		return found;
	}
}
