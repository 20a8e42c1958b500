/* Stands in for MjSip's org.zoolu.sip.call.RegistrationClient: REGISTER (with an opcode header once one is set) now and
 * every renew seconds until halted, answering a Digest challenge; results "200 OK", "<code> <reason>" or "Timeout". */
package org.zoolu.sip.call;

import java.util.Timer;
import java.util.TimerTask;

import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class RegistrationClient implements TransactionClientListener {

	SipProvider provider;
	SipURL registrar;
	NameAddress to, from, contact;
	String user, realm, password, opcode;
	RegistrationClientListener listener;
	Timer timer = null;

	public RegistrationClient(SipProvider provider, SipURL registrar, NameAddress to, NameAddress from, String user, String realm,
			String password, RegistrationClientListener listener) {
		this.provider = provider;
		this.registrar = registrar;
		this.to = to;
		this.from = from;
		this.user = user;
		this.realm = realm;
		this.password = password;
		this.listener = listener;
		contact = new NameAddress(provider.getContactAddress(user));
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	public void loopRegister(final int expires, int renew) {
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				register(expires);
			}
		}, 0, renew * 1000L);
	}

	public void halt() {
		if (timer != null)
			timer.cancel();
	}

	public void unregister() {
		register(0);
	}

	void register(int expires) {
		Message m = MessageFactory.createRequest(provider, "REGISTER", registrar, to, from, contact, null, null);
		m.addHeader(new Header("Expires", String.valueOf(expires)), false);
		if (opcode != null)
			m.addHeader(new Header("opcode", opcode), false);
		new TransactionClient(provider, m, this).request();
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction, Message response) {
	}

	@Override
	public void onTransSuccessResponse(TransactionClient transaction, Message response) {
		listener.onRegistrationSuccess(this, to, contact, result(response));
	}

	@Override
	public void onTransFailureResponse(TransactionClient transaction, Message response) {
		TransactionClient retry = transaction.authenticate(response, user, realm, password);
		if (retry != null)
			retry.request();
		else
			listener.onRegistrationFailure(this, to, contact, result(response));
	}

	@Override
	public void onTransTimeout(TransactionClient transaction) {
		listener.onRegistrationFailure(this, to, contact, "Timeout");
	}

	static String result(Message response) {
		Response r = (Response) response.message;
		return r.getStatusCode() + " " + r.getReasonPhrase();
	}
}
