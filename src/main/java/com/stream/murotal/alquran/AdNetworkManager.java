/*
 * Coordinates up to fifteen ad network objects kept in static fields, so every AdNetworkManager
 * instance shares them together with the fallback index. destroyNetworks, pauseNetworks and
 * resumeNetworks forward one activity lifecycle event to each network that exists, in the fixed
 * order One through Fifteen. As an ActivityViewCallback, dismiss resets the fallback index, and
 * attach advances it, searches for the next fallback network, links that network back to this
 * manager, enables it and shows it in a replacement view.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;

/**
 * Instances hold no state of their own; dismiss and attach act on static fields, so a call through
 * any instance affects all of them.
 */
public final class AdNetworkManager implements ActivityViewCallback {
	// Enables the debug-only fallback network selection
	private static final boolean debugEnabled = false;

	private static final boolean verboseEnabled = false;

	private static int networkPriority01 = -1;
	private static int networkPriority02 = -1;
	private static int networkPriority03 = -1;
	private static int networkPriority04 = -1;
	private static int networkPriority05 = -1;
	private static int networkPriority06 = -1;
	private static int networkPriority07 = 0;
	private static int networkPriority08 = -1;
	private static int networkPriority09 = -1;
	private static int networkPriority10 = -1;
	private static int networkPriority11 = -1;
	private static int networkPriority12 = -1;
	private static int networkPriority13 = -1;
	private static int networkPriority14 = -1;
	private static int networkPriority15 = -1;
	private static int networkPriority16 = -1;
	private static int networkPriority17 = -1;
	private static int networkPriority18 = -1;
	private static int networkPriority19 = -1;
	private static int networkPriority20 = -1;
	private static int networkPriority21 = -1;
	private static int networkPriority22 = -1;
	private static int networkPriority23 = -1;
	private static int networkPriority24 = -1;
	private static int networkPriority25 = -1;
	private static int networkPriority26 = -1;
	private static int networkPriority27 = -1;
	private static int networkPriority28 = -1;
	private static int networkPriority29 = -1;
	private static int networkPriority30 = -1;

	/**
	 * Each field stays null until assigned, and every lifecycle method below checks it before
	 * calling, so a network that was never created is simply skipped.
	 */
	private static AdNetworkA adNetworkOne;
	private static AdNetworkB adNetworkTwo;
	private static AdNetworkC adNetworkThree;
	private static AdNetworkD adNetworkFour;
	private static NullAdNetworkA adNetworkFive;
	private static AdNetworkE adNetworkSix;
	private static LeadBoltNetwork adNetworkSeven;
	private static DisabledAdHelper adNetworkEight;
	private static NullAdNetworkD adNetworkNine;
	private static AdNetworkH adNetworkTen;
	private static NullAdNetworkE adNetworkEleven;
	private static AdNetworkI adNetworkTwelve;
	private static NullAdNetworkC adNetworkThirteen;
	private static NullAdNetworkB adNetworkFourteen;
	private static AdNetworkJ adNetworkFifteen;

	// Index of the most recently selected fallback network.
	private static int currentFallbackIndex = 0;

	// The highest index searched when looking for a fallback network.
	private static final int maxFallbackIndex = Math.max(
			debugEnabled ? 1 : 0, 9);

	private static boolean fallbackStarted = false;

	/**
	 * Calls destroy with the same activity on every network that exists; the fields keep their
	 * references afterwards, so a later resumeNetworks reaches the same objects again.
	 */
	static void destroyNetworks(final Activity activity) {
		if (adNetworkOne != null) {
			adNetworkOne.destroy(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.destroy(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.destroy(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.destroy(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.destroy(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.destroy(activity);
		}
		if (adNetworkSeven != null) {
			adNetworkSeven.destroy(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.destroy(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.destroy(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.destroy(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.destroy(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.destroy(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.destroy(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.destroy(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.destroy(activity);
		}
	}

	// Currently has nothing to do for any network
	static void checkNetworks() {
		if (adNetworkOne != null) {
			// do nothing
		}
		if (adNetworkTwo != null) {
			// do nothing
		}
		if (adNetworkThree != null) {
			// do nothing
		}
		if (adNetworkFour != null) {
			// do nothing
		}
		if (adNetworkFive != null) {
			// do nothing
		}
		if (adNetworkSix != null) {
			// do nothing
		}
		if (adNetworkSeven != null) {
			// do nothing
		}
		if (adNetworkEight != null) {
			// do nothing
		}
		if (adNetworkNine != null) {
			// do nothing
		}
		if (adNetworkTen != null) {
			// do nothing
		}
		if (adNetworkEleven != null) {
			// do nothing
		}
		if (adNetworkTwelve != null) {
			// do nothing
		}
		if (adNetworkThirteen != null) {
			// do nothing
		}
		if (adNetworkFourteen != null) {
			// do nothing
		}
		if (adNetworkFifteen != null) {
			// do nothing
		}
	}

	/**
	 * Forwards pause to each existing network in field order, One first and Fifteen last; null
	 * fields are passed over without error.
	 */
	static void pauseNetworks(final Activity activity) {
		if (adNetworkOne != null) {
			adNetworkOne.pause(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.pause(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.pause(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.pause(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.pause(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.pause(activity);
		}
		if (adNetworkSeven != null) {
			adNetworkSeven.pause(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.pause(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.pause(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.pause(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.pause(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.pause(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.pause(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.pause(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.pause(activity);
		}
	}

	// Currently has nothing to do for any network
	static void checkNetworksAgain() {
		if (adNetworkOne != null) {
			// do nothing
		}
		if (adNetworkTwo != null) {
			// do nothing
		}
		if (adNetworkThree != null) {
			// do nothing
		}
		if (adNetworkFour != null) {
			// do nothing
		}
		if (adNetworkFive != null) {
			// do nothing
		}
		if (adNetworkSix != null) {
			// do nothing
		}
		if (adNetworkSeven != null) {
			// do nothing
		}
		if (adNetworkEight != null) {
			// do nothing
		}
		if (adNetworkNine != null) {
			// do nothing
		}
		if (adNetworkTen != null) {
			// do nothing
		}
		if (adNetworkEleven != null) {
			// do nothing
		}
		if (adNetworkTwelve != null) {
			// do nothing
		}
		if (adNetworkThirteen != null) {
			// do nothing
		}
		if (adNetworkFourteen != null) {
			// do nothing
		}
		if (adNetworkFifteen != null) {
			// do nothing
		}
	}

	/**
	 * Counterpart of pauseNetworks that forwards resume to each existing network in the same
	 * order, so the networks paused there are the ones resumed here.
	 */
	static void resumeNetworks(final Activity activity) {

		if (adNetworkOne != null) {
			adNetworkOne.resume(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.resume(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.resume(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.resume(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.resume(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.resume(activity);
		}
		if (adNetworkSeven != null) {
			adNetworkSeven.resume(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.resume(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.resume(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.resume(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.resume(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.resume(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.resume(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.resume(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.resume(activity);
		}
	}

	// Intentionally empty
	static void noOpNetworks() {
	}

	/**
	 * Setting the static index to 0 makes the next attach, through any instance, search again from
	 * index 1.
	 */
	@Override
	public final void dismiss() {
		final String msg = "resetting mCurrentFallbackIndex from "
				+ currentFallbackIndex + " to 0";
		currentFallbackIndex = 0;
	}

	/**
	 * Each call that gets a view moves the shared index forward by one before searching, so
	 * repeated calls without dismiss walk toward maxFallbackIndex.
	 */
	@Override
	public final void attach(final Activity activity, final View view) {
		// Returning here, before the index changes, leaves the fallback position untouched for a
		// null view.
		if (null == view)
			return;

		final String indexMsg = "getNextFallbackNetwork - mCurrentFallbackIndex is: "
				+ currentFallbackIndex;
		final String startMsg = "getNextFallbackNetwork starting from: "
				+ (currentFallbackIndex + 1);

		// Move past the previously selected fallback network
		currentFallbackIndex = currentFallbackIndex + 1;

		// Stays null unless the loop below selects a network, and a null result skips both the
		// wiring and the display steps.
		AdNetworkBase nextAdNetwork = null;
		// Searches from the advanced index up to maxFallbackIndex inclusive, which is Math.max(0,
		// 9) = 9 when debugEnabled is false and Math.max(1, 9) = 9 when it is true. After dismiss
		// the index goes from 0 to 1 and indices 1 through 9 are checked; if it was already 9 it
		// becomes 10 and the loop body does not run.
		for (int index = currentFallbackIndex; index <= maxFallbackIndex; ++index) {

			// This branch only takes effect when debugEnabled is true; it stores the matched index
			// as current, so the next attach resumes just after it.
			if (debugEnabled) {
				if (index == -1) {
					currentFallbackIndex = index;
					// The LeadBoltNetwork object is created once and reused by later selections,
					// because the static field is only replaced while null.
					if (adNetworkSeven == null) {
						adNetworkSeven = new LeadBoltNetwork();
					}
					nextAdNetwork = adNetworkSeven;
					final String msg = "chose LeadBolt, index: " + index;
					// Stopping at the first match lets lower indices win over higher ones.
					break;
				}
			}
		}

		// The network gets this manager and its enabled flag before showInView is called, so both
		// are already set when it shows.
		if (nextAdNetwork != null) {
			nextAdNetwork.manager = this;

			nextAdNetwork.enabled = true;
		}

		if (nextAdNetwork != null) {
			// Hands the old view and the network's view type to ViewReplacer; the network is asked
			// to show itself only when a non-null view comes back.
			final View newView = ViewReplacer.replaceWithLayout(view,
					nextAdNetwork.getViewType());
			if (newView != null) {
				nextAdNetwork.showInView(activity, newView);
			}
		}
	}
}
