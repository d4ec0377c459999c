package com.stream.murotal.alquran;

import android.content.Context;

/**
 * What the screens pass to the action bar set-up for a kind of screen ("list" for the podcasts'
 * screens): whether its bar shows the app's icon.
 */
public final class ActionBarHelper2 {

	/** Every kind of screen shows the app's icon when the app has one. */
	public boolean getIcon(Context context, String kind) {
		return context.getApplicationInfo().icon != 0;
	}
}
