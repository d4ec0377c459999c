/*
 * Drives the loaders behind the track info dialog directly and checks what they hand back: a WAV's
 * tags by file descriptor and by path, a live stream's status from the local server, and status
 * lines parsed alone. Callbacks append to heard in arrival order.
 */
package com.stream.murotal.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The track info dialog's sources: a file's own tags, and a live stream's status page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Host host = new Host();
	private final List<Object> heard = new ArrayList<>();

	private final CacheListener status = new CacheListener() {
		@Override
		public void onMetadata(final StreamMetadata metadata) {
			heard.add(metadata);
		}

		@Override
		public void onError(final String url, final int code) {
			heard.add(code);
		}
	};

	/**
	 * Waits up to 100 steps of 0.05 s, five seconds in all, then asserts the exact count, so a
	 * missing or an extra callback fails.
	 */
	private void await(final int count) {
		for (int i = 0; i < 100 && heard.size() < count; i++) {
			host.waitFor(0.05);
		}
		assertEquals(count, heard.size());
	}

	/** A short WAV whose LIST INFO chunk holds the artist, album and year. */
	private static byte[] taggedWav() {
		final ByteArrayOutputStream info = new ByteArrayOutputStream();
		for (final String tag : new String[] { "IARTMishary Alafasy", "IPRDJuz Amma", "ICRD2009" }) {
			final byte[] value = (tag.substring(4) + "\0").getBytes();
			info.writeBytes(tag.substring(0, 4).getBytes());
			info.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.length).array());
			// An odd value gets one pad byte after it, which the size field doesn't count, as RIFF
			// needs: 2009 plus NUL is 5 bytes, written as 6.
			info.writeBytes(value.length % 2 == 0 ? value : (tag.substring(4) + "\0\0").getBytes());
		}
		// 56 is the fixed part: 12 bytes of RIFF head, 24 of fmt chunk, 12 of LIST and INFO heads
		// and 8 of data head; with 56 bytes of tags the file is 912 bytes, and its RIFF size is
		// 904.
		final ByteBuffer wav = ByteBuffer.allocate(56 + info.size() + 800).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("LIST".getBytes()).putInt(4 + info.size()).put("INFO".getBytes()).put(info.toByteArray())
				.put("data".getBytes()).putInt(800);
		return wav.array();
	}

	@Test
	public void readsAFilesOwnTags() throws Exception {
		final File file = File.createTempFile("tagged", ".wav");
		Files.write(file.toPath(), taggedWav());
		new MetadataLoadTask(heard::add).execute(new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length()));
		await(1);
		final TrackInfo info = (TrackInfo) heard.get(0);
		assertEquals("Mishary Alafasy|Juz Amma|2009", info.getArtist() + "|" + info.getAlbum() + "|" + info.getYear());

		// by its address; one that can't be read has no tags
		new StreamLoadTask(heard::add).execute(file.getPath());
		await(2);
		assertEquals("Juz Amma", ((TrackInfo) heard.get(1)).getAlbum());
		// No server runs in this test, so this address can't be read, and the result is a
		// TrackInfo with an empty artist.
		new StreamLoadTask(heard::add).execute(StubServer.BASE + "/audio/none.wav");
		await(3);
		assertEquals("", ((TrackInfo) heard.get(2)).getArtist());
	}

	@Test
	public void readsALiveStreamsStatus() throws Exception {
		final StubServer server = StubServer.start(new File("stubs/audio"));
		try {
			new MetadataTask(status).execute(StubServer.BASE + "/live");
			await(1);
		} finally {
			server.stop();
		}
		final StreamMetadata live = (StreamMetadata) heard.get(0);
		assertEquals(1, live.getStatus());
		// Bitrate is byte rate × 8 / 1000, so 64 means the playing file has 8000 bytes per second;
		// 32 is the server's listener limit.
		assertEquals(64, live.getBitrate());
		assertEquals(32, live.getMaxListeners());
		assertEquals(true, live.getSongTitle().length() > 0);

		heard.clear();
		new MetadataTask(status).execute(StubServer.BASE + "/live");
		await(2);
		assertEquals(MetadataTask.ERROR_NETWORK, heard.get(0));
		assertSame(StreamMetadata.empty(), heard.get(1));
	}

	@Test
	public void aStatusLineHasSevenFields() {
		// The title, the seventh field, keeps its own comma; the numbers map to current 3, peak 5
		// and unique 2.
		final StreamMetadata song = StreamMetadata.parse("<html><body>3,1,5,32,2,64,Al-Fatihah, recited</body></html>");
		assertEquals("3 5 2 Al-Fatihah, recited", song.getCurrentListeners() + " " + song.getPeakListeners() + " "
				+ song.getUniqueListeners() + " " + song.getSongTitle());
		// A body without seven fields gives null, and so does a bare line with a non-numeric third
		// field.
		assertEquals(null, StreamMetadata.parse("<html><body>Server full</body></html>"));
		assertEquals(null, StreamMetadata.parse("3,1,x,32,2,64,song"));
	}
}
