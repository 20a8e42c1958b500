package com.selsafen.ui2.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * An API 11+ implementation of {@link SystemUiHider}. Uses
 * {@link View#SYSTEM_UI_FLAG_LOW_PROFILE}, and the fullscreen and hide-navigation flags it is given, to show and hide the system UI.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {

	/**
	 * Whether or not the system UI is currently visible. This is cached from
	 * {@link android.view.View.OnSystemUiVisibilityChangeListener}.
	 */
	private boolean mVisible = true;
	/**
	 * The UI counts as hidden when any of mTestFlags is set in vis. Otherwise mShowFlags is
	 * applied again, so the layout flags stay in force after the system shows its bars.
	 */
	private android.view.View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener = new android.view.View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int vis) {
			// Test against mTestFlags to see if the system UI is visible.

			if ((mTestFlags & vis) != 0) {
				// Pre-Jelly Bean, we must manually hide the action bar
				// and use the old window flags API.
				if (Build.VERSION.SDK_INT < 16) {
					// Below API 16 the action bar and the window fullscreen flag must be toggled
					// by hand to match.
					mActivity.getActionBar().hide();
					mActivity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				// Trigger the registered listener and cache the visibility
				// state.
				mOnVisibilityChangeListener.onVisibilityChange(false);
				// This mVisible hides the private field of the same name in the base class;
				// isVisible here reads only this one.
				mVisible = false;

			} else {
				mAnchorView.setSystemUiVisibility(mShowFlags);

				// Pre-Jelly Bean, we must manually re-show the action bar
				// and use the old window flags API.
				if (Build.VERSION.SDK_INT < 16) {
					mActivity.getActionBar().show();
					mActivity.getWindow().setFlags(0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				// Trigger the registered listener and cache the visibility
				// state.
				mOnVisibilityChangeListener.onVisibilityChange(true);
				mVisible = true;

			}
		}
	};

	/**
	 * Flags for {@link View#setSystemUiVisibility} to use when showing the
	 * system UI.
	 */
	private int mShowFlags = 0;

	/**
	 * Flags for {@link View#setSystemUiVisibility} to use when hiding the
	 * system UI.
	 */
	private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	/**
	 * Flags to test against the first parameter in
	 * {@link android.view.View.OnSystemUiVisibilityChangeListener#onSystemUiVisibilityChange}
	 * to determine the system UI visibility state.
	 */
	private int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	/**
	 * Constructor not intended to be called by clients.
	 */
	protected SystemUiHiderHoneycomb(Activity activity, View anchorView,
			int flags) {
		super(activity, anchorView, flags);
		// Built after super so that mFlags is set. For example, with FLAG_FULLSCREEN and bit 1
		// set, the hide flags are LOW_PROFILE, both fullscreen flags and both navigation flags.
		// The test flags are LOW_PROFILE and HIDE_NAVIGATION.
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((mFlags & 1) != 0) { // hide navigation
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	@Override
	public void hide() {
		// This only requests the change. mVisible and the listener are updated later in the
		// visibility callback, and only once setup has registered it.
		mAnchorView.setSystemUiVisibility(mHideFlags);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setup() {
		// Must run before hide or show for the state to be tracked. It does not call super.setup,
		// so the base window layout flags are not applied.
		mAnchorView
				.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
	}

	@Override
	public void show() {
		mAnchorView.setSystemUiVisibility(mShowFlags);
	}
}
