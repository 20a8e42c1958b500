/* Stands in for MjSip's org.zoolu.sip.call.CallWatcher: each new INVITE becomes an incoming ExtendedCall, whose listener
 * is the watcher's. */
package org.zoolu.sip.call;

import javax.sip.message.Request;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

public class CallWatcher implements SipProviderListener {

	CallWatcherListener listener;

	public CallWatcher(SipProvider provider, CallWatcherListener listener) {
		this.listener = listener;
		provider.addSipProviderListener(Request.INVITE, this);
	}

	@Override
	public void onReceivedMessage(SipProvider provider, Message invite) {
		NameAddress callee = invite.getToHeader().getNameAddress();
		ExtendedCall call = new ExtendedCall(provider, callee, null, null, null, (CallListenerAdapter) listener);
		call.incoming(invite);
		listener.onNewIncomingCall(this, call, callee, invite.getFromHeader().getNameAddress(), invite.getBody(), invite);
	}
}
