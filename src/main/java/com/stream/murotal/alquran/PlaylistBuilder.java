package com.stream.murotal.alquran;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a Playlist: the screens name it and give its settings and the tracks of their resource
 * arrays; the playlist manager expands one, keeping its texts and tracks and adding the tracks of
 * the arrays, where a feed track becomes the feed's items, fetched and read (ItemInfoContainer).
 * An expansion is a task: it can be cancelled while it runs, and build() then gives null, as it
 * does when a feed could not be read.
 */
public class PlaylistBuilder {
	private String id = "";
	private String title = "";
	private String description = "";
	private String author = "";
	private String image = "";
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
	private ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeat = RepeatMode.OFF;
	private String episodeClass = "";
	private volatile TaskState state = TaskState.PENDING;

	/** A builder for a screen's playlist; setId() gives its id. */
	public PlaylistBuilder(final Context context) {
	}

	/** A builder that expands the playlist of this id and title. */
	public PlaylistBuilder(final String id, final String title) {
		this.id = id;
		this.title = title;
	}

	/** The playlist's id, which also names the folder of its asset tracks. */
	public PlaylistBuilder setId(final String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setDescription(final String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setAuthor(final String author) {
		this.author = author;
		return this;
	}

	public PlaylistBuilder setImage(final String image) {
		this.image = image;
		return this;
	}

	public PlaylistBuilder setTrigger(final PlaylistTrigger trigger) {
		this.trigger = trigger;
		return this;
	}

	public PlaylistBuilder setShuffleMode(final ShuffleMode shuffle) {
		this.shuffle = shuffle;
		return this;
	}

	public PlaylistBuilder setRepeatMode(final RepeatMode repeat) {
		this.repeat = repeat;
		return this;
	}

	/** The class name of the player screen for the playlist's tracks. */
	public PlaylistBuilder setEpisodeActivity(final String episodeClass) {
		this.episodeClass = episodeClass;
		return this;
	}

	/** The tracks the playlist already has; the expansion adds to them. */
	public PlaylistBuilder setTracks(final List<AudioItem> tracks) {
		this.tracks.addAll(tracks);
		return this;
	}

	/** Adds the tracks of a podcast's four resource arrays (see addTracks). */
	public PlaylistBuilder setTracks(final Context context, final int filesRes, final int titlesRes,
			final int descriptionsRes, final int typesRes) {
		final Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/**
	 * Adds one track per file of the arrays, of the type its _track_types entry names; a feed's
	 * address is fetched and each of its items with an audio enclosure becomes a remote track.
	 */
	public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] types) {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
			final AudioItem.TrackType type = AudioItem.TrackType.of(types[i]);
			if (type == AudioItem.TrackType.FEED) {
				try {
					final List<AudioItem> items = new ItemInfoContainer().read(files[i]).items;
					if (state == TaskState.RUNNING) {
						tracks.addAll(items);
					}
				} catch (final IOException e) {
					e.printStackTrace();
					state = TaskState.FAILED;
				}
			} else {
				tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type, "", 0, "", "", ""));
			}
		}
		return this;
	}

	/** The playlist, or null when the expansion was cancelled or failed. */
	public Playlist build() {
		if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
			return null;
		}
		state = TaskState.FINISHED;
		return new Playlist(id, title, description, author, image, tracks, trigger, shuffle, repeat, episodeClass);
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
