/* Stands in for MjSip's org.zoolu.sip.call.CallWatcherListener. */
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;

public interface CallWatcherListener {

	void onNewIncomingCall(CallWatcher watcher, ExtendedCall call, NameAddress callee, NameAddress caller, String sdp, Message invite);
}
