package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/** A podcast's list screen from the launcher: its tracks, expanded, refreshed and loaded again; its preferences. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastListScreenTest {
	private final PodcastScreens screens;
	private StubServer server;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		return PodcastScreens.podcasts();
	}

	public PodcastListScreenTest(final int podcast) {
		screens = new PodcastScreens(podcast);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The manager's status, read by its own static getter (getStatus, readStatus, ... by podcast). */
	private PlaylistStatus status() throws Exception {
		for (final Method method : Class.forName("com.stream.murotal.alquran.Podcast" + screens.podcast + "_PlaylistManager")
				.getDeclaredMethods()) {
			if (method.getReturnType() == PlaylistStatus.class
					&& Arrays.equals(method.getParameterTypes(), new Class<?>[] { ContextWrapper.class })) {
				method.setAccessible(true);
				return (PlaylistStatus) method.invoke(null, screens.host.app);
			}
		}
		throw new NoSuchMethodException("status getter");
	}

	@Test
	public void showsTheExpandedTracksRefreshesAndLoadsThemAgain() throws Exception {
		server = PodcastScreens.server();
		screens.openList();
		for (int i = 0; i < screens.tracks(); i++) {
			screens.show(i);
			final AudioItem track = screens.track(i);
			assertTrue(track.getTitle(), screens.shows(track.getTitle()) && screens.shows(track.getDescription()));
		}
		if (screens.first("feed") < 0) {
			// without a feed the list is built at once from its tracks, and has no refresh action
			final MenuBuilder menu = new MenuBuilder(screens.list());
			screens.list().onCreateOptionsMenu(menu);
			assertNull(menu.findItem(R.id.refresh));
			return;
		}
		assertEquals(PlaylistStatus.SAVED, status());
		// a feed's recitations show their date
		screens.show(1);
		assertTrue(screens.host.texts(), screens.host.texts().contains(", 20"));

		screens.host.perform("menu:refresh");
		screens.until(() -> {
			try {
				return status() == PlaylistStatus.SAVED;
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(screens.tracks(), screens.list().getListAdapter().getCount());

		// back on the launcher and in again: the saved list is loaded, without the server
		server.stop();
		server = null;
		screens.host.back();
		screens.openList();
		assertEquals(screens.tracks(), screens.list().getListAdapter().getCount());
	}

	@Test
	public void opensThePreferencesFromTheMenu() {
		screens.open();
		screens.host.perform("menu:preferences");
		assertTrue(screens.host.current() instanceof PodcastPreferences);
	}
}
