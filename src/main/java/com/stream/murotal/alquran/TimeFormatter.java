package com.stream.murotal.alquran;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** The texts and numbers of the players' time displays and of the download progress bars. */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/** A playback position or length in milliseconds as m:ss, or h:mm:ss from an hour on. */
	public static String formatMillis(final int millis) {
		return formatSeconds(millis / 1000);
	}

	/** A length in seconds as m:ss, or h:mm:ss from an hour on. */
	public static String formatSeconds(final int seconds) {
		final int hours = seconds / 3600;
		final int minutes = seconds / 60 % 60;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
				: String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	/** A byte count in kilobytes, small enough for a progress bar's int. */
	public static int scaleBytes(final long bytes) {
		return (int) (bytes / 1024L);
	}

	/** A download's text: the format (as "Downloading %1$s of %2$s") with both sizes in readable units. */
	public static String formatProgress(final Context context, final long bytes, final long total, final String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, total));
	}

	/** A download's text when its length is unknown: the format (as "Downloading %1$s") with the size. */
	public static String formatProgress(final Context context, final long bytes, final String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}
}
