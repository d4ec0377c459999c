/*
 * Exercises AudioCacheService through the same intents a screen would send. setUp binds the
 * service via Host and records every cache and download broadcast in heard. Each test then drives
 * actions with send and checks the recorded broadcasts with await or until. A StubServer serves
 * the files under stubs/audio for each test, and tearDown stops it unless a test already has. The
 * cache field is only filled once settle has let the binding connect, so the tests depend on setUp
 * finishing first.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The download cache as the screens use it: started and bound through the host. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Package prefix that every action, broadcast and extra name here is built from; a wrong
	 * prefix makes sends miss the service and the receiver hear nothing.
	 */
	private static final String X = "com.stream.murotal.alquran.";
	private StubServer server;
	private Host host;
	private AudioCacheService cache;
	/**
	 * Filled on the main looper by the receiver registered in setUp; tests clear it so later waits
	 * only see broadcasts sent after that point.
	 */
	private final List<Intent> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(new File("stubs/audio"));
		host = new Host();
		// cache stays null until the connection callback runs, which happens inside the settle
		// that follows, so that call must stay before any test uses cache.
		host.app.bindService(new Intent(X + "AudioCache.action.START").setComponent(component()), new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName name, final IBinder binder) {
				cache = (AudioCacheService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		host.settle();
		final IntentFilter filter = new IntentFilter();
		// Eight cache broadcasts plus the downloader's progress; the default category is added
		// because a filter only matches an intent whose categories it all holds.
		for (final String action : new String[] { "DOWNLOADING", "DOWNLOADED", "DELETED", "ALREADY_IN_CACHE",
				"ERROR", "STATUS_CHANGE", "LOADED", "SAVED" }) {
			filter.addAction(X + "AudioCache.broadcast." + action);
		}
		filter.addAction(X + "FileDownloader.broadcast.PROGRESS");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				heard.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private ComponentName component() {
		return new ComponentName(host.app, AudioCacheService.class);
	}

	private String url(final String name) {
		return StubServer.BASE + name;
	}

	/**
	 * Starts the service with a single string extra and settles so the command has run before
	 * returning; a null value, as START sends, still adds the extra's key.
	 */
	private void send(final String action, final String extra, final String value) {
		host.app.startService(new Intent(X + "AudioCache.action." + action).setComponent(component())
				.putExtra(X + "extra." + extra, value));
		host.settle();
	}

	/**
	 * Polls up to 200 times with 0.05 s waits and returns the first recorded intent whose action
	 * ends with the suffix, so "PROGRESS" matches FileDownloader.broadcast.PROGRESS; since heard
	 * is not cleared here, an earlier match returns at once.
	 */
	private Intent await(final String action) {
		for (int i = 0; i < 200; i++) {
			for (final Intent intent : heard) {
				if (intent.getAction().endsWith(action)) {
					return intent;
				}
			}
			host.waitFor(0.05);
		}
		throw new AssertionError("no " + action + " in " + heard);
	}

	@Test
	public void downloadsDeletesAndKeepsItsCacheFile() throws Exception {
		final String uri = url("/audio/001-al-fatihah.wav");
		send("START", "FROM_URI", null);
		send("DOWNLOAD", "FROM_URI", uri);
		// The DOWNLOADED broadcast's TO_PATH names the cached file, whose bytes must equal the
		// stub's source file.
		final Intent done = await("broadcast.DOWNLOADED");
		final File file = new File(done.getStringExtra(X + "extra.TO_PATH"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/audio/001-al-fatihah.wav").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, cache.getObject(uri));
		assertTrue(cache.getItem(uri).isCached());
		final Intent progress = await("PROGRESS");
		assertEquals(file.length(), progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));
		assertTrue(heard.stream().anyMatch(i -> "DOWNLOADING".equals(i.getStringExtra(X + "extra.STATUS"))));

		// Clearing heard makes sure the ALREADY_IN_CACHE wait can only match the second DOWNLOAD
		// request.
		heard.clear();
		send("DOWNLOAD", "FROM_URI", uri);
		assertEquals(file.getPath(), await("ALREADY_IN_CACHE").getStringExtra(X + "extra.TO_PATH"));

		// saved, changed, loaded again: the saved state comes back
		send("SAVE_CACHE", "FILENAME", "test_cache.dat");
		await("SAVED");
		// Setting ERROR between save and load shows that loading replaces the in-memory state; the
		// loaded entry is expected as READY, not DOWNLOADED, while still counted as cached.
		cache.putObject(uri, CacheState.ERROR);
		send("LOAD_CACHE", "FILENAME", "test_cache.dat");
		await("LOADED");
		assertEquals(CacheState.READY, cache.getObject(uri));
		assertTrue(cache.isCached(uri));

		send("DELETE", "FROM_URI", uri);
		assertEquals(uri, await("DELETED").getStringExtra(X + "extra.FROM_URI"));
		assertFalse(file.exists());
		assertEquals(CacheState.READY, cache.getObject(uri));
		assertFalse(cache.getItem(uri).isCached());
	}

	@Test
	public void aCancelledDownloadLeavesNoFile() {
		// /live never ends, so the download keeps running until cancelled; waiting for the first
		// PROGRESS makes sure it has begun.
		final String uri = url("/live");
		send("DOWNLOAD", "FROM_URI", uri);
		await("PROGRESS");
		cache.cancelDownload(uri);
		host.settle();
		// The cancelled state may arrive after settle returns, so it is polled rather than
		// asserted at once.
		until(() -> cache.getObject(uri) == CacheState.CANCELLED);
		assertFalse(new File(cache.getFilePath(uri)).exists());
	}

	@Test
	public void errorsWithoutNetworkAndWithoutStorage() {
		// Setting server to null as well keeps tearDown from stopping it a second time.
		server.stop();
		server = null;
		final String uri = url("/audio/001-al-fatihah.wav");
		send("DOWNLOAD", "FROM_URI", uri);
		assertTrue(await("ERROR").getStringExtra(X + "extra.FILE").length() > 0);
		assertEquals(CacheState.ERROR, cache.getObject(uri));

		// With storage unmounted, requestDownload must refuse and leave no entry for the address.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(cache.requestDownload(url("/audio/002-al-ikhlas.wav"), false, false));
		assertFalse(cache.containsKey(url("/audio/002-al-ikhlas.wav")));
	}

	/**
	 * Polls the condition up to 200 times at 0.05 s and then asserts it, so a state that never
	 * comes fails as an assertion instead of hanging.
	 */
	private void until(final BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			host.waitFor(0.05);
		}
		assertTrue(condition.getAsBoolean());
	}
}
