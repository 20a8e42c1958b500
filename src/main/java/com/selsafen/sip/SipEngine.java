package com.selsafen.sip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.voizetube.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.ui2.SettingsActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;

import org.zoolu.sip.call.CallWatcher;
import org.zoolu.sip.provider.SipProvider;

public class SipEngine extends Service {

	public static final String STATUS_ACTION = "com.voizetube.STATUS";
	/**
	 * The one running engine, set in onCreate and cleared in onDestroy; null while no engine runs,
	 * which callers such as SubscribeSipListner test for.
	 */
	static SipEngine instance = null;

	public RegisterAgent registerAgent = null;
	public CallAgent callAgent = null;
	public MessageSipListner messageSipListner = null;
	SipProvider sipProvider = null;
	CallLogHelper callLogHelper = null;
	/**
	 * Keeps the contact SUBSCRIBEs to once per engine; a restart from the settings screen makes a
	 * new engine, which subscribes again.
	 */
	boolean subscribed = false;

	public static SipEngine getInstance() {
		return instance;
	}

	public CallAgent getCallAgent() {
		return callAgent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		callLogHelper = new CallLogHelper(this);
		UserProfile userProfile = SettingsActivity.getUserProfile(this);
		// The local address is found before the provider is built, and the call waits for it; a
		// host that cannot be resolved makes onCreate fail.
		sipProvider = new SipProvider(localAddress(userProfile.getHost(), userProfile.getPort()), 5070);
		registerAgent = new RegisterAgent(this, sipProvider);
		callAgent = new CallAgent(this, sipProvider);
		new CallWatcher(sipProvider, callAgent);
		messageSipListner = new MessageSipListner(this, sipProvider);
		sipProvider.addSipProviderListener("MESSAGE", messageSipListner);
		sipProvider.addSipProviderListener("NOTIFY", new NotifySipListner(this));
		sipProvider.addSipProviderListener("SUBSCRIBE", new SubscribeSipListner(this, sipProvider));
		messageSipListner.sendIMMsg(SettingsActivity.fetch_opcode, "opcode");
	}

	/** The local address of the interface that reaches the host, looked up off the main thread, which may not use the network. */
	static String localAddress(String host, int port) {
		// A UDP connect sends nothing; it only fixes the route, and the local address is read from
		// that route.
		FutureTask<String> lookup = new FutureTask<String>(() -> {
			DatagramSocket socket = new DatagramSocket();
			socket.connect(InetAddress.getByName(host), port);
			String address = socket.getLocalAddress().getHostAddress();
			socket.close();
			return address;
		});
		new Thread(lookup).start();
		try {
			return lookup.get();
		} catch (Exception e) {
			// Any lookup failure, such as an unknown host, reaches the caller as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/** Acts on a status and broadcasts it to the screen on show. */
	public void statusChange(int status) {
		// Any outcome of a transaction, even a failure or timeout, ends in a fresh registration:
		// the agent is halted, set up again, then registers.
		if (status == IStatusCommand.TransSuccessResponse || status == IStatusCommand.TransFailureResponse || status == IStatusCommand.TransTimeout) {
			registerAgent.halt();
			registerAgent.init();
			registerAgent.register();
			callAgent.userProfile = registerAgent.userProfile; // calls carry the fetched opcode too
		} else if (status == IStatusCommand.REGISTER_SUCCESS && !subscribed) {
			// Only the first successful registration subscribes; later ones, such as a
			// re-register, do not.
			subscribed = true;
			registerAgent.getOnlineContacts();
			for (Object phno : RegisterAgent.onlineContactsList)
				registerAgent.sendSubscribe(phno.toString());
		} else if (status == IStatusCommand.CallRinging)
			AudioControl.calleeRingingStart();
		// Every status is broadcast after it is acted on, whichever branch ran; setPackage keeps
		// it inside this app.
		sendBroadcast(new Intent(STATUS_ACTION).putExtra("status", status).setPackage(getPackageName()));
	}

	public void Notify(int id, String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification.Builder needs the channel to exist; creating a channel whose id already
		// exists only updates it, so this can run on every call.
		manager.createNotificationChannel(new NotificationChannel("sip", IStatusCommand.title, NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(id, new Notification.Builder(this, "sip").setContentTitle(IStatusCommand.title).setContentText(text)
				.setSmallIcon(R.drawable.dial).build());
	}

	public void clearNotify() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	public void notifyStatus(String phno, String status) {
		callLogHelper.updatePhoneBookContact(phno, status);
	}

	@Override
	public void onDestroy() {
		// Unregistering comes before the provider halts; EngineTest expects the binding gone and
		// the offline NOTIFY sent once destroy returns.
		registerAgent.unRegister();
		sipProvider.halt();
		// Cleared before super so later getInstance() callers see no engine.
		instance = null;
		super.onDestroy();
	}
}
