package com.selsafen;

import android.widget.TextView;

import com.selsafen.ui2.MainActivity;
import com.voizetube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric, against the VoIP server stand-in already running on 127.0.0.1:5060 (README). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		// Not a @Rule, so before() never runs: no server is started here, and the settings are
		// written by hand.
		AppRule app = new AppRule();
		AppRule.settings();
		MainActivity main = app.launch();
		System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.status)).getText() + ", "
				+ ((TextView) main.findViewById(R.id.balance)).getText());
		// Destroyed so the engine unregisters from the server.
		app.engine.destroy();
	}
}
