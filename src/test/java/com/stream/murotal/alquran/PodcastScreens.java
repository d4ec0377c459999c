package com.stream.murotal.alquran;

import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.ComponentName;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * A user's way through one podcast's screens for the screen tests: from the launcher to its list,
 * a row's context menu, its player screen; with the app's services as the host runs them.
 */
final class PodcastScreens {
	/** The podcasts whose screens are in the build. */
	static Collection<Object[]> podcasts() {
		final List<Object[]> podcasts = new ArrayList<>();
		podcasts.add(new Object[] { 17057 });
		podcasts.add(new Object[] { 17058 });
		podcasts.add(new Object[] { 17059 });
		podcasts.add(new Object[] { 17060 });
		podcasts.add(new Object[] { 17061 });
		podcasts.add(new Object[] { 17062 });
		podcasts.add(new Object[] { 17063 });
		podcasts.add(new Object[] { 17064 });
		podcasts.add(new Object[] { 17065 });
		podcasts.add(new Object[] { 17066 });
		podcasts.add(new Object[] { 17067 });
		podcasts.add(new Object[] { 17068 });
		podcasts.add(new Object[] { 17069 });
		podcasts.add(new Object[] { 17070 });
		podcasts.add(new Object[] { 17071 });
		podcasts.add(new Object[] { 17072 });
		podcasts.add(new Object[] { 17073 });
		podcasts.add(new Object[] { 17074 });
		podcasts.add(new Object[] { 17075 });
		podcasts.add(new Object[] { 17076 });
		podcasts.add(new Object[] { 17077 });
		podcasts.add(new Object[] { 17078 });
		podcasts.add(new Object[] { 17079 });
		podcasts.add(new Object[] { 17080 });
		return podcasts;
	}

	static StubServer server() throws Exception {
		return StubServer.start(new File("stubs/audio"));
	}

	final Host host = new Host();
	final int podcast;

	PodcastScreens(final int podcast) {
		this.podcast = podcast;
	}

	/** Taps the podcast on the launcher and waits until its list shows its tracks. */
	ListActivity openList() {
		open();
		until(() -> list().getListAdapter() != null && list().getListAdapter().getCount() >= tracks());
		return list();
	}

	/** Taps the podcast on the launcher. */
	void open() {
		host.launch();
		// the launcher shows its first rows: scroll the podcast into view as a user would
		list().getListView().setSelection(podcast - 17057);
		host.settle();
		host.perform("tap:" + host.app.getResources().getStringArray(R.array.activity_000_titles)[podcast - 17057]);
	}

	ListActivity list() {
		return (ListActivity) host.current();
	}

	/** The tracks of the expanded list: each feed gives the stand-in server's three recitations. */
	int tracks() {
		int tracks = 0;
		for (final String type : types()) {
			tracks += "feed".equals(type) ? 3 : 1;
		}
		return tracks;
	}

	private String[] types() {
		return host.app.getResources().getStringArray(host.app.getResources().getIdentifier(
				"Podcast" + podcast + "_track_types", "array", host.app.getPackageName()));
	}

	/** The list's first track of the type (remote, asset, stream), -1 if it has none. */
	int first(final String type) {
		int index = 0;
		for (final String each : types()) {
			if (each.equals(type)) {
				return index;
			}
			index += "feed".equals(each) ? 3 : 1;
		}
		return -1;
	}

	AudioItem track(final int index) {
		return (AudioItem) list().getListAdapter().getItem(index);
	}

	/** Shows the track's row at the top of the list. */
	void show(final int index) {
		final ListView view = list().getListView();
		view.setSelection(index);
		host.settle();
	}

	/** Taps the track's row. */
	void tap(final int index) {
		show(index);
		host.perform("tap:" + track(index).getTitle());
	}

	/** Long-presses the track's row and picks the item of its context menu. */
	void pick(final int index, final String item) {
		show(index);
		host.perform("long:" + track(index).getTitle() + ">" + item);
	}

	AudioService player() {
		return (AudioService) host.service(new ComponentName(host.app, AudioService.class));
	}

	AudioCacheService cache() {
		return (AudioCacheService) host.service(new ComponentName(host.app, AudioCacheService.class));
	}

	boolean downloaded(final String uri) {
		return cache().isCached(uri) && new File(cache().getFilePath(uri)).exists();
	}

	/** Lets time pass until the condition holds, for at most ten seconds. */
	void until(final BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			host.waitFor(0.1);
		}
		assertTrue(host.texts(), condition.getAsBoolean());
	}

	boolean shows(final String text) {
		return host.texts().contains("  " + text + "\n");
	}
}
