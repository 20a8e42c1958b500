/*
 * Switches device audio into call mode and back, and plays the ringback tone, using static state
 * shared across calls. restoreAudioState puts back the mode and speaker setting saved by the
 * latest setCallMode, and it also releases the proximity wake lock.
 */
package com.selsafen.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.selsafen.sip.CallAgent;
import com.selsafen.sip.SipEngine;
import com.selsafen.utils.ProximityServiceHelper;

public class AudioControl {

	static int savedMode = AudioManager.MODE_NORMAL;
	static boolean savedSpeaker = false;
	static ToneGenerator ringback = null;

	static AudioManager audioManager() {
		return (AudioManager) SipEngine.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}

	/** In-call audio, on the speaker when the Speaker setting says so; restoreAudioState goes back to what was before. */
	public static void setCallMode() {
		AudioManager audioManager = audioManager();
		// If setCallMode runs twice with no restore in between, the second call saves the call
		// mode itself, and the earlier state is lost.
		savedMode = audioManager.getMode();
		savedSpeaker = audioManager.isSpeakerphoneOn();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn("speaker".equals(CallAgent.call_mode(SipEngine.getInstance())));
	}

	/** The ringback tone while the callee rings. */
	public static void calleeRingingStart() {
		// The null check stops a second start from creating a generator that stop could no longer
		// release.
		if (ringback == null) {
			ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
			ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
		}
	}

	public static void calleeRingingStop() {
		if (ringback != null) {
			ringback.stopTone();
			ringback.release();
			ringback = null;
		}
	}

	public static void restoreAudioState() {
		AudioManager audioManager = audioManager();
		audioManager.setMode(savedMode);
		audioManager.setSpeakerphoneOn(savedSpeaker);
		ProximityServiceHelper.stopService();
	}
}
