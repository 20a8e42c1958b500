/*
 * Broadcast receiver that hangs up the SIP call when one is active; any exception during the check
 * or hangup is printed and ignored.
 */
package com.selsafen.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneCallReceiver extends BroadcastReceiver {
	private static final String TAG = "Phone call";
	Context appContext = null;

	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // a phone call ends the active SIP call
	    try
	    {
	    	if(SipEngine.getInstance().getCallAgent().isActiveCall())
	    		SipEngine.getInstance().callAgent.hangup();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}		
}
