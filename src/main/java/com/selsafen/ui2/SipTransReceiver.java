/*
 * Gives each implementing class default handlers for the four transaction-client callbacks. Each
 * handler ignores its transaction and response and only reports the matching status to the
 * SipEngine singleton.
 */
package com.selsafen.ui2;

import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.SipEngine;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * A screen that takes the outcome of the opcode fetch: it passes it on to the engine as a status.
 */
public interface SipTransReceiver extends TransactionClientListener {

	/**
	 * An implementer that overrides one of these handlers takes over that status report.
	 */
	@Override
	default void onTransProvisionalResponse(TransactionClient transaction, Message response) {
		SipEngine.getInstance().statusChange(IStatusCommand.TransProvisionalResponse);
	}

	@Override
	default void onTransSuccessResponse(TransactionClient transaction, Message response) {
		SipEngine.getInstance().statusChange(IStatusCommand.TransSuccessResponse);
	}

	@Override
	default void onTransFailureResponse(TransactionClient transaction, Message response) {
		SipEngine.getInstance().statusChange(IStatusCommand.TransFailureResponse);
	}

	@Override
	default void onTransTimeout(TransactionClient transaction) {
		SipEngine.getInstance().statusChange(IStatusCommand.TransTimeout);
	}
}
