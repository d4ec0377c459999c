/*
 * Shows one track of the current podcast playlist: its metadata, seek bar, play and pause buttons,
 * status line, and download, cancel and delete menu entries. onStart picks the playlist and track,
 * binds the audio and audio-cache services and registers three broadcast receivers. onStop saves
 * the cache file, unbinds, unregisters and drops the service references, so methods here must cope
 * with audioService and audioCache being null. The receivers call back into the package-private
 * methods and static helpers. trackIndex selects the item, whose URI keys two per-track values in
 * the cache: a CacheState and a saved seek position in milliseconds.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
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

public class Podcast17057_Episode extends SherlockActivity {
	/**
	 * serviceBound decides whether a bind is still needed. serviceBinding is set before each
	 * bindService call, so onStart does not bind again while a bind is pending; onStop clears
	 * both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * Same pair of flags for the audio-cache service connection.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	boolean blinkVisible;

	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	private ImageView backgroundImage;

	/**
	 * Stays -1 until onCreate looks up the title id; a negative result after the lookup makes the
	 * action bar show the app name.
	 */
	int titleResId = -1;
	Playlist playlist;
	/**
	 * Index into playlist of the shown track, -1 when none. It is saved as "Track" in
	 * onSaveInstanceState and restored in onCreate.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;

	private MenuItem gotoTrackItem;
	/**
	 * Mode used by the plain play entry; onStart overwrites it from the preferences.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Gates the download entries in the context menu and the download items in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	AudioService audioService;
	AudioCacheService audioCache;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttons;

	/**
	 * Used by the cache receiver to post a delayed status update after a delete.
	 */
	final Handler handler = new Handler();

	ProgressBar downloadProgress;
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	private Podcast17057_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17057_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17057_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private EpisodeSaveClickListener playClickListener = new EpisodeSaveClickListener(this);
	private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this);

	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

	/**
	 * Blinks the current-time label while paused; it is started on Paused and stopped on the other
	 * states.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinker(this));

	/**
	 * Posted on the seek bar with a one-second delay by setupSeekBar while the service plays.
	 */
	Runnable progressRunnable = new EpisodeProgressUpdater(this);

	/**
	 * Lazy lookup. onStop nulls seekBar, so the next call finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Prefers the state the cache stores for uri; when the cache is unbound or holds NONE, the
	 * fallback is returned. Example: cache DOWNLOADED with fallback PLAYING gives DOWNLOADED,
	 * while cache NONE gives PLAYING.
	 */
	final CacheState getCacheStateOr(String uri, CacheState cacheState1) {
		CacheState cacheState = CacheState.NONE;

		if (audioCache != null) {
			cacheState = audioCache.getObject(uri);
		}

		if (cacheState == CacheState.NONE) {
			cacheState = cacheState1;
		}

		return cacheState;
	}

	/**
	 * Renders the item at track. Without a playlist or such an item, it returns before trackIndex
	 * changes, so the screen keeps its old track.
	 */
	private void showTrack(int track) {
		if (playlist == null) {
			return;
		}

		AudioItem audioItem = playlist.getItem(track);

		if (audioItem == null) {
			return;
		}

		this.trackIndex = track;
		String title = audioItem.getTitle();
		String description = audioItem.getDescription();
		String albumArtist = "";
		String date = "";

		if ((audioItem.getDate() != null) && (audioItem.getDate().length() > 0)) {
			// A parsable date becomes a relative span computed against now at minute resolution;
			// an unparsable date is shown as the raw string.
			Date newdate = DateParser.parse(audioItem.getDate());
			Date today = new Date();

			if (newdate != null) {
				date = DateUtils.getRelativeTimeSpanString(newdate.getTime(), today.getTime(),
						DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = audioItem.getDate();
			}
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null)) {
			// Shown one-based: index 0 in a 12-item playlist reads as "1 of 12" through the x_of_y
			// string.
			String trackNumberText = getString(R.string.x_of_y, Integer.valueOf(trackIndex + 1),
					Integer.valueOf(this.playlist.size()));
			if (trackText != null) {
				trackText.setText(trackNumberText);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);

		if ((date != null) && (date.length() > 0)) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}

		TextView descriptionText = (TextView) findViewById(R.id.description_text);

		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);

		// albumArtist is set to an empty string above and never reassigned, so the else branch
		// always runs and hides the artist views.
		if (albumArtist.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}

			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}

			if (artistText != null) {
				artistText.setText(albumArtist);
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

		// Shows the cached state of the new item before the player-state block below may overwrite
		// the status.
		updateCacheStatus(audioItem.getUri());

		// Durations are in seconds while the seek bar counts milliseconds, so 90 s gives a max of
		// 90000. A zero duration leaves the previous max and total text in place.
		if (audioItem.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(audioItem.getDuration() * 1000);
			}
		}
		// Restores the saved position for this URI, or rewinds the display to 0:00 when none is
		// saved.
		restoreProgress(audioItem.getUri());

		updateGotoItem();
		updateMenuItems();

		// Same per-state handling as applyPlayerState, so a newly shown track reflects the player
		// at once. Without a bound service, the status keeps the cache state set above.
		if (audioService != null) {
			setPlayPauseVisible(audioService.isPlaying());

			PlayerState playerState = audioService.getState();

			if (playerState == PlayerState.Playing) {
				setupSeekBar();
				stopTimeBlinker();
				updateStatus(getCacheStateOr(getCurrentUri(), CacheState.PLAYING));
			} else {
				if (playerState == PlayerState.Paused) {
					startTimeBlinker();
					updateStatus(CacheState.PAUSED);
				} else {
					if (playerState == PlayerState.Stopped) {
						resetProgress();
						stopTimeBlinker();
						updateStatus(getCacheStateOr(getCurrentUri(), CacheState.STOPPED));
					} else {
						if (playerState == PlayerState.Preparing) {
							stopTimeBlinker();

							if (playlist != null) {
								AudioItem playlistItem = playlist.getItem(this.trackIndex);

								if (playlistItem != null) {
									if (playlistItem.isDownloadable()) {
										boolean exp = false;

										if (audioCache != null) {
											exp = audioCache.isCached(playlistItem.getUri());
										}

										// Buffering text is shown only for downloadable items
										// whose file is not cached.
										if (exp != true) {
											setStatusText(getString(R.string.buffering));
										}
									}
								}
							}
						}
					}
				}
			}
		}

		String podcastName = ActionBarHelper.getTitle(this, this.titleResId);
		String pageTitle = "Podcast (" + podcastName + ')';
	}

	/**
	 * The service is started before binding, so it keeps running beyond the binding. If no binding
	 * exists yet, one is requested; otherwise the seek bar is set up at once against the bound
	 * service.
	 */
	private void startAudio(Intent intent) {
		startService(intent);

		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Adds the entry only if its id is absent, so repeated calls don't duplicate it.
	 */
	private static void addMenuItem(ContextMenu contextMenu, int itemId, int titleRes) {
		if (contextMenu.findItem(itemId) == null) {
			contextMenu.add(0, itemId, 0, titleRes);
		}
	}

	static void showTrackFor(Podcast17057_Episode episode, int track) {
		episode.showTrack(track);
	}

	/**
	 * Looks the bar up lazily. It stays visible while progress is below max and hides once they
	 * meet: 40 of 100 shows it, 100 of 100 hides it.
	 */
	static void setDownloadProgress(Podcast17057_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}

		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void startAudioFor(Podcast17057_Episode episode, Intent intent) {
		episode.startAudio(intent);
	}

	/**
	 * Applies a state broadcast from the audio service. Playing shows the pause button and
	 * restarts seek-bar polling. Paused stops the animation. Stopped rewinds the display to 0:00.
	 * Preparing shows buffering when the cache is unbound or the entry is not cached.
	 */
	static void applyPlayerState(Podcast17057_Episode episode, PlayerState playerState) {
		// Only Playing gets the pause button; every other state gets the play button.
		episode.setPlayPauseVisible(playerState == PlayerState.Playing);

		if (playerState == PlayerState.Playing) {
			episode.setupSeekBar();
			episode.stopTimeBlinker();
			episode.updateStatus(episode.getCacheStateOr(episode.getCurrentUri(), CacheState.PLAYING));
		} else if (playerState == PlayerState.Paused) {
			episode.startTimeBlinker();
			episode.updateStatus(CacheState.PAUSED);
		} else if (playerState == PlayerState.Stopped) {
			episode.resetProgress();
			episode.stopTimeBlinker();
			episode.updateStatus(episode.getCacheStateOr(episode.getCurrentUri(), CacheState.STOPPED));
		} else if (playerState == PlayerState.Preparing) {
			episode.stopTimeBlinker();

			if (episode.playlist != null) {
				AudioItem playlistItem = episode.playlist.getItem(episode.trackIndex);

				if (playlistItem != null && playlistItem.isDownloadable()
						&& (episode.audioCache == null || !episode.audioCache.isCached(playlistItem.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void updateStatusFor(Podcast17057_Episode episode, CacheState cacheState) {
		episode.updateStatus(cacheState);
	}

	static void playTrackFor(Podcast17057_Episode episode, PlayMode playMode) {
		episode.playTrack(playMode);
	}

	/**
	 * Nothing is stored without a URI, a bound cache and a playlist. With a bound service, its
	 * current position is stored together with the state; without one (position -1), only the
	 * state is stored.
	 */
	static void storeCacheState(Podcast17057_Episode episode, String uri, CacheState cacheState) {
		if (uri != null && episode.audioCache != null && episode.playlist != null) {
			int position;

			if (episode.audioService != null) {
				position = episode.audioService.getPosition();
			} else {
				position = -1;
			}

			if (position != -1) {
				episode.audioCache.putObjectWithFlag(uri, position, cacheState);
			} else {
				episode.audioCache.putObject(uri, cacheState);
			}
		}
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its label.
	 */
	private void updateStatus(CacheState cacheState) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if ((cacheState == CacheState.STOPPED) || (cacheState == CacheState.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(cacheState.getLabel(this));
			}
		}
	}

	/**
	 * Plays the track at trackIndex. The playlist is handed to the service and synced
	 * before the PLAY intent is sent. Local or offline items play directly. Remote items need the
	 * bound cache. Remote items that are stream-only or not downloadable are ignored here.
	 */
	private void playTrack(PlayMode playMode) {
		if (playlist == null) {
			return;
		}
		// Checked before the playlist is handed to the service, so an invalid index leaves the
		// service untouched.
		if (!playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The playlist is handed over and synced before the PLAY intent is built, so the service
		// starts the new request on this list.
		if (audioService != null) {
			this.audioService.setPlaylist(playlist);
			this.audioService.syncPlaylist();
			this.audioService.setUserInitiated(true);
		}

		AudioItem nextAudioItem = playlist.getItem(trackIndex);
		if (nextAudioItem == null) {
			return;
		}

		Intent intent;

		// Remote items branch on the cache and the mode; non-remote items go to the final else and
		// play directly.
		if (nextAudioItem.isRemote()) {
			if (nextAudioItem.getTrackType().isLiveStream() || !nextAudioItem.isDownloadable()) {
				return;
			}

			// For a cached entry, or in STREAM mode, playback starts at once. Otherwise a
			// download is requested.
			if (audioCache != null) {
				// Cached file: play now. The seek position is sent as SEEK_TO and also stored in
				// the cache as the resume point.
				if (this.audioCache.isCached(nextAudioItem.getUri())) {
					intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// b stays 0, and the status reads STREAMING, only when the service's current
					// item is this URI and the service reports streaming; any other case sets b to
					// 1 and shows PLAYING.
					byte b = 0;

					int seekPosition = this.getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

					this.audioCache.putInt(nextAudioItem.getUri(), seekPosition);

					if ((this.audioService == null)
							|| !this.isCurrentUri(this.audioService.getCurrentItem().getUri())
							|| !this.audioService.isStreaming()) {
						b = 1;
					}

					if (b != 0) {
						this.updateStatus(CacheState.PLAYING);
					} else {
						this.updateStatus(CacheState.STREAMING);
					}

					this.startAudio(intent);
					return;
				}

				// Not cached, in STREAM mode: play from the network. The status reads PLAYING only
				// when the service already plays a local file for this URI; otherwise it reads
				// STREAMING.
				if (playMode == PlayMode.STREAM) {
					intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

					int nextSeekPosition = this.getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", nextSeekPosition);

					this.audioCache.putInt(nextAudioItem.getUri(), nextSeekPosition);

					boolean audioHasLocalFile;

					if ((this.audioService == null)
							|| !this.isCurrentUri(this.audioService.getCurrentItem().getUri())
							|| !this.audioService.isPlayingLocalFile()) {
						audioHasLocalFile = false;
					} else {
						audioHasLocalFile = true;
					}

					if (audioHasLocalFile) {
						this.updateStatus(CacheState.PLAYING);
					} else {
						this.updateStatus(CacheState.STREAMING);
					}

					this.startAudio(intent);
					return;
				}

				// Not cached and not in STREAM mode: request a download with the same arguments as
				// the download-and-play entry, if canDownload allows one. An empty URI or a
				// rejected state returns silently.
				if (canDownload(nextAudioItem.getUri())) {
					String currentItemUri = nextAudioItem.getUri();
					if ((currentItemUri != null) && (currentItemUri.length() > 0)) {

						boolean storageIsAvailable = StorageUtils.isExternalStorageAvailable();
						if (storageIsAvailable) {

							// The current seek position is stored under the URI before the
							// download is requested.
							audioCache.putInt(nextAudioItem.getUri(), getSeekPosition());

							if (audioCache.requestDownload(currentItemUri, false, true)) {
								return;
							}

							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							return;
						}

						Toast.makeText(this, R.string.error_external_storage_not_available,
								Toast.LENGTH_LONG).show();
						return;
					}

					return;
				}

				return;
			}

			// A remote item without a bound cache can neither be played nor downloaded from here.
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		} else {
			// Local items play directly; the cache is optional and only records the seek position.
			intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
					this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			int localSeekPosition = this.getSeekPosition();
			intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", localSeekPosition);

			if (this.audioCache != null) {
				this.audioCache.putInt(nextAudioItem.getUri(), localSeekPosition);
			}

			this.updateStatus(CacheState.PLAYING);
			this.startAudio(intent);
		}

	}

	/**
	 * true shows pause and routes taps on the button container to pauseClickListener; false shows
	 * play and routes them to playClickListener.
	 */
	private void setPlayPauseVisible(boolean paramBoolean) {
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.buttons == null) {
			this.buttons = this.findViewById(R.id.buttons);
		}

		if (this.buttons != null) {
			View.OnClickListener listener;

			if (paramBoolean) {
				listener = this.pauseClickListener;
			} else {
				listener = this.playClickListener;
			}

			this.buttons.setOnClickListener(listener);
		}

		if (this.playButton != null) {
			if (paramBoolean) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton != null) {
			if (paramBoolean) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs a bound cache and a state other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING;
	 * states such as NONE or CANCELLED qualify.
	 */
	private boolean canDownload(String paramString) {
		boolean bool = false;

		if (this.audioCache != null) {
			CacheState localCacheState = this.audioCache.getObject(paramString);
			if ((localCacheState != CacheState.QUEUED) && (localCacheState != CacheState.DOWNLOADING)
					&& (localCacheState != CacheState.DOWNLOADED)
					&& (localCacheState != CacheState.PLAYING)) {
				bool = true;
			}
		}

		return bool;
	}

	/**
	 * True when the service's current item is anywhere in this playlist, not necessarily the shown
	 * track. Example: the screen shows track 3 while the service plays track 5 of the same list;
	 * this returns true and isPlayingCurrent returns false.
	 */
	private boolean isCurrentTrackActive() {
		boolean bool;

		if ((this.audioService == null)
				|| (this.playlist == null)
				|| (this.playlist.indexOf(this.audioService.getCurrentItem()) == -1)) {
			bool = false;
		} else {
			bool = true;
		}

		return bool;
	}

	private boolean isQueuedOrDownloading(String paramString) {
		boolean bool = false;

		if (this.audioCache != null) {
			CacheState localCacheState = this.audioCache.getObject(paramString);
			if ((localCacheState == CacheState.QUEUED) || (localCacheState == CacheState.DOWNLOADING)) {
				bool = true;
			}
		}

		return bool;
	}

	static void hideDownloadProgress(Podcast17057_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}

		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Stricter than isCurrentTrackActive: the service's track index must also equal the shown
	 * trackIndex.
	 */
	private boolean isPlayingCurrent() {
		boolean bool;
		if ((this.audioService == null)
				|| (this.playlist == null)
				|| (this.playlist.indexOf(this.audioService.getCurrentItem()) == -1)
				|| (this.audioService.getTrackIndex() != this.trackIndex)) {
			bool = false;
		} else {
			bool = true;
		}

		return bool;
	}

	/**
	 * Null or empty strings never match, even though getCurrentUri returns an empty string without
	 * a playlist.
	 */
	final boolean isCurrentUri(String paramString) {
		boolean bool = true;

		if ((paramString == null) || (paramString.length() <= 0) || (!paramString.equals(this.getCurrentUri()))) {
			bool = false;
		}

		return bool;
	}

	/**
	 * Acts only when the service is on the shown track. PAUSED is written to the cache before the
	 * PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if ((this.audioService != null) && (this.playlist != null)
				&& (this.isPlayingCurrent())) {
			if (this.audioCache != null) {
				this.audioCache.putObject(this.getCurrentUri(), CacheState.PAUSED);
			}

			startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE",
					null, this.getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(String paramString) {
		if (this.statusText == null) {
			this.statusText = (TextView) this.findViewById(R.id.status_text);
		}

		if (this.statusText != null) {
			this.statusText.setText(paramString);
		}
	}

	/**
	 * Falls back to 0 when the seek bar view can't be found.
	 */
	private int getSeekPosition() {
		int ret = 0;

		if (this.getSeekBar() != null) {
			ret = seekBar.getProgress();
		}

		return ret;
	}

	/**
	 * Without a bound cache, the status line is left unchanged.
	 */
	final void updateCacheStatus(String uri) {
		if (this.audioCache != null) {
			CacheState localCacheState = this.audioCache.getObject(uri);
			this.updateStatus(localCacheState);
		}
	}

	/**
	 * Without a playlist, the result is empty, which every URI comparison treats as no match. With
	 * a playlist, the item at trackIndex is dereferenced directly, so trackIndex must address an
	 * existing item.
	 */
	final String getCurrentUri() {
		return playlist != null ? this.playlist.getItem(this.trackIndex).getUri()
				: "";
	}

	/**
	 * A positive saved position is applied; 0 resets the seek bar and time label to the start.
	 */
	final void restoreProgress(String uri) {
		if (this.audioCache != null) {
			int pos = this.audioCache.getInt(uri);

			if (pos > 0) {
				if (this.getSeekBar() != null) {
					this.seekBar.setProgress(pos);
					this.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
			} else if (this.getSeekBar() != null) {
				this.seekBar.setProgress(0);
				this.setCurrentTime("0:00");
			}
		}
	}

	/**
	 * Visible when the service is bound, a track is shown, the service's item is in this playlist
	 * and the playlist's current index differs from the shown track, e.g. showing 2 while 4 plays.
	 * The menu is invalidated only when visibility changes.
	 */
	final void updateGotoItem() {
		if (this.gotoTrackItem != null) {
			boolean wasVisible = this.gotoTrackItem.isVisible();
			boolean visible;
			if (this.audioService != null
					&& trackIndex != -1
					&& this.isCurrentTrackActive()
					&& (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex)) {
				visible = true;
			} else {
				visible = false;
			}

			Playlist currentPlaylist = this.playlist;
			AudioService currentService = this.audioService;
			if (wasVisible != visible) {
				this.gotoTrackItem.setVisible(visible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String paramString) {
		if (this.totalTimeText == null) {
			this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
		}

		if (this.totalTimeText != null) {
			this.totalTimeText.setText(paramString);
		}
	}

	/**
	 * Syncs visibility of the download and cancel items with the cache state. Both require a
	 * downloadable item whose entry is not cached. Without a cache or playlist, all three items
	 * are hidden. The menu is invalidated only if something changed.
	 */
	final void updateMenuItems() {
		// Becomes the delete item's visibility: true only for a downloadable, cached item.
		boolean about = false;

		if ((this.audioCache != null) && (this.playlist != null)) {
			boolean refresh = false;

			String uri = this.getCurrentUri();
			AudioItem audioItem = this.playlist.getItem(this.trackIndex);
			boolean shouldDisplay = false;

			if (audioItem != null) {
				if (audioItem.isDownloadable()) {
					boolean exp = this.audioCache.isCached(uri);

					if (exp != true) {
						shouldDisplay = true;
					}
				}
			}

			if (this.downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean showDownload = (shouldDisplay) && (this.canDownload(uri));

				if (visible != showDownload) {
					downloadItem.setVisible(showDownload);
					refresh = true;
				}
			}

			if (this.cancelDownloadItem != null) {
				boolean visible = this.cancelDownloadItem.isVisible();
				// Here only DOWNLOADING shows cancel; onPrepareOptionsMenu also shows it for
				// QUEUED.
				boolean showCancel = shouldDisplay && this.audioCache != null
						&& this.audioCache.getObject(uri) == CacheState.DOWNLOADING;

				if (visible != showCancel) {
					cancelDownloadItem.setVisible(showCancel);
					refresh = true;
				}
			}

			if (this.deleteItem != null) {
				boolean visible = this.deleteItem.isVisible();

				if (audioItem != null && audioItem.isDownloadable() && this.audioCache.isCached(uri)) {
					about = true;
				}

				if (visible != about) {
					this.deleteItem.setVisible(about);
					refresh = true;
				}
			}

			if (refresh) {
				this.invalidateOptionsMenu();
			}
		} else {
			// No cache or no playlist: hide any visible item, and invalidate once if anything
			// changed.
			boolean refresh = false;

			if ((this.downloadItem != null) && (this.downloadItem.isVisible())) {
				downloadItem.setVisible(false);
				refresh = true;
			}

			if ((this.cancelDownloadItem != null)
					&& (this.cancelDownloadItem.isVisible())) {
				this.cancelDownloadItem.setVisible(false);
				refresh = true;
			}

			if ((this.deleteItem != null) && (this.deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				refresh = true;
			}

			if (refresh) {
				this.invalidateOptionsMenu();
			}

		}
	}

	final void setCurrentTime(String paramString) {
		if (this.currentTimeText == null) {
			this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
		}

		if (this.currentTimeText != null) {
			this.currentTimeText.setText(paramString);
		}
	}

	/**
	 * Rewinds only the display; the service and the stored position are not touched.
	 */
	final void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTime("0:00");
	}

	final void setupSeekBar() {
		// Always re-found here, unlike the lazy lookup in getSeekBar.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if ((this.seekBar != null) && (this.audioService != null)) {
			boolean isCurrent = false;
			if (this.playlist != null
					&& this.playlist.indexOf(this.audioService.getCurrentItem()) != -1
					&& this.audioService.getTrackIndex() == this.trackIndex) {
				isCurrent = true;
			}

			AudioItem item = null;
			// With the service prepared on the shown track, max, position and total time come from
			// the service in milliseconds, and polling starts after one second while it plays.
			if (this.audioService.isPrepared() && isCurrent) {
				this.seekBar.setMax(this.audioService.getDuration());

				int position = this.audioService.getPosition();

				if (position > 0) {
					this.seekBar.setProgress(position);
					this.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}

				int duration = this.audioService.getDuration();

				if (duration > 0) {
					this.setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					this.setTotalTime("0:00");
				}

				if (this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressRunnable, 1000L);
				}
			} else {
				// Otherwise the cache's saved position for the shown item is used, or 0 when none
				// is saved.
				if (this.playlist != null) {
					item = this.playlist.getItem(this.trackIndex);
				}

				if (this.audioCache != null && item != null) {
					int savedPosition = this.audioCache.getInt(item.getUri());

					if (savedPosition > 0) {
						this.seekBar.setProgress(savedPosition);
						this.setCurrentTime(TimeFormatter.formatMillis(savedPosition));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				} else {
					this.seekBar.setProgress(0);
				}
			}

			// The listener is replaced on every call. Pause shows only while the service plays the
			// shown track.
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
			this.setPlayPauseVisible(this.audioService.isPlaying() && isCurrent);
		}
	}

	final void startTimeBlinker() {
		if (this.timeBlinker != null) {
			this.timeBlinker.start();
		}
	}

	/**
	 * Stops only once currentTimeText has been looked up, i.e. after setCurrentTime has run at
	 * least once.
	 */
	final void stopTimeBlinker() {
		if (this.timeBlinker != null && this.currentTimeText != null) {
			this.timeBlinker.stop();
			// Leaves the label visible after the blinker stops.
			this.currentTimeText.setVisibility(View.VISIBLE);
		}

	}

	static void showPlayButton(Podcast17057_Episode episode) {
		episode.setPlayPauseVisible(false);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		this.finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem paramMenuItem) {
		boolean mylist = true;

		// Ids 11 to 19 are the ones onCreateContextMenu adds.
		switch (paramMenuItem.getItemId()) {
			// Download and play goes through the bound cache. When the cache is unbound, a
			// DOWNLOAD intent with AUTOPLAY true goes to the cache service.
			case 11:
				if (this.audioCache != null) {
					this.audioCache.requestDownload(this.getCurrentUri(), false,
							true);
				} else {
					Intent downloadIntent = new Intent(
							"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
							null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUri());
					downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					this.startService(downloadIntent);
				}
				break;
			// Download only: same as 11 with autoplay off.
			case 12:
				if (this.audioCache != null) {
					this.audioCache.requestDownload(this.getCurrentUri(), false,
							false);
				} else {
					Intent downloadIntent = new Intent(
							"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
							null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUri());
					downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					this.startService(downloadIntent);
				}
				break;
			// Cancel needs the bound cache; while it is unbound, the tap does nothing.
			case 13:
				if (this.audioCache != null) {
					this.audioCache.cancelDownload(this.getCurrentUri());
				}
				break;
			// Streams regardless of the preferred mode; 15 uses the preference read in onStart.
			case 14:
				this.playTrack(PlayMode.STREAM);
				break;
			case 15:
				this.playTrack(this.playMode);
				break;
			case 16:
				if (this.isPlayingCurrent()) {
					this.pausePlayback();
				}
				break;
			case 17:
				if (this.isCurrentTrackActive()) {
					startService(new Intent(
							"com.stream.murotal.alquran.audio.action.STOP", null,
							this.getApplicationContext(), AudioService.class));
				}
				break;
			// Rewind seeks the service to 0 and resets the stored position of the playlist's
			// current item. The seek bar is reset only when that item is also the shown track.
			case 18:
				if (this.isCurrentTrackActive()) {
					this.audioService.seekTo(0);

					if (this.audioCache != null) {
						if (this.playlist != null) {
							AudioItem currentItem = this.playlist.getCurrentItem();
							if (currentItem != null) {
								this.audioCache.putInt(currentItem.getUri(), 0);
							}
						}
					}

					if (this.getSeekBar() != null && this.isPlayingCurrent()) {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				}
				break;
			// Deletes through the bound cache, or else sends a DELETE intent to the cache service.
			case 19:
				if (this.audioCache != null) {
					this.audioCache.deleteCache(this.getCurrentUri());
				} else {
					Intent deleteIntent = new Intent(
							"com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class
					);
					deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUri());
					this.startService(deleteIntent);
				}
				break;
			default:
				mylist = super.onContextItemSelected(paramMenuItem);
		}

		return mylist;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.setContentView(R.layout.podcast_episode_podcast17057);
		TextView statusView = (TextView) this.findViewById(R.id.status_text);
		if (statusView != null) {
			try {
				statusView.setTextColor(android.graphics.Color
						.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// keep the default text colour
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// Registering the buttons for context menus makes a long press open the audio menu
			// built in onCreateContextMenu.
			this.registerForContextMenu(this.playButton);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			this.registerForContextMenu(this.pauseButton);
		}

		if (this.buttons == null) {
			this.buttons = this.findViewById(R.id.buttons);
		}

		if (this.buttons != null) {
			this.registerForContextMenu(this.buttons);
		}

		// The title id is looked up only once per instance.
		if (this.titleResId == -1) {
			this.titleResId = ActionBarHelper.getTitleId(this,
					"com.stream.murotal.alquran.Podcast17057");
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					themeHelper.getIcon(this, "list"));
			if (this.titleResId >= 0) {
				ActionBarHelper.setTitle(actionBar,
						ActionBarHelper.getTitle(this, this.titleResId));
			} else {
				ActionBarHelper.setTitle(actionBar,
						this.getString(R.string.app_name));
			}
		}

		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast17057_background_image);
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB with alpha 0x7F, so the grey frosting is about half transparent over the
			// background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		if (paramBundle != null) {
			// Restored index; onStart shows this track once it has fetched the playlist.
			this.trackIndex = paramBundle.getInt("Track");
			if (this.playlist != null && this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			}
		}

		if (this.playlist != null && this.trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast17057_PlaylistManager.getCurrentPlaylist();
				this.showTrack(track);
			}
		}

		ActivityHooks.onCreate(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Download, cancel, stream, pause and stop entries are offered for downloadable items whose
	 * file is not cached. Other items get play, pause and stop. Rewind is offered whenever
	 * the seek bar is past zero.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		if (contextMenu != null) {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.audioCache != null && this.playlist != null) {
				AudioItem audioItem = this.playlist.getItem(this.trackIndex);
				if (audioItem != null
						&& audioItem.isDownloadable()
						&& !this.audioCache.isCached(this.getCurrentUri())) {
					if (downloadEnabled && this.canDownload(this.getCurrentUri())) {
						addMenuItem(contextMenu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(this.getCurrentUri())) {
						addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
					}

					boolean flag = false;
					String uri = this.getCurrentUri();
					if (this.audioCache != null) {
						CacheState cacheState = this.audioCache.getObject(uri);

						// Streaming is offered only while the item isn't already streaming,
						// downloading, downloaded, playing or paused.
						if (cacheState != CacheState.STREAMING
								&& cacheState != CacheState.DOWNLOADING
								&& cacheState != CacheState.DOWNLOADED
								&& cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED) {
							flag = true;
						} else {
							flag = false;
						}
					}

					if (flag) {
						addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
					}

					if (this.isPlayingCurrent() && this.audioService.isPlaying()) {
						addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
					}

					if (this.isPlayingCurrent() && (this.audioService.isPlaying()
							|| this.audioService.isPaused())) {
						addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
					}
				} else if (this.audioService != null) {
					if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) {
						addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
					}

					if (this.isPlayingCurrent() && this.audioService.isPlaying()) {
						addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
					}

					if (this.isPlayingCurrent() && (this.audioService.isPlaying()
							|| this.audioService.isPaused())) {
						addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
					}
				} else if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) {
					addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
				}

				// Reads the seekBar field directly, so after onStop nulls it, no rewind entry
				// appears until the view is found again.
				if (this.seekBar != null && this.seekBar.getProgress() > 0) {
					addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
				}

				if (this.audioCache.isCached(this.getCurrentUri())) {
					addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int paramInt) {
		Dialog dialog;
		switch (paramInt) {
			// Dialog id 0 is built by DialogFactory; other ids go to the superclass.
			case 0:
				dialog = DialogFactory.create(this);

				return dialog;
			default:
				dialog = super.onCreateDialog(paramInt);

				return dialog;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		MenuInflater menu = this.getSupportMenuInflater();
		menu.inflate(R.menu.podcast_episode_options_menu, paramMenu);
		// The items are kept so updateMenuItems, updateGotoItem and onPrepareOptionsMenu can
		// toggle them later.
		this.gotoTrackItem = paramMenu.findItem(R.id.goto_current_track);
		this.downloadItem = paramMenu.findItem(R.id.download);
		this.cancelDownloadItem = paramMenu.findItem(R.id.cancel_download);
		this.deleteItem = paramMenu.findItem(R.id.delete);
		if (this.shareEnabled) {
			MenuItem shareItem = paramMenu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();

				if (provider != null) {
					provider.a("share_history.xml");
					String shareSubject = "";
					String title = this.getTitle().toString();
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(this.trackIndex);

						if (audioItem != null) {
							String text = audioItem.getTitle();
							String artist = audioItem.getArtist();
							String album = audioItem.getAlbum();
							String date = audioItem.getDate();
							boolean hasArtist;
							if (artist != null && artist.length() > 0) {
								hasArtist = true;
							} else {
								hasArtist = false;
							}

							boolean hasAlbum;
							if (album != null && album.length() > 0) {
								hasAlbum = true;
							} else {
								hasAlbum = false;
							}

							boolean hasDate;
							if (date != null && date.length() > 0) {
								hasDate = true;
							} else {
								hasDate = false;
							}

							// Builds "title (artist, album, date) uri" and leaves out absent
							// parts. For example, title T, artist A and a parsable date give "T
							// (A, date) " followed by the URI. An unparsable date adds nothing
							// inside the brackets.
							if (hasArtist || hasAlbum || hasDate) {
								text = text + " (";
								String formatted;
								Date parsed;
								if (hasArtist) {
									text = text + artist;
									if (hasAlbum) {
										text = text + ", " + album;
									}

									if (hasDate) {
										parsed = DateParser.parse(date);

										if (parsed != null) {
											formatted = DateUtils.formatDateTime(this, parsed.getTime(), 524304);
											text = text + ", " + formatted;
										}
									}
								} else if (hasAlbum) {
									text = text + album;

									if (hasDate) {
										parsed = DateParser.parse(date);

										if (parsed != null) {
											formatted = DateUtils.formatDateTime(this, parsed.getTime(), 524304);
											text = text + ", " + formatted;
										}
									}
								} else if (hasDate) {
									Date onlyDate = DateParser.parse(date);

									if (onlyDate != null) {
										formatted = DateUtils.formatDateTime(this, onlyDate.getTime(), 524304);
										text = text + formatted;
									}
								}

								text = text + ')';
							}

							text = text + ' ';
							text = text + audioItem.getUri();
							shareSubject = text;
						}
					} else {
						// Without a playlist, the activity title is shared instead.
						shareSubject = title;
					}

					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					String shareText = this.getString(R.string.listening_to, shareSubject);
					shareIntent.putExtra("android.intent.extra.TEXT", shareText);
					provider.a(shareIntent);
				}
			}
		} else {
			paramMenu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menu, paramMenu, true);
		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Drops the background drawables when the activity is destroyed.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}

	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		if (paramIntent != null) {
			this.setIntent(paramIntent);
			// A new intent adopts the manager's current playlist when there is one and shows its
			// TRACK_INDEX; -1 keeps the shown track.
			Playlist currentPlaylist = Podcast17057_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				this.playlist = currentPlaylist;
			}

			int track = paramIntent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				this.showTrack(track);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		Intent intent;
		switch (menuItem.getItemId()) {
			// The options-menu download never autoplays.
			case R.id.download:
				if (audioCache != null) {
					audioCache.requestDownload(this.getCurrentUri(), false, false);
					break;
				}
				intent = new Intent(
						"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				this.startService(intent);
				break;
			// Same steps as context entry 18.
			case R.id.rewind:
				if (this.isCurrentTrackActive()) {
					this.audioService.seekTo(0);
					if (this.audioCache != null && this.playlist != null) {
						AudioItem currentItem = this.playlist.getCurrentItem();
						if (currentItem != null) {
							this.audioCache.putInt(currentItem.getUri(), 0);
						}
					}

					if (this.getSeekBar() != null && this.isPlayingCurrent()) {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				}
				break;
			// Jumps to the playlist's current index; -1 there shows a toast instead.
			case R.id.goto_current_track:
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						this.showTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteCache(getCurrentUri());
				} else {
					intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
										this.getCurrentUri());
					this.startService(intent);
				}
				break;
			case R.id.stop:
				if (isCurrentTrackActive()) {
					intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
							this.getApplicationContext(), AudioService.class);
					this.startService(intent);
				}
				break;
			case R.id.preferences:
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			default:
				// Unhandled ids go to ActionBarHelper first, then to the superclass.
				if (!ActionBarHelper.handleMenuItem(this, menuItem)) {
					handled = super.onOptionsItemSelected(menuItem);
					break;
				}

				handled = true;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
		super.onPrepareDialog(paramInt, paramDialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu) {
		// Recomputes every item's visibility each time the menu is prepared. Goto shows when the
		// service's item is in the playlist and the current index is set and differs from the
		// shown track.
		if (this.gotoTrackItem != null) {
			if (this.playlist != null && this.audioService != null) {
				boolean containsCurrent = this.playlist.indexOf(this.audioService.getCurrentItem()) != -1;
				int currentIndex = this.playlist.getCurrentIndex();

				this.gotoTrackItem.setVisible(containsCurrent && currentIndex != -1 && currentIndex != this.trackIndex);
			} else {
				this.gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && this.audioCache != null && this.playlist != null) {
			String uri = this.getCurrentUri();
			AudioItem audioItem = this.playlist.getItem(this.trackIndex);
			boolean shouldDisplay = false;
			if (audioItem != null && audioItem.isDownloadable() && !this.audioCache.isCached(uri)) {
				shouldDisplay = true;
			}

			if (this.downloadItem != null) {
				this.downloadItem.setVisible(shouldDisplay && this.canDownload(uri));
			}

			if (this.cancelDownloadItem != null) {
				// Cancel is offered while the entry is QUEUED or DOWNLOADING.
				this.cancelDownloadItem.setVisible(shouldDisplay && this.isQueuedOrDownloading(uri));
			}

			if (this.deleteItem != null) {
				this.deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && this.audioCache.isCached(uri));
			}
		} else {
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}

			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}

			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(paramMenu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);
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
	public void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		// onCreate reads this back as the track to restore.
		paramBundle.putInt("Track", this.trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		Intent intent;
		// Order matters: the playlist and track are set up first, then the services are bound and
		// the receivers registered, and the seek bar is set up last against whatever is bound so
		// far.
		if (this.playlist == null) {
			this.playlist = Podcast17057_PlaylistManager.getCurrentPlaylist();
		}

		if (this.playlist != null) {
			if (this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			} else {
				intent = this.getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						this.showTrack(track);
					}
				}
			}
		}

		this.playMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binding is skipped when already bound or a bind is pending; the flag is set before
		// bindService.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			intent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
					this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
					this.getApplicationContext(), AudioCacheService.class);
			this.bindService(intent, this.cacheConnection, BIND_AUTO_CREATE);
		}

		IntentFilter audioServiceFilter;
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so every registration pairs with one unregistration.
		if (audioServiceReceiver == null) {
			audioServiceFilter = new IntentFilter(
					"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast17057_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			audioServiceFilter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			audioServiceFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast17057_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				this.registerReceiver(fileDownloaderReceiver, audioServiceFilter);
			}
		}

		if (audioCacheReceiver == null) {
			audioServiceFilter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			audioServiceFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioServiceFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			audioServiceFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new Podcast17057_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, audioServiceFilter);
			}
		}

		this.setupSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioCache != null) {
			// The cache is saved under the file name that the cache receiver's LOADED branch
			// checks for. When the cache is unbound, a SAVE_CACHE intent asks the service to save
			// it.
			audioCache.saveCache("Podcast17057_cache.dat");
		} else {
			Intent saveIntent = new Intent(
					"com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
					this.getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17057_cache.dat");
			this.startService(saveIntent);
		}

		// Clearing the flags and references makes later calls treat both services as unbound and
		// lets onStart bind again.
		if (serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		}

		if (cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
			this.cacheBinding = false;
			this.audioCache = null;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.fileDownloaderReceiver != null) {
			this.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}

		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}

		// Nulled so the next lookup finds the views again.
		this.statusText = null;
		this.seekBar = null;
		ActivityHooks.onStop(this);
	}
}
