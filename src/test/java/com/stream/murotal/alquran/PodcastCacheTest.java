/*
 * Screen tests of a podcast's download cache, run for each number in PodcastScreens.podcasts().
 * Before each test a StubServer is started and the podcast's list is opened. Tests then act
 * through row context menus and the player screen, and check AudioCacheService and AudioService:
 * download, play from the cache, delete, download-and-play, a play-mode preference, and a
 * cancelled download against a slow server.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/**
 * A podcast's download cache from its screens: download, play from the cache, delete, download and
 * play, cancel a download, and the play mode the preferences set.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastCacheTest {
	private final PodcastScreens screens;
	private StubServer server;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		return PodcastScreens.podcasts();
	}

	public PodcastCacheTest(final int podcast) {
		screens = new PodcastScreens(podcast);
	}

	@Before
	public void startServer() throws Exception {
		server = PodcastScreens.server();
		screens.openList();
	}

	@After
	public void stopServer() {
		// cancelsADownload stops the stub server and nulls this field itself, so the check keeps
		// it from being stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	private String text(final int id) {
		return screens.host.app.getString(id);
	}

	@Test
	public void downloadsPlaysFromTheCacheAndDeletes() {
		// Index of the first remote track, counting each feed as three rows.
		final int index = screens.first("remote");
		final String uri = screens.track(index).getUri();
		screens.pick(index, text(R.string.audio_context_menu_download));
		// until polls for up to ten seconds and fails with the screen's texts if the download has
		// not finished.
		screens.until(() -> screens.downloaded(uri));
		assertTrue(screens.shows(text(R.string.cache_state_downloaded)));

		// played from the list, the download plays from the cache and its row shows it
		final AudioService player = screens.player();
		screens.pick(index, text(R.string.audio_context_menu_play));
		screens.until(player::isPlaying);
		assertTrue(player.isPlayingLocalFile());
		screens.until(() -> screens.shows(text(R.string.cache_state_playing)));
		// The list player is stopped before the row is tapped, so the player screen starts it
		// again.
		screens.host.perform("tap:#stop");

		screens.tap(index);
		screens.host.perform("tap:#play");
		screens.until(player::isPlaying);
		assertTrue(player.isPlayingLocalFile());
		screens.host.perform("menu:stop");
		// the player screen offers Delete for the downloaded track
		final MenuBuilder menu = new MenuBuilder(screens.host.current());
		screens.host.current().onCreateOptionsMenu(menu);
		screens.host.current().onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());
		screens.host.back();

		// Deleting through the context menu must remove the file and show the
		// downloaded_file_deleted text.
		screens.pick(index, text(R.string.audio_context_menu_delete));
		screens.until(() -> !screens.downloaded(uri));
		assertTrue(screens.host.texts().contains(text(R.string.downloaded_file_deleted)));

		// Download-and-play must both cache the file and start playing it from the cache.
		screens.pick(index, text(R.string.audio_context_menu_download_and_play));
		screens.until(() -> screens.downloaded(uri) && player.isPlaying());
		assertEquals(uri, player.getCurrentItem().getUri());
		assertTrue(player.isPlayingLocalFile());
	}

	@Test
	public void withDownloadAsThePlayModeThePlayerDownloadsFirst() {
		screens.host.perform("menu:preferences");
		screens.host.perform("tap:" + text(R.string.pref_default_play_mode));
		// The second entry of play_mode_entries is picked; after that, tapping play must download
		// the track before it plays.
		screens.host.perform("tap:" + screens.host.app.getResources().getStringArray(R.array.play_mode_entries)[1]);
		screens.host.back();

		final int index = screens.first("remote");
		final String uri = screens.track(index).getUri();
		screens.tap(index);
		screens.host.perform("tap:#play");
		final AudioService player = screens.player();
		screens.until(() -> screens.downloaded(uri) && player.isPlaying());
		assertTrue(player.isPlayingLocalFile());
	}

	@Test
	public void cancelsADownload() throws Exception {
		// a slow host: a kilobyte of the file every tenth of a second
		server.stop();
		// The field is nulled so the After method leaves the stopped server alone.
		server = null;
		// This server binds loopback port 18081 with a backlog of 4.
		final HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18081), 4);
		slow.createContext("/", exchange -> {
			// It declares a body of 1 << 20 = 1048576 bytes, sent as 1024 writes of 1024 bytes
			// each 100 ms apart. That takes about 102 seconds, far longer than any wait in the
			// test.
			exchange.sendResponseHeaders(200, 1 << 20);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 1024; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(100);
				}
			} catch (final InterruptedException | java.io.IOException e) {
				// cancelled
			}
		});
		slow.start();
		try {
			final int index = screens.first("remote");
			final String uri = screens.track(index).getUri();
			screens.pick(index, text(R.string.audio_context_menu_download));
			// The test waits for DOWNLOADING before cancelling, so the cancel reaches a download
			// that is already running.
			screens.until(() -> screens.cache().getObject(uri) == CacheState.DOWNLOADING);
			screens.pick(index, text(R.string.audio_context_menu_cancel_download));
			screens.until(() -> screens.cache().getObject(uri) == CacheState.CANCELLED);
			assertFalse(screens.downloaded(uri));
		} finally {
			// stop(0) closes the server without waiting for the exchange still writing.
			slow.stop(0);
		}
	}
}
