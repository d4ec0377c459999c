package com.stream.murotal.alquran;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Every screen reports its lifecycle here, and starts the screens it opens through launch; all
 * of it is handed on to the ads' AdNetworkManager.
 */
public final class ActivityHooks {
	private static final AdNetworkManager adNetworks = new AdNetworkManager();

	public static void onCreate(Activity activity) {
		AdNetworkManager.noOpNetworks();
	}

	/** A screen with a content layout: its ads go into that layout. */
	public static void onCreate(Activity activity, LinearLayout contentLayout) {
		onCreate(activity);
		adNetworks.attach(activity, contentLayout);
	}

	public static void onStart(Activity activity) {
		AdNetworkManager.checkNetworks();
	}

	public static void onRestart() {
		AdNetworkManager.noOpNetworks();
	}

	public static void onResume(Activity activity) {
		AdNetworkManager.resumeNetworks(activity);
	}

	public static void onPause(Activity activity) {
		AdNetworkManager.pauseNetworks(activity);
	}

	public static void onStop(Activity activity) {
		AdNetworkManager.checkNetworksAgain();
	}

	public static void onDestroy(Activity activity) {
		AdNetworkManager.destroyNetworks(activity);
	}

	/** Leaving a screen: the next one picks its ad network from the first again. */
	public static void onBackPressed(Activity activity) {
		adNetworks.dismiss();
	}

	/** Before a screen is opened: the next one picks its ad network from the first again. */
	public static void prepare() {
		adNetworks.dismiss();
	}

	/**
	 * Opens a screen (the runnable starts it). An ad network would show its interstitial first;
	 * the stand-ins show none, so it starts at once.
	 */
	public static void launch(Activity activity, Runnable start) {
		start.run();
	}
}
