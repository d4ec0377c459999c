/*
 * Contract for code that can be attached to an activity with a view, and later dismissed.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
	void dismiss();
	void attach(Activity activity, View view);
}
