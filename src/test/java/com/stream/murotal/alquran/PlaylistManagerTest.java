/*
 * Tests the playlist manager of podcast 17057 through ManagerDriver. They check the status LOAD
 * reports for a missing, stale and fresh file, SAVE with and without a current playlist, EXPAND
 * against a StubServer serving stubs/audio and again with no server, and CANCEL.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The playlist manager's jobs, through Podcast17057's manager as its list screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private final ManagerDriver manager;

	public PlaylistManagerTest() throws Exception {
		// JUnit builds a new instance for each test method, so every test gets its own Host and a
		// broadcast cursor starting at zero.
		manager = new ManagerDriver(new Host(), 17057);
	}

	@Test
	public void loadTellsNotFoundStaleAndFresh() throws Exception {
		// No file has been saved yet in this test, so LOAD reports NOT_FOUND.
		manager.send("LOAD", "FILENAME", manager.filename);
		assertEquals("NOT_FOUND", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(ManagerDriver.EXTRA + "STATUS"));

		manager.setCurrent(manager.unexpanded());
		manager.send("SAVE", "FILENAME", manager.filename);
		assertEquals(manager.filename, manager.await("PLAYLIST_SAVED").getStringExtra(ManagerDriver.EXTRA + "FILENAME"));
		// The current playlist is cleared so the assertNull below shows that a stale load installs
		// nothing.
		manager.setCurrent(null);
		Thread.sleep(20);
		// Sleeping 20 ms and then allowing a maximum age of 10 ms makes the file just saved too
		// old, so LOAD reports STALE.
		manager.send("LOAD", "FILENAME", manager.filename, "MAX_AGE_MILLISECS", 10L);
		assertEquals("STALE", manager.await("PLAYLIST_NOT_LOADED").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
		assertNull(manager.current());

		// The same file, loaded without MAX_AGE_MILLISECS, is accepted and restores the saved id.
		manager.send("LOAD", "FILENAME", manager.filename);
		manager.await("PLAYLIST_LOADED");
		assertEquals("Podcast17057/podcast_playlist_546688_495624_17057", manager.current().getId());
		assertEquals(PlaylistStatus.FRESH, Podcast17057_PlaylistManager.getStatus(manager.host.app));

		manager.setCurrent(null);
		// With no current playlist, SAVE reports ERROR_SAVING instead of PLAYLIST_SAVED.
		manager.send("SAVE", "FILENAME", manager.filename);
		assertEquals("ERROR_SAVING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
	}

	@Test
	public void expandReadsTheServedFeedIntoTracksSavesAndLoadsThem() throws Exception {
		// The server is stopped in finally, so a failed await does not leave it running.
		final StubServer server = StubServer.start(new File("stubs/audio"));
		try {
			manager.expand(true);
			assertEquals(manager.unexpanded().getId(),
					manager.await("PLAYLIST_EXPANDED").getStringExtra(ManagerDriver.EXTRA + "PLAYLIST_ID"));
			manager.await("PLAYLIST_SAVED");
		} finally {
			server.stop();
		}
		final Playlist expanded = manager.current();
		// Six tracks: index 0 is titled Al-Fatihah, and indexes 1 to 3 are the feed's three
		// recitations in the order of the files array below.
		assertEquals(6, expanded.size());
		assertEquals("Al-Fatihah", expanded.getItem(0).getTitle());
		final String[] titles = { "Al Fatihah", "Al Ikhlas", "An Nas" };
		final String[] files = { "001-al-fatihah.wav", "002-al-ikhlas.wav", "003-an-nas.wav" };
		for (int i = 0; i < 3; i++) {
			final AudioItem item = expanded.getItem(i + 1);
			assertEquals(titles[i], item.getTitle());
			assertTrue(item.getDescription(), item.getDescription().startsWith(titles[i] + ": "));
			// The assertion message is the raw date text, so a failure shows what DateParser could
			// not read.
			assertNotNull(item.getDate(), DateParser.parse(item.getDate()));
			assertEquals(StubServer.BASE + "/audio/" + files[i], item.getUri());
			// Durations are whole seconds: 3 for the first recitation's file and 2 for the other
			// two.
			assertEquals(i == 0 ? 3 : 2, item.getDuration());
			assertTrue(item.isRemote() && !item.getTrackType().isLiveStream());
		}

		manager.setCurrent(null);
		// The playlist is cleared first so that the reloaded one must come from the saved file;
		// URIs, dates, descriptions and the id are then compared item by item.
		manager.send("LOAD", "FILENAME", manager.filename);
		manager.await("PLAYLIST_LOADED");
		final Playlist loaded = manager.current();
		assertEquals(expanded.size(), loaded.size());
		for (int i = 0; i < expanded.size(); i++) {
			assertEquals(expanded.getItem(i).getUri(), loaded.getItem(i).getUri());
			assertEquals(expanded.getItem(i).getDate(), loaded.getItem(i).getDate());
			assertEquals(expanded.getItem(i).getDescription(), loaded.getItem(i).getDescription());
		}
		assertEquals(expanded.getId(), loaded.getId());
	}

	@Test
	public void expandWithoutTheFeedServerReportsErrorExpanding() throws Exception {
		// No server is started here, so reading the feed fails and the ERROR broadcast carries
		// ERROR_EXPANDING together with the playlist's id.
		manager.expand(true);
		final Intent error = manager.await("ERROR");
		assertEquals("ERROR_EXPANDING", error.getStringExtra(ManagerDriver.EXTRA + "STATUS"));
		assertEquals(manager.unexpanded().getId(), error.getStringExtra(ManagerDriver.EXTRA + "PLAYLIST_ID"));
	}

	@Test
	public void cancelStopsTheLoadsAndExpansionsThatFollow() throws Exception {
		// CANCEL is sent before any job, and both the LOAD and the EXPAND that follow report that
		// they were cancelled.
		manager.send("CANCEL");
		manager.send("LOAD", "FILENAME", manager.filename);
		assertEquals("CANCELLED_LOADING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
		manager.expand(false);
		assertEquals("CANCELLED_EXPANDING", manager.await("ERROR").getStringExtra(ManagerDriver.EXTRA + "STATUS"));
	}
}
