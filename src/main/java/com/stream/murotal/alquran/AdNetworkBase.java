package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network as AdNetworkManager drives it. A network is shown only while it is attached to a
 * manager and enabled; it is disabled while its screen is paused and detached when it is destroyed.
 * Every network of this app is a stand-in that loads and shows nothing (see README).
 */
public abstract class AdNetworkBase {
	/** The manager that attached this network, null until then and after destroy. */
	ActivityViewCallback manager;

	boolean enabled;

	/** Whether the network's library runs on this device. */
	protected abstract boolean childIsSupported();

	/** The layout that takes the place of the screen's ad view. */
	protected abstract int getViewType();

	protected abstract int getPriority();

	/** Loads an ad into the container; true when one was loaded. */
	public abstract boolean loadInto(Activity activity, ViewGroup container, AdPlacement placement);

	public abstract boolean isReady(Activity activity);

	/** Shows an ad in the view that replaced the screen's ad view; true when one shows. */
	protected abstract boolean showInView(Activity activity, View view);

	public void pause(Activity activity) {
		enabled = false;
	}

	public void resume(Activity activity) {
		enabled = manager != null;
	}

	public void destroy(Activity activity) {
		enabled = false;
		manager = null;
	}
}
