/*
 * Runs one combined scenario for every podcast number from 17057 to 17080. A StubServer serving
 * stubs/audio is started before each run and stopped after it. The scenario uses a ManagerDriver
 * to LOAD a missing file, EXPAND and SAVE, LOAD the saved file again and compare its URIs, then
 * check that requests after CANCEL report cancellation.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/** LOAD, EXPAND with SAVE, LOAD again and CANCEL, with their broadcasts, for each of the 24 managers. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {
	private StubServer server;
	private final int podcast;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		final List<Object[]> podcasts = new ArrayList<>();
		// Both bounds are inclusive, giving 24 parameter sets, and {0} names each run, for example
		// Podcast17057.
		for (int n = 17057; n <= 17080; n++) {
			podcasts.add(new Object[] { n });
		}
		return podcasts;
	}

	public PlaylistManagersTest(final int podcast) {
		this.podcast = podcast;
	}

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(new File("stubs/audio"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loadsExpandsSavesReloadsAndCancels() throws Exception {
		// The driver is built inside the test because it needs the podcast number that the runner
		// passes to the constructor.
		final ManagerDriver manager = new ManagerDriver(new Host(), podcast);
		manager.send("LOAD", "FILENAME", manager.filename);
		assertEquals("NOT_FOUND", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(ManagerDriver.EXTRA + "STATUS"));

		manager.expand(true);
		manager.await("PLAYLIST_EXPANDED");
		manager.await("PLAYLIST_SAVED");
		final Playlist expanded = manager.current();
		int tracks = 0;
		// Expected size: a feed counts 3 and any other type 1, so types {feed, asset, remote} give
		// 5.
		for (final String type : manager.host.app.getResources().getStringArray(manager.array("types"))) {
			// a feed becomes the stand-in server's three recitations
			tracks += "feed".equals(type) ? 3 : 1;
		}
		assertEquals(tracks, expanded.size());

		manager.setCurrent(null);
		manager.send("LOAD", "FILENAME", manager.filename);
		manager.await("PLAYLIST_LOADED");
		// Every track's URI is compared by index between the expanded playlist and the one
		// reloaded from the file.
		for (int i = 0; i < tracks; i++) {
			assertEquals(expanded.getUri(i), manager.current().getUri(i));
		}

		manager.send("CANCEL");
		manager.send("LOAD", "FILENAME", manager.filename);
		assertEquals("CANCELLED_LOADING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
		// a cancelled expansion is reported once: the next error is the next request's
		manager.expand(false);
		assertEquals("CANCELLED_EXPANDING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
		// A third request after CANCEL is still reported as cancelled, so the LOAD and EXPAND
		// before it do not use up the cancellation.
		manager.send("LOAD", "FILENAME", manager.filename);
		assertEquals("CANCELLED_LOADING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
	}
}
