/* Stands in for MjSip's org.zoolu.sip.message.Message: a javax.sip request or response, with the server transaction
 * of a received request and the dialog of a received response. */
package org.zoolu.sip.message;

import java.text.ParseException;

import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CallIdHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;

import org.zoolu.sip.header.Header;
import org.zoolu.sip.provider.SipProvider;

public class Message {

	public javax.sip.message.Message message;
	public ServerTransaction serverTransaction;
	public Dialog dialog;

	public Message(javax.sip.message.Message message) {
		this.message = message;
	}

	public String getFirstLine() {
		String text = message.toString();
		return text.substring(0, text.indexOf("\r\n"));
	}

	public Header getToHeader() {
		return getHeader(ToHeader.NAME);
	}

	public Header getFromHeader() {
		return getHeader(FromHeader.NAME);
	}

	public Header getCallIdHeader() {
		return getHeader(CallIdHeader.NAME);
	}

	public Header getEventHeader() {
		return getHeader(EventHeader.NAME);
	}

	public String getBody() {
		byte[] body = message.getRawContent();
		return body == null ? null : new String(body);
	}

	public Header getHeader(String name) {
		javax.sip.header.Header header = message.getHeader(name);
		return header == null ? null : new Header(header);
	}

	/**
	 * The top flag is ignored in this stub, unlike MjSip, whose Message puts the header first or
	 * last as top says.
	 */
	public void addHeader(Header header, boolean top) {
		try {
			message.addHeader(SipProvider.headerFactory.createHeader(header.name, header.value));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public boolean isSubscribe() {
		return message instanceof Request && ((Request) message).getMethod().equals(Request.SUBSCRIBE);
	}
}
