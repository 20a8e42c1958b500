/* Stands in for MjSip's org.zoolu.sip.transaction.TransactionClientListener. */
package org.zoolu.sip.transaction;

import org.zoolu.sip.message.Message;

public interface TransactionClientListener {

	void onTransProvisionalResponse(TransactionClient transaction, Message response);

	void onTransSuccessResponse(TransactionClient transaction, Message response);

	void onTransFailureResponse(TransactionClient transaction, Message response);

	void onTransTimeout(TransactionClient transaction);
}
