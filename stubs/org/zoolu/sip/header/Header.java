/* Stands in for MjSip's org.zoolu.sip.header classes: a header's name and value, and what the callers read of To, From, Call-ID and Event. */
package org.zoolu.sip.header;

import javax.sip.header.CallIdHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.HeaderAddress;

import org.zoolu.sip.address.NameAddress;

public class Header {

	public String name;
	public String value;
	javax.sip.header.Header header;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Header(javax.sip.header.Header header) {
		this(header.getName(), header.toString().substring(header.toString().indexOf(':') + 1).trim());
		this.header = header;
	}

	public String getValue() {
		return value;
	}

	public NameAddress getNameAddress() {
		return new NameAddress(((HeaderAddress) header).getAddress());
	}

	public String getCallId() {
		return ((CallIdHeader) header).getCallId();
	}

	public String getEvent() {
		return ((EventHeader) header).getEventType();
	}
}
