/* Stands in for MjSip's org.zoolu.sip.address.SipURL: a sip: URI, held as a javax.sip SipURI. */
package org.zoolu.sip.address;

import java.text.ParseException;

import javax.sip.address.SipURI;

import org.zoolu.sip.provider.SipProvider;

public class SipURL {

	public SipURI uri;

	SipURL(SipURI uri) {
		this.uri = uri;
	}

	public SipURL(String user, String host) {
		try {
			uri = SipProvider.addressFactory.createSipURI(user, host);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SipURL(String user, String host, int port) {
		this(user, host);
		uri.setPort(port);
	}

	public SipURL(String host, int port) {
		this(null, host, port);
	}

	public String getUserName() {
		return uri.getUser();
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
