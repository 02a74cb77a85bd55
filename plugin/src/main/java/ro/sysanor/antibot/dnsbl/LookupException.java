package ro.sysanor.antibot.dnsbl;

/** An address that can't be looked up; the message says why. */
public class LookupException extends Exception {

	public LookupException(String message) {
		super(message);
	}
}
