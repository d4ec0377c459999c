/*
 * read opens the feed over HTTP, hands its stream to parse, and closes both afterwards. parse
 * walks the XML events once, gathering text between tags and assigning it when the end tag
 * arrives. Inside an item, the text fills a six-slot string array; outside one, it fills the
 * channel's fields. An item becomes an AudioItem at its closing tag, and only if it found an audio
 * enclosure URL.
 */
package com.stream.murotal.alquran;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a podcast feed (RSS 2.0, with the itunes: extensions) into an ItemInfo: the channel's
 * title, description, link and image, and its items with an audio enclosure as remote tracks
 * (title, description, publication date, duration, author; the channel title as album).
 */
final class ItemInfoContainer {
	/**
	 * Applies to both connecting and each read.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/** Fetches the feed at this address and reads it. */
	ItemInfo read(final String address) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails the whole read.
				throw new IOException("Feed " + address + ": HTTP " + connection.getResponseCode());
			}
			final InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	ItemInfo parse(final InputStream in) throws IOException {
		final ItemInfo channel = new ItemInfo(this, (byte) 0);
		try {
			final XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, prefixed tags arrive under literal names such as
			// "itunes:duration", which the comparisons below rely on.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect it from the document.
			parser.setInput(in, null);
			String[] item = null;
			String text = "";
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				final String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					text = "";
					if ("item".equals(name)) {
						// Slots: url, title, description, pubDate, duration, author; an enclosure
						// without a url attribute sets slot 0 to null, which the check at the
						// item's end handles.
						item = new String[] { "", "", "", "", "", "" };
					} else if ("enclosure".equals(name) && item != null) {
						final String type = parser.getAttributeValue(null, "type");
						// An enclosure with no type counts as audio; a later audio enclosure in
						// the same item replaces the earlier one.
						if (type == null || type.startsWith("audio/")) {
							item[0] = parser.getAttributeValue(null, "url");
						}
					} else if ("itunes:image".equals(name) && item == null) {
						// Only outside items; an itunes:image inside an item is ignored.
						channel.imageUrl = parser.getAttributeValue(null, "href");
					}
				} else if (event == XmlPullParser.TEXT) {
					// Appended, because the parser may split one text run into several TEXT
					// events.
					text = text + parser.getText();
				} else if (event == XmlPullParser.END_TAG) {
					final String value = text.trim();
					if (item != null) {
						if ("title".equals(name)) {
							item[1] = value;
						} else if ("description".equals(name) || "itunes:summary".equals(name) && item[2].length() == 0) {
							item[2] = value;
						} else if ("pubDate".equals(name)) {
							item[3] = value;
						} else if ("itunes:duration".equals(name)) {
							item[4] = value;
						} else if ("itunes:author".equals(name) || "author".equals(name)) {
							item[5] = value;
						} else if ("item".equals(name)) {
							if (item[0] != null && item[0].length() > 0) {
								// The album is the channel title read so far, which is empty if
								// the channel's title comes after the item.
								channel.items.add(new AudioItem(item[0], item[1], item[2], AudioItem.TrackType.REMOTE,
										item[3], seconds(item[4]), item[5], channel.titleText, ""));
							}
							item = null;
						}
					} else if ("title".equals(name) && channel.titleText.length() == 0) {
						channel.titleText = value;
					} else if ("description".equals(name)) {
						channel.subtitleText = value;
					} else if ("link".equals(name)) {
						channel.urlText = value;
					} else if ("url".equals(name)) {
						// A url element outside items, such as inside image, replaces any
						// itunes:image href read before it.
						channel.imageUrl = value;
					}
					// Cleared so the next element's text does not carry over text collected before
					// this end tag.
					text = "";
				}
			}
		} catch (final XmlPullParserException e) {
			// Wrapped, so callers deal with IOException alone.
			throw new IOException("Feed not readable: " + e.getMessage(), e);
		}
		return channel;
	}

	/** An itunes:duration, as seconds or [[h:]m:]s, in seconds; 0 when missing or unreadable. */
	private static int seconds(final String duration) {
		int seconds = 0;
		try {
			for (final String part : duration.split(":")) {
				// Example: "1:02:03" gives ((0*60+1)*60+2)*60+3 = 3723; "90" gives 90; an empty
				// value fails parseInt and gives 0.
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (final NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
