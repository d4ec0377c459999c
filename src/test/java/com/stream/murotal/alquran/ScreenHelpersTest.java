/*
 * Checks three helpers outside the podcast lists: ActionBarHelper's lookups by class name and by
 * index, that the launcher's lifecycle reaches an ad network placed in AdNetworkManager, and that
 * the preference screen shows and stores the default play mode.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
	@Test
	public void registryLookUpsGiveIndexAndTitleAndTheAppNameWithoutOne() {
		final Host host = new Host();
		assertEquals(3, ActionBarHelper.getTitleId(host.app, "com.stream.murotal.alquran.Podcast17060"));
		assertEquals(23, ActionBarHelper.getTitleId(host.app, "com.stream.murotal.alquran.Podcast17080"));
		// A name that only starts with a registered class name doesn't match, and gives -1.
		assertEquals(-1, ActionBarHelper.getTitleId(host.app, "com.stream.murotal.alquran.Podcast17060_Episode"));
		assertEquals("Murotal 4", ActionBarHelper.getTitle(host.app, 3));
		// Index -1, as a failed lookup gives, falls back to the app's name.
		assertEquals(host.app.getString(R.string.app_name), ActionBarHelper.getTitle(host.app, -1));
		// the launcher is no podcast of the registry
		assertEquals(-1, ActionBarHelper.getThemeId(host.launch()));
	}

	@Test
	public void theLaunchersLifecycleReachesTheAdNetworks() throws Exception {
		final NullAdNetworkA network = new NullAdNetworkA();
		network.manager = new AdNetworkManager();
		// adNetworkFive is a static field, so it is set with a null target; the finally block
		// empties it again so later tests don't reach this network.
		final Field slot = AdNetworkManager.class.getDeclaredField("adNetworkFive");
		slot.setAccessible(true);
		slot.set(null, network);
		try {
			final Host host = new Host();
			host.launch();
			assertTrue("resumed with its screen", network.enabled);
			host.back();
			// Going back pauses and then destroys the launcher, which leaves the network disabled
			// and its manager cleared.
			assertFalse("paused with its screen", network.enabled);
			assertNull("destroyed with its screen", network.manager);
		} finally {
			slot.set(null, null);
		}
	}

	@Test
	public void preferencesShowAndStoreTheDefaultPlayMode() {
		final Host host = new Host();
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(host.app));
		host.start(new Intent(host.app, PodcastPreferences.class));
		host.findText(host.root(), "Stream");
		host.tap(host.findText(host.root(), "Default play mode"));
		host.tap(host.findText(host.root(), "Download, then play"));
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(host.app));
		host.findText(host.root(), "Download, then play");
	}
}
