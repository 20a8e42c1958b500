package com.selsafen.ui2.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Shows and hides the system UI (status and navigation bars) of an activity: through the view's system UI visibility
 * on API 11 and later, else through window flags.
 */
public abstract class SystemUiHider {

	/** Hides the status bar too, not only dims it. */
	public static final int FLAG_FULLSCREEN = 0x2;

	protected Activity mActivity;
	protected View mAnchorView;
	protected int mFlags;
	protected OnVisibilityChangeListener mOnVisibilityChangeListener = new OnVisibilityChangeListener() {
		@Override
		public void onVisibilityChange(boolean visible) {
		}
	};

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new SystemUiHiderHoneycomb(activity, anchorView, flags);
		return new SystemUiHiderBase(activity, anchorView, flags);
	}

	protected SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	public abstract void setup();

	public abstract boolean isVisible();

	public abstract void hide();

	public abstract void show();

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}
}
