package com.selsafen.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.voizetube.R;
import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.util.SystemUiHider;

public class StartActivity extends Activity implements SipTransReceiver {

	SystemUiHider systemUiHider = null;
	TextView statusView = null;

	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra("status", 0);
			// Every status is shown while waiting, not only the ones that lead on.
			statusView.setText(MainActivity.statusText(status));
			// the registration is answered: on to the main screen, which shows which and has the settings
			if (status == IStatusCommand.REGISTER_SUCCESS || status == IStatusCommand.FORBIDDEN || status == IStatusCommand.Expired
					|| status == IStatusCommand.ServerReset || status == IStatusCommand.LimitExceed || status == IStatusCommand.timeout) {
				// The status rides along so the main screen shows the same result; only the
				// lowercase timeout leads on, not Timeout.
				startActivity(new Intent(StartActivity.this, MainActivity.class).putExtra("status", status));
				// Finished so that back from the main screen does not return here.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		statusView = findViewById(R.id.status);
		systemUiHider = SystemUiHider.getInstance(this, statusView, SystemUiHider.FLAG_FULLSCREEN);
		systemUiHider.setup();
		systemUiHider.hide();
		// Marks that the opcode fetch now starts from this screen; MainActivity sets it true.
		SettingsActivity.fromMain = false;
		// Registered before the service starts so the engine's first statuses arrive here.
		registerReceiver(statusReceiver, new IntentFilter(SipEngine.STATUS_ACTION), RECEIVER_NOT_EXPORTED);
		startService(new Intent(this, SipEngine.class));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}
}
