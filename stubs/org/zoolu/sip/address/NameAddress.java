/* Stands in for MjSip's org.zoolu.sip.address.NameAddress: an address with an optional display name, over javax.sip. */
package org.zoolu.sip.address;

import java.text.ParseException;

import javax.sip.address.Address;
import javax.sip.address.SipURI;

import org.zoolu.sip.provider.SipProvider;

public class NameAddress {

	public Address address;

	public NameAddress(Address address) {
		this.address = address;
	}

	/** Accepts user@host[:port], sip:user@host[:port] and Name &lt;sip:user@host&gt;. */
	public NameAddress(String address) {
		try {
			this.address = SipProvider.addressFactory.createAddress(address.contains("sip:") ? address : "sip:" + address);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public NameAddress(SipURL url) {
		address = SipProvider.addressFactory.createAddress(url.uri);
	}

	public SipURL getAddress() {
		return new SipURL((SipURI) address.getURI());
	}

	public void setDisplayName(String name) {
		try {
			address.setDisplayName(name);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return address.toString();
	}
}
