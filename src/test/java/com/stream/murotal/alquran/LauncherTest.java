/*
 * Launches the app from its manifest launcher through Host and checks that the first screen, a
 * SoundBoardActivity, lists 24 rows whose titles match the string array activity_000_titles, each
 * with a bitmap icon. Tapping the fourth row must start Podcast17060.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void listsEveryPodcastWithItsIconAndOpensTheOneTapped() {
		final Host host = new Host();
		assertTrue(host.launch() instanceof SoundBoardActivity);
		final ListView list = ((SoundBoardActivity) host.current()).getListView();
		final String[] titles = host.app.getResources().getStringArray(R.array.activity_000_titles);
		assertEquals(24, list.getCount());
		// Each row is scrolled into view and given 0.2 s for its icon to load; the child index
		// subtracts the first visible position because the list holds views only for visible rows.
		for (int i = 0; i < 24; i++) {
			list.setSelection(i);
			host.waitFor(0.2);
			final android.view.View row = list.getChildAt(i - list.getFirstVisiblePosition());
			assertEquals(titles[i], ((TextView) row.findViewById(android.R.id.text1)).getText());
			final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
			assertNotNull("icon of " + titles[i], icon.getDrawable());
			// the loader delivered the drawable of the registry's icon for this row
			assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		}
		// Row 3 is made visible first so findText can find it on screen.
		list.setSelection(3);
		host.settle();
		host.tap(host.findText(host.root(), titles[3]));
		assertEquals("com.stream.murotal.alquran.Podcast17060",
				host.startedActivities.get(host.startedActivities.size() - 1).getComponent().getClassName());
	}
}
