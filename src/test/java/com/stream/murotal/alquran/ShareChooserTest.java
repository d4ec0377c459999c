/*
 * Registers share targets in Robolectric's package manager, builds the chooser view a
 * ShareActionProvider makes for a text/plain send intent, and picks a target from its popup list.
 * The pick must start that target with the shared text and be written to share_history.xml in the
 * files folder. A second chooser built the same way must then offer that target on its default
 * button.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final PackageManager pm = activity.getPackageManager();
	private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, "Al-Fatiha");

	@Test
	public void listsTheShareTargetsAndRanksThePickedOneFirst() throws Exception {
		target("Mail", "text/plain");
		target("Chat", "text/plain");
		target("Notes", "text/plain");
		// Gallery takes only images, so it must not appear among the text targets.
		target("Gallery", "image/*");

		ActivityChooserView chooser = chooser();
		// the top target stands on the default button, the list holds the others
		assertEquals(View.VISIBLE, chooser.defaultActivityButton.getVisibility());
		chooser.expandActivityButton.performClick();
		final ListView list = chooser.getPopupWindow().getListView();
		// The top target sits on the default button and not in the popup list, so the two together
		// give all targets.
		final List<String> targets = new ArrayList<>(List.of(label(chooser.adapter.getDefaultActivity())));
		for (int i = 0; i < list.getCount(); i++) {
			targets.add(label((ResolveInfo) list.getItemAtPosition(i)));
		}
		// Read before sorting: targets[0] is the default, so targets[2] is the list item at
		// position 1, which is clicked below.
		final String picked = targets.get(2);
		Collections.sort(targets);
		assertEquals(List.of("Chat", "Mail", "Notes"), targets);

		list.performItemClick(null, 1, 1);
		// Packages follow target(): the label Chat gives com.example.chat.
		final String pickedPackage = "com.example." + picked.toLowerCase();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(pickedPackage, started.getComponent().getPackageName());
		assertEquals("Al-Fatiha", started.getStringExtra(Intent.EXTRA_TEXT));
		final File history = new File(activity.getFilesDir(), "share_history.xml");
		// The history names the picked component, its package followed by a slash.
		assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains(pickedPackage + "/"));

		// next time, read from the history file
		chooser = chooser();
		assertEquals(picked, label(chooser.adapter.getDefaultActivity()));
		chooser.defaultActivityButton.performClick();
		assertEquals(pickedPackage, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	private ActivityChooserView chooser() {
		final ShareActionProvider provider = new ShareActionProvider(activity);
		provider.a("share_history.xml");
		provider.a(share);
		final ActivityChooserView chooser = (ActivityChooserView) provider.onCreateActionView();
		activity.setContentView(chooser);
		// Runs what was posted to the main looper, so the chooser is filled before it is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return chooser;
	}

	private void target(String name, String type) throws Exception {
		final ComponentName component = new ComponentName("com.example." + name.toLowerCase(), "Share");
		shadowOf(pm).addActivityIfNotPresent(component).nonLocalizedLabel = name;
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
		// Android delivers implicit activity intents only to filters with the default category, so
		// without it the target wouldn't be offered.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(component, filter);
	}

	private String label(ResolveInfo info) {
		return info.loadLabel(pm).toString();
	}
}
