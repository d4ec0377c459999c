package com.stream.murotal.alquran;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of feeds and tracks: RFC 822 (a feed's pubDate), ISO 8601 dates and times, or a
 * plain year (a track's year tag).
 */
public final class DateParser {
	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"
	};

	private DateParser() {
	}

	/** The date the text gives, or null when it is in none of the known forms. */
	public static Date parse(final String text) {
		for (final String pattern : PATTERNS) {
			final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (final ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
