package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad helper that never shows anything. Every check returns false, and the layout and view ids are
 * 0.
 */
public final class DisabledAdHelper extends AdNetworkBase {

	@Override
	protected boolean isEnabled() {
		
		return false;
		
	}

	@Override
	public boolean shouldShow(Activity activity) {
		
		return false;
		
	}

	@Override
	protected boolean shouldShowOn(Activity activity, View view) {
		
		return false;
		
	}

	@Override
	public boolean showInto(Activity activity, ViewGroup viewGroup,
			AdPlacement placement) {
		
		return false;
		
	}

	@Override
	protected int getLayoutId() {
		
		return 0;
		
	}

	@Override
	protected int getViewId() {

		return 0;
		
	}

}
