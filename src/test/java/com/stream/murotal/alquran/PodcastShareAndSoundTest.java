/*
 * Runs once per podcast of PodcastScreens.podcasts(), with the local server started and that
 * podcast's list open before each test, and the server stopped after it. Shares are checked from
 * the text of the last started send intent. Sounds are checked from the bytes behind each kind's
 * default address, against the track's file in stubs/audio. A live stream, where the podcast has
 * one, must be refused.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/** A track of a podcast's list shared, and set as ringtone, notification or alarm sound. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastShareAndSoundTest {
	private final PodcastScreens screens;
	private StubServer server;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		return PodcastScreens.podcasts();
	}

	public PodcastShareAndSoundTest(final int podcast) {
		screens = new PodcastScreens(podcast);
	}

	@Before
	public void startServer() throws Exception {
		server = PodcastScreens.server();
		screens.openList();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Takes the newest started activity, so it must be called right after the share it checks;
	 * that intent must be ACTION_SEND.
	 */
	private String shared() {
		final Intent sent = screens.host.startedActivities.get(screens.host.startedActivities.size() - 1);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharesATrackFromItsContextMenuAndTheListFromTheShareAction() {
		final AudioItem track = screens.track(1);
		screens.pick(1, screens.host.app.getString(R.string.audio_context_menu_share));
		assertTrue(shared(), shared().contains(track.getTitle()) && shared().endsWith(track.getUri()));
		screens.host.perform("menu:share");
		// listening_to formatted with an empty argument gives the fixed start that the list's
		// share text begins with.
		assertTrue(shared(), shared().startsWith(screens.host.app.getString(R.string.listening_to, "")));
	}

	@Test
	public void setsATrackAsEachKindOfSoundButNotALiveStream() throws Exception {
		final int index = screens.first("remote");
		final int[] kinds = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		final int[] items = { R.string.ringtone, R.string.notification_sound, R.string.alarm_sound };
		// The expected bytes come from the file named after the last path segment of the track's
		// address, so an address ending in /audio/002-al-ikhlas.wav reads
		// stubs/audio/002-al-ikhlas.wav.
		final byte[] file = Files.readAllBytes(new File("stubs/audio/"
				+ screens.track(index).getUri().substring(screens.track(index).getUri().lastIndexOf('/') + 1)).toPath());
		// kinds and items pair by position, so the ringtone entry must set TYPE_RINGTONE, and
		// likewise for the other two.
		for (int i = 0; i < kinds.length; i++) {
			final int kind = kinds[i];
			screens.pick(index, screens.host.app.getString(items[i]));
			// The sound is set in the background, so the test waits until that kind has a default
			// address before reading it.
			screens.until(() -> RingtoneManager.getActualDefaultRingtoneUri(screens.host.app, kind) != null);
			try (InputStream in = screens.host.app.getContentResolver().openInputStream(
					RingtoneManager.getActualDefaultRingtoneUri(screens.host.app, kind))) {
				assertArrayEquals(file, in.readAllBytes());
			}
		}
		final int live = screens.first("stream");
		if (live >= 0) {
			// the live stream's context menu plays it and offers no download
			screens.show(live);
			screens.host.findText(screens.host.root(), screens.track(live).getTitle()).showContextMenu();
			screens.host.settle();
			assertTrue(screens.host.texts(), screens.shows(screens.host.app.getString(R.string.audio_context_menu_play))
					&& !screens.shows(screens.host.app.getString(R.string.audio_context_menu_download)));
			screens.host.back();
			screens.pick(live, screens.host.app.getString(R.string.ringtone));
			assertTrue(screens.host.texts().contains(screens.host.app.getString(R.string.unable_to_set_live_stream,
					screens.host.app.getString(R.string.ringtone))));
		}
	}
}
