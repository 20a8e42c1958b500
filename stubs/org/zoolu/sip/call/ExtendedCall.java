/* Stands in for MjSip's org.zoolu.sip.call.ExtendedCall: one call over a javax.sip dialog. Outgoing: INVITE (answering a
 * challenge), ACK on 2xx; incoming: 180, 200 with the local SDP or a refusal; BYE, CANCEL and INFO (application/dtmf-relay). */
package org.zoolu.sip.call;

import javax.sip.Dialog;
import javax.sip.header.CSeqHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class ExtendedCall extends Call implements TransactionClientListener, SipProviderListener {

	SipProvider provider;
	String user, realm, password;
	CallListenerAdapter listener;
	Message invite;
	TransactionClient inviteClient;
	Dialog dialog;

	/**
	 * In this stub the from argument is ignored and the INVITE given to call supplies its own
	 * From, unlike MjSip's ExtendedCall, which uses the from address it is given for the calls it
	 * makes.
	 */
	public ExtendedCall(SipProvider provider, NameAddress from, String user, String realm, String password, CallListenerAdapter listener) {
		this.provider = provider;
		this.user = user;
		this.realm = realm;
		this.password = password;
		this.listener = listener;
	}

	public void call(Message invite) {
		this.invite = invite;
		localSdp = invite.getBody();
		state = OUTGOING;
		provider.addSipProviderListener(invite.getCallIdHeader().getCallId(), this);
		inviteClient = new TransactionClient(provider, invite, this);
		inviteClient.request();
	}

	void incoming(Message invite) {
		this.invite = invite;
		remoteSdp = invite.getBody();
		dialog = invite.serverTransaction.getDialog();
		state = INCOMING;
		provider.addSipProviderListener(invite.getCallIdHeader().getCallId(), this);
	}

	public void ring() {
		respond(180, "Ringing", null);
	}

	/** Answers an incoming INVITE not yet answered with 200 and this SDP; otherwise only keeps it as the local SDP. */
	public void accept(String sdp) {
		localSdp = sdp;
		if (state == INCOMING) {
			state = ACTIVE;
			respond(200, "OK", sdp);
		}
	}

	public void refuse() {
		if (state == INCOMING) {
			state = CLOSED;
			respond(486, "Busy Here", null);
		}
	}

	public void hangup() {
		if (state == ACTIVE)
			new TransactionClient(provider, inDialog(Request.BYE), this).request();
		else if (state == OUTGOING)
			try {
				new TransactionClient(provider, new Message(inviteClient.transaction.createCancel()), null).request();
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			refuse();
		state = CLOSED;
	}

	public void info(char signal, int duration) {
		Message m = inDialog(Request.INFO);
		try {
			m.message.setContent("Signal=" + signal + "\r\nDuration=" + duration + "\r\n",
					SipProvider.headerFactory.createContentTypeHeader("application", "dtmf-relay"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		new TransactionClient(provider, m, null).request();
	}

	Message inDialog(String method) {
		try {
			return new Message(dialog.createRequest(method));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void respond(int code, String reason, String sdp) {
		Message response = MessageFactory.createResponse(invite, code, reason,
				new NameAddress(provider.getContactAddress(invite.getToHeader().getNameAddress().getAddress().getUserName())));
		try {
			if (sdp != null)
				response.message.setContent(sdp, SipProvider.headerFactory.createContentTypeHeader("application", "sdp"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		provider.sendMessage(response);
	}

	/** Requests within the call: BYE and CANCEL end it, the rest is only answered. */
	@Override
	public void onReceivedMessage(SipProvider provider, Message request) {
		String method = ((Request) request.message).getMethod();
		if (method.equals(Request.ACK))
			return;
		// Here every request other than ACK, including a re-INVITE, gets 200 OK with no callback,
		// whereas MjSip's ExtendedCall passes a re-INVITE to its listener as a call modification.
		provider.sendMessage(MessageFactory.createResponse(request, 200, "OK", null));
		if (method.equals(Request.BYE)) {
			state = CLOSED;
			listener.onCallBye(this, request);
		} else if (method.equals(Request.CANCEL)) {
			if (state == INCOMING)
				respond(487, "Request Terminated", null);
			state = CLOSED;
			listener.onCallCancel(this, request);
		}
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction, Message response) {
		if (((Response) response.message).getStatusCode() == Response.RINGING)
			listener.onCallRinging(this, response);
		else if (response.getBody() != null) {
			remoteSdp = response.getBody();
			listener.onCallProgress(this, response);
		}
	}

	@Override
	public void onTransSuccessResponse(TransactionClient transaction, Message response) {
		if (transaction != inviteClient) { // our BYE
			listener.onCallClosed(this, response);
			return;
		}
		remoteSdp = response.getBody();
		dialog = response.dialog;
		try {
			dialog.sendAck(dialog.createAck(((CSeqHeader) response.message.getHeader(CSeqHeader.NAME)).getSeqNumber()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		state = ACTIVE;
		listener.onCallAccepted(this, remoteSdp, response);
	}

	@Override
	public void onTransFailureResponse(TransactionClient transaction, Message response) {
		if (transaction != inviteClient)
			return;
		TransactionClient retry = transaction.authenticate(response, user, realm, password);
		if (retry != null) {
			inviteClient = retry;
			retry.request();
			return;
		}
		state = CLOSED;
		listener.onCallRefused(this, ((Response) response.message).getReasonPhrase(), response);
	}

	@Override
	public void onTransTimeout(TransactionClient transaction) {
		if (transaction == inviteClient) {
			state = CLOSED;
			listener.onCallRefused(this, "Timeout", null);
		}
	}
}
