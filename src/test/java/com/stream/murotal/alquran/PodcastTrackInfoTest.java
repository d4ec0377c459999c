package com.stream.murotal.alquran;

import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stubs.StubServer;

/** The track info dialog from a podcast's list: for a file, an asset and a live stream. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastTrackInfoTest {
	private final PodcastScreens screens;
	private StubServer server;

	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> podcasts() {
		return PodcastScreens.podcasts();
	}

	public PodcastTrackInfoTest(final int podcast) {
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

	/** Opens the track's info dialog and checks its title and description; closes it again. */
	private void info(final int index, final String... more) {
		final AudioItem track = screens.track(index);
		screens.pick(index, screens.host.app.getString(R.string.track_info_dialog_title));
		screens.until(() -> screens.host.texts().contains("-- dialog\n  " + screens.host.app.getString(
				R.string.track_info_dialog_title) + "\n  " + track.getTitle()));
		assertTrue(screens.shows(track.getDescription()));
		for (final String text : more) {
			assertTrue(text, screens.host.texts().contains(text));
		}
		screens.host.back();
	}

	@Test
	public void showsTheTitleDescriptionAndWhatTheTrackTells() {
		final int remote = screens.first("remote");
		if (remote >= 0) {
			info(remote);
		}
		final int asset = screens.first("asset");
		if (asset >= 0) {
			info(asset);
		}
		final int live = screens.first("stream");
		if (live >= 0) {
			// the live stream's status page, as the stand-in server counts it
			info(live, screens.host.app.getString(R.string.metadata_status_online),
					screens.host.app.getString(R.string.metadata_current_listeners, 0, 0),
					screens.host.app.getString(R.string.metadata_bitrate, 64));
		}
	}
}
