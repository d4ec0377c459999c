/*
 * Activity that shows one podcast track and lets the user play, pause, stream, download, cancel or
 * delete it. onStart takes the shared playlist, shows the track from the saved state or the
 * TRACK_INDEX extra, binds the audio and cache services and registers three broadcast receivers;
 * onStop saves the cache, unbinds the services and unregisters the receivers. Until the service
 * connections fill audioService and audioCacheService, download and delete actions fall back to
 * sending intents to the cache service. The receivers and helper classes read and change the
 * package-visible fields directly, and views are found lazily and kept in fields.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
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

public class Podcast17072_Episode extends SherlockActivity {
	/**
	 * Static, so shared by every instance; gates the download entries of the context menu and the
	 * download-related visibility in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;

	private static ActionBarHelper2 menuHelper = new ActionBarHelper2();

	/** Stores which podcast this Activity is associated with. */
	int ownerId = -1;
	/** Index of the current track in the playlist */
	int currentTrackIndex = -1;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/** Playlist for this media. We have a local reference for convenience. */
	Playlist playlist;
	/**
	 * Mode used by the context-menu play entry (id 15); onStart replaces it with the default from
	 * PodcastPreferences on every start.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/** Menu items we need to modify at runtime */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/** Used for delayed UI updates */
	final Handler handler = new Handler();

	/** Progress bar for downloads */
	ProgressBar downloadProgress;

	/** Seek bar for playback */
	SeekBar seekBar;
	/** Current position display */
	TextView currentTimeText;

	private TextView totalTimeText;

	// We'll keep references to UI elects for status updates
	private TextView statusText;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * updateButtons swaps these two onto the buttons container, so a tap there pauses while
	 * playing and plays otherwise.
	 */
	private EpisodeActionClickListener4 playClickListener = new EpisodeActionClickListener4(
			this, (byte) 0);
	private EpisodePlayClickListener7 pauseClickListener = new EpisodePlayClickListener7(
			this, (byte) 0);

	/**
	 * Connection helpers passed to bindService in onStart and to unbindService in onStop.
	 */
	private EpisodeServiceConnection7 audioServiceConnection = new EpisodeServiceConnection7(
			this);
	private CacheServiceConnection8 cacheServiceConnection = new CacheServiceConnection8(
			this);

	/**
	 * Each receiver is created and registered in onStart only while null and is set back to null
	 * in onStop, so each one is registered at most once per start.
	 */
	private Podcast17072_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17072_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17072_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Bound means a connection is up; binding means a bind is requested. onStart binds only when
	 * neither is set, and onStop clears both so the next start binds again.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	AudioService audioService;

	boolean blinkVisible;

	AudioCacheService audioCacheService;

	boolean cacheServiceBound;
	private boolean cacheServiceBinding;

	/**
	 * Finds the seek bar once and keeps it; onStop clears the field so the next lookup finds the
	 * bar again.
	 */
	final SeekBar getSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return this.seekBar;
	}

	/**
	 * Falls back to the default when no cache service is bound or the cache holds NONE for the
	 * file; for example, with no cache service, statusOrDefault(url, PLAYING) returns PLAYING.
	 */
	final CacheState statusOrDefault(String fileName,
			CacheState defaultStatus) {
		CacheState result = CacheState.NONE;
		if (audioCacheService != null) {
			result = audioCacheService.getObject(fileName);
		}
		if (result == CacheState.NONE) {
			result = defaultStatus;
		}
		return result;
	}

	/**
	 * Makes the given index current and redraws title, position, date, description, status, times
	 * and menus from the playlist item, then aligns buttons and status with the audio service's
	 * state. Returns with nothing changed when there is no playlist or getItem gives null for the
	 * index.
	 */
	void showTrack(int trackIndex) {
		if (playlist == null) {
			return;
		}
		AudioItem currentTrack = playlist.getItem(trackIndex);
		if (currentTrack == null) {
			return;
		}
		currentTrackIndex = trackIndex;

		String name = currentTrack.getTitle();
		String description = currentTrack.getDescription();
		String dateString = "";

		// A parsable date is shown relative to now with abbreviated month, at minute granularity;
		// a date DateParser cannot parse is shown as given.
		if (currentTrack.getDate() != null && currentTrack.getDate().length() > 0) {
			Date episodeDate = DateParser.parse(currentTrack.getDate());
			Date now = new Date();
			if (episodeDate != null) {
				dateString = DateUtils
						.getRelativeTimeSpanString(
								episodeDate.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH)
						.toString();
			} else {
				dateString = currentTrack.getDate();
			}
		}

		TextView text = (TextView) findViewById(R.id.title_text);
		if (text != null) {
			text.setText(name);
		}

		text = (TextView) findViewById(R.id.track_text);
		if ((currentTrackIndex != -1) && (playlist != null)) {
			// Position is shown one-based, e.g. index 0 in a 12-track playlist passes 1 and 12 to
			// the x_of_y string.
			String trackText = getString(R.string.x_of_y, currentTrackIndex + 1,
					playlist.size());
			if (text != null) {
				text.setText(trackText);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			if (text != null) {
				text.setVisibility(View.GONE);
			}
		}

		text = (TextView) findViewById(R.id.date_text);
		if ((dateString != null) && (dateString.length() > 0)) {
			if (text != null) {
				text.setText(dateString);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			if (text != null) {
				text.setVisibility(View.GONE);
			}
		}

		text = (TextView) findViewById(R.id.description_text);
		if (text != null) {
			if (description != null) {
				text.setText(description);
			} else {
				text.setText(getString(R.string.no_description));
			}
		}

		TextView miniHeaderText = (TextView) findViewById(R.id.artist_heading);
		View miniHeaderLine = findViewById(R.id.artist_line);
		text = (TextView) findViewById(R.id.artist_text);
		String summary = "";

		if (summary.length() > 0) {
			if (miniHeaderText != null) {
				miniHeaderText.setVisibility(View.VISIBLE);
			}
			if (miniHeaderLine != null) {
				miniHeaderLine.setVisibility(View.VISIBLE);
			}
			if (text != null) {
				text.setText(summary);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			if (miniHeaderText != null) {
				miniHeaderText.setVisibility(View.GONE);
			}
			if (miniHeaderLine != null) {
				miniHeaderLine.setVisibility(View.GONE);
			}
			if (text != null) {
				text.setVisibility(View.GONE);
			}
		}

		updateStatus(currentTrack.getUri());

		// Durations here are in seconds while the seek bar works in milliseconds, so a 90-second
		// track gets a max of 90000. A zero or unknown duration leaves the total time and max
		// untouched.
		if (currentTrack.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(currentTrack.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(currentTrack.getDuration() * 1000);
			}
		}
		// Restores the saved position for this URI, which POSITION_CHANGED broadcasts and playback
		// requests keep up to date.
		updateProgressFromCache(currentTrack.getUri());

		updateGotoItem();
		updateDownloadMenu();

		// Same state handling as the playback-state receiver, so a freshly shown track matches the
		// service without waiting for a broadcast.
		if (audioService != null) {
			updateButtons(audioService.isPlaying());

			PlayerState state = audioService.getState();

			if (state == PlayerState.Playing) {
				updateSeekBar();
				stopTimeBlinker();
				showStatus(statusOrDefault(getCurrentUrl(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				startTimeBlinker();
				showStatus(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				stopTimeBlinker();
				showStatus(statusOrDefault(getCurrentUrl(), CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				stopTimeBlinker();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if ((item != null) && (item.isDownloadable())
							&& ((audioCacheService == null) || (!audioCacheService
									.isCached(item.getUri())))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}

		String title = "Podcast ("
				+ ActionBarHelper.getTitle(this, ownerId) + ")";
	}

	/**
	 * Starts the service with the intent and binds it when no connection is up; when already bound
	 * it only refreshes the seek bar, which also posts the progress updater if audio is playing.
	 */
	void startAudioService(Intent startIntent) {
		startService(startIntent);
		if (audioServiceBound == false) {
			audioServiceBinding = true;
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds an item only when its id is not present yet, so branches that add the same id show it
	 * once.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleResId);
		}
	}

	/**
	 * STOPPED and READY clear the text instead of showing a label, so the idle state shows
	 * nothing.
	 */
	void showStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((status == CacheState.STOPPED)
					|| (status == CacheState.READY)) {
				// Status is default -- make sure it's not interfering
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the shown track. Assets and live streams always play through the
	 * service. Remote downloadable tracks play through the service when cached, stream when mode
	 * is STREAM, and otherwise request a download. Every play path passes the seek bar position as
	 * SEEK_TO and saves it in the cache. Does nothing for an invalid index, a missing item or a
	 * remote track that is not downloadable.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(currentTrackIndex)) {
			return;
		}

		// The service receives this screen's playlist before the play intent arrives, so the
		// TRACK_INDEX extra refers to the same list.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setCacheEnabled(true);
		}

		AudioItem item = playlist.getItem(currentTrackIndex);

		if (item != null) {
			if (item.isAsset() || item.getTrackType().isLiveStream()) {
				Intent intent = new Intent(
						"com.stream.murotal.alquran.audio.action.PLAY",
						(Uri) null,
						getApplicationContext(),
						AudioService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
						currentTrackIndex);
				intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
						2);
				int seekTo = getProgressValue();
				intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
				if (audioCacheService != null) {
					audioCacheService.putInt(item.getUri(), seekTo);
				}
				showStatus(CacheState.PLAYING);
				startAudioService(intent);
			} else {
				if (!item.isRemote()) {
					// Internal resources are not played from here
				} else {
					if (item.isDownloadable()) {
						if (audioCacheService != null) {
							// When isCached reports true for the URI, the track plays through the
							// service. The status shown depends on what the service is already
							// doing with this URL.
							if (audioCacheService.isCached(item.getUri())) {
								Intent intent = new Intent(
										"com.stream.murotal.alquran.audio.action.PLAY",
										(Uri) null,
										getApplicationContext(),
										AudioService.class);
								intent.putExtra(
										"com.stream.murotal.alquran.extra.TRACK_INDEX",
										currentTrackIndex);
								intent.putExtra(
										"com.stream.murotal.alquran.extra.PLAYER_TYPE",
										2);
								int seekTo = getProgressValue();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO",
										seekTo);
								audioCacheService.putInt(item.getUri(), seekTo);
								if ((audioService != null)
										&& (isCurrentTrack(audioService.getCurrentItem()
												.getUri()))) {
									if (audioService.isStreaming()) {
										showStatus(CacheState.STREAMING);
									} else {
										showStatus(CacheState.PLAYING);
									}
									startAudioService(intent);
								} else {
									showStatus(CacheState.PLAYING);
									startAudioService(intent);
								}
							} else {
								if (mode == PlayMode.STREAM) {
									Intent intent = new Intent(
											"com.stream.murotal.alquran.audio.action.PLAY",
											(Uri) null,
											getApplicationContext(),
											AudioService.class);
									intent.putExtra(
											"com.stream.murotal.alquran.extra.TRACK_INDEX",
											currentTrackIndex);
									intent.putExtra(
											"com.stream.murotal.alquran.extra.PLAYER_TYPE",
											2);
									int seekTo = getProgressValue();
									intent.putExtra(
											"com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
									audioCacheService.putInt(item.getUri(), seekTo);
									// When the service is already on this URL and playing a local
									// file, PLAYING is shown instead of STREAMING.
									if ((audioService != null)
											&& (isCurrentTrack(audioService
													.getCurrentItem().getUri()))) {
										if (audioService.isPlayingLocalFile()) {
											showStatus(CacheState.PLAYING);
										} else {
											showStatus(CacheState.STREAMING);
										}
										startAudioService(intent);
									} else {
										showStatus(CacheState.STREAMING);
										startAudioService(intent);
									}
								} else {
									// canDownload refuses when the track is already queued,
									// downloading, downloaded or playing, so no second download
									// starts.
									if (canDownload(item.getUri())) {
										String url = item.getUri();

										if ((url != null)
												&& (url.length() > 0)) {
											if (StorageUtils.isExternalStorageAvailable()) {
												audioCacheService.putInt(
														item.getUri(),
														getProgressValue());

												// requestDownload returning false means the download
												// did not start; the user is told with a toast.
												if (!audioCacheService
														.requestDownload(url,
																false, true)) {
													Toast.makeText(
															this,
															R.string.error_unable_to_start_download,
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(
														this,
														R.string.error_external_storage_not_available,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								}
							}
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_access_cache,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause and points the container's click at the opposite action.
	 * Views are found lazily and kept.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View) findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			if (playing) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service whose state for the file is none of QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING; false whenever no cache service is bound.
	 */
	private boolean canDownload(String fileName) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getObject(fileName);

			if (state != CacheState.QUEUED
					&& state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED
					&& state != CacheState.PLAYING) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the service's playlist matches this screen's, whichever track it is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return (audioService != null) && (playlist != null)
				&& (playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * True for QUEUED or DOWNLOADING; decides whether cancel-download is offered.
	 */
	private boolean isQueued(String fileName) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getObject(fileName);

			if (state == CacheState.QUEUED
					|| state == CacheState.DOWNLOADING) {

				result = true;
			}
		}

		return result;
	}

	/**
	 * Narrower than isServicePlayingPlaylist: the service must also be on the shown track. It does
	 * not check whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
		return ((audioService != null) && (playlist != null)
				&& (playlist.matches(audioService.getPlaylist())) && (audioService
				.getTrackIndex() == currentTrackIndex));
	}

	/**
	 * Null or empty names never match, so broadcasts without a file never count as the current
	 * track.
	 */
	final boolean isCurrentTrack(String fileName) {
		return ((fileName != null) && (fileName.length() > 0) && (fileName
				.equals(getCurrentUrl())));
	}

	/**
	 * Acts only when the service holds this playlist on the shown track; PAUSED goes into the
	 * cache first, then a PAUSE intent is sent to the service.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null)
				&& ((playlist.matches(audioService.getPlaylist())))
				&& (audioService.getTrackIndex() == currentTrackIndex)) {
			// Make sure cache sees the pause
			if (audioCacheService != null) {
				audioCacheService.putObject(getCurrentUrl(), CacheState.PAUSED);
			}

			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", (Uri) null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Seek bar position in milliseconds, or 0 when the bar cannot be found.
	 */
	private int getProgressValue() {
		int seekTo = 0;
		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		}
		return seekTo;
	}

	/**
	 * Does nothing until the cache service is bound.
	 */
	final void updateStatus(String fileName) {
		if (audioCacheService != null) {
			showStatus(audioCacheService.getObject(fileName));
		}
	}

	/**
	 * Empty string without a playlist, so comparisons with the non-empty URIs in broadcasts fail.
	 */
	final String getCurrentUrl() {
		return (this.playlist != null) ? this.playlist
				.getItem(this.currentTrackIndex).getUri() : "";
	}

	/**
	 * The stored value is a position in milliseconds. Zero or less means nothing was saved, and
	 * the seek bar is reset to the start.
	 */
	final void updateProgressFromCache(String fileName) {
		int progress = 0;
		// Without a bound cache service the seek bar and time are left untouched.
		if (audioCacheService != null) {
			progress = audioCacheService.getInt(fileName);
			if ((progress > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}

	/**
	 * The go-to item is visible only when the service is bound, a track is shown, the service
	 * holds this playlist and the playlist's current index differs from the shown track.
	 * Visibility and menu invalidation change only when the computed value differs from the
	 * current one.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();

			boolean isCurrentPlaylist = ((this.audioService != null)
					&& (this.currentTrackIndex != -1)
					&& (isServicePlayingPlaylist()) && ((playlist == null) || (playlist
					.getCurrentIndex() != currentTrackIndex)));

			if (wasVisible != isCurrentPlaylist) {
				// This is actually a change, set the visibility and
				// invalidate the options menu in case it's open
				gotoTrackItem.setVisible(isCurrentPlaylist);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility from cache state. Download needs a
	 * downloadable, uncached track that canDownload accepts; cancel needs that track to be
	 * DOWNLOADING; delete needs a downloadable track that is cached. Without cache service or
	 * playlist all three are hidden. The options menu is invalidated once at the end, only if some
	 * item changed.
	 */
	final void updateDownloadMenu() {
		boolean invalidateMenu = false;

		if (audioCacheService != null && playlist != null) {
			String fileName = getCurrentUrl();

			AudioItem currentTrack = playlist
					.getItem(currentTrackIndex);

			boolean available = (currentTrack != null)
					&& (currentTrack.isDownloadable())
					&& (!audioCacheService.isCached(fileName));

			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();

				boolean isVisible = (available && canDownload(fileName));
				if (wasVisible != isVisible) {
					// This is actually a change, set the visibility and
					// invalidate the options menu in case it's open
					downloadItem.setVisible(isVisible);
					invalidateMenu = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();

				boolean isVisible = (available
						&& (audioCacheService != null) && (audioCacheService
						.getObject(fileName) == CacheState.DOWNLOADING));

				if (wasVisible != isVisible) {
					cancelDownloadItem.setVisible(isVisible);
					invalidateMenu = true;
				}
			}

			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();

				boolean isVisible = ((currentTrack != null) && (currentTrack.isDownloadable()) && (audioCacheService
						.isCached(getCurrentUrl())));

				if (wasVisible != isVisible) {
					deleteItem.setVisible(isVisible);
					invalidateMenu = true;
				}
			}

		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidateMenu = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidateMenu = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidateMenu = true;
				}
			}
		}

		if (invalidateMenu) {
			this.invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Puts the seek bar at 0 and the time text at 0:00, finding the bar if it is not yet known.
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
	 * Always finds the seek bar again. When the service is prepared on the shown track, the bar
	 * takes live duration and position, and progressUpdater is posted 1000 ms later while playing.
	 * Otherwise the position saved in the cache is shown. Both paths reset the seek listener and
	 * set the buttons from whether the shown track is playing. Does nothing while audioService is
	 * null.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean isCurrent = ((playlist != null)
					&& (playlist.matches(audioService.getPlaylist())) && (audioService
					.getTrackIndex() == currentTrackIndex));

			if (audioService.isPrepared() && isCurrent) {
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
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentTrack = null;
				if (playlist != null) {
					currentTrack = playlist
							.getItem(currentTrackIndex);
				}
				if ((audioCacheService != null) && (currentTrack != null)) {
					int position = audioCacheService.getInt(currentTrack
							.getUri());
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
			seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));

			updateButtons((audioService.isPlaying() && isCurrent));
		}
	}

	/**
	 * Posted by updateSeekBar one second ahead whenever the service is playing the shown track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable6(this);

	/**
	 * Started for the Paused state and stopped for every other playback state.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable5(
			this));

	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Does nothing until the time view has been found; then stops the blinker and forces the time
	 * view visible.
	 */
	final void stopTimeBlinker() {
		if ((timeBlinker != null) && (currentTimeText != null)) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		finish();
	}

	/**
	 * Ids match those added in onCreateContextMenu: 15 play in the preferred mode, 16 pause, 17
	 * stop, 11 download and play, 12 download, 13 cancel, 14 stream, 18 rewind, 19 delete. Without
	 * a bound cache service, download and delete go out as intents to AudioCacheService and cancel
	 * does nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case 16:
			result = true;
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		case 17:
			result = true;
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP",
						(Uri) null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;

		case 11:
			result = true;
			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, true);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						(Uri) null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUrl());
				// AUTOPLAY true asks for playback after the download; the cache receiver starts it
				// when a DOWNLOADED broadcast carries this flag.
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);

				startService(intent);
			}
			break;
		case 12:
			result = true;
			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						(Uri) null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

				startService(intent);
			}
			break;
		case 14:
			result = true;
			startPlayback(PlayMode.STREAM);
			break;
		case 19:
			result = true;
			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE",
						(Uri) null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUrl());

				startService(intent);
			}
			break;
		case 13:
			result = true;
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 18:
			result = true;
			if (isServicePlayingPlaylist()) {
				// Seeks the service to 0 and clears the saved position of the playlist's current
				// item; the bar resets only when the service is on the shown track.
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem currentTrack = playlist.getCurrentItem();
						if (currentTrack != null) {
							audioCacheService.putInt(currentTrack.getUri(), 0);
						}
					}
				}
				if ((getSeekBar() != null) && (isCurrentTrackPlaying())) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 15:
			result = true;
			startPlayback(playMode);
			break;
		default:
			result = super.onContextItemSelected(item);

		}
		return result;
	}

	/**
	 * Sets up the layout, buttons with listeners and context menus, the action bar title and the
	 * background. Showing the track and binding services are left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17072);

		// Status text color
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				final int color = android.graphics.Color
						.parseColor("#bebebe");
				statusText.setTextColor(color);
			} catch (IllegalArgumentException exception) {
			}
		}

		// Each button gets its listener and a context menu, so a long press opens the actions
		// built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = (View) findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// ownerId selects the action bar title; a negative id falls back to the app name.
		if (this.ownerId == -1) {
			// Look up which podcast this screen belongs to
			String url = "com.stream.murotal.alquran.Podcast17072";
			this.ownerId = ActionBarHelper.getTitleId(this, url);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					menuHelper.getIcon(this, "list"));

			if (this.ownerId >= 0) {
				ActionBarHelper.setTitle(actionBar,
						ActionBarHelper.getTitle(this, ownerId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			Resources res = getResources();
			ImageLoader.loadImage(backgroundImage, res,
					R.drawable.podcast17072_background_image);
		}

		View backgroundFrosting = (View) findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Re-activate current track display from the bundle, if available
		if (savedInstanceState != null) {
			// Restores the index saved by onSaveInstanceState; onStart shows it after loading the
			// playlist.
			this.currentTrackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (this.currentTrackIndex != -1)) {
				showTrack(this.currentTrackIndex);
			}
		}

		if (playlist != null) {
			if (this.currentTrackIndex == -1) {
				Intent startedBy = getIntent();
				if (startedBy != null) {
					int initialTrackIndex = startedBy.getIntExtra(
							"TRACK_INDEX", -1);
					this.playlist = Podcast17072_PlaylistManager
							.getCurrentPlaylist();
					showTrack(initialTrackIndex);
				}
			}
		}
		ActivityHooks.onCreate(this);
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Entries are added only when the cache service and playlist are available; otherwise the menu
	 * has just its header. Tracks that are not downloadable, or whose URL isCached reports true,
	 * get play/pause/stop. The rest get download and stream choices.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			AudioItem currentTrack = null;

			if ((audioCacheService != null) && (playlist != null)) {
				currentTrack = playlist.getItem(currentTrackIndex);

				if ((currentTrack == null) || (!currentTrack.isDownloadable())
						|| (audioCacheService.isCached(getCurrentUrl()))) {
					// With a bound audio service, play is offered unless the shown track is the
					// one playing, pause only while it plays, and stop while it plays or is
					// paused.
					if (audioService != null) {
						if ((!isCurrentTrackPlaying())
								|| (!audioService.isPlaying())) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16,
									R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackPlaying()
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							addMenuItem(menu, 17,
									R.string.audio_context_menu_stop);
						}
					} else if ((!isCurrentTrackPlaying())
							|| (!audioService.isPlaying())) {
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}
				} else {
					if (downloadsEnabled && canDownload(getCurrentUrl())) {
						addMenuItem(menu,
								11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}
					if (isQueued(getCurrentUrl())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}
					// Stream is offered unless the cache records the track as streaming,
					// downloading, downloaded, playing or paused.
					boolean showStream = true;
					String fileName = getCurrentUrl();
					CacheState state = null;
					if ((audioCacheService != null) && ((state = audioCacheService
							.getObject(fileName)) == CacheState.STREAMING
							|| (state == CacheState.DOWNLOADING)
							|| (state == CacheState.DOWNLOADED)
							|| (state == CacheState.PLAYING) || (state == CacheState.PAUSED))) {

						showStream = false;
					}
					if (showStream) {
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				}
				// Rewind appears only when the seek bar is past the start.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentUrl())) {
					// Allow delete control
					addMenuItem(menu,
							19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory
					.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the menu and keeps the four items whose visibility updateGotoItem,
	 * updateDownloadMenu and onPrepareOptionsMenu change later.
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
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");

					// Share text is the track title, optionally followed by a parenthesised part
					// from artist, album and date, then a space and the track URI, all inside
					// listening_to; with no playlist it is the activity title.
					String urlToShare = "";
					String appName = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(this.currentTrackIndex);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String dateString = item.getDate();

							boolean hasArtist = ((artist != null) && (artist
									.length() > 0));
							boolean hasAlbum = ((album != null) && (album
									.length() > 0));
							boolean hasDate = ((dateString != null) && (dateString
									.length() > 0));

							if (hasArtist || hasAlbum || hasDate) {
								// We have something we can tag on after the
								// title
								// inside parentheses. Do it.
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasAlbum) {
										title += ", " + album;
									}
									if (hasDate) {
										Date dateObj = DateParser
												.parse(dateString);
										if (dateObj != null) {
											title += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	dateObj.getTime(),
																	DateUtils.FORMAT_SHOW_DATE
																			| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else {
									if (hasAlbum) {
										title += album;
										if (hasDate) {
											Date dateObj = DateParser
													.parse(dateString);
											if (dateObj != null) {
												title += ", "
														+ DateUtils
																.formatDateTime(
																		this,
																		dateObj.getTime(),
																		DateUtils.FORMAT_SHOW_DATE
																				| DateUtils.FORMAT_ABBREV_ALL);
											}
										}
									}
								}
								if (hasDate) {
									Date dateObj = DateParser.parse(dateString);
									if (dateObj != null) {
										title += DateUtils.formatDateTime(this,
												dateObj.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							urlToShare = title + " ";
							urlToShare += item.getUri();
						}
					} else {
						urlToShare = appName;
					}
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, urlToShare));
					provider.a(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases the background image's drawables and the field reference once the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Used when the running activity receives a new launch intent: takes the playlist manager's
	 * current playlist if it has one and shows the TRACK_INDEX track; a missing index keeps the
	 * shown track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist newPlaylist = Podcast17072_PlaylistManager
					.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackToShow = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackToShow != -1) {
				showTrack(trackToShow);
			}
		}
	}

	/**
	 * Options-menu counterparts of the context actions; download here never autoplays. Unhandled
	 * items go to ActionBarHelper first, then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.download: {
			result = true;
			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
						(Uri) null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

				startService(intent);
			}
			break;
		}
		case R.id.rewind: {
			result = true;
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem currentTrack = playlist.getCurrentItem();
						if (currentTrack != null) {
							audioCacheService.putInt(currentTrack.getUri(), 0);
						}
					}
				}
				if ((getSeekBar() != null) && (isCurrentTrackPlaying())) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}
		case R.id.cancel_download: {
			result = true;
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		}

		case R.id.stop: {
			result = true;
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP",
						(Uri) null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		}

		// Jumps to the playlist's current index, or shows a toast when there is none or no
		// playlist.
		case R.id.goto_current_track: {
			result = true;
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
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
			result = true;

			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);

			break;
		}

		case R.id.delete: {
			result = true;
			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE",
						(Uri) null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
						getCurrentUrl());

				startService(intent);
			}
			break;
		}

		default: {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				// Let the superclass handle things that were not handled here
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}
		}

		return result;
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
	 * Sets visibility each time the menu is shown. Go-to appears when the service holds this
	 * playlist and its current index is set and differs from the shown track. Unlike
	 * updateDownloadMenu, cancel here is offered for QUEUED as well as DOWNLOADING, through
	 * isQueued.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrentPlaylist = (playlist
						.matches(audioService.getPlaylist()));
				int playlistTrack = playlist.getCurrentIndex();

				if ((isCurrentPlaylist) && (playlistTrack != -1)
						&& (playlistTrack != this.currentTrackIndex)) {
					gotoTrackItem.setVisible(true);
				} else {
					gotoTrackItem.setVisible(false);
				}
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && (audioCacheService != null)
				&& (playlist != null)) {
			String fileName = getCurrentUrl();

			AudioItem currentTrack = playlist
					.getItem(currentTrackIndex);

			boolean available = (currentTrack != null)
					&& (currentTrack.isDownloadable())
					&& (!audioCacheService.isCached(fileName));

			if (downloadItem != null) {
				downloadItem.setVisible(available && canDownload(fileName));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(available && isQueued(fileName));
			}

			if (deleteItem != null) {
				deleteItem.setVisible((currentTrack != null) && (currentTrack.isDownloadable())
						&& (audioCacheService.isCached(getCurrentUrl())));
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

	/**
	 * Saves the shown index under Track for onCreate to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		toSave.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		// The shared playlist is fetched only when none is held, so one set by onNewIntent is
		// kept.
		if (playlist == null) {
			playlist = Podcast17072_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (this.currentTrackIndex != -1) {
				showTrack(this.currentTrackIndex);
			} else {
				Intent startedBy = getIntent();
				if (startedBy != null) {
					int initialTrackIndex = startedBy.getIntExtra(
							"TRACK_INDEX", -1);

					if (initialTrackIndex != -1) {
						showTrack(initialTrackIndex);
					}
				}
			}
		}

		// Play mode is read again on every start, so preference changes apply when the user
		// returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding completes later through the connection; the binding flag stops a second bind
		// while the first is pending. The start intent carries player type 2.
		if ((!audioServiceBound) && (!audioServiceBinding)) {
			audioServiceBinding = true;
			Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.START",
					(Uri) null, getApplicationContext(), AudioService.class);

			startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
					2);
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if ((!cacheServiceBound) && (!cacheServiceBinding)) {
			cacheServiceBinding = true;
			Intent startIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START",
					(Uri) null, getApplicationContext(),
					AudioCacheService.class);
			bindService(startIntent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered in onStart and unregistered in onStop, so they only deliver
		// while the screen is started.
		if (audioServiceReceiver == null) {
			// Register for broadcasts regarding playback state
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast17072_Episode$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			// Register for broadcasts regarding downloads
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast17072_Episode$FileDownloaderReceiver(
					this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			// Register for broadcasts regarding cacheing
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast17072_Episode$AudioCacheServiceReceiver(
					this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Has effect only when audioService is already set; otherwise updateSeekBar returns at
		// once.
		updateSeekBar();
	}

	/**
	 * Saves the cache under the file name the cache receiver watches for on load, directly or
	 * through a SAVE_CACHE intent, then unbinds both services and unregisters all receivers.
	 * Clearing the flags lets the next onStart bind again, and nulling statusText and seekBar
	 * makes them be found again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast17072_cache.dat");
		} else {
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE",
					(Uri) null, getApplicationContext(),
					AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME",
					"Podcast17072_cache.dat");
			startService(intent);
		}

		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		this.statusText = null;
		this.seekBar = null;

		ActivityHooks.onStop(this);
	}

}
