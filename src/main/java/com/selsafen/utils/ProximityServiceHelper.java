package com.selsafen.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is at the ear during a call.
 */
public class ProximityServiceHelper {

	static PowerManager.WakeLock wakeLock = null;

	public static void startService(Context context) {
		if (wakeLock == null) {
			wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					"voizetube:proximity");
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	public static void stopService() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}
}
