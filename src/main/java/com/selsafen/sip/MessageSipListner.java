/*
 * Handles instant-message traffic and the opcode lookup for the SIP engine. Incoming MESSAGE
 * requests are answered with 200 OK, stored in the call log as unread and announced through
 * SipEngine notifications. sendIMMsg sends an OPCODE MESSAGE to the primary or backup fetch host.
 * The transaction callbacks forward each outcome to the main or start screen, depending on
 * SettingsActivity.fromMain. The backupPending flag links sendIMMsg and onTransTimeout, so a
 * timeout on the primary host leads to one retry on the backup.
 */
package com.selsafen.sip;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.SipTransReceiver;
import com.selsafen.ui2.StartActivity;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

public class MessageSipListner implements SipProviderListener, TransactionClientListener
{

	CallLogHelper				callLogHelper;
	String 						opcodeHost = null;
	/**
	 * True after a request went to the primary host and no outcome has arrived. sendIMMsg toggles
	 * it, and failure, success or the backup send clear it.
	 */
	boolean 					backupPending = false;
	SipEngine					sipEngine = null;
	SipProvider 				sipProvider;
	private NameAddress 		fromAddress = null;
	UserProfile 				userProfile = null;
	/**
	 * Call-ID of the last MESSAGE seen, used to drop repeats of the same message.
	 */
	String 						lastCallId 	= "";
	public static String GCM_AND_URl = "gcm_and_url";
	public static boolean isReceived = false;
	/**
	 * Targets that transaction outcomes are forwarded to; each callback chooses one through
	 * SettingsActivity.fromMain.
	 */
	SipTransReceiver startReceiver = new StartActivity(),
					 mainReceiver = new MainActivity();

	SharedPreferences prefrences = null;

	public MessageSipListner(SipEngine sipEngine, SipProvider sipProvider)
	{
		this.sipEngine = sipEngine;
		this.sipProvider = sipProvider;
		// Fixed From address used for every opcode request.
		fromAddress 	= new NameAddress("opcode@voip.example"); 
		prefrences = PreferenceManager.getDefaultSharedPreferences(sipEngine);

	}

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message msg)
	{
		// Matches any first line containing "MESSAGE". Other requests get no reply from this
		// listener.
		if(msg.getFirstLine().indexOf("MESSAGE") != -1)
		{
			// acknowledge the MESSAGE with 200 OK
			sipProvider.sendMessage(MessageFactory.createResponse(msg, 200,"OK", msg.getToHeader().getNameAddress()));
			
			// handle each Call-ID only once
			if( !lastCallId.endsWith(msg.getCallIdHeader().getCallId()) && msg.getBody() != null )
			{
				String body = msg.getBody();
				if(sipEngine != null)
				{
					callLogHelper = new CallLogHelper(sipEngine);
					String sender = msg.getFromHeader().getNameAddress().getAddress().getUserName();
					callLogHelper.insertIMMsg(sender, sender, "received", body, "unread");
					// The title is plural when more than one unread message exists, counting the
					// one just inserted.
					sipEngine.Notify(1, callLogHelper.getUnreadMsgCount() > 1 ? IStatusCommand.msgTitles : IStatusCommand.msgTitle);
					sipEngine.statusChange(IStatusCommand.ReceivedMessage);
				}
			}
			// Updated even for duplicates or empty bodies. Only the latest Call-ID is kept, so a
			// repeat is dropped only if no other MESSAGE arrived in between.
			lastCallId = msg.getCallIdHeader().getCallId();
		}
	}

	@Override
	public void onTransFailureResponse(TransactionClient transaction,Message response)
	{
		// Exceptions thrown by the screen receivers are swallowed so the SIP stack callback
		// returns normally.
		try
		{
			// A failure ends the backup cycle, so the next sendIMMsg starts on the primary host
			// again.
			backupPending = false;
			if(SettingsActivity.fromMain) mainReceiver.onTransFailureResponse(transaction, response);
			else startReceiver.onTransFailureResponse(transaction, response);
		}catch(Exception e){}

	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction,Message response)
	{
		try
		{
			if(SettingsActivity.fromMain) mainReceiver.onTransProvisionalResponse(transaction, response);
			else startReceiver.onTransProvisionalResponse(transaction, response);
		}catch(Exception e){}

	}

	@Override
	public void onTransSuccessResponse(TransactionClient transaction,Message response)
	{
		// Copies the out, bal, si, hd and ft header values into default preferences under the same
		// keys in one commit, before the screen is told.
		String fromOpcode = response.getHeader("out").getValue(); 
		String writebalance = response.getHeader("bal").getValue();
		String writesignin = response.getHeader("si").getValue();
		String writefree = response.getHeader("hd").getValue();
		String writefrom = response.getHeader("ft").getValue();
		prefrences.edit().putString("out", fromOpcode).putString("bal", writebalance).putString("si", writesignin)
			.putString("hd", writefree).putString("ft", writefrom).commit();

		// The transaction is terminated and the backup cycle reset before the reply is forwarded.
		transaction.terminate();
		backupPending = false;
		try{
			if(SettingsActivity.fromMain) mainReceiver.onTransSuccessResponse(transaction, response);
			else startReceiver.onTransSuccessResponse(transaction, response);
		}catch(Exception e){}
	}

	@Override
	public void onTransTimeout(TransactionClient transaction)
	{
		// after a timeout on the primary host retry once on the backup host,
		// otherwise pass the timeout on to the active screen
		try
		{
			// backupPending is true only when the timed-out request went to the primary host.
			// sendIMMsg therefore now picks the backup and clears the flag, and a timeout on the
			// backup reaches the screen.
			if(backupPending) sendIMMsg(SettingsActivity.fetch_opcode, "opcode");
			else if(SettingsActivity.fromMain) mainReceiver.onTransTimeout(transaction);
			else startReceiver.onTransTimeout(transaction);
		}catch(Exception e){}
	}

	//	send message

	public void sendIMMsg(String destUserId, String txt)
	{
		// Trace: the first call goes to the primary host and sets the flag. A second call with no
		// outcome in between goes to the backup and clears it.
		if(backupPending == false )
		{
			opcodeHost =  SettingsActivity.OPCODE_FETCH_IP;
			backupPending = true;
		}
		else 
		{
			opcodeHost = SettingsActivity.OPCODE_FETCH_IP_Backup;
			backupPending = false; 
		}

		SipURL calleeSipURL = new SipURL(destUserId, opcodeHost);
		NameAddress toAddress = new NameAddress(calleeSipURL);
		Message m = MessageFactory.createMessageRequest(sipProvider, toAddress, fromAddress, "OPCODE", "text/plain", txt);
		// Every opcode request carries the obver and os headers.
		Header h = new Header("obver", "out0");
		m.addHeader(h, false);
		Header h1 = new Header("os", "android");
		m.addHeader(h1, false);
		
		// This listener receives the transaction outcome and drives the retry logic above.
		TransactionClient t=new TransactionClient(sipProvider, m, this);
		t.request();
	}
}
