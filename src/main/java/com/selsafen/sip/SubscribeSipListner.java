/*
 * Answers every incoming SUBSCRIBE with 200 OK and sends a presence NOTIFY back to the subscriber.
 * The NOTIFY goes out through a client transaction whose outcome callbacks do nothing. The
 * subscriber is then reported as online to the running SipEngine.
 */
package com.selsafen.sip;

import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class SubscribeSipListner implements SipProviderListener, TransactionClientListener{


	SipEngine sipEngine = null;

	/**
	 * The provider argument is not stored; onReceivedMessage uses the provider passed to it.
	 */
	public SubscribeSipListner(SipEngine sipEngine,SipProvider sipProvider)
	{
		this.sipEngine = sipEngine;
	}



	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message msg)
	{
		// accept the subscription and answer it with a presence NOTIFY
		if(msg.isSubscribe()){
			sipProvider.sendMessage(MessageFactory.createResponse(msg, 200,	"OK", msg.getToHeader().getNameAddress()));

			// From and To are swapped, so the NOTIFY goes to the subscriber and comes from the
			// subscribed user.
			Message m= MessageFactory.createRequest(sipProvider, "NOTIFY", msg.getFromHeader().getNameAddress(), msg.getToHeader().getNameAddress(), null);
			Header h  = new Header("Event","presence");
			m.addHeader(h,false);
			TransactionClient t = new TransactionClient(sipProvider,m,this);
			t.request();



			// The status is reported only when an engine instance exists.
			if(SipEngine.getInstance() != null) SipEngine.getInstance().notifyStatus(msg.getFromHeader().getNameAddress().getAddress().getUserName(),"online");
		}
	}


	@Override
	public void onTransFailureResponse(TransactionClient transaction, Message response) {


	}


	@Override
	public void onTransProvisionalResponse(TransactionClient transaction, Message response) {


	}


	@Override
	public void onTransSuccessResponse(TransactionClient transaction, Message response) {


	}


	@Override
	public void onTransTimeout(TransactionClient transaction) {


	}

}
