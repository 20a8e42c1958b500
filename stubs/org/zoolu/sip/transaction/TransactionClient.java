/* Stands in for MjSip's org.zoolu.sip.transaction.TransactionClient: one javax.sip client transaction (retransmissions and
 * time-outs are the stack's) whose responses go to its listener; it also answers a 401/407 Digest challenge. */
package org.zoolu.sip.transaction;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.sip.DialogState;
import javax.sip.ClientTransaction;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

public class TransactionClient {

	SipProvider provider;
	TransactionClientListener listener;
	public Message request;
	public ClientTransaction transaction;

	public TransactionClient(SipProvider provider, Message request, TransactionClientListener listener) {
		this.provider = provider;
		this.request = request;
		this.listener = listener;
	}

	/** Sends the request, within its dialog when that is confirmed. */
	public void request() {
		try {
			transaction = provider.provider.getNewClientTransaction((Request) request.message);
			provider.pending.incrementAndGet();
			transaction.setApplicationData(this);
			if (transaction.getDialog() != null && DialogState.CONFIRMED.equals(transaction.getDialog().getState()))
				transaction.getDialog().sendRequest(transaction);
			else
				transaction.sendRequest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void terminate() {
		try {
			transaction.terminate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResponse(Message response) {
		int code = ((Response) response.message).getStatusCode();
		if (listener != null && code < 200)
			listener.onTransProvisionalResponse(this, response);
		else if (listener != null && code < 300)
			listener.onTransSuccessResponse(this, response);
		else if (listener != null)
			listener.onTransFailureResponse(this, response);
		if (code >= 200)
			provider.pending.decrementAndGet();
	}

	public void onTimeout() {
		if (listener != null)
			listener.onTransTimeout(this);
		provider.pending.decrementAndGet();
	}

	/** The request again with Digest credentials, when the response is a challenge not yet answered: a new transaction to
	 * send with request(), or null. An empty realm takes the challenge's. */
	public TransactionClient authenticate(Message challenge, String user, String realm, String password) {
		Response response = (Response) challenge.message;
		boolean proxy = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
		WWWAuthenticateHeader c = (WWWAuthenticateHeader) response.getHeader(proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
		Request req = (Request) request.message;
		if (c == null || req.getHeader(AuthorizationHeader.NAME) != null || req.getHeader(ProxyAuthorizationHeader.NAME) != null)
			return null;
		try {
			Request retry = (Request) req.clone();
			CSeqHeader cseq = (CSeqHeader) retry.getHeader(CSeqHeader.NAME);
			cseq.setSeqNumber(cseq.getSeqNumber() + 1);
			((ViaHeader) retry.getHeader(ViaHeader.NAME)).removeParameter("branch");
			if (realm == null || realm.isEmpty())
				realm = c.getRealm();
			String uri = req.getRequestURI().toString();
			String digest = md5(md5(user + ":" + realm + ":" + password) + ":" + c.getNonce() + ":" + md5(req.getMethod() + ":" + uri));
			retry.addHeader(SipProvider.headerFactory.createHeader(proxy ? ProxyAuthorizationHeader.NAME : AuthorizationHeader.NAME,
					"Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + c.getNonce() + "\", uri=\"" + uri
							+ "\", response=\"" + digest + "\", algorithm=MD5"));
			return new TransactionClient(provider, new Message(retry), listener);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
