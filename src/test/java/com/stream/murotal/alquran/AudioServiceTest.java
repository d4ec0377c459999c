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

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Playback of a playlist through AudioService, started and bound as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String X = "com.stream.murotal.alquran.";
	private HttpServer server;
	private Host host;
	private AudioService audio;
	private final List<Intent> heard = new ArrayList<>();

	/** A WAV of the given length (8 kHz, 8 bit, mono) with LIST INFO tags "NAME value"... */
	static byte[] wav(final int ms, final String... tags) {
		final ByteArrayOutputStream info = new ByteArrayOutputStream();
		for (final String tag : tags) {
			final byte[] value = (tag.substring(5) + "\0").getBytes();
			info.writeBytes(tag.substring(0, 4).getBytes());
			info.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.length).array());
			info.writeBytes(Arrays.copyOf(value, value.length + (value.length & 1)));
		}
		final int data = ms * 8;
		final ByteBuffer out = ByteBuffer.allocate(44 + 12 + info.size() + data).order(ByteOrder.LITTLE_ENDIAN);
		out.put("RIFF".getBytes()).putInt(out.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
				.putShort((short) 8).put("LIST".getBytes()).putInt(4 + info.size()).put("INFO".getBytes())
				.put(info.toByteArray()).put("data".getBytes()).putInt(data);
		return out.array();
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final byte[] body = wav(1000);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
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
		server.stop(0);
	}

	private Playlist playlist(final RepeatMode repeat, final ShuffleMode shuffle, final String... names) {
		final List<AudioItem> tracks = new ArrayList<>();
		for (final String name : names) {
			final boolean asset = name.endsWith(".wav");
			tracks.add(new AudioItem(asset ? name : "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
					name, "", asset ? AudioItem.TrackType.ASSET : AudioItem.TrackType.REMOTE, "", 0, "", "", ""));
		}
		final Playlist playlist = new Playlist("", "t", "", "", "", tracks, PlaylistTrigger.MANUAL, shuffle, repeat, "");
		audio.setPlaylist(playlist);
		return playlist;
	}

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
		return heard.stream().filter(i -> !i.getAction().endsWith("POSITION_CHANGED")
				&& !i.getAction().endsWith("TEXT_CHANGED"))
				.map(i -> i.getAction().endsWith("TRACK_CHANGED") ? "#" + i.getIntExtra(X + "extra.TRACK_INDEX", -9)
						: i.getAction().endsWith("ERROR") ? "ERROR" : i.getStringExtra(X + "extra.STATE"))
				.collect(Collectors.joining(" "));
	}

	@Test
	public void playsEachTrackToItsEndAndOnByRepeat() {
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, "a", "b");
		send("PLAY", 0);
		host.waitFor(2.5);
		assertEquals("Preparing #0 Playing Preparing #1 Playing Stopped", story());
		assertTrue(heard.stream().anyMatch(i -> i.getAction().endsWith("POSITION_CHANGED")
				&& i.getStringExtra(X + "extra.FILE").endsWith("/a") && i.getIntExtra(X + "extra.PLAYER_TYPE", 0) == 2));

		heard.clear();
		playlist(RepeatMode.ONE_TRACK, ShuffleMode.SEQUENTIAL, "a", "b");
		send("PLAY", 1);
		host.waitFor(2.5);
		assertTrue(story(), story().startsWith("Preparing #1 Playing Preparing #1 Playing Preparing #1"));

		heard.clear();
		final Playlist all = playlist(RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL, "a", "b");
		send("PLAY", 1);
		host.waitFor(1.5);
		assertTrue(story(), story().startsWith("Preparing #1 Playing Preparing #0 Playing"));
		assertEquals(0, all.getCurrentIndex());
		assertEquals("a", audio.getNowPlayingText());

		heard.clear();
		playlist(RepeatMode.OFF, ShuffleMode.SHUFFLE, "a", "b", "c");
		send("NEXT", null);
		send("NEXT", null);
		assertEquals(3, story().split("#").length);
		assertNotEquals(story().split(" ")[0], story().split(" ")[3]);
	}

	@Test
	public void pausesSeeksAndResumes() {
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, "a", "murotal_intro.wav");
		send("PLAY", 1);
		host.waitFor(0.3);
		assertTrue(audio.isPlayingLocalFile());
		send("PAUSE", null);
		final int paused = audio.getPosition();
		host.waitFor(0.3);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(paused, audio.getPosition());
		audio.seekTo(800);
		host.settle();
		assertEquals(800, heard.get(heard.size() - 1).getIntExtra(X + "extra.SEEK_POSITION", 0));
		send("PLAY", 1);
		host.waitFor(0.1);
		assertTrue(audio.getState() + " " + audio.getPosition(), audio.isPlaying() && audio.getPosition() >= 800);
		send("STOP", null);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void reportsWhatCannotBePlayed() {
		playlist(RepeatMode.OFF, ShuffleMode.SEQUENTIAL, "missing.wav", "a");
		send("PLAY", 0);
		assertTrue(story(), story().endsWith("Stopped ERROR"));
		server.stop(0);
		heard.clear();
		send("PLAY", 1);
		assertEquals("Stopped ERROR", story());
		assertTrue(audio.isStopped());
	}
}
