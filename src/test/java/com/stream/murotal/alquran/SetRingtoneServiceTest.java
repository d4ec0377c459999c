/*
 * Starts SetRingtoneService as the list screens do, hears its RINGTONE_SET and ERROR broadcasts
 * through a receiver registered before each test, and compares the bytes behind the new default
 * sound with the source file.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Ringtone, notification and alarm sounds set through SetRingtoneService as the list screens start it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix of the service's action and extra names; set() strips it, so
	 * com.stream.murotal.alquran.SetRingtoneService.ERROR comes back as ERROR.
	 */
	private static final String S = "com.stream.murotal.alquran.SetRingtoneService.";
	/**
	 * Filled by the receiver; set() clears it first, so its first entry answers the latest
	 * request.
	 */
	private final List<Intent> heard = new ArrayList<>();
	private StubServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(new File("stubs/audio"));
		host = new Host();
		final IntentFilter filter = new IntentFilter(S + "RINGTONE_SET");
		filter.addAction(S + "ERROR");
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				heard.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String set(final String uri, final AudioItem.TrackType kind, final int type) {
		heard.clear();
		host.app.startService(new Intent(host.app, SetRingtoneService.class)
				.putExtra(S + "AUDIO_ITEM", new AudioItem(uri, "Al-Ikhlas", "", kind, "", 0, "", "", ""))
				.putExtra(S + "AUDIO_FOLDER", "Podcast17059/podcast_playlist_546688_495624_17059")
				.putExtra(S + "RINGTONE_TYPE", type));
		// Polls up to 100 times at 0.05 s, five seconds in all; if nothing arrives by then,
		// heard.get(0) fails with an index error.
		for (int i = 0; i < 100 && heard.isEmpty(); i++) {
			host.waitFor(0.05);
		}
		return heard.get(0).getAction().substring(S.length());
	}

	private byte[] sound(final int type) throws Exception {
		try (InputStream in = host.app.getContentResolver().openInputStream(
				RingtoneManager.getActualDefaultRingtoneUri(host.app, type))) {
			return in.readAllBytes();
		}
	}

	@Test
	public void setsARemoteTrackOrAnAssetAsTheSoundOfItsKind() throws Exception {
		assertEquals("RINGTONE_SET", set(StubServer.BASE + "/audio/002-al-ikhlas.wav", AudioItem.TrackType.REMOTE,
				RingtoneManager.TYPE_RINGTONE));
		assertArrayEquals(Files.readAllBytes(new File("stubs/audio/002-al-ikhlas.wav").toPath()), sound(RingtoneManager.TYPE_RINGTONE));

		// An asset's address is just its name; the service finds it under the AUDIO_FOLDER path
		// inside the app's assets.
		assertEquals("RINGTONE_SET", set("intro.wav", AudioItem.TrackType.ASSET, RingtoneManager.TYPE_ALARM));
		assertArrayEquals(Files.readAllBytes(new File(
				"src/main/assets/Podcast17059/podcast_playlist_546688_495624_17059/intro.wav").toPath()),
				sound(RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void refusesALiveStreamAndWorksOnlyWithStorage() {
		// The live stream is refused first, while storage is still mounted, so this ERROR comes
		// from the track kind alone.
		assertEquals("ERROR", set(StubServer.BASE + "/live", AudioItem.TrackType.STREAM, RingtoneManager.TYPE_RINGTONE));
		assertEquals(host.app.getString(R.string.ringtone_error_live_stream),
				heard.get(0).getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE"));
		// With external storage unmounted even a remote file fails, and no notification sound gets
		// set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("ERROR", set(StubServer.BASE + "/audio/002-al-ikhlas.wav", AudioItem.TrackType.REMOTE,
				RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
