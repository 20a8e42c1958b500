package com.selsafen.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selsafen.AppRule;
import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.MainActivity;
import com.voizetube.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Rule
	public AppRule app = new AppRule();

	Context context = RuntimeEnvironment.getApplication();
	CallLogHelper helper = new CallLogHelper(context);

	static String status(MainActivity main) {
		return ((TextView) main.findViewById(R.id.status)).getText().toString();
	}

	String phoneBookStatus() {
		Cursor c = helper.getPhoneBookList();
		c.moveToFirst();
		return c.getString(c.getColumnIndex("status"));
	}

	@Test
	public void startFetchesTheOpcodeAndRegistersWithIt() {
		MainActivity main = app.launch();
		// The fetched opcode is stored in the "out" preference, which getUserProfile reads as the
		// opcode.
		assertEquals("4711", PreferenceManager.getDefaultSharedPreferences(main).getString("out", ""));
		// The REGISTER carries the fetched opcode.
		assertTrue(app.received("opcode: 4711"));
		assertTrue(app.server.bindings.containsKey("1001"));
		assertEquals("Registered", status(main));
		// The balance set for 1001 on the server reaches the screen.
		assertEquals("Balance: 25.00", ((TextView) main.findViewById(R.id.balance)).getText().toString());
	}

	@Test
	public void wrongPasswordIsForbidden() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("password", "wrong").commit();
		// A wrong password still reaches the main screen, since StartActivity forwards FORBIDDEN.
		assertEquals("Registration refused: check user and password", status(app.launch()));
	}

	@Test
	public void staleOpcodeIsExpired() {
		MainActivity main = app.launch();
		// Index 1 is the account's opcode; changing it makes the stored 4711 stale, so
		// re-registering reads as expired.
		app.server.accounts.get("1001")[1] = "4799";
		SipEngine.getInstance().registerAgent.register();
		AppRule.await(() -> status(main).equals("Account expired: contact admin"));
	}

	@Test
	public void registrationResultsMapToStatuses() {
		app.launch();
		String[] results = { "404 Not Found", "521 Reset", "522 Limit", "Timeout" };
		int[] statuses = { IStatusCommand.FORBIDDEN, IStatusCommand.ServerReset, IStatusCommand.LimitExceed, IStatusCommand.timeout };
		for (int i = 0; i < results.length; i++) {
			// Only the reason string is used here; the other arguments may be null.
			SipEngine.getInstance().registerAgent.onRegistrationFailure(null, null, null, results[i]);
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// The last broadcast is the one this failure just caused.
			assertEquals(statuses[i], sent.get(sent.size() - 1).getIntExtra("status", 0));
		}
		// Two opcode requests: one at start and one after ServerReset; the body "opcode" follows
		// the blank line that ends the headers.
		AppRule.await(() -> app.server.received.stream().filter(m -> m.endsWith("\r\n\r\nopcode")).count() == 2); // the server reset fetched it again
	}

	@Test
	public void opcodeFetchFallsBackToTheBackupHost() {
		// The primary opcode host is given a port the server does not use, so the fetch must reach
		// the backup.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("opcode_host", "127.0.0.1:5999")
				.putString("opcode_backup_host", "127.0.0.1").commit();
		assertEquals("Registered", status(app.launch()));
		assertEquals("4711", PreferenceManager.getDefaultSharedPreferences(context).getString("out", ""));
	}

	@Test
	public void presenceFollowsNotifyAndSubscribeIsAnswered() throws Exception {
		// Added before launch so the first registration subscribes to 1002.
		helper.insertPhoneBook("Bob", "1002");
		app.launch();
		AppRule.await(() -> app.received("SUBSCRIBE sip:1002@"));
		app.server.notify("1001", "1002", "presence");
		AppRule.await(() -> phoneBookStatus().equals("online"));
		app.server.notify("1001", "1002", "offline");
		AppRule.await(() -> phoneBookStatus().equals("offline"));
		app.server.subscribe("1001", "1002");
		// The server's SUBSCRIBE is answered with a NOTIFY and marks 1002 online again after the
		// offline.
		AppRule.await(() -> app.received("NOTIFY sip:1002@") && phoneBookStatus().equals("online"));
	}

	@Test
	public void messagesAreStoredUnreadNotifiedAndSent() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sms_port", "").commit(); // cleared: 5060
		app.launch();
		app.server.message("1001", "1002", "hello");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRule.await(() -> shadowOf(manager).size() == 1);
		// "android.text" is the key of Notification.EXTRA_TEXT.
		assertEquals(IStatusCommand.msgTitle, shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));
		Cursor c = helper.getMsgs("1002");
		assertTrue(c.moveToFirst());
		// Column 0 holds the message text.
		assertEquals("hello", c.getString(0));
		assertEquals(1, helper.getUnreadMsgCount());
		SipEngine.getInstance().registerAgent.sendIMMsg("1002", "see you");
		// The cleared sms_port shows as 5060 in the MESSAGE target.
		AppRule.await(() -> app.received("MESSAGE sip:1002@127.0.0.1:5060") && app.received("see you"));
	}

	@Test
	public void stopUnregistersAndTellsContactsOffline() throws Exception {
		app.launch();
		app.server.notify("1001", "1002", "presence");
		// 1002 must be among the notified contacts before the engine stops.
		AppRule.await(() -> NotifySipListner.notifiedContacts.contains("1002"));
		app.engine.destroy();
		// Checked right after destroy, without waiting.
		assertTrue(app.received("NOTIFY sip:1002@") && app.received("Event: offline"));
		assertTrue(!app.server.bindings.containsKey("1001"));
	}

	@Test
	public void phoneCallHangsUpTheSipCall() throws Exception {
		MainActivity main = app.launch();
		((EditText) main.findViewById(R.id.number)).setText("1002");
		main.findViewById(R.id.call).performClick();
		AppRule.await(() -> status(main).equals("Call connected"));
		Intent phoneState = new Intent("android.intent.action.PHONE_STATE"); // delivered as Android does to the manifest's receivers
		// A phone state change during a call must end it with a BYE.
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(phoneState, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, phoneState);
		AppRule.await(() -> app.received("BYE sip:"));
	}
}
