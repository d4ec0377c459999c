/*
 * Each override returns a constant: false from childIsSupported, isReady, loadInto and showInView,
 * and 0 from getViewType and getPriority.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Ad network that never loads or shows anything
public final class NullAdNetworkC extends AdNetworkBase {
	/**
	 * destroy, pause and resume are not overridden, so AdNetworkManager's calls on
	 * adNetworkThirteen reach the AdNetworkBase versions.
	 */
	@Override
	protected final boolean childIsSupported() {
		return false;
	}

	@Override
	protected final int getViewType() {
		return 0;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}

	@Override
	public final boolean loadInto(Activity activity, ViewGroup container,
			AdPlacement adPlacement) {
		return false;
	}

	@Override
	public final boolean isReady(Activity activity) {
		return false;
	}

	@Override
	protected final boolean showInView(Activity activity, View view) {
		return false;
	}
}
