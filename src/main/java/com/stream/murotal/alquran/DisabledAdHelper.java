/*
 * Ad network that does nothing: each override answers false for support, readiness, showing and
 * loading, and zero for view type and priority, so a caller using it as a network gets no ad.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdHelper extends AdNetworkBase {

	@Override
	protected boolean childIsSupported() {
		
		return false;
		
	}

	@Override
	public boolean isReady(Activity activity) {
		
		return false;
		
	}

	@Override
	protected boolean showInView(Activity activity, View view) {
		
		return false;
		
	}

	@Override
	public boolean loadInto(Activity activity, ViewGroup viewGroup,
			AdPlacement placement) {
		
		return false;
		
	}

	@Override
	protected int getViewType() {
		
		return 0;
		
	}

	@Override
	protected int getPriority() {

		return 0;
		
	}

}
