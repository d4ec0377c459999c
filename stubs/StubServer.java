/*
 * Serves the WAV files of one folder over loopback HTTP as a podcast feed, the files themselves,
 * an endless live stream and its status line. The stream's position comes from the time since
 * construction. Its listener counts, which the status page reads, change under the server's own
 * lock. stop() ends the stream loops by clearing running.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the podcast hosts the app's data pointed at, which can't be had: one small server on
 * 127.0.0.1:18081 that serves, from the WAV files of its audio folder,
 * <ul>
 * <li>/feed/NAME.xml: an RSS 2.0 podcast feed, one item per file (title from the file name,
 * duration and format read from its header, date from the file's time, enclosure address);</li>
 * <li>/audio/FILE: the file itself;</li>
 * <li>/live: a live stream, an endless WAV that plays the files in turn at their own rate;</li>
 * <li>/7.html: the live stream's status as a SHOUTcast server gives it,
 * {@code CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE},
 * counted from the open stream connections and the song playing now.</li>
 * </ul>
 * Start by hand: {@code java stubs/StubServer.java [seconds]} from the project's root; it stops by
 * itself after the given time (default 3600 s). Tests start and stop it in-process.
 */
public final class StubServer {
	public static final int PORT = 18081;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final int MAX_LISTENERS = 32;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Wav> files = new ArrayList<>();
	private final long startMillis = System.currentTimeMillis();
	private final Map<String, Integer> listeners = new HashMap<>();
	private int currentListeners;
	private int peakListeners;
	private volatile boolean running = true;

	/** One WAV file: where its samples are and at what rate they play. */
	static final class Wav {
		final File file;
		final int byteRate;
		final int channels;
		final int sampleRate;
		final int bits;
		final long dataOffset;
		final long dataSize;

		Wav(final File file) throws IOException {
			this.file = file;
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				final byte[] head = new byte[12];
				in.readFully(head);
				if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
						|| !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
					throw new IOException(file + ": not a WAV file");
				}
				int rate = 0, ch = 0, sr = 0, b = 0;
				for (;;) {
					final byte[] chunk = new byte[8];
					in.readFully(chunk);
					final String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
					final long size = le(chunk, 4, 4);
					if ("fmt ".equals(id)) {
						final byte[] fmt = new byte[(int) size];
						in.readFully(fmt);
						ch = (int) le(fmt, 2, 2);
						sr = (int) le(fmt, 4, 4);
						rate = (int) le(fmt, 8, 4);
						b = (int) le(fmt, 14, 2);
					} else if ("data".equals(id)) {
						dataOffset = in.getFilePointer();
						dataSize = Math.min(size, in.length() - dataOffset);
						break;
					} else {
						in.seek(in.getFilePointer() + size + (size & 1));
					}
				}
				byteRate = rate;
				channels = ch;
				sampleRate = sr;
				bits = b;
			}
		}

		int seconds() {
			return (int) (dataSize / byteRate);
		}

		/** "001-al-fatihah.wav" gives "Al Fatihah". */
		String title() {
			final String base = file.getName().replaceFirst("\\.[^.]*$", "").replaceFirst("^\\d+-", "");
			final StringBuilder title = new StringBuilder();
			for (final String word : base.split("[-_ ]+")) {
				title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0)))
						.append(word.substring(1));
			}
			return title.toString();
		}
	}

	private StubServer(final File audioFolder) throws IOException {
		final File[] wavs = audioFolder.listFiles((dir, name) -> name.endsWith(".wav"));
		if (wavs == null || wavs.length == 0) {
			throw new IOException("No WAV files in " + audioFolder);
		}
		Arrays.sort(wavs);
		for (final File wav : wavs) {
			files.add(new Wav(wav));
		}
		server = bind(System.currentTimeMillis() + 60000);
		server.createContext("/feed/", this::feed);
		server.createContext("/audio/", this::audio);
		server.createContext("/live", this::live);
		server.createContext("/7.html", this::status);
		server.setExecutor(executor);
		server.start();
	}

	/** Binds the port, waiting up to the deadline while another run of the server still holds it. */
	private static HttpServer bind(final long deadline) throws IOException {
		for (;;) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
			} catch (final java.net.BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (final InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	/** Starts serving the WAV files of this folder on 127.0.0.1:18081. */
	public static StubServer start(final File audioFolder) throws IOException {
		return new StubServer(audioFolder);
	}

	public void stop() {
		running = false;
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(final String[] args) throws Exception {
		final int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 3600;
		final StubServer stub = start(new File("stubs/audio"));
		System.out.println("Serving " + BASE + "/feed/murotal.xml, /audio/..., /live and /7.html for " + seconds + " s");
		Thread.sleep(seconds * 1000L);
		stub.stop();
	}

	private void feed(final HttpExchange exchange) throws IOException {
		final String name = exchange.getRequestURI().getPath().substring("/feed/".length()).replaceFirst("\\.xml$", "");
		final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
		xml.append("<title>").append(escape(name)).append("</title>\n<link>").append(BASE).append("/feed/")
				.append(escape(name)).append(".xml</link>\n<description>").append(files.size())
				.append(" recitations served by the stand-in server</description>\n");
		for (final Wav wav : files) {
			final String url = BASE + "/audio/" + wav.file.getName();
			xml.append("<item>\n<title>").append(escape(wav.title())).append("</title>\n<description>")
					.append(escape(wav.title() + ": " + wav.seconds() + " s, " + wav.sampleRate + " Hz, "
							+ wav.bits + "-bit, " + (wav.channels == 1 ? "mono" : wav.channels + " channels")))
					.append("</description>\n<pubDate>").append(rfc822.format(new Date(wav.file.lastModified())))
					.append("</pubDate>\n<itunes:duration>").append(wav.seconds() / 60).append(':')
					.append(String.format("%02d", wav.seconds() % 60)).append("</itunes:duration>\n<itunes:author>")
					.append(escape(name)).append("</itunes:author>\n<enclosure url=\"").append(url)
					.append("\" length=\"").append(wav.file.length()).append("\" type=\"audio/wav\"/>\n<guid>")
					.append(url).append("</guid>\n</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		send(exchange, 200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void audio(final HttpExchange exchange) throws IOException {
		final String name = exchange.getRequestURI().getPath().substring("/audio/".length());
		for (final Wav wav : files) {
			if (wav.file.getName().equals(name)) {
				send(exchange, 200, "audio/wav", Files.readAllBytes(wav.file.toPath()));
				return;
			}
		}
		send(exchange, 404, "text/plain", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
	}

	/** The file the live stream plays now, and how far into its samples. */
	private Object[] nowPlaying() {
		long total = 0;
		for (final Wav wav : files) {
			total += wav.dataSize * 1000 / wav.byteRate;
		}
		long at = (System.currentTimeMillis() - startMillis) % total;
		for (final Wav wav : files) {
			final long millis = wav.dataSize * 1000 / wav.byteRate;
			if (at < millis) {
				return new Object[] { wav, at * wav.byteRate / 1000 };
			}
			at -= millis;
		}
		return new Object[] { files.get(0), 0L };
	}

	private void live(final HttpExchange exchange) throws IOException {
		final String client = exchange.getRemoteAddress().getAddress().getHostAddress();
		synchronized (this) {
			if (currentListeners >= MAX_LISTENERS) {
				send(exchange, 503, "text/plain", "Server full".getBytes(StandardCharsets.UTF_8));
				return;
			}
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			listeners.merge(client, 1, Integer::sum);
		}
		try {
			final Wav first = files.get(0);
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.getResponseHeaders().set("icy-br", String.valueOf(first.byteRate * 8 / 1000));
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(wavHeader(first));
				final Object[] now = nowPlaying();
				int index = files.indexOf(now[0]);
				long offset = (Long) now[1];
				while (running) {
					final Wav wav = files.get(index);
					try (RandomAccessFile in = new RandomAccessFile(wav.file, "r")) {
						final byte[] second = new byte[wav.byteRate / 4];
						in.seek(wav.dataOffset + offset);
						for (long left = wav.dataSize - offset; left > 0 && running; ) {
							final int n = in.read(second, 0, (int) Math.min(second.length, left));
							if (n <= 0) {
								break;
							}
							out.write(second, 0, n);
							out.flush();
							left -= n;
							Thread.sleep(250);
						}
					}
					index = (index + 1) % files.size();
					offset = 0;
				}
			}
		} catch (final IOException | InterruptedException e) {
			// the listener went away, or the server stops
		} finally {
			synchronized (this) {
				currentListeners--;
				listeners.merge(client, -1, (a, b) -> a + b == 0 ? null : a + b);
			}
			exchange.close();
		}
	}

	private void status(final HttpExchange exchange) throws IOException {
		final Wav wav = (Wav) nowPlaying()[0];
		final String line;
		synchronized (this) {
			// STREAMSTATUS is always 1 in this stub, unlike SHOUTcast, which reports 0 while no
			// source is connected.
			line = currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + listeners.size() + ","
					+ wav.byteRate * 8 / 1000 + "," + wav.title();
		}
		send(exchange, 200, "text/html", ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
				+ line + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** A WAV header of the stream's format whose length is left open. */
	private static byte[] wavHeader(final Wav wav) {
		final byte[] h = new byte[44];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, h, 0, 4);
		put(h, 4, 0x7fffffff, 4);
		System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, h, 8, 8);
		put(h, 16, 16, 4);
		put(h, 20, 1, 2);
		put(h, 22, wav.channels, 2);
		put(h, 24, wav.sampleRate, 4);
		put(h, 28, wav.byteRate, 4);
		put(h, 32, wav.channels * wav.bits / 8, 2);
		put(h, 34, wav.bits, 2);
		System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, h, 36, 4);
		put(h, 40, 0x7fffffff - 36, 4);
		return h;
	}

	private static long le(final byte[] b, final int at, final int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | (b[at + i] & 0xff);
		}
		return v;
	}

	private static void put(final byte[] b, final int at, final long v, final int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (v >> 8 * i);
		}
	}

	private static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
