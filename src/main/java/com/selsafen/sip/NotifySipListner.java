/*
 * Answers every incoming SIP message with 200 OK, then reads its Event header: a presence event
 * reports the sender online through the SipEngine singleton and adds its user name to a static
 * list shared by all instances, and an offline event reports offline only for names already in
 * that list.
 */
package com.selsafen.sip;

import java.util.ArrayList;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

public class NotifySipListner implements SipProviderListener{

	SipEngine sipEngine = null;
	public static ArrayList  notifiedContacts = new ArrayList ();
	public String phoneNo="";



	public NotifySipListner(SipEngine sipEngine) {
		this.sipEngine = sipEngine;

	}

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message msg) {
		sipProvider.sendMessage(MessageFactory.createResponse(msg, 200,"OK", msg.getToHeader().getNameAddress())); 

		String notifyEvent = null;
		// This is overwritten on each message, so the field holds the most recent sender's user
		// name.
		phoneNo = msg.getFromHeader().getNameAddress().getAddress().getUserName();
		if(msg.getEventHeader()!=null)
		{
			notifyEvent = msg.getEventHeader().getEvent().toString(); 
			if (notifyEvent.equals("presence")) {                               
				SipEngine.getInstance().statusChange(IStatusCommand.NotifyMsg); 
				if(SipEngine.getInstance() != null)
				{
					SipEngine.getInstance().notifyStatus(phoneNo,"online");
				}
				notifiedContacts.add(phoneNo); 
			}
			else if (notifyEvent.equals("offline")) {
				if(notifiedContacts.contains(phoneNo))
				{
					SipEngine.getInstance().notifyStatus(phoneNo,"offline");
				}
			}

		}
	}
}
