/* Stands in for MjSip's org.zoolu.sip.message.MessageFactory: builds requests and responses with javax.sip's factories. */
package org.zoolu.sip.message;

import java.util.ArrayList;
import java.util.Random;

import javax.sip.header.CallIdHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;

public class MessageFactory {

	static Random random = new Random();

	public static Message createRequest(SipProvider provider, String method, SipURL requestUri, NameAddress to, NameAddress from,
			NameAddress contact, String type, String body) {
		try {
			ArrayList vias = new ArrayList();
			vias.add(SipProvider.headerFactory.createViaHeader(provider.address, provider.port, "udp", "z9hG4bK" + Long.toHexString(random.nextLong())));
			Request request = SipProvider.messageFactory.createRequest(requestUri.uri, method, provider.provider.getNewCallId(),
					SipProvider.headerFactory.createCSeqHeader(1L, method),
					SipProvider.headerFactory.createFromHeader(from.address, Long.toHexString(random.nextLong())),
					SipProvider.headerFactory.createToHeader(to.address, null), vias, SipProvider.headerFactory.createMaxForwardsHeader(70));
			if (contact != null)
				request.addHeader(SipProvider.headerFactory.createContactHeader(contact.address));
			if (method.equals(Request.NOTIFY))
				request.addHeader(SipProvider.headerFactory.createSubscriptionStateHeader("active"));
			if (body != null)
				request.setContent(body, SipProvider.headerFactory.createContentTypeHeader(type.split("/")[0], type.split("/")[1]));
			return new Message(request);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Message createRequest(SipProvider provider, String method, NameAddress to, NameAddress from, String body) {
		return createRequest(provider, method, to.getAddress(), to, from, null, "text/plain", body);
	}

	public static Message createInviteRequest(SipProvider provider, SipURL requestUri, NameAddress to, NameAddress from, NameAddress contact, String sdp) {
		return createRequest(provider, Request.INVITE, requestUri, to, from, contact, "application/sdp", sdp);
	}

	public static Message createMessageRequest(SipProvider provider, NameAddress to, NameAddress from, String subject, String type, String body) {
		Message m = createRequest(provider, Request.MESSAGE, to.getAddress(), to, from, null, type, body);
		m.addHeader(new org.zoolu.sip.header.Header("Subject", subject), false);
		return m;
	}

	public static Message createSubscribeRequest(SipProvider provider, SipURL requestUri, NameAddress to, NameAddress from, NameAddress contact,
			String event, String id, String type, String body) {
		Message m = createRequest(provider, Request.SUBSCRIBE, requestUri, to, from, contact, type, body);
		m.addHeader(new org.zoolu.sip.header.Header("Event", id == null ? event : event + ";id=" + id), false);
		return m;
	}

	/** The To tag of a response is made from the request's Call-ID, so all answers to one request carry the same tag. */
	public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
		try {
			Response response = SipProvider.messageFactory.createResponse(code, (Request) req.message);
			response.setReasonPhrase(reason);
			ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
			if (to.getTag() == null && code > 100)
				to.setTag(Integer.toHexString(((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId().hashCode()));
			if (contact != null)
				response.addHeader(SipProvider.headerFactory.createContactHeader(contact.address));
			if (req.isSubscribe() && code / 100 == 2)
				response.addHeader(SipProvider.headerFactory.createExpiresHeader(3600));
			Message m = new Message(response);
			m.serverTransaction = req.serverTransaction;
			return m;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
