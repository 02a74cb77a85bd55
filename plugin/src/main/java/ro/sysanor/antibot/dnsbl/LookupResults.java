/*
 * Holds each server's answer from one blocklist lookup and reports whether any server listed the
 * address.
 */
package ro.sysanor.antibot.dnsbl;

import java.util.List;

public class LookupResults {
	
	private List<ServerResponse> responses;
	
	protected void setResponses(List<ServerResponse> responses) {
		this.responses = responses;
	}
	
	/**
	 * Returns true at the first listing server; an empty list yields false.
	 */
	public boolean isFound() {
		for (ServerResponse response : responses){
			if(response.isFound()){
				return true;
			}
		}
		return false;
	}
	
	public List<ServerResponse> getResponses() {
		return this.responses;
	}

}
