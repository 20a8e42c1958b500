/*
 * Manages SIP registration and presence for the configured user. init builds the registrar, To and
 * From addresses from the saved profile. register starts a RegistrationClient that re-registers in
 * a loop, and the listener callbacks map results onto SipEngine status codes and the static
 * registrationStatus flag. unRegister sends offline NOTIFYs to every notified contact, then sets
 * isUnRegister so the next success halts the client. Other methods send MESSAGE and presence
 * SUBSCRIBE requests and collect phone-book numbers into a shared static list.
 */
package com.selsafen.sip;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.ui2.SettingsActivity;

import java.util.ArrayList;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.call.RegistrationClient;
import org.zoolu.sip.call.RegistrationClientListener;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;

public class RegisterAgent implements RegistrationClientListener {

	private RegistrationClient 	registrationClient = null;
	UserProfile					userProfile = null;
	SipEngine  					sipEngine = null;
	SipProvider 				sipProvider = null;
	private SipURL 				registrar = null;
	private NameAddress 		toAddress = null;
	private NameAddress 		fromAddress = null;
	CallLogHelper callLogHelper = null;
	Cursor phoneBookCursor = null;
	/**
	 * Filled with the phno column of phone-book rows. getOnlineContacts appends without clearing,
	 * so each call adds every number again.
	 */
	public static ArrayList onlineContactsList = new ArrayList();

	/**
	 * Set by unRegister and cleared by register. It tells onRegistrationSuccess whether the
	 * success answers an unregister.
	 */
	public static boolean isUnRegister = false;
	public static boolean registrationStatus = false;

	public RegisterAgent(SipEngine sipEngine, SipProvider sipProvider) {
		this.sipEngine = sipEngine;
		this.sipProvider = sipProvider;
		// init reads the application context through sipEngine, so the field must be set first.
		init();
		callLogHelper = new CallLogHelper(sipEngine);
	}
	
	 public void getOnlineContacts()
		{
			try
			{
				phoneBookCursor = callLogHelper.getPhoneBookList();
				if (phoneBookCursor != null) 
				{
					if (phoneBookCursor.moveToFirst()) 
					{
						do 
						{
								try
								{	   
									// A failing row is printed and skipped, and the loop continues
									// with the next row.
									onlineContactsList.add(phoneBookCursor.getString(phoneBookCursor.getColumnIndex("phno")));
								}
								catch(Exception exception)
								{
									exception.printStackTrace();
								}
						} 
						while (phoneBookCursor.moveToNext());
						
					}
				}
			}
			catch(SQLiteException se)
			{
				se.printStackTrace();
			}
			finally
			{
				// The cursor is closed whether the loop finished or an SQLiteException was caught.
				if (phoneBookCursor != null)
					phoneBookCursor.close();
			}
	    }
	@Override
	public void onRegistrationFailure(RegistrationClient source,
			NameAddress to, NameAddress target, String result) {
		registrationStatus = false;
		
		// Checked in order, so the first match wins: 404 or 403 gives FORBIDDEN, then 520, 521,
		// 522 and "Timeout". Any other result only sets registrationStatus to false.
		if(result.contains("404 Not Found")|| result.contains("403 Forbidden"))
			sipEngine.statusChange(IStatusCommand.FORBIDDEN);
		else if(result.contains("520"))
			sipEngine.statusChange(IStatusCommand.Expired);
		else if(result.contains("521"))
			sipEngine.statusChange(IStatusCommand.ServerReset);
		else if(result.contains("522"))
			sipEngine.statusChange(IStatusCommand.LimitExceed);
		else if(result.contains("Timeout"))
			sipEngine.statusChange(IStatusCommand.timeout);
		
	}

	@Override
	public void onRegistrationSuccess(RegistrationClient source,
			NameAddress to, NameAddress contact, String result) {
		registrationStatus = true;
		
		// a success that answers an unregister stops the client
		if(isUnRegister) source.halt();
		
		else if(!sipEngine.getCallAgent().isActiveCall())
			sipEngine.statusChange(IStatusCommand.REGISTER_SUCCESS);

	}
	

	public void halt() {
		if (registrationClient != null) {
			registrationClient.halt();
		}
	}

	public void init() {
		userProfile = SettingsActivity.getUserProfile(sipEngine.getApplicationContext());
		registrar = new SipURL(userProfile.getHost(), userProfile.getPort());
		toAddress = new NameAddress(userProfile.getUserName()+"@"+userProfile.getHost());
		fromAddress = new NameAddress(userProfile.getUserName()+"@"+userProfile.getHost());
		if(!"".equals(userProfile.getDisplayName()))
		{
			fromAddress.setDisplayName(userProfile.getDisplayName());
			toAddress.setDisplayName(userProfile.getDisplayName());
		}

		
	}
	
	public void notifyOffline() 
	{
		// Sends one NOTIFY with Event "offline" to each notified contact at the profile host, from
		// the user's own address.
		for (int i = 0; i < NotifySipListner.notifiedContacts.size(); i++) 
		{
			SipURL urx = new SipURL(
					NotifySipListner.notifiedContacts.get(i).toString(),
					userProfile.getHost());
			NameAddress toAddress = new NameAddress(urx);
			SipURL calleeSipURL = new SipURL(userProfile.getUserName(),
					userProfile.getHost());
			NameAddress fromAddress = new NameAddress(calleeSipURL);
			Message m = MessageFactory.createRequest(sipProvider, "NOTIFY", toAddress, fromAddress, null);
			Header h = new Header("Event", "offline");
			m.addHeader(h, false);
			if (sipProvider != null)
				sipProvider.sendMessage(m);
		}
	}
	public void register() {
		isUnRegister = false;
		registrationClient = new RegistrationClient(sipProvider, registrar, toAddress, fromAddress,
				userProfile.getUserName(), userProfile.getRealm(), userProfile.getPassword(), this);
		registrationClient.setOpcode(userProfile.getOpCode());
		// Starts the registration loop after the opcode is attached to the client.
		registrationClient.loopRegister(90, 90);
	}
	public void sendIMMsg(String destUserId, String txt) {

		// The message goes to the profile's separate SMS host and port and is sent directly,
		// without a client transaction.
		SipURL calleeSipURL = new SipURL(destUserId, userProfile.getSmsHost(), userProfile.getSmsPort());
		NameAddress toAddress = new NameAddress(calleeSipURL);
		Message m = MessageFactory.createMessageRequest(sipProvider, toAddress,fromAddress, "SMS1", "text/plain", txt);

		sipProvider.sendMessage(m);
	}

	public void sendSubscribe(String destUserId) {

		SipURL urx = new SipURL(destUserId, userProfile.getHost());
		NameAddress toAddress = new NameAddress(urx);

		SipURL calleeSipURL = new SipURL(destUserId, userProfile.getHost());
		String body = "";

		// Asks for presence of the destination at the profile host, with an empty PIDF body and
		// this agent's To address as contact.
		Message m = MessageFactory.createSubscribeRequest(sipProvider, calleeSipURL, toAddress, fromAddress, this.toAddress, "presence", null, "application/pidf+xml", body);
		if (sipProvider != null)
			sipProvider.sendMessage(m);

	}

	public void setOpcode(Message m) {

		Header opcode = new Header("opcode", userProfile.getOpCode());
		m.addHeader(opcode, false);
	}

	public void unRegister() {
		// Offline notifications are sent before the client is halted and unregistered.
		notifyOffline();

		isUnRegister = true;
		SipEngine.getInstance().registerAgent.halt();

		// isUnRegister is already true here, so the success of this unregister halts the client.
		if (registrationClient != null) registrationClient.unregister();
		
				
			}

}
