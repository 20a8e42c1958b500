/*
 * Shows and hides the system UI using window flags alone. setup may let the window lay out across
 * the whole screen. hide and show toggle FLAG_FULLSCREEN only when that flag was requested, and
 * both notify the visibility listener and record the state that isVisible returns.
 */
package com.selsafen.ui2.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * A base implementation of {@link SystemUiHider} that uses window flags.
 * 
 */
public class SystemUiHiderBase extends SystemUiHider {
	/**
	 * Whether or not the system UI is currently visible.
	 */
	private boolean mVisible = true;

	/**
	 * Constructor not intended to be called by clients.
	 */
	protected SystemUiHiderBase(Activity activity, View anchorView,
			int flags) {
		super(activity, anchorView, flags);
	}

	@Override
	public void hide() {
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			mActivity
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mOnVisibilityChangeListener.onVisibilityChange(false);
		mVisible = false;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setup() {
		// Only when the lowest bit of mFlags is clear does the window get laid out over the full
		// screen, beyond its normal limits.
		if ((mFlags & 1) == 0) {
			mActivity
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void show() {
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			// setFlags with value 0 and FLAG_FULLSCREEN as the mask clears just that flag and
			// leaves the other window flags unchanged.
			mActivity.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mOnVisibilityChangeListener.onVisibilityChange(true);
		mVisible = true;

	}
}
