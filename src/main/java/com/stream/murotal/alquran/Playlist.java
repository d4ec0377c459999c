package com.stream.murotal.alquran;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A podcast's list of tracks with its texts, its play settings and the current track. Its id (as
 * "Podcast17057/podcast_playlist_...") also names the folder of its asset tracks. PlaylistBuilder
 * makes it; PlaylistStorage keeps it as JSON.
 */
public class Playlist {
	private static final Random RANDOM = new Random();

	private final String id;
	private final String title;
	private final String description;
	private final String author;
	private final String image;
	private final List<AudioItem> tracks;
	private final PlaylistTrigger trigger;
	private final String ownerClassName;
	private ShuffleMode shuffleMode;
	private RepeatMode repeatMode;
	private int currentIndex;
	/** The player's state as last reported for this list (not saved with it). */
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(final String id, final String title, final String description, final String author,
			final String image, final List<AudioItem> tracks, final PlaylistTrigger trigger,
			final ShuffleMode shuffleMode, final RepeatMode repeatMode, final String ownerClassName) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.author = author;
		this.image = image;
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.trigger = trigger;
		this.shuffleMode = shuffleMode;
		this.repeatMode = repeatMode;
		this.ownerClassName = ownerClassName;
	}

	/**
	 * Whether a podcast's playlist is expandable, so that it is stored once expanded: whether one
	 * of its tracks in the resource arrays is a feed.
	 */
	public static boolean isExpandable(final Context context, final int typesRes, final int filesRes) {
		final String[] types = context.getResources().getStringArray(typesRes);
		final String[] files = context.getResources().getStringArray(filesRes);
		for (int i = 0; i < files.length && i < types.length; i++) {
			if (AudioItem.TrackType.of(types[i]) == AudioItem.TrackType.FEED) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getImage() {
		return image;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	/** The class name of the player screen that shows this playlist's tracks. */
	public String getOwnerClassName() {
		return ownerClassName;
	}

	public int size() {
		return tracks.size();
	}

	/** The track at index, or null when there is none there. */
	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public String getUri(final int index) {
		return tracks.get(index).getUri();
	}

	public boolean isValidIndex(final int index) {
		return index >= 0 && index < tracks.size();
	}

	public int indexOf(final AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(final int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(final int index) {
		return index == currentIndex;
	}

	/** The current track, or null when the list is empty. */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? tracks.get(currentIndex) : null;
	}

	/** The same list: the same id (a loaded or expanded copy of it counts as the same). */
	public boolean matches(final Playlist other) {
		return other != null && id.equals(other.id);
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(final ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(final PlayerState playerState) {
		this.playerState = playerState;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Moves to the next track: a random other one when shuffling, else the following one, wrapping
	 * to the first with ALL_TRACKS. A track that ended stays current with ONE_TRACK. Returns false
	 * when there is no next track (the end of the list with repeat OFF).
	 */
	public boolean moveToNext(final AdvanceReason reason) {
		final int size = tracks.size();
		if (size == 0) {
			return false;
		}
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
			final int next = RANDOM.nextInt(size - 1);
			currentIndex = next >= currentIndex ? next + 1 : next;
			return true;
		}
		if (currentIndex + 1 < size) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/** Moves to the previous track, wrapping to the last with ALL_TRACKS; false at the first. */
	public boolean moveToPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
			currentIndex = tracks.size() - 1;
			return true;
		}
		return false;
	}

	JSONObject toJson() throws JSONException {
		final JSONArray items = new JSONArray();
		for (final AudioItem track : tracks) {
			items.put(track.toJson());
		}
		return new JSONObject().put("id", id).put("title", title).put("description", description)
				.put("author", author).put("image", image).put("trigger", trigger.name())
				.put("shuffle", shuffleMode.name()).put("repeat", repeatMode.name())
				.put("ownerClassName", ownerClassName).put("currentIndex", currentIndex).put("tracks", items);
	}

	static Playlist fromJson(final JSONObject json) throws JSONException {
		final JSONArray items = json.getJSONArray("tracks");
		final List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < items.length(); i++) {
			tracks.add(AudioItem.fromJson(items.getJSONObject(i)));
		}
		final Playlist playlist = new Playlist(json.getString("id"), json.optString("title"),
				json.optString("description"), json.optString("author"), json.optString("image"), tracks,
				PlaylistTrigger.valueOf(json.getString("trigger")), ShuffleMode.valueOf(json.getString("shuffle")),
				RepeatMode.valueOf(json.getString("repeat")), json.optString("ownerClassName"));
		playlist.currentIndex = json.optInt("currentIndex");
		return playlist;
	}
}
