/*
 * Activity that shows one playlist episode and lets the user play, stream, download, cancel,
 * rewind, pause, stop or delete it. onStart loads the playlist from Podcast17063_PlaylistManager,
 * shows the saved or requested track, binds AudioService and AudioCacheService and registers three
 * broadcast receivers; onStop saves the cache file, unbinds and unregisters them. The receivers
 * reach back into package-private fields such as audioCache, audioService, playlist, currentTrack,
 * seekBar and downloadProgress, so these fields are shared state. currentTrack picks the item for
 * every action, and getCurrentUri turns it into the URI that broadcasts are matched against.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast17063_Episode extends SherlockActivity {
	/**
	 * Static flag read by onCreateContextMenu and onPrepareOptionsMenu before any download entry
	 * is offered.
	 */
	private static boolean canDownload = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	/**
	 * Bound cache service; onStop sets it to null, and most uses check for null, several falling
	 * back to an intent sent to AudioCacheService.
	 */
	AudioCacheService audioCache;
	boolean blinkVisible;
	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * -1 means the title id has not been looked up yet; onCreate looks it up, and a negative
	 * result makes the action bar show app_name instead.
	 */
	int titleId = -1;
	/**
	 * Index into playlist of the shown track, -1 for none; showTrack sets it only when the
	 * playlist has an item at that index, and it is saved under the key Track.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	private Podcast17063_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17063_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17063_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private PlayClickListener3 playListener = new PlayClickListener3(this);
	private Podcast17063PauseClickListener pauseListener = new Podcast17063PauseClickListener(this);
	AudioService audioService;
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set, while launchService
	 * checks serviceBound alone; onStop clears both after unbinding.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private ServiceConnection audioConnection = new Podcast17063AudioConnection(
			this);
	private ServiceConnection cacheConnection = new Podcast17063CacheConnection(
			this);
	ProgressBar downloadProgress;
	/**
	 * Default mode used by the plain play action; onStart replaces it with the preference value.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Created with the activity, so its posts run on the thread that built the activity;
	 * AudioCacheServiceReceiver uses it for the delayed status task.
	 */
	final Handler handler = new Handler();
	/**
	 * Drives the blinking current-time display while paused, started and stopped through
	 * startTimeBlinker and stopTimeBlinker.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17063EpisodeBlinker(this));
	Runnable progressTicker = new ProgressTicker(this);

	/**
	 * Finds the seek bar on first use and keeps it; onStop sets seekBar to null, so the lookup
	 * repeats after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache's recorded state and uses the default only for NONE or when no cache is
	 * bound: a DOWNLOADED entry with default PLAYING gives DOWNLOADED, a NONE entry gives PLAYING.
	 */
	final CacheState resolveCacheStatus(String uri, CacheState defaultState) {
		CacheState cacheStatus = audioCache != null ? audioCache
				.getObject(uri) : CacheState.NONE;
		if (cacheStatus == CacheState.NONE) {
			cacheStatus = defaultState;
		}

		return cacheStatus;
	}

	/**
	 * Fills every text view for the item at index, then restores its status, duration and saved
	 * position, refreshes the menus and, when the service is bound, applies the player's current
	 * state the same way AudioServiceReceiver does; an index without an item changes nothing.
	 */
	void showTrack(int index) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}

		currentTrack = index;

		String title = item.getTitle();
		String description = item.getDescription();
		String episodeDate = "";
		// A date DateParser can read is shown relative to now at one-minute resolution; an
		// unreadable one is shown as stored.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date dt = DateParser.parse(item.getDate());
			Date now = new Date();
			if (dt != null) {
				CharSequence str = DateUtils.getRelativeTimeSpanString(
						dt.getTime(), now.getTime(), 60000,
						DateUtils.FORMAT_ABBREV_RELATIVE
								| DateUtils.FORMAT_ABBREV_MONTH);
				episodeDate = str.toString();
			} else {
				episodeDate = item.getDate();
			}
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The track label is one-based: index 0 in a five-item playlist passes 1 and 5 to
			// R.string.x_of_y.
			String trackString = getString(R.string.x_of_y, currentTrack + 1,
					playlist.size());
			if (trackText != null) {
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		} else if (trackText != null) {
			trackText.setVisibility(View.GONE);
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (episodeDate != null && episodeDate.length() > 0) {
			if (dateText != null) {
				dateText.setText(episodeDate);
				dateText.setVisibility(View.VISIBLE);
			}
		} else if (dateText != null) {
			dateText.setVisibility(View.GONE);
		}

		TextView descText = (TextView) findViewById(R.id.description_text);
		if (descText != null) {
			if (description != null) {
				descText.setText(description);
			} else {
				descText.setText(getString(R.string.no_description));
			}
		}

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		String artists = "";

		if (artists.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText(artists);
				artistText.setVisibility(View.VISIBLE);
			}

		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}

		// The status comes straight from the cache entry for the URI; nothing changes when no
		// cache is bound.
		updateStatus(item.getUri());

		// The item duration is in seconds while the seek bar works in milliseconds, so a duration
		// of 240 sets the max to 240000.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}

		}
		// The saved position is applied after setMax, so a stored value such as 120000 fits the
		// new range rather than being clamped to the old max.
		updateProgress(item.getUri());

		updateGotoTrackMenu();

		updateMenuItems();

		// Applies the player's current state immediately, so the screen is right without waiting
		// for the next STATE_CHANGED broadcast.
		if (audioService != null) {
			updateButtons(audioService.isPlaying());

			PlayerState playerState = audioService.getState();
			if (playerState == PlayerState.Playing) {
				updateSeekBar();
				stopTimeBlinker();
				updateStatusText(resolveCacheStatus(getCurrentUri(),
						CacheState.PLAYING));
			} else if (playerState == PlayerState.Paused) {
				startTimeBlinker();
				updateStatusText(CacheState.PAUSED);
			} else if (playerState == PlayerState.Stopped) {
				resetProgress();
				stopTimeBlinker();
				updateStatusText(resolveCacheStatus(getCurrentUri(),
						CacheState.STOPPED));
			} else if (playerState == PlayerState.Preparing) {
				stopTimeBlinker();

				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null && currentItem.isRemote()) {
						if (audioCache == null
								|| !audioCache.isCached(currentItem.getUri())) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}

		String label = "Podcast" + " ("
				+ ActionBarHelper.getTitle(this, titleId) + ")";
	}

	/**
	 * startService runs first on every call, keeping the service started beyond the binding; the
	 * first call binds, and later calls only refresh the seek bar.
	 */
	void launchService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds the entry only when the menu has no item with that id, so repeated calls cannot
	 * duplicate it.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
		android.view.MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(0, id, 0, titleResId);
		}
	}

	/**
	 * STOPPED and READY show an empty status line; every other state shows its label.
	 */
	void updateStatusText(CacheState cacheState) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (cacheState == CacheState.STOPPED
					|| cacheState == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(cacheState.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the shown track: live streams and assets play at once; non-remote tracks
	 * do nothing; without a bound cache a toast is shown; cached tracks and STREAM mode send PLAY;
	 * any other mode queues a download that plays when done. The seek bar position is stored in
	 * the cache before each request.
	 */
	void play(PlayMode selectedPlayMode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) {
			return;
		}

		// The service is given this playlist and synced before PLAY is sent, so TRACK_INDEX refers
		// to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setCacheEnabled(true);
		}

		AudioItem trackToPlay = playlist.getItem(currentTrack);
		if (trackToPlay == null) {
			return;
		}

		if (trackToPlay.getTrackType().isLiveStream() || trackToPlay.isAsset()) {
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			// The seek bar's progress, 0 without a bar, becomes both the SEEK_TO extra and the
			// cached position, so playback resumes where the bar stands.
			int seekPosition = getSeekPosition();
			intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

			if (audioCache != null) {
				audioCache.putInt(trackToPlay.getUri(), seekPosition);
			}

			updateStatusText(CacheState.PLAYING);
			launchService(intent);
			return;
		}

		if (trackToPlay.isAsset()) {
			return;
		}

		if (!trackToPlay.isRemote()) {
			return;
		}

		if (audioCache == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (audioCache.isCached(trackToPlay.getUri())) {
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			int seekPosition = getSeekPosition();
			intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

			audioCache.putInt(trackToPlay.getUri(), seekPosition);

			// STREAMING is shown when the service is still streaming this very file even though a
			// cached copy now exists.
			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
					&& audioService.isStreaming()) {
				updateStatusText(CacheState.STREAMING);
			} else {
				updateStatusText(CacheState.PLAYING);
			}
			launchService(intent);
			return;
		}

		if (selectedPlayMode == PlayMode.STREAM) {
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			int seekPosition = getSeekPosition();
			intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

			audioCache.putInt(trackToPlay.getUri(), seekPosition);

			// PLAYING is shown when the service is already playing a local copy of this file;
			// otherwise the request streams.
			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
					&& audioService.isPlayingLocalFile()) {
				updateStatusText(CacheState.PLAYING);
			} else {
				updateStatusText(CacheState.STREAMING);
			}
			launchService(intent);
		} else {
			// A track that is queued, downloading, downloaded or playing is not requested again.
			if (!isDownloadable(trackToPlay.getUri())) {
				return;
			}

			String currentFile = trackToPlay.getUri();
			if (currentFile == null || currentFile.length() <= 0) {
				return;
			}

			// Downloads need external storage; without it only a toast is shown.
			if (StorageUtils.isExternalStorageAvailable()) {
				audioCache.putInt(trackToPlay.getUri(), getSeekPosition());

				// The fallback intents in onContextItemSelected pair this third argument with the
				// AUTOPLAY extra, true here, so the finished download starts playing.
				if (!audioCache.requestDownload(currentFile, false, true)) {
					Toast.makeText(this,
							R.string.error_unable_to_start_download,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_external_storage_not_available,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The play and pause buttons swap visibility, and the surrounding buttons view switches its
	 * click listener to match, so a tap always does the opposite of the current state.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseListener
					: playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false with no bound cache; a NONE entry gives true, while QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING give false.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCache != null) {
			CacheState cacheStatus = audioCache.getObject(uri);
			return (cacheStatus != CacheState.QUEUED
					&& cacheStatus != CacheState.DOWNLOADING
					&& cacheStatus != CacheState.DOWNLOADED && cacheStatus != CacheState.PLAYING);
		}

		return false;
	}

	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlayingCurrent() {
		return (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));

	}

	private boolean isQueuedOrDownloading(String uri) {
		if (audioCache != null) {
			CacheState cacheStatus = audioCache.getObject(uri);
			return (cacheStatus == CacheState.QUEUED || cacheStatus == CacheState.DOWNLOADING);
		}

		return false;
	}

	/**
	 * Also requires the service to be on the shown track; it stays true while paused or stopped,
	 * so callers check isPlaying or isPaused themselves.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
	}

	/**
	 * A null or empty URI never counts as the current file, even when getCurrentUri returns an
	 * empty string.
	 */
	final boolean isCurrentFile(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}

	/**
	 * Pauses only when the service holds this playlist and is on the shown track; PAUSED is stored
	 * in the cache before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist())) {

			boolean playingCurrent = false;
			if (audioService.getTrackIndex() == currentTrack) {
				playingCurrent = true;
			}

			if (playingCurrent) {
				if (audioCache != null) {
					audioCache.putObject(getCurrentUri(), CacheState.PAUSED);
				}

				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	final void setStatusText(String statusMessage) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(statusMessage);
		}

	}

	private int getSeekPosition() {
		int seekPosition = 0;
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		}

		return seekPosition;
	}

	final void updateStatus(String uri) {
		if (audioCache != null) {
			CacheState cacheStatus = audioCache.getObject(uri);
			updateStatusText(cacheStatus);
		}
	}

	/**
	 * Returns an empty string when no playlist is loaded.
	 */
	final String getCurrentUri() {
		return (playlist != null ? playlist.getItem(currentTrack).getUri() : "");
	}

	/**
	 * A stored position above 0 moves the bar; otherwise the bar and time are reset to the
	 * start.
	 */
	final void updateProgress(String uri) {
		int position;
		if (audioCache != null) {
			position = audioCache.getInt(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}

	/**
	 * The entry is shown when the service is bound, a track is shown, the service holds this
	 * playlist and the playlist's current index differs from the shown track; the menu is
	 * invalidated only when visibility actually changes.
	 */
	final void updateGotoTrackMenu() {
		if (gotoTrackItem == null) {
			return;
		}

		boolean enabled = gotoTrackItem.isVisible();

		enabled = (this.audioService != null && currentTrack != -1
				&& isPlayingCurrent() && !(playlist != null && playlist
				.getCurrentIndex() == currentTrack));

		Playlist currentPlaylist = playlist;
		AudioService currentService = this.audioService;

		if (enabled != gotoTrackItem.isVisible()) {
			gotoTrackItem.setVisible(enabled);
			invalidateOptionsMenu();
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Keeps the download, cancel and delete entries in line with the cache state of the shown
	 * track, collecting changes in invalidated so the menu is rebuilt at most once and only when
	 * something changed.
	 */
	final void updateMenuItems() {
		boolean invalidated = false;

		if (audioCache != null && playlist != null) {
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			// A remote track the cache does not yet hold is the only kind that can be downloaded
			// or cancelled.
			boolean isAudioPodcastEpisode = (currentItem != null
					&& currentItem.isRemote() && !audioCache
					.isCached(currentUri));

			if (downloadItem != null) {
				boolean enabled = downloadItem.isVisible();
				if (isAudioPodcastEpisode && isDownloadable(currentUri)) {
					if (!enabled) {
						downloadItem.setVisible(true);
						invalidated = true;
					}
				} else if (enabled) {
					downloadItem.setVisible(false);
					invalidated = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean enabled = cancelDownloadItem.isVisible();
				// Cancel appears only while the cache reports DOWNLOADING for this URI.
				boolean downloading = (audioCache != null && audioCache
						.getObject(currentUri) == CacheState.DOWNLOADING);
				if (isAudioPodcastEpisode && downloading) {
					if (!enabled) {
						cancelDownloadItem.setVisible(true);
						invalidated = true;
					}
				} else if (enabled) {
					cancelDownloadItem.setVisible(false);
					invalidated = true;
				}
			}

			if (deleteItem != null) {
				boolean enabled = deleteItem.isVisible();
				if (currentItem != null && currentItem.isRemote() && audioCache.isCached(currentUri)) {
					if (!enabled) {
						deleteItem.setVisible(true);
						invalidated = true;
					}
				} else if (enabled) {
					deleteItem.setVisible(false);
					invalidated = true;
				}
			}
		} else {
			// Without a cache service or playlist, all three entries are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidated = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidated = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidated = true;
			}
		}

		if (invalidated) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Looks the seek bar up without caching through getSeekBar and resets it and the time text to
	 * the start.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again, then takes the position from the service when it is
	 * prepared on this track and otherwise from the cache.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null) {
			return;
		}

		boolean playingCurrent = (playlist != null && playlist
				.matches(audioService.getPlaylist()))
				&& audioService.getTrackIndex() == currentTrack;

		AudioItem currentItem = null;
		// Live values are used only when the service is prepared and on this playlist and track;
		// the duration in milliseconds becomes both the bar max and the total time.
		if (audioService.isPrepared() && playingCurrent) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();
			if (duration > 0) {
				setTotalTime(TimeFormatter.formatMillis(duration));
			} else {
				setTotalTime("0:00");
			}

			if (audioService.isPlaying()) {
				// While playing, progressTicker is posted to run after 1000 ms.
				seekBar.postDelayed(progressTicker, 1000);
			}

		} else {
			if (playlist != null) {
				currentItem = playlist.getItem(currentTrack);
			}

			// Without the service, the cached position for the shown item is used, 0 when none is
			// stored.
			if (audioCache != null && currentItem != null) {
				int position = audioCache.getInt(currentItem.getUri());
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// A new PlaylistSeekListener is attached on each call, replacing the previous one.
		seekBar.setOnSeekBarChangeListener(new PlaylistSeekListener(this));
		// The pause button shows only when the service is playing this very track.
		updateButtons(audioService.isPlaying() && playingCurrent);
	}

	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * The time blinker stops only once currentTimeText has been looked up, which setCurrentTime does.
	 */
	final void stopTimeBlinker() {
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the shared hook before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		finish();

	}

	/**
	 * The ids match the entries added by onCreateContextMenu; unknown ids go to the superclass,
	 * and the result reports whether the item was handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case 15: {
			// Play uses the preferred mode read in onStart; the stream entry forces STREAM.
			play(playMode);
			break;
		}

		case 14: {
			play(PlayMode.STREAM);
			break;
		}

		case 13: {
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		}

		// Without a bound cache the same request goes out as a DOWNLOAD intent with AUTOPLAY
		// false; the next case sends AUTOPLAY true.
		case 12: {
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		}

		case 11: {
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		}

		case 16: {
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		}

		case 17: {
			if (isPlayingCurrent()) {
				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		}

		case 19: {
			if (audioCache != null) {
				audioCache.deleteCache(getCurrentUri());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUri());
				startService(intent);
			}
			break;
		}

		// Rewind seeks the service to 0 and stores 0 for the playlist's current item; the seek bar
		// is reset only when that item is also the shown track.
		case 18: {
			if (isPlayingCurrent()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {

					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		}

		default: {
			handled = super.onContextItemSelected(item);
			break;
		}
		}

		return handled;
	}

	/**
	 * Sets up the layout, buttons, action bar and background, then restores the saved track index;
	 * the playlist itself is loaded in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17063);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// parseColor throws IllegalArgumentException on a string it cannot parse; the
				// catch leaves the default color.
				statusText.setTextColor(android.graphics.Color
						.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// Registering the buttons for a context menu gives them the long-press menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleId == -1) {
			titleId = ActionBarHelper.getTitleId(this,
					"com.stream.murotal.alquran.Podcast17063");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, actionBarHelper.getIcon(
					this, "list"));
			if (titleId >= 0) {
				ActionBarHelper.setTitle(actionBar,
						ActionBarHelper.getTitle(this, titleId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast17063_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			// The index written by onSaveInstanceState under the key Track is read back; onStart
			// then shows it once the playlist is loaded.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17063_PlaylistManager
						.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		ActivityHooks.onCreate(this);

		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu: a remote track the cache does not hold gets download, cancel,
	 * stream, pause and stop choices, any other track gets play, pause and stop; rewind and delete
	 * are added afterwards when they apply.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCache != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null && currentItem.isRemote()
					&& !audioCache.isCached(getCurrentUri())) {
				if (canDownload && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, 11,
							R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 13,
							R.string.audio_context_menu_cancel_download);
				}

				String uri = getCurrentUri();
				CacheState cacheStatus;
				boolean canStream = true;
				// Streaming is offered unless the cache already reports the track as streaming,
				// downloading, downloaded, playing or paused.
				if (audioCache != null
						&& ((cacheStatus = audioCache.getObject(uri)) == CacheState.STREAMING
								|| cacheStatus == CacheState.DOWNLOADING
								|| cacheStatus == CacheState.DOWNLOADED
								|| cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.PAUSED)) {
					canStream = false;
				}

				if (canStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isCurrentTrackPlaying()
						&& (audioService.isPlaying() || audioService
								.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService != null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

			}

			// Rewind is offered only when the bar is past the start.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Delete is offered whenever the cache holds the URI.
			if (audioCache.isCached(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog id 0 comes from DialogFactory; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: {
			dialog = DialogFactory.create(this);
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	/**
	 * Inflates the options menu and keeps the go-to, download, cancel and delete items so
	 * updateMenuItems and onPrepareOptionsMenu can toggle them later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem
						.getActionProvider();
				if (share != null) {
					share.a("share_history.xml");

					String text = "";
					String podcastTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String episodeTitle = item.getTitle();
							String episodeAlbum = item.getAlbum();
							String episodeArtist = item.getArtist();
							String episodePubDate = item.getDate();
							boolean hasAlbum = episodeAlbum != null
									&& episodeAlbum.length() > 0;
							boolean hasArtist = episodeArtist != null
									&& episodeArtist.length() > 0;
							boolean hasPubDate = episodePubDate != null
									&& episodePubDate.length() > 0;

							// Details go in parentheses after the title: title Ep, album A and
							// artist B with no date give Ep (A, B), followed by a space and the
							// item URI.
							if (hasAlbum || hasArtist || hasPubDate) {
								episodeTitle += " (";
								if (hasAlbum) {
									episodeTitle += episodeAlbum;
									if (hasArtist) {
										episodeTitle += ", " + episodeArtist;
									}
									if (hasPubDate) {
										Date dt = DateParser
												.parse(episodePubDate);
										if (dt != null) {
											episodeTitle += ", "
													+ DateUtils.formatDateTime(
															this, dt.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasArtist) {
									episodeTitle += episodeArtist;
									if (hasPubDate) {
										Date dt = DateParser
												.parse(episodePubDate);
										if (dt != null) {
											episodeTitle += ", "
													+ DateUtils.formatDateTime(
															this, dt.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}

								if (hasPubDate) {
									Date dt = DateParser.parse(episodePubDate);
									if (dt != null) {
										episodeTitle += DateUtils
												.formatDateTime(
														this,
														dt.getTime(),
														DateUtils.FORMAT_ABBREV_ALL
																| DateUtils.FORMAT_SHOW_DATE);
									}
								}
								episodeTitle += ")";
							}
							text = episodeTitle + " ";
							text += item.getUri();
						}
					} else {
						// With no playlist the share text is only the activity title.
						text = podcastTitle;
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, text));

					share.a(intent);
				}
			}
		} else {
			// With sharing disabled the share entry is removed from the menu.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu,
				true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		// Clears the background image's drawables and the field reference after the activity is
		// destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A new intent replaces the playlist only when the manager has one, and switches track only
	 * when TRACK_INDEX is present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast17063_PlaylistManager
					.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Options entries repeat the matching context-menu actions; items not matched here go to
	 * ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.delete: {
			if (audioCache != null) {
				audioCache.deleteCache(getCurrentUri());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUri());
				startService(intent);
			}
			break;
		}

		case R.id.download: {
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		}

		case R.id.cancel_download: {
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		}

		case R.id.rewind: {
			if (isPlayingCurrent()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {

					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		}

		// Jumps to the playlist's current index, or shows a toast when there is no current track
		// or no playlist.
		case R.id.goto_current_track: {
			if (playlist != null) {
				int currentPlaylistTrack = playlist.getCurrentIndex();
				if (currentPlaylistTrack != -1) {
					showTrack(currentPlaylistTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		}

		case R.id.preferences: {
			Intent settingsActivity = new Intent(this,
					PodcastPreferences.class);
			startActivity(settingsActivity);
			break;
		}

		case R.id.stop: {
			if (isPlayingCurrent()) {
				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		}

		default: {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Recomputes visibility before each display: go-to shows when the service holds this playlist
	 * on another track, and cancel shows for QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {

				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				int currentPlaylistTrack = playlist.getCurrentIndex();

				gotoTrackItem
						.setVisible(isPlaying
								&& currentPlaylistTrack != -1
								&& (currentPlaylistTrack != currentTrack));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (canDownload && audioCache != null && playlist != null) {

			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean isAudioPodcastEpisode = (currentItem != null
					&& currentItem.isRemote() && !audioCache
					.isCached(currentUri));

			if (downloadItem != null) {
				downloadItem
						.setVisible(isAudioPodcastEpisode
								&& isDownloadable(currentUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem
						.setVisible(isAudioPodcastEpisode
								&& isQueuedOrDownloading(currentUri));
			}
			if (deleteItem != null) {
				deleteItem
						.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isCached(currentUri));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored so onCreate can show the same track after the activity is recreated.
		outState.putInt("Track", currentTrack);
	}

	/**
	 * Order matters: the playlist is loaded before a track is shown, services are bound and
	 * receivers registered before updateSeekBar reads the player state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		if (playlist == null) {
			playlist = Podcast17063_PlaylistManager
					.getCurrentPlaylist();

			playlist = Podcast17063_PlaylistManager
					.getCurrentPlaylist();
			Playlist currentPlaylist = playlist;
		}

		if (playlist != null) {
			// A restored index wins; otherwise the launching intent's TRACK_INDEX is used, and -1
			// shows nothing.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The START intent binds with player type 2; serviceBinding is set first so a second
		// onStart during the bind does not bind again.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only once per start; onStop unregisters it and
		// sets the field to null so the next onStart registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17063_Episode$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast17063_Episode$FileDownloaderReceiver(
					this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17063_Episode$AudioCacheServiceReceiver(
					this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Runs last so the seek bar and buttons reflect the service's state when it is already
		// bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved to Podcast17063_cache.dat through the bound service, or by a
		// SAVE_CACHE intent when none is bound, before the connections are dropped.
		if (audioCache != null) {
			audioCache.saveCache("Podcast17063_cache.dat");
		} else {
			Intent saveIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME",
					"Podcast17063_cache.dat");
			startService(saveIntent);
		}

		// After unbinding, the service fields are set to null and both flags cleared so onStart
		// binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The cached views are set to null so the next lookups find them again.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}
}
