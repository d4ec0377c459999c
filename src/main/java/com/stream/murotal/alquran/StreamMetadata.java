package com.stream.murotal.alquran;

/**
 * A live stream's status as its SHOUTcast server's status page (7.html) gives it:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
public final class StreamMetadata {
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one status that stands for none; the screens compare with it by reference. */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	/**
	 * Reads the status line from the page's body; null when it is not one (fewer than seven fields
	 * or a count that is not a number). The song title may hold commas.
	 */
	static StreamMetadata parse(String html) {
		String body = html.replaceAll("(?s).*<body>", "").replaceAll("(?s)</body>.*", "").trim();
		String[] fields = body.split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/** 1 while the stream is on the air, 0 when it is down. */
	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
