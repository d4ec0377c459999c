/*
 * Drives one podcast's playlist manager, whose class is found by reflection from the podcast
 * number, by sending it started-service intents and reading back its broadcasts. send builds the
 * action name and extras from a flat key/value list, starts the service and settles the host.
 * await walks the app's recorded broadcasts with a cursor, so each broadcast is checked once and
 * in order. current and setCurrent reach the manager's static playlist directly, and tests set it
 * before SAVE or EXPAND because those work on whatever is current.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

/**
 * Drives one podcast's playlist manager as its list screen does: the same actions, extras and
 * unexpanded playlist, started through the host; and waits for the manager's broadcasts.
 */
final class ManagerDriver {
	/**
	 * Every extra key, whether sent by send or read back from a broadcast, is this prefix plus a
	 * bare name such as FILENAME or STATUS.
	 */
	static final String EXTRA = "com.stream.murotal.alquran.PlaylistManager.extra.";
	final Host host;
	final String podcast;
	final String filename;
	private final Class<?> manager;
	/**
	 * Index of the next broadcast that await has not yet consumed. It only grows, so a broadcast
	 * already matched or rejected is never looked at again.
	 */
	private int seen;

	ManagerDriver(final Host host, final int number) throws Exception {
		this.host = host;
		podcast = "Podcast" + number;
		filename = podcast + "_playlist.json";
		// For number 17057 this loads Podcast17057_PlaylistManager and uses the file
		// Podcast17057_playlist.json. A number with no such class throws ClassNotFoundException
		// here.
		manager = Class.forName("com.stream.murotal.alquran." + podcast + "_PlaylistManager");
	}

	void send(final String action, final Object... extras) {
		// The intent names the manager class explicitly, so only this podcast's manager receives
		// it, with an action such as
		// com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.LOAD.
		final Intent intent = new Intent("com.stream.murotal.alquran." + podcast + ".PlaylistManager.action." + action,
				null, host.app, manager);
		// Extras come as alternating key and value, so an odd count throws at extras[i + 1]. Long,
		// Boolean and Integer values keep their type, and anything else is cast to String and
		// throws ClassCastException if it is not one. Resource ids from array() go in as int
		// extras.
		for (int i = 0; i < extras.length; i += 2) {
			final String key = EXTRA + extras[i];
			final Object value = extras[i + 1];
			if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else {
				intent.putExtra(key, (String) value);
			}
		}
		host.app.startService(intent);
		// The host is settled after each start, before any caller looks for the broadcast it
		// answers with.
		host.settle();
	}

	/** The playlist the screen hands to EXPAND. */
	Playlist unexpanded() {
		// substring(7) drops the leading "Podcast" to keep the number, so Podcast17057 gets the id
		// Podcast17057/podcast_playlist_546688_495624_17057.
		return new PlaylistBuilder(host.app).setId(podcast + "/podcast_playlist_546688_495624_" + podcast.substring(7))
				.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran." + podcast + "_Episode").build();
	}

	void expand(final boolean save) throws Exception {
		// The unexpanded playlist is installed as the manager's current one before EXPAND is sent.
		setCurrent(unexpanded());
		// Each *_RES_ID extra carries the id that array() looks up. When save is true, callers
		// expect PLAYLIST_SAVED to follow PLAYLIST_EXPANDED.
		send("EXPAND", "FILES_RES_ID", array("files"), "TITLES_RES_ID", array("titles"), "DESCRIPTIONS_RES_ID",
				array("descriptions"), "TRACK_TYPES_RES_ID", array("types"), "FILENAME", filename,
				"SAVE_AFTER_EXPANDING", save);
	}

	int array(final String kind) {
		// For kind "files" on Podcast17057 this looks up the array Podcast17057_track_files.
		// getIdentifier returns 0 when no such resource exists.
		return host.app.getResources().getIdentifier(podcast + "_track_" + kind, "array", host.app.getPackageName());
	}

	/** The manager's next broadcast, which must be the one named. */
	Intent await(final String name) {
		// Polls for up to 20 seconds, waiting 0.05 seconds on the host between checks.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			final List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
			if (sent.size() > seen) {
				final Intent intent = sent.get(seen++);
				// A broadcast with any other name fails the test, and the message shows its action
				// and extras.
				if (!intent.getAction().equals("com.stream.murotal.alquran." + podcast + ".PlaylistManager.broadcast." + name)) {
					fail("expected " + name + ", got " + intent.getAction() + " " + intent.getExtras());
				}
				return intent;
			}
			host.waitFor(0.05);
		}
		throw new AssertionError("no " + name + " broadcast");
	}

	Playlist current() throws Exception {
		// invoke(null) calls the method as a static one. getDeclaredMethod only finds it if the
		// manager class itself declares it.
		return (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	void setCurrent(final Playlist playlist) throws Exception {
		manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
	}
}
