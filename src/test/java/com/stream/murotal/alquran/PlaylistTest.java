/*
 * Unit tests of the rules the playlist jobs depend on, run under Robolectric without starting any
 * service: how repeat and shuffle modes move the current index, whether a podcast's resource
 * arrays make its playlist expandable, whether an AudioItem survives a Bundle parcel, how
 * DateParser reads feed dates, and how ItemInfoContainer turns an RSS feed into audio items.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the playlist jobs rest on: play order, what is expandable, parcels, dates, feeds. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Tracks a, b and c with titles A, B and C, empty descriptions and types asset, remote and
	 * stream, so index 2 is the stream.
	 */
	private static Playlist threeTracks(final RepeatMode repeat, final ShuffleMode shuffle) {
		return new PlaylistBuilder("Podcast17060/p", "P").setRepeatMode(repeat).setShuffleMode(shuffle)
				.addTracks(new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" }, new String[] { "", "", "" },
						new String[] { "asset", "remote", "stream" })
				.build();
	}

	@Test
	public void repeatAndShuffleDecideTheNextTrack() {
		final Playlist off = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
		// With repeat OFF, moving next from the last track returns false and leaves the index at
		// 2, and moving previous from index 0 also returns false.
		off.setCurrentIndex(2);
		assertFalse(off.moveToNext(AdvanceReason.MANUAL));
		assertEquals(2, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.moveToPrevious());

		final Playlist all = threeTracks(RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL);
		// ALL_TRACKS wraps around in both directions: next from 2 goes to 0, and previous from 0
		// goes back to 2.
		all.setCurrentIndex(2);
		assertTrue(all.moveToNext(AdvanceReason.COMPLETED));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.moveToPrevious());
		assertEquals(2, all.getCurrentIndex());

		final Playlist one = threeTracks(RepeatMode.ONE_TRACK, ShuffleMode.SEQUENTIAL);
		// ONE_TRACK stays on index 0 when a track completes, but a MANUAL advance still moves on
		// to 1.
		one.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, one.getCurrentIndex());
		one.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, one.getCurrentIndex());

		final Playlist shuffled = threeTracks(RepeatMode.OFF, ShuffleMode.SHUFFLE);
		// Over 20 completed moves, shuffle with repeat OFF must always succeed and must never stay
		// on the same index.
		for (int i = 0; i < 20; i++) {
			final int before = shuffled.getCurrentIndex();
			assertTrue(shuffled.moveToNext(AdvanceReason.COMPLETED));
			assertNotEquals(before, shuffled.getCurrentIndex());
		}
	}

	@Test
	public void aPlaylistWithAFeedIsExpandable() {
		// Podcast17057's track types contain a feed, so its playlist counts as expandable.
		assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Podcast17057_track_types,
				R.array.Podcast17057_track_files));
	}

	@Test
	public void aTrackSurvivesABundleParcel() {
		final AudioItem item = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL).getItem(2);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("item", item);
		final Parcel parcel = Parcel.obtain();
		// The parcel is rewound to position 0 before reading, and AudioItem's class loader lets
		// the Bundle rebuild the item.
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		final Bundle read = parcel.readBundle(AudioItem.class.getClassLoader());
		final AudioItem copy = read.getParcelable("item");
		assertTrue(copy.isSameAs(item));
		assertEquals("C", copy.getTitle());
		// The copy is still a live stream that is remote and not an asset, as the "stream" type of
		// track c requires.
		assertTrue(copy.getTrackType().isLiveStream() && copy.isRemote() && !copy.isAsset());
	}

	@Test
	public void feedDatesYearsAndUnknownTextsParse() {
		final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The date is read back in UTC, so hour 18 matches the +0000 offset of the text.
		date.setTime(DateParser.parse("Tue, 15 Dec 2026 18:52:51 +0000"));
		assertEquals(2026, date.get(Calendar.YEAR));
		assertEquals(18, date.get(Calendar.HOUR_OF_DAY));
		// A bare year parses to that year, while text that is not a date gives null.
		date.setTime(DateParser.parse("2012"));
		assertEquals(2012, date.get(Calendar.YEAR));
		assertNull(DateParser.parse("soon"));
	}

	@Test
	public void aFeedGivesItsAudioItemsOnly() throws Exception {
		// The first item has no enclosure and is dropped, so only the second becomes an AudioItem.
		// Its duration 1:02:03 gives 3600 + 120 + 3 = 3723 seconds, and its album is the channel
		// title.
		final String feed = "<rss><channel><title>Ch</title><item><title>Text only</title></item>"
				+ "<item><title>T</title><description>D</description><itunes:duration>1:02:03</itunes:duration>"
				+ "<enclosure url=\"http://127.0.0.1:18081/audio/t.wav\" type=\"audio/wav\"/></item></channel></rss>";
		final ItemInfo channel = new ItemInfoContainer().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Ch", channel.titleText);
		assertEquals(1, channel.items.size());
		final AudioItem item = (AudioItem) channel.items.get(0);
		assertEquals("T", item.getTitle());
		assertEquals(3723, item.getDuration());
		assertEquals("Ch", item.getAlbum());
	}
}
