/* Stands in for MjSip's org.zoolu.sip.call.CallListenerAdapter: the call events, each doing nothing until overridden. */
package org.zoolu.sip.call;

import org.zoolu.sip.message.Message;

public class CallListenerAdapter {

	public void onCallAccepted(Call call, String sdp, Message resp) {
	}

	public void onCallBye(Call call, Message bye) {
	}

	public void onCallCancel(Call call, Message cancel) {
	}

	public void onCallClosed(Call call, Message resp) {
	}

	public void onCallProgress(Call call, Message resp) {
	}

	public void onCallRefused(Call call, String reason, Message resp) {
	}

	public void onCallRinging(Call call, Message resp) {
	}
}
