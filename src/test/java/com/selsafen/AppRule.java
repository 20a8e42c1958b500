package com.selsafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selsafen.sip.SipEngine;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import voip.VoipServer;

/** The stand-in on 127.0.0.1:5060 with accounts 1001 and 1002, the app's settings pointing at it, and the app as Android starts it. */
public class AppRule extends ExternalResource {

	public VoipServer server;
	public ServiceController<SipEngine> engine;

	@Override
	protected void before() throws Exception {
		// Each account is user:password:opcode:balance; EngineTest expects 4711 and 25.00 for
		// 1001.
		server = new VoipServer(5060, "1001:secret:4711:25.00", "1002:secret:4712:10.00");
		server.start();
		// Written after the server is up; the engine reads them when launch creates it.
		settings();
	}

	public static void settings() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user", "1001")
				.putString("password", "secret").putString("host", "127.0.0.1").commit();
	}

	@Override
	protected void after() {
		// A test may destroy the engine itself, and then it is not destroyed again.
		if (engine != null && SipEngine.getInstance() != null)
			engine.destroy();
		// The server closes last so the engine's unregister can still reach it.
		server.close();
	}

	/** StartActivity, the engine it starts, and the main screen it opens once the registration is answered. */
	public MainActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric does not run services an activity starts; the engine is built from the
		// intent StartActivity handed on.
		engine = Robolectric.buildService(SipEngine.class, shadowOf(start).getNextStartedService()).create();
		await(() -> shadowOf(start).peekNextStartedActivity() != null);
		Intent main = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	public static void await(BooleanSupplier condition) {
		// Polls for up to 60 seconds. Each round runs the work queued on the main looper, where
		// the broadcasts land, then sleeps so the network threads can move on.
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public boolean received(String text) {
		// Matches a substring of any message the server received since the last clear.
		return server.received.stream().anyMatch(m -> m.contains(text));
	}
}
