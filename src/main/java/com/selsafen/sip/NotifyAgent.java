/*
 * Implements the four TransactionClientListener callbacks that the zoolu stack calls for a client
 * transaction's provisional, success and failure responses and its timeout; none of the method
 * bodies acts on the transaction or message.
 */
package com.selsafen.sip;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class NotifyAgent implements TransactionClientListener {

	@Override
	public void onTransFailureResponse(TransactionClient transaction,
			Message response) {
		
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction,
			Message response) {
		
	}

	@Override
	public void onTransSuccessResponse(TransactionClient transaction,
			Message response) {
		
	}

	@Override
	public void onTransTimeout(TransactionClient transaction) {
		
	}

}
