/*
 * Plays playlists of stub tracks through AudioService, started and bound with player type 2 as the
 * screens do. setUp registers the receiver before binding, so heard holds every playback broadcast
 * from the first state on. playlist builds the items and hands them to the bound service, send
 * issues one command and settles, and story reduces the recorded broadcasts to a single line of
 * states and track numbers that the tests compare. Tests clear heard between scenarios so each
 * story starts afresh.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Playback of a playlist through AudioService, started and bound as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String X = "com.stream.murotal.alquran.";
	private static final String A = "001-al-fatihah.wav", B = "002-al-ikhlas.wav", C = "003-an-nas.wav";
	private StubServer server;
	private Host host;
	private AudioService audio;
	private final List<Intent> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(new File("stubs/audio"));
		host = new Host();
		final IntentFilter filter = new IntentFilter();
		for (final String action : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED",
				"NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
			filter.addAction(X + "broadcast." + action);
		}
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				heard.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// The same player type goes with the bind and every command; the first test expects
		// POSITION_CHANGED to report type 2 back.
		host.app.bindService(new Intent(X + "audio.action.START", null, host.app, AudioService.class)
				.putExtra(X + "extra.PLAYER_TYPE", 2), new ServiceConnection() {
					@Override
					public void onServiceConnected(final ComponentName name, final IBinder binder) {
						audio = (AudioService) ((ServiceBinder) binder).getService();
					}

					@Override
					public void onServiceDisconnected(final ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
		host.settle();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private Playlist playlist(final RepeatMode repeat, final ShuffleMode shuffle, final String... names) {
		final List<AudioItem> tracks = new ArrayList<>();
		for (final String name : names) {
			// Names starting with "intro" become asset tracks, "/live" a stream at the server's
			// root, and every other name a remote file under /audio/.
			final boolean asset = name.startsWith("intro"), live = name.equals("/live");
			tracks.add(new AudioItem(asset ? name : StubServer.BASE + (live ? "" : "/audio/") + name, name, "",
					asset ? AudioItem.TrackType.ASSET : live ? AudioItem.TrackType.STREAM : AudioItem.TrackType.REMOTE,
					"", 0, "", "", ""));
		}
		// Each call replaces the service's playlist; it is returned so a test can read its current
		// index.
		final Playlist playlist = new Playlist("Podcast17059/podcast_playlist_546688_495624_17059", "t", "", "", "",
				tracks, PlaylistTrigger.MANUAL, shuffle, repeat, "");
		audio.setPlaylist(playlist);
		return playlist;
	}

	/**
	 * A null index leaves out TRACK_INDEX, as the NEXT commands do.
	 */
	private void send(final String action, final Integer index) {
		final Intent intent = new Intent(X + "audio.action." + action, null, host.app, AudioService.class)
				.putExtra(X + "extra.PLAYER_TYPE", 2);
		if (index != null) {
			intent.putExtra(X + "extra.TRACK_INDEX", index);
		}
		host.app.startService(intent);
		host.settle();
	}

	/** The tracks played, as TRACK_CHANGED told, and the states, as STATE_CHANGED told. */
	private String story() {
		// Drops position and text broadcasts, writes TRACK_CHANGED as "#" plus its index (-9 if
		// missing), ERROR as "ERROR" and each other broadcast as its STATE, joined by spaces; two
		// tracks without repeat give "Preparing #0 Playing Preparing #1 Playing Stopped".
		return heard.stream().filter(i -> !i.getAction().endsWith("POSITION_CHANGED")
				&& !i.getAction().endsWith("TEXT_CHANGED"))
				.map(i -> i.getAction().endsWith("TRACK_CHANGED") ? "#" + i.getIntExtra(X + "extra.TRACK_INDEX", -9)
						: i.getAction().endsWith("ERROR") ? "ERROR" : i.getStringExtra(X + "extra.STATE"))
				.collect(Collectors.joining(" "));
	}

	@Test
	public void playsEachTrackToItsEndAndOnByRepeat() {
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, B, C);
		send("PLAY", 0);
		// Long enough that both short tracks are expected to play to their end and playback to
		// stop.
		host.waitFor(4.5);
		assertEquals("Preparing #0 Playing Preparing #1 Playing Stopped", story());
		assertTrue(heard.stream().anyMatch(i -> i.getAction().endsWith("POSITION_CHANGED")
				&& i.getStringExtra(X + "extra.FILE").endsWith(B) && i.getIntExtra(X + "extra.PLAYER_TYPE", 0) == 2));

		heard.clear();
		// With ONE_TRACK, track #1 is expected to start again each time it ends.
		playlist(RepeatMode.ONE_TRACK, ShuffleMode.SEQUENTIAL, B, C);
		send("PLAY", 1);
		host.waitFor(4.5);
		assertTrue(story(), story().startsWith("Preparing #1 Playing Preparing #1 Playing Preparing #1"));

		heard.clear();
		// With ALL_TRACKS, starting at the last track wraps to #0, and the playlist's index and
		// the now-playing text follow it.
		final Playlist all = playlist(RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL, B, C);
		send("PLAY", 1);
		host.waitFor(2.5);
		assertTrue(story(), story().startsWith("Preparing #1 Playing Preparing #0 Playing"));
		assertEquals(0, all.getCurrentIndex());
		assertEquals(B, audio.getNowPlayingText());

		heard.clear();
		playlist(RepeatMode.OFF, ShuffleMode.SHUFFLE, A, B, C);
		send("NEXT", null);
		send("NEXT", null);
		// Three parts after splitting on "#" mean exactly two TRACK_CHANGED broadcasts for the two
		// NEXT commands.
		assertEquals(3, story().split("#").length);
		assertNotEquals(story().split(" ")[0], story().split(" ")[3]);
	}

	@Test
	public void pausesSeeksAndResumes() {
		// "intro.wav" is an asset, so track 1 plays as a local file.
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, B, "intro.wav");
		send("PLAY", 1);
		host.waitFor(0.3);
		assertTrue(audio.isPlayingLocalFile());
		send("PAUSE", null);
		// The position read right after pausing must not move during the next 0.3 s.
		final int paused = audio.getPosition();
		host.waitFor(0.3);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(paused, audio.getPosition());
		// seekTo is called on the service directly; its last broadcast must carry SEEK_POSITION
		// 500.
		audio.seekTo(500);
		host.settle();
		assertEquals(500, heard.get(heard.size() - 1).getIntExtra(X + "extra.SEEK_POSITION", 0));
		// Playing again resumes from the seek, so the position must be at least 500.
		send("PLAY", 1);
		host.waitFor(0.1);
		assertTrue(audio.getState() + " " + audio.getPosition(), audio.isPlaying() && audio.getPosition() >= 500);
		send("STOP", null);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void playsADownloadFromTheCacheWhileTheCacheIsOn() {
		// Host creates the cache service on first use and returns it directly, without binding.
		final AudioCacheService cache = (AudioCacheService) host.service(new ComponentName(host.app, AudioCacheService.class));
		final String uri = StubServer.BASE + "/audio/" + B;
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, B);
		assertTrue(cache.requestDownload(uri, false, false));
		host.settle();
		// Waits up to 100 × 0.05 s for the download without asserting; if it never finishes, the
		// local-file check below fails instead.
		for (int i = 0; i < 100 && cache.getObject(uri) != CacheState.DOWNLOADED; i++) {
			host.waitFor(0.05);
		}
		// While the cache is off the downloaded track still streams; once it is on, the same PLAY
		// plays the cached file.
		send("PLAY", 0);
		assertTrue(audio.isStreaming());
		audio.setCacheEnabled(true);
		send("PLAY", 0);
		assertTrue(audio.isPlayingLocalFile());
		host.waitFor(0.3);
		assertTrue(audio.isPlaying());
	}

	@Test
	public void playsALiveStreamWithoutEnd() {
		// Host reports a stream without an end as Integer.MAX_VALUE long; the service is expected
		// to give 0 as its duration while its position passes 1000 ms.
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, "/live");
		send("PLAY", 0);
		host.waitFor(2);
		assertTrue(audio.isPlaying() && audio.isStreaming() && audio.getPosition() > 1000);
		assertEquals(0, audio.getDuration());
	}

	@Test
	public void reportsWhatCannotBePlayed() {
		// "intro-missing.wav" is an asset that is not there and "gone.wav" a remote file the stub
		// server is not expected to serve; each must end in Stopped followed by ERROR.
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, "intro-missing.wav", "gone.wav");
		send("PLAY", 0);
		assertTrue(story(), story().endsWith("Stopped ERROR"));
		heard.clear();
		send("PLAY", 1);
		host.waitFor(0.1);
		assertEquals("Stopped ERROR", story());
		// no network
		server.stop();
		server = null;
		heard.clear();
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, B);
		send("PLAY", 0);
		assertEquals("Stopped ERROR", story());
		assertTrue(audio.isStopped());
	}
}
