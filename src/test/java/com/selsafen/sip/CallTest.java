package com.selsafen.sip;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsafen.AppRule;
import com.selsafen.ui2.MainActivity;
import com.voizetube.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.zoolu.sdp.SessionDescriptor;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Rule
	public AppRule app = new AppRule();

	MainActivity main;

	String status() {
		return ((TextView) main.findViewById(R.id.status)).getText().toString();
	}

	void call(String number) {
		((EditText) main.findViewById(R.id.number)).setText(number);
		main.findViewById(R.id.call).performClick();
		// Each call waits until it is answered.
		AppRule.await(() -> status().equals("Call connected"));
	}

	void incoming() throws Exception {
		app.server.call("1001");
		// The server calls in as "server"; the 180 shows the app rang before the test accepts or
		// rejects.
		AppRule.await(() -> status().equals("Incoming call from server") && app.received("SIP/2.0 180 Ringing"));
	}

	@Test
	public void outgoingCallIsHungUpAndLogged() {
		main = app.launch();
		for (int i = 0; i < 2; i++) {
			call("1002");
			main.findViewById(R.id.hangup).performClick();
			AppRule.await(() -> app.received("BYE sip:1002@") && status().equals("Call ended"));
			// Cleared so the next round's BYE check cannot match this round's.
			app.server.received.clear();
		}
		ListView log = (ListView) main.findViewById(R.id.call_log);
		// Two calls to one number make one row with count 2.
		assertEquals(1, log.getAdapter().getCount());
		TextView name = (TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.name);
		assertEquals("1002(2)", name.getText().toString());
	}

	@Test
	public void rtpFlowsBothWaysWithTheChosenCodec() {
		AtomicInteger played = new AtomicInteger();
		// Counts the bytes written to any AudioTrack, that is, audio received and played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		main = app.launch();
		call("1002");
		// The port this side's SDP offered is where the server's echo is looked for.
		int port = new SessionDescriptor(SipEngine.getInstance().callAgent.extendedCall.getLocalSessionDescriptor())
				.getMediaDescriptor("audio").getMedia().getPort();
		AppRule.await(() -> app.server.echoed.contains("0@" + port) && played.get() > 0);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		main.findViewById(R.id.hangup).performClick();
		// Hangup restores the normal audio mode before the click returns.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void incomingCallsAcceptedThenEndedByTheServer() throws Exception {
		main = app.launch();
		for (int i = 0; i < 2; i++) { // the second call has audio too
			incoming();
			main.findViewById(R.id.accept).performClick();
			// The 200 OK must offer PCMU, and a player must exist before the server hangs up.
			AppRule.await(() -> app.received("SIP/2.0 200 OK") && app.received("a=rtpmap:0 PCMU/8000") && SipEngine.getInstance().callAgent.rtpPlayer != null);
			app.server.hangup();
			AppRule.await(() -> status().equals("Call ended"));
			app.server.received.clear();
		}
	}

	@Test
	public void incomingCallRejected() throws Exception {
		main = app.launch();
		incoming();
		main.findViewById(R.id.reject).performClick();
		// A reject is answered with 486 Busy Here and shown as refused.
		AppRule.await(() -> app.received("SIP/2.0 486 Busy Here") && status().equals("Call refused"));
	}

	@Test
	public void dtmfReachesTheServerAsInfo() {
		main = app.launch();
		call("1002");
		((EditText) main.findViewById(R.id.number)).setText("5");
		// The number field doubles as the DTMF digits.
		main.findViewById(R.id.dtmf).performClick();
		AppRule.await(() -> app.received("INFO sip:") && app.received("Signal=5"));
	}
}
