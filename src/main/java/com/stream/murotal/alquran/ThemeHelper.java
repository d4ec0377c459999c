package com.stream.murotal.alquran;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets up a list screen's window once its content is in place: a full colour, dithered surface,
 * so the background image behind the list shows without banding.
 */
public final class ThemeHelper {

	@SuppressWarnings("deprecation")
	public static void apply(Activity activity) {
		Window window = activity.getWindow();
		if (window != null) {
			window.setFormat(PixelFormat.RGBA_8888);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		}
	}
}
