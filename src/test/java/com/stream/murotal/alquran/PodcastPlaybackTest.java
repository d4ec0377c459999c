package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/**
 * Playing a podcast's tracks: a tapped track on its player screen (play, pause, seek, rewind, stop,
 * the status line, time and seek bar, goto current track), and the list's player bar (next,
 * previous, repeat and shuffle).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastPlaybackTest {
	private final PodcastScreens screens;
	private StubServer server;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		return PodcastScreens.podcasts();
	}

	public PodcastPlaybackTest(final int podcast) {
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

	@Test
	public void thePlayerScreenPlaysTheTappedTrackAndFollowsIt() {
		final int index = screens.first("feed") + 1;
		final AudioItem track = screens.track(index);
		final AudioItem next = screens.track(index + 1);
		screens.tap(index);
		assertTrue(screens.shows(track.getTitle()));
		assertTrue(screens.shows(screens.host.app.getString(R.string.x_of_y, index + 1, screens.tracks())));

		screens.host.perform("tap:#play");
		final AudioService player = screens.player();
		screens.until(player::isPlaying);
		assertTrue(track.isSameAs(player.getCurrentItem()));
		final String playing = screens.host.app.getString(player.isStreaming() ? R.string.cache_state_streaming : R.string.cache_state_playing);
		assertTrue(screens.host.texts(), screens.shows(playing));
		final SeekBar seekBar = (SeekBar) screens.host.find(screens.host.root(), screens.host.id("seekbar"));
		assertEquals(player.getDuration(), seekBar.getMax());
		screens.until(() -> seekBar.getProgress() > 0);
		// the time shows steadily while playing and blinks while paused
		final View time = screens.host.find(screens.host.root(), screens.host.id("time_current"));
		for (int tick = 0; tick < 3; tick++) {
			screens.host.waitFor(0.3);
			assertEquals(View.VISIBLE, time.getVisibility());
		}

		screens.host.perform("tap:#pause");
		assertTrue(player.isPaused());
		assertTrue(screens.shows(screens.host.app.getString(R.string.cache_state_paused)));
		// the user drags the seek bar and lets it go (17061's player seeks on the release)
		final SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(1500);
		drag.onProgressChanged(seekBar, 1500, true);
		drag.onStopTrackingTouch(seekBar);
		screens.host.settle();
		assertEquals(1500, player.getPosition());
		assertTrue(screens.shows("0:01"));
		screens.host.perform("menu:rewind");
		assertEquals(0, player.getPosition());
		screens.until(() -> time.getVisibility() != View.VISIBLE);
		// played on, the screen shows it plays again; stopped, neither playing nor paused
		screens.host.perform("tap:#play");
		screens.until(player::isPlaying);
		assertTrue(screens.shows(playing) && !screens.shows(screens.host.app.getString(R.string.cache_state_paused)));
		assertEquals(View.VISIBLE, time.getVisibility());
		screens.host.perform("menu:stop");
		assertTrue(player.isStopped());
		assertFalse(screens.host.texts(), screens.shows(playing) || screens.shows(screens.host.app.getString(R.string.cache_state_paused)));

		// goto current track from the list opens the player on the track last played
		screens.host.back();
		screens.host.perform("menu:goto_current_track");
		assertTrue(screens.host.current().getClass().getSimpleName().endsWith("_Episode"));
		assertTrue(screens.shows(track.getTitle()));

		// played to its end, the service goes on to the next track and the screen follows it
		screens.host.perform("tap:#play");
		screens.until(() -> screens.shows(next.getTitle()));
	}

	@Test
	public void theListsPlayerBarMovesThroughTheTracksWithRepeatAndShuffle() {
		final AudioService player = screens.player();
		screens.pick(0, screens.host.app.getString(R.string.audio_context_menu_stream));
		screens.until(player::isPlaying);
		assertEquals(0, player.getTrackIndex());
		screens.host.perform("tap:#next");
		screens.until(() -> player.getTrackIndex() == 1 && player.isActive());
		screens.host.perform("tap:#prev");
		screens.until(() -> player.getTrackIndex() == 0 && player.isActive());
		screens.host.perform("tap:#stop");
		assertTrue(player.isStopped());

		final RepeatMode[] cycle = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		for (final RepeatMode mode : cycle) {
			screens.host.perform("tap:#indicator_repeat_box");
			assertEquals(mode, player.getRepeatMode());
		}
		screens.host.perform("tap:#indicator_shuffle_box");
		assertEquals(ShuffleMode.SHUFFLE, player.getShuffleMode());
		screens.host.perform("tap:#indicator_shuffle_box");
		assertEquals(ShuffleMode.SEQUENTIAL, player.getShuffleMode());
	}
}
