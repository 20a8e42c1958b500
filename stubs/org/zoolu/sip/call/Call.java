/* Stands in for MjSip's org.zoolu.sip.call.Call: the state and the session descriptors of a call. */
package org.zoolu.sip.call;

public class Call {

	static final int CLOSED = 0, INCOMING = 1, OUTGOING = 2, ACTIVE = 3;

	int state = CLOSED;
	String localSdp, remoteSdp;

	public boolean isActive() {
		return state == ACTIVE;
	}

	public boolean isIncoming() {
		return state == INCOMING;
	}

	public boolean isOutgoing() {
		return state == OUTGOING;
	}

	public String getLocalSessionDescriptor() {
		return localSdp;
	}

	public String getRemoteSessionDescriptor() {
		return remoteSdp;
	}
}
