/*
 * An AdNetworkBase whose every answer is negative: it is unsupported, has view type and priority
 * 0, loads no ad, is never ready and shows nothing. Its enabled flag and manager are still set and
 * cleared by the inherited pause, resume and destroy.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** STAND-IN: an ad network of AdNetworkManager, not rebuilt; it loads and shows nothing. */
public final class AdNetworkC extends AdNetworkBase {
	@Override
	protected boolean childIsSupported() {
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

	@Override
	public boolean loadInto(Activity activity, ViewGroup container, AdPlacement placement) {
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
}
