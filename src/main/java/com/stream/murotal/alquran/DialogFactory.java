package com.stream.murotal.alquran;

import android.app.Activity;
import android.app.Dialog;

/**
 * STAND-IN (ads): dialog id 0 of every screen is the ad networks' offer dialog, which no screen
 * shows itself. The ad networks here are stand-ins that show nothing, so there is no such dialog:
 * create answers null, and the activity shows nothing for id 0.
 */
public final class DialogFactory {

	public static Dialog create(Activity activity) {
		return null;
	}
}
