/* Stands in for MjSip's org.zoolu.sip.provider.SipProviderListener. */
package org.zoolu.sip.provider;

import org.zoolu.sip.message.Message;

public interface SipProviderListener {

	void onReceivedMessage(SipProvider sipProvider, Message message);
}
