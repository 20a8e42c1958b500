package com.selsafen.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.voizetube.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.CallAgent;
import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.adapter.CallLogAdapter;
import com.selsafen.ui2.pojo.CallLogPojo;

import java.util.ArrayList;

public class MainActivity extends Activity implements SipTransReceiver, View.OnClickListener {

	/**
	 * Set on each create, so it holds the latest main screen.
	 */
	public static Context mContext = null;

	EditText numberView = null;
	TextView statusView = null;
	TextView balanceView = null;
	ListView callLogView = null;
	CallLogHelper callLogHelper = null;
	String host = null;

	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showStatus(intent.getIntExtra("status", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// Pairs with StartActivity, which sets it false.
		SettingsActivity.fromMain = true;
		numberView = findViewById(R.id.number);
		statusView = findViewById(R.id.status);
		balanceView = findViewById(R.id.balance);
		callLogView = findViewById(R.id.call_log);
		for (int id : new int[] { R.id.call, R.id.hangup, R.id.accept, R.id.reject, R.id.dtmf, R.id.settings })
			findViewById(id).setOnClickListener(this);
		callLogHelper = new CallLogHelper(this);
		// The host is read once; the call log shown and written is this host's until the screen is
		// made again.
		host = SettingsActivity.getUserProfile(this).getHost();
		// Not exported, so only broadcasts from this app arrive; SipEngine addresses them to its
		// own package.
		registerReceiver(statusReceiver, new IntentFilter(SipEngine.STATUS_ACTION), RECEIVER_NOT_EXPORTED);
		// StartActivity passes the status that opened this screen; opened any other way, it shows
		// as not registered.
		showStatus(getIntent().getIntExtra("status", IStatusCommand.REGISTER_FAIL));
		showCallLog();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Read on each click, since a settings restart replaces the engine and its agent.
		CallAgent callAgent = SipEngine.getInstance().getCallAgent();
		String number = numberView.getText().toString();
		switch (view.getId()) {
		case R.id.call:
			callAgent.call(number);
			// "0" marks a dialled call and "1" below a received one; see logCall.
			logCall(number, "0");
			break;
		case R.id.hangup:
			callAgent.hangup();
			break;
		case R.id.accept:
			callAgent.acceptIncoming();
			logCall(CallAgent.incomming_Call_No, "1");
			break;
		case R.id.reject:
			callAgent.rejectIncoming();
			break;
		case R.id.dtmf:
			callAgent.sendDTMF(number);
			break;
		default:
			// The settings button is the only other id given this listener in onCreate.
			startActivity(new Intent(this, SettingsActivity.class));
		}
	}

	void showStatus(int status) {
		statusView.setText(statusText(status));
		// The balance comes from the "bal" preference and is refreshed with every status.
		balanceView.setText("Balance: " + PreferenceManager.getDefaultSharedPreferences(this).getString("bal", ""));
		// A server reset asks for the opcode again; EngineTest counts two such requests.
		if (status == IStatusCommand.ServerReset)
			SipEngine.getInstance().messageSipListner.sendIMMsg(SettingsActivity.fetch_opcode, "opcode");
	}

	/** flag: 0 dialled, 1 received */
	void logCall(String number, String flag) {
		// -1 means no row yet for this number, flag and host. The first call is stored with count
		// 1 and the number as its name; each later one raises the count, e.g. 1 to 2, shown as
		// "1002(2)" in CallTest.
		int count = callLogHelper.checkContact(number, flag, host);
		if (count == -1)
			callLogHelper.insertContact(number, flag, "1", number, host);
		else
			callLogHelper.updateContact(number, flag, String.valueOf(count + 1), host);
		// The whole list is rebuilt after every logged call.
		showCallLog();
	}

	void showCallLog() {
		ArrayList<CallLogPojo> callLogs = new ArrayList<CallLogPojo>();
		Cursor cursor = callLogHelper.getCallLogList(host);
		while (cursor.moveToNext()) {
			CallLogPojo pojo = new CallLogPojo();
			pojo.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
			pojo.setContactNo(cursor.getString(cursor.getColumnIndex("contact_id")));
			pojo.setContactType(cursor.getString(cursor.getColumnIndex("flag")));
			pojo.setNoOfTimes(cursor.getString(cursor.getColumnIndex("noOfTimes")));
			// The time column holds milliseconds since the epoch, shown as day/month
			// hours:minutes.
			pojo.setTime(DateFormat.format("dd/MM HH:mm", cursor.getLong(cursor.getColumnIndex("time"))).toString());
			callLogs.add(pojo);
		}
		cursor.close();
		callLogView.setAdapter(new CallLogAdapter(this, callLogs));
	}

	static String statusText(int status) {
		switch (status) {
		case IStatusCommand.REGISTER_SUCCESS:
			return "Registered";
		case IStatusCommand.REGISTER_FAIL:
			return "Not registered";
		case IStatusCommand.FORBIDDEN:
			return "Registration refused: check user and password";
		case IStatusCommand.Expired:
			return "Account expired: contact admin";
		case IStatusCommand.ServerReset:
			return "Server reset";
		case IStatusCommand.LimitExceed:
			return "Limit exceeded";
		// Both spellings of the timeout status read the same.
		case IStatusCommand.timeout:
		case IStatusCommand.Timeout:
			return "No answer from the server";
		case IStatusCommand.Invite:
			return "Calling";
		case IStatusCommand.CallRinging:
			return "Ringing";
		case IStatusCommand.CallProgress:
			return "Call in progress";
		case IStatusCommand.CallAccepted:
			return "Call connected";
		case IStatusCommand.CallIncoming:
			return "Incoming call from " + CallAgent.incomming_Call_No;
		case IStatusCommand.CallRefused:
			return "Call refused";
		case IStatusCommand.CallBye:
			return "Call ended by the other side";
		case IStatusCommand.callEnd:
		case IStatusCommand.CallClosed:
			return "Call ended";
		case IStatusCommand.Cancel:
			return "Call cancelled";
		case IStatusCommand.NotifyMsg:
			return "A contact is online";
		case IStatusCommand.ReceivedMessage:
			return IStatusCommand.msgTitle;
		// Any status not listed here reads as "Connecting".
		default:
			return "Connecting";
		}
	}
}
