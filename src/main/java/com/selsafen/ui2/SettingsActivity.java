package com.selsafen.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.voizetube.R;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.SipEngine;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * These statics are set as a side effect of every getUserProfile call.
	 */
	public static String fetch_opcode = "";
	public static String OPCODE_FETCH_IP = "";
	public static String OPCODE_FETCH_IP_Backup = "";
	public static String mparam = "";
	/** whether the main screen (else the start screen) fetched the opcode */
	public static boolean fromMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	/** Leaving the screen restarts the engine with the account as it now stands. */
	@Override
	protected void onStop() {
		super.onStop();
		// Stop comes before start: with the service running, a start alone would not run onCreate
		// again, and the new settings would not apply.
		stopService(new Intent(this, SipEngine.class));
		startService(new Intent(this, SipEngine.class));
	}

	public static UserProfile getUserProfile(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		UserProfile userProfile = new UserProfile();
		userProfile.setUserName(prefs.getString("user", ""));
		userProfile.setPassword(prefs.getString("password", ""));
		userProfile.setHost(prefs.getString("host", ""));
		userProfile.setPort(port(prefs, "port"));
		userProfile.setDisplayName(prefs.getString("display_name", ""));
		userProfile.setRealm(prefs.getString("realm", ""));
		// The SMS and opcode hosts fall back to the SIP host when unset.
		userProfile.setSmsHost(prefs.getString("sms_host", userProfile.getHost()));
		userProfile.setSmsPort(port(prefs, "sms_port"));
		userProfile.setOpCode(prefs.getString("out", ""));
		// The opcode is fetched under the user name.
		fetch_opcode = userProfile.getUserName();
		OPCODE_FETCH_IP = prefs.getString("opcode_host", userProfile.getHost());
		OPCODE_FETCH_IP_Backup = prefs.getString("opcode_backup_host", userProfile.getHost());
		mparam = prefs.getString("mparam", "");
		return userProfile;
	}

	/** A port setting; 5060 where the field is cleared or holds no number. */
	static int port(SharedPreferences prefs, String key) {
		try {
			// A missing key reads as "5060". A cleared field, or any text that is not an int, too
			// large ones included, also gives 5060; a negative number passes unchanged.
			return Integer.parseInt(prefs.getString(key, "5060"));
		} catch (NumberFormatException e) {
			return 5060;
		}
	}
}
