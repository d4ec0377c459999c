package com.stream.murotal.alquran;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: as Android does, an activity's managed dialog is prepared again each time it is
 * shown (Robolectric's ShadowActivity prepares it only when it creates it).
 */
@Implements(Activity.class)
public class HostActivityShadow extends ShadowActivity {
	@Implementation
	@Override
	protected boolean showDialog(final int id, final Bundle bundle) {
		final Dialog dialog = getDialogById(id);
		if (dialog != null) {
			ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
					ClassParameter.from(Bundle.class, bundle));
		}
		return super.showDialog(id, bundle);
	}
}
