/*
 * Shows one track of the current podcast playlist and lets the user play, pause, stream, download,
 * cancel or delete it. onStart fetches the playlist, loads the track from the saved trackIndex or
 * the TRACK_INDEX extra, and binds the audio and cache services. It also registers three broadcast
 * receivers whose callbacks refresh the screen; onStop saves the cache, unbinds, nulls both
 * service fields and unregisters. Status text comes from the cache state stored per URL, replaced
 * by the player state when the service is on the shown track. The seek position is also stored per
 * URL in the cache service, and that is where a track's resume point is read back from.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast17071_Episode extends SherlockActivity {
	/**
	 * Shared by all instances; onCreate asks it for the "list" icon when setting up the action
	 * bar.
	 */
	private static ActionBarHelper2 themeHelper;

	/**
	 * Resource id of the screen title, looked up once in onCreate; a negative result makes the
	 * action bar use the app name.
	 */
	int actionBarTitleId;
	private ImageView backgroundImage;

	private TextView statusView;
	/**
	 * Index of the shown track in playlist, -1 when none. It is saved as "Track" in
	 * onSaveInstanceState and reloaded in onStart.
	 */
	int trackIndex;
	/**
	 * Taken from Podcast17071_PlaylistManager in onStart or onNewIntent; the current URL and all
	 * menu logic are derived from it with trackIndex.
	 */
	Playlist playlist;

	private boolean shareEnabled;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private Podcast17071_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17071_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17071_Episode$AudioCacheServiceReceiver cacheReceiver;
	private EpisodeActionClickListener3 playClickListener;
	private EpisodePlayClickListener6 pauseClickListener;
	ProgressBar downloadProgress;
	/**
	 * Static and set to true in the static block. It gates the download entries in
	 * onCreateContextMenu and onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled;
	/**
	 * Created in the constructor, so it is tied to the thread that creates the activity; the cache
	 * receiver posts a delayed runnable on it.
	 */
	final Handler handler;
	AudioService audioService;
	AudioCacheService cacheService;
	TextView currentTimeView;
	/**
	 * While true, onStop unbinds cacheConnection. cacheBindRequested stops onStart from calling
	 * bindService again before this is set, and onStop clears both.
	 */
	boolean cacheBound;
	private boolean cacheBindRequested;
	private TextView totalTimeView;
	/**
	 * Same role for the audio connection. startAudioService raises it too when it has to bind.
	 */
	private boolean serviceBindRequested;
	SeekBar seekBar;
	/**
	 * The four options-menu items stay null until onCreateOptionsMenu looks them up, so
	 * updateMenuItems and updateGotoItem skip them before that.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	boolean serviceBound;
	boolean blinkVisible;
	/**
	 * STREAM until onStart reads the preferred mode; the plain play entry of the context menu
	 * passes it to startPlayback.
	 */
	PlayMode playbackMode;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	private ProgressTimer timeBlinker;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable;

	static {
		Podcast17071_Episode.downloadEnabled = true;
		Podcast17071_Episode.themeHelper = new ActionBarHelper2();
	}

	public Podcast17071_Episode() {
		super();
		// -1 marks both the title id and the shown track as not yet known.
		this.actionBarTitleId = -1;
		this.trackIndex = -1;
		this.shareEnabled = false;
		this.playbackMode = PlayMode.STREAM;
		this.handler = new Handler();
		// Both listeners are built once here; setPlayPauseVisibility swaps them on the buttons
		// container.
		this.playClickListener = new EpisodeActionClickListener3(this, (byte) 0);
		this.pauseClickListener = new EpisodePlayClickListener6(this, (byte) 0);
		this.audioConnection = new EpisodeServiceConnection6(this);
		this.cacheConnection = new EpisodeCacheServiceConnection4(this);
		// The timer drives the visibility toggle while paused. stopTimeBlinker makes the
		// current-time view visible again afterwards.
		this.timeBlinker = new ProgressTimer(new ToggleVisibilityRunnable(this));
		this.progressRunnable = new EpisodeProgressRunnable5(this);
	}

	/**
	 * The view is looked up lazily. onStop nulls seekBar, so the first call after a restart finds
	 * it again.
	 */
	final SeekBar getSeekBar() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		return this.seekBar;
	}

	/**
	 * Prefers the state the cache service stores for url and uses fallback when the service is
	 * unbound or stores NONE. Example: stored DOWNLOADED with fallback PLAYING yields DOWNLOADED;
	 * stored NONE yields PLAYING.
	 */
	final CacheState resolveCacheStatus(String url, CacheState fallback) {
		CacheState state = CacheState.NONE;
		if(this.cacheService != null) {
			state = this.cacheService.getObject(url);
		}

		if(state == CacheState.NONE) {
			state = fallback;
		}

		return state;
	}

	/**
	 * Fills the screen from the playlist item at index and makes it the shown track. Without a
	 * playlist, or when getItem returns null, nothing changes, not even trackIndex.
	 */
	void loadTrack(int index) {
		if(this.playlist != null) {
			AudioItem item = this.playlist.getItem(index);
			if(item != null) {
				this.trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String dateText;
				// A parseable date becomes a span relative to now with a one-minute minimum
				// resolution. An unparseable date is shown as stored, and a missing one hides the
				// date view.
				if(item.getDate() != null && item.getDate().length() > 0) {
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if(date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
					} else {
						dateText = item.getDate();
					}
				} else {
					dateText = "";
				}

				TextView titleView = (TextView) this.findViewById(R.id.title_text);
				if(titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView) this.findViewById(R.id.track_text);
				if(this.trackIndex != -1 && this.playlist != null) {
					// The position is shown 1-based: trackIndex 2 in a playlist of 10 passes 3 and
					// 10 to the x_of_y string.
					String trackText = this.getString(R.string.x_of_y,
							Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
					if(trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(0);
					}
				} else if(trackView != null) {
					trackView.setVisibility(8);
				}

				TextView dateView = (TextView) this.findViewById(R.id.date_text);
				if(dateText != null && dateText.length() > 0) {
					if(dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(0);
					}
				} else if(dateView != null) {
					dateView.setVisibility(8);
				}

				TextView descriptionView = (TextView) this.findViewById(R.id.description_text);
				if(descriptionView != null) {
					if(description != null) {
						descriptionView.setText(description);
					} else {
						// A null description shows the no_description text instead of leaving the
						// previous track's text.
						descriptionView.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistView = (TextView) this.findViewById(R.id.artist_text);
				if("".length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(0);
					}

					if(artistLine != null) {
						artistLine.setVisibility(0);
					}

					if(artistView != null) {
						artistView.setText("");
						artistView.setVisibility(0);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(8);
					}

					if(artistLine != null) {
						artistLine.setVisibility(8);
					}

					if(artistView != null) {
						artistView.setVisibility(8);
					}
				}

				// Status and position come from the cache, the position once the max is set. The
				// service state below can override them.
				this.updateCacheStatus(item.getUri());
				if(item.getDuration() > 0) {
					this.setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					if(this.getSeekBar() != null) {
						// The item duration is in seconds while the seek bar works in
						// milliseconds, so 95 s gives a max of 95000. Restored positions use the
						// same millisecond unit.
						this.seekBar.setMax(item.getDuration() * 1000);
					}
				}
				this.restoreSeekProgress(item.getUri());

				// Both refreshes read the new trackIndex, so they must come after the assignment
				// above.
				this.updateGotoItem();
				this.updateMenuItems();
				// With the audio service bound, its state replaces the cached status. These
				// branches match updatePlayerState, except that the play/pause buttons follow
				// isPlaying rather than the state.
				if(this.audioService != null) {
					this.setPlayPauseVisibility(this.audioService.isPlaying());
					PlayerState state = this.audioService.getState();
					if(state == PlayerState.Playing) {
						this.updateSeekBar();
						this.stopTimeBlinker();
						this.setStatusText(this.resolveCacheStatus(this.getCurrentFileUrl(), CacheState.PLAYING));
					} else if(state == PlayerState.Paused) {
						this.startTimeBlinker();
						this.setStatusText(CacheState.PAUSED);
					} else if(state == PlayerState.Stopped) {
						this.resetProgress();
						this.stopTimeBlinker();
						this.setStatusText(this.resolveCacheStatus(this.getCurrentFileUrl(), CacheState.STOPPED));
					} else if(state == PlayerState.Preparing) {
						this.stopTimeBlinker();
						if(this.playlist != null) {
							AudioItem currentItem = this.playlist.getItem(this.trackIndex);
							// Buffering is shown only for downloadable items the cache does not
							// hold, or when no cache service is bound to ask.
							if(currentItem != null && currentItem.isDownloadable() && (this.cacheService == null || !this.cacheService.isCached(currentItem.getUri()))) {
								this.setStatusMessage(this.getString(R.string.buffering));
							}
						}
					}
				}

				String screenName = "Podcast (" + ActionBarHelper.getTitle(this, this.actionBarTitleId) + ")";
			}
		}

	}

	/**
	 * startService runs the service apart from any binding. If it is not yet bound, a bind is
	 * requested; if it is already bound, the seek bar is refreshed at once.
	 */
	void startAudioService(Intent intent) {
		this.startService(intent);
		if(!this.serviceBound) {
			this.serviceBindRequested = true;
			this.bindService(intent, this.audioConnection, 1);
		} else {
			this.updateSeekBar();
		}

	}

	/**
	 * Adds the entry only when its id is absent, so two calls for one id leave a single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
		if(menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleRes);
		}

	}

	/**
	 * Both values come from TimeFormatter.scaleBytes in the download receiver. The bar hides once
	 * progress reaches max: 300 of 300 hides it, while 120 of 300 shows it.
	 */
	void showDownloadProgress(int progress, int max) {
		if(this.downloadProgress == null) {
			this.downloadProgress = (ProgressBar) this.findViewById(R.id.download_progress);
		}

		if(this.downloadProgress != null) {
			this.downloadProgress.setMax(max);
			this.downloadProgress.setProgress(progress);
			this.downloadProgress.setVisibility(progress < max ? 0 : 8);
		}

	}

	/**
	 * Applies a service state to the shown track; the audio receiver calls it only when the
	 * service is on this track. Playing shows the resolved cache status and starts seek updates,
	 * Paused blinks the time, and Stopped zeroes progress.
	 */
	void updatePlayerState(PlayerState state) {
		this.setPlayPauseVisibility(state == PlayerState.Playing);
		if(state == PlayerState.Playing) {
			this.updateSeekBar();
			this.stopTimeBlinker();
			this.setStatusText(this.resolveCacheStatus(this.getCurrentFileUrl(), CacheState.PLAYING));
		} else if(state == PlayerState.Paused) {
			this.startTimeBlinker();
			this.setStatusText(CacheState.PAUSED);
		} else if(state == PlayerState.Stopped) {
			this.resetProgress();
			this.stopTimeBlinker();
			this.setStatusText(this.resolveCacheStatus(this.getCurrentFileUrl(), CacheState.STOPPED));
		} else if(state == PlayerState.Preparing) {
			this.stopTimeBlinker();
			if(this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.trackIndex);
				// Only show "Buffering..." if not cached on the device
				if(item != null && item.isDownloadable() && (this.cacheService == null || !this.cacheService.isCached(item.getUri()))) {
					this.setStatusMessage(this.getString(R.string.buffering));
				}
			}
		}

	}

	/**
	 * Stores state for url together with the service's playback position when one is known.
	 * Example: getPosition returns 42000, so putObjectWithFlag(url, 42000, state) is called. An
	 * unbound service gives -1, and then only the state is stored. Does nothing without a url,
	 * cache service or playlist.
	 */
	void storeCacheStatus(String url, CacheState state) {
		if(url != null && this.cacheService != null && this.playlist != null) {
			int position;
			if(this.audioService != null) {
				position = this.audioService.getPosition();
			} else {
				position = -1;
			}

			if(position != -1) {
				this.cacheService.putObjectWithFlag(url, position, state);
			} else {
				this.cacheService.putObject(url, state);
			}
		}

	}

	void setStatusText(CacheState state) {
		if(this.statusView == null) {
			this.statusView = (TextView) this.findViewById(R.id.status_text);
		}

		if(this.statusView != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if(state != CacheState.STOPPED && state != CacheState.READY) {
				this.statusView.setText(state.getLabel(this));
			} else {
				this.statusView.setText("");
			}
		}

	}

	/**
	 * Local or external items always play directly. Remote items that are stream-only or not
	 * downloadable do nothing. Other remote items play when isCached is true for the url, stream
	 * in STREAM mode, and otherwise request a download if canDownload allows it.
	 */
	void startPlayback(PlayMode mode) {
		if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
			// The service is given this playlist and marked user-initiated before any PLAY intent
			// below carries a TRACK_INDEX.
			if(this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.syncPlaylist();
				this.audioService.setUserInitiated(true);
			}

			AudioItem item = this.playlist.getItem(this.trackIndex);
			if(item != null) {
				Intent intent;
				int seekPosition;
				if(item.isRemote()) {
					if(!item.getTrackType().isLiveStream() && item.isDownloadable()) {
						if(this.cacheService != null) {
							if(this.cacheService.isCached(item.getUri())) {
								intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								// The seek bar position is sent as SEEK_TO and also stored as the
								// url's resume point, so the playback start and the saved position
								// agree.
								seekPosition = this.getSeekPosition();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
								this.cacheService.putInt(item.getUri(), seekPosition);
								// If the service is already on this file and streaming it, the
								// label stays STREAMING even though a cached copy exists.
								if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
									this.setStatusText(CacheState.STREAMING);
								} else {
									this.setStatusText(CacheState.PLAYING);
								}

								this.startAudioService(intent);
							} else if(mode == PlayMode.STREAM) {
								intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								seekPosition = this.getSeekPosition();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
								this.cacheService.putInt(item.getUri(), seekPosition);
								// The reverse case applies here: if the service is already playing
								// the local copy of this file, the label stays PLAYING while
								// streaming is requested.
								if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocalFile()) {
									this.setStatusText(CacheState.PLAYING);
								} else {
									this.setStatusText(CacheState.STREAMING);
								}

								this.startAudioService(intent);
							} else if(this.canDownload(item.getUri())) {
								String url = item.getUri();
								if(url != null && url.length() > 0) {
									// A download needs external storage; without it, only a toast
									// appears. The resume position is saved first, so
									// restoreSeekProgress can bring it back later.
									if(StorageUtils.isExternalStorageAvailable()) {
										this.cacheService.putInt(item.getUri(), this.getSeekPosition());
										// A refused download only shows a toast; the status text
										// is left unchanged.
										if(!this.cacheService.requestDownload(url, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					seekPosition = this.getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
					this.cacheService.putInt(item.getUri(), seekPosition);
					this.setStatusText(CacheState.PLAYING);
					this.startAudioService(intent);
				}

			}
		}
	}

	/**
	 * Playing shows pause, hides play and gives the container the pause listener; not playing does
	 * the reverse, so a tap on the container acts like the visible button.
	 */
	void setPlayPauseVisibility(boolean playing) {
		if(this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if(this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}

		if(this.buttonsView != null) {
			if(playing) {
				this.buttonsView.setOnClickListener(this.pauseClickListener);
			} else {
				this.buttonsView.setOnClickListener(this.playClickListener);
			}
		}

		if(this.playButton != null) {
			this.playButton.setVisibility(playing ? 8 : 0);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setVisibility(playing ? 0 : 8);
		}

	}

	/**
	 * Refuses while the url is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and whenever the cache
	 * service is unbound. CANCELLED or NONE, for example, allow a download.
	 */
	private boolean canDownload(String url) {
		boolean allowed = false;
		if(this.cacheService != null) {
			CacheState state = this.cacheService.getObject(url);
			if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				allowed = true;
			}
		}

		return allowed;
	}

	/**
	 * True when the service's current item is anywhere in this playlist, whatever the shown track
	 * or player state. isPlayingCurrentTrack adds the trackIndex match.
	 */
	private boolean isCurrentTrackPlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.indexOf(this.audioService.getCurrentItem()) != -1;
	}

	/**
	 * True only for QUEUED or DOWNLOADING; an unbound cache service counts as idle.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean busy = false;
		if(this.cacheService != null) {
			CacheState state = this.cacheService.getObject(url);
			if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				busy = true;
			}
		}

		return busy;
	}

	void hideDownloadProgress() {
		if(this.downloadProgress == null) {
			this.downloadProgress = (ProgressBar) this.findViewById(R.id.download_progress);
		}

		if(this.downloadProgress != null) {
			this.downloadProgress.setVisibility(8);
		}

	}

	private boolean isPlayingCurrentTrack() {
		return this.audioService != null && this.playlist != null && this.playlist.indexOf(this.audioService.getCurrentItem()) != -1
				&& this.audioService.getTrackIndex() == this.trackIndex;
	}

	/**
	 * Null or empty urls never match, so a broadcast without a file leaves the screen alone.
	 */
	final boolean isCurrentFile(String url) {
		return url != null && url.length() > 0 && url.equals(this.getCurrentFileUrl());
	}

	/**
	 * Uses the same test as isPlayingCurrentTrack. PAUSED is stored in the cache first, then the
	 * PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if(this.audioService != null && this.playlist != null && this.playlist.indexOf(this.audioService.getCurrentItem()) != -1 && this.audioService.getTrackIndex() == this.trackIndex) {
			if(this.cacheService != null) {
				this.cacheService.putObject(this.getCurrentFileUrl(), CacheState.PAUSED);
			}

			this.startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
		}

	}

	final void setStatusMessage(String message) {
		if(this.statusView == null) {
			this.statusView = (TextView) this.findViewById(R.id.status_text);
		}

		if(this.statusView != null) {
			this.statusView.setText(message);
		}

	}

	/**
	 * 0 when the seek bar cannot be found, so SEEK_TO and the stored resume point are then 0.
	 */
	private int getSeekPosition() {
		return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
	}

	/**
	 * Shows whatever state the cache holds for url; nothing happens while the cache service is
	 * unbound.
	 */
	final void updateCacheStatus(String url) {
		if(this.cacheService != null) {
			this.setStatusText(this.cacheService.getObject(url));
		}

	}

	final String getCurrentFileUrl() {
		return this.playlist != null ? this.playlist.getItem(this.trackIndex).getUri() : "";
	}

	/**
	 * A positive saved position is applied. 0 or nothing saved resets the seek bar and time
	 * text to the start.
	 */
	final void restoreSeekProgress(String url) {
		if(this.cacheService != null) {
			int position = this.cacheService.getInt(url);
			if(position > 0 && this.getSeekBar() != null) {
				this.seekBar.setProgress(position);
				this.setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else if(this.getSeekBar() != null) {
				this.seekBar.setProgress(0);
				this.setCurrentTimeText("0:00");
			}
		}

	}

	/**
	 * The go-to item is shown when the service is on a track of this playlist and the playlist's
	 * current index is not the shown track. The menu is invalidated only when visibility flips.
	 */
	final void updateGotoItem() {
		if(this.gotoTrackItem != null) {
			boolean wasVisible = this.gotoTrackItem.isVisible();
			boolean visible;
			if(this.audioService != null && this.trackIndex != -1 && this.isCurrentTrackPlaying() && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex)) {
				visible = true;
			} else {
				visible = false;
			}

			if(wasVisible != visible) {
				this.gotoTrackItem.setVisible(visible);
				this.invalidateOptionsMenu();
			}
		}

	}

	private void setTotalTimeText(String text) {
		if(this.totalTimeView == null) {
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}

		if(this.totalTimeView != null) {
			this.totalTimeView.setText(text);
		}

	}

	/**
	 * Recomputes download, cancel and delete visibility for the shown track from the cache state.
	 * Here the cancel item depends on DOWNLOADING alone.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if(this.cacheService != null && this.playlist != null) {
			String url = this.getCurrentFileUrl();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean downloadable;
			// Counts as downloadable only if the item allows it and isCached is false for its
			// url.
			if(item != null && item.isDownloadable() && !this.cacheService.isCached(url)) {
				downloadable = true;
			} else {
				downloadable = false;
			}

			if(this.downloadItem != null) {
				boolean wasVisible = this.downloadItem.isVisible();
				boolean visible = downloadable && this.canDownload(url);
				if(wasVisible != visible) {
					this.downloadItem.setVisible(visible);
					changed = true;
				}
			}

			if(this.cancelDownloadItem != null) {
				boolean wasVisible = this.cancelDownloadItem.isVisible();
				boolean visible = downloadable && this.cacheService != null && this.cacheService.getObject(url) == CacheState.DOWNLOADING;
				if(wasVisible != visible) {
					this.cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}

			if(this.deleteItem != null) {
				boolean wasVisible = this.deleteItem.isVisible();
				boolean visible = item != null && item.isDownloadable() && this.cacheService.isCached(this.getCurrentFileUrl());
				if(wasVisible != visible) {
					this.deleteItem.setVisible(visible);
					changed = true;
				}
			}
		} else {
			if(this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				changed = true;
			}

			if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if(this.deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				changed = true;
			}
		}

		// The menu is rebuilt only on a real change; download progress broadcasts call this method
		// again and again.
		if(changed) {
			this.invalidateOptionsMenu();
		}

	}

	final void setCurrentTimeText(String text) {
		if(this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if(this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}

	}

	/**
	 * Looks the seek bar up itself. The time text is reset even when no seek bar exists.
	 */
	final void resetProgress() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		if(this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the seek bar up again. When the service is prepared and on the shown track,
	 * max, position and total time come from the service, and a refresh is posted one second later
	 * while playing. Otherwise the cached resume position of the item is shown.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if(this.seekBar != null && this.audioService != null) {
			boolean isCurrent = this.playlist != null && this.playlist.indexOf(this.audioService.getCurrentItem()) != -1
					&& this.audioService.getTrackIndex() == this.trackIndex;

			int position;
			if(this.audioService.isPrepared() && isCurrent) {
				this.seekBar.setMax(this.audioService.getDuration());
				position = this.audioService.getPosition();
				if(position > 0) {
					this.seekBar.setProgress(position);
					this.setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}

				int duration = this.audioService.getDuration();
				if(duration > 0) {
					this.setTotalTimeText(TimeFormatter.formatMillis(duration));
				} else {
					this.setTotalTimeText("0:00");
				}

				if(this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressRunnable, 1000L);
				}
			} else {
				AudioItem item;
				if(this.playlist != null) {
					item = this.playlist.getItem(this.trackIndex);
				} else {
					item = null;
				}

				if(this.cacheService != null && item != null) {
					position = this.cacheService.getInt(item.getUri());
					if(position > 0) {
						this.seekBar.setProgress(position);
						this.setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
				} else {
					// With no cache service or item, only the bar is zeroed and the time text
					// keeps its previous value.
					this.seekBar.setProgress(0);
				}
			}

			// A new listener is attached on each call. Pause is shown only when the service is
			// playing this very track.
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
			this.setPlayPauseVisibility(this.audioService.isPlaying() && isCurrent);
		}

	}

	/**
	 * Blinking is started for the Paused state by updatePlayerState and loadTrack.
	 */
	final void startTimeBlinker() {
		if(this.timeBlinker != null) {
			this.timeBlinker.start();
		}

	}

	/**
	 * Acts only once setCurrentTimeText has looked the view up. The view is made visible again, so
	 * stopping during a hidden blink phase still leaves the time shown.
	 */
	final void stopTimeBlinker() {
		if(this.timeBlinker != null && this.currentTimeView != null) {
			this.timeBlinker.stop();
			this.currentTimeView.setVisibility(0);
		}

	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		this.finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;
		Intent intent;
		switch(menuItem.getItemId()) {
		case 11:
			if(this.cacheService != null) {
				this.cacheService.requestDownload(this.getCurrentFileUrl(), false, true);
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentFileUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				this.startService(intent);
			}
			break;
		case 12:
			if(this.cacheService != null) {
				this.cacheService.requestDownload(this.getCurrentFileUrl(), false, false);
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentFileUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				this.startService(intent);
			}
			break;
		case 13:
			if(this.cacheService != null) {
				// Cancel needs a bound cache service; otherwise the selection does nothing.
				this.cacheService.cancelDownload(this.getCurrentFileUrl());
			}
			break;
		case 14:
			this.startPlayback(PlayMode.STREAM);
			break;
		case 15:
			this.startPlayback(this.playbackMode);
			break;
		case 16:
			if(this.isPlayingCurrentTrack()) {
				this.pausePlayback();
			}
			break;
		case 17:
			// Stop is sent when the service is on any track of this playlist, not only the shown
			// one.
			if(this.isCurrentTrackPlaying()) {
				this.startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			if(this.isCurrentTrackPlaying()) {
				// Seeks the service to 0 and zeroes the stored position of the playlist's current
				// item. The seek bar resets only when the service is on the shown track.
				this.audioService.seekTo(0);
				if(this.cacheService != null && this.playlist != null) {
					AudioItem firstItem = this.playlist.getCurrentItem();
					if(firstItem != null) {
						this.cacheService.putInt(firstItem.getUri(), 0);
					}
				}

				if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}
			}
			break;
		case 19:
			if(this.cacheService != null) {
				this.cacheService.deleteCache(this.getCurrentFileUrl());
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentFileUrl());
				this.startService(intent);
			}
			break;
		default:
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.podcast_episode_podcast17071);
		TextView statusText = (TextView) this.findViewById(R.id.status_text);
		if(statusText != null) {
			try {
				statusText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Keep the default text color.
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			this.registerForContextMenu(this.playButton);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			this.registerForContextMenu(this.pauseButton);
		}

		if(this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}

		if(this.buttonsView != null) {
			this.registerForContextMenu(this.buttonsView);
		}

		// The title id is resolved only while still -1, using the activity's key.
		if(this.actionBarTitleId == -1) {
			this.actionBarTitleId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17071");
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			if(this.actionBarTitleId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.actionBarTitleId));
			} else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
		}

		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if(this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast17071_background_image);
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		// A restored trackIndex makes onStart reload that track instead of reading TRACK_INDEX
		// from the intent.
		if(savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt("Track");
			if(this.playlist != null && this.trackIndex != -1) {
				this.loadTrack(this.trackIndex);
			}
		}

		if(this.playlist != null && this.trackIndex == -1) {
			Intent intent = this.getIntent();
			if(intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast17071_PlaylistManager.getCurrentPlaylist();
				this.loadTrack(index);
			}
		}

		ActivityHooks.onCreate(this);
		this.setVolumeControlStream(3);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if(this.cacheService != null && this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.trackIndex);
				// Downloadable items where isCached is false get the download, cancel and stream
				// options. Others get a plain play option.
				if(item != null && item.isDownloadable() && !this.cacheService.isCached(this.getCurrentFileUrl())) {
					if(downloadEnabled && this.canDownload(this.getCurrentFileUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if(this.isQueuedOrDownloading(this.getCurrentFileUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String url = this.getCurrentFileUrl();
					boolean canStream = false;
					if(this.cacheService != null) {
						CacheState state = this.cacheService.getObject(url);
						// Stream is offered unless the url is already STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED.
						if(state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING && state != CacheState.PAUSED) {
							canStream = true;
						}
					}

					if(canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if(this.audioService != null) {
					if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				if(this.seekBar != null && this.seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if(this.cacheService.isCached(this.getCurrentFileUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept for later visibility updates; findItem returns null for any item the
		// inflated menu lacks.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if(this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if(provider != null) {
					provider.a("share_history.xml");
					String shareText = "";
					String activityTitle = this.getTitle().toString();
					if(this.playlist != null) {
						AudioItem item = this.playlist.getItem(this.trackIndex);
						if(item != null) {
							String text = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String dateString = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = dateString != null && dateString.length() > 0;

							if(hasArtist || hasAlbum || hasDate) {
								// Builds "title (artist, album, date)" from the parts present.
								// Example: title T, artist A, no album and a parseable date D give
								// "T (A, D)", then a space and the item URI. A date that does not
								// parse is left out.
								String details = text + " (";
								if(hasArtist) {
									details += artist;
									if(hasAlbum) {
										details += ", " + album;
									}

									if(hasDate) {
										Date date = DateParser.parse(dateString);
										if(date != null) {
											details += ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if(hasAlbum) {
									details += album;
									if(hasDate) {
										Date date = DateParser.parse(dateString);
										if(date != null) {
											details += ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if(hasDate) {
									Date date = DateParser.parse(dateString);
									if(date != null) {
										details += DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}

								text = details + ")";
							}

							shareText = text + " " + item.getUri();
						}
					} else {
						// Without a playlist, the activity title is shared instead.
						shareText = activityTitle;
					}

					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, shareText));
					provider.a(shareIntent);
				}
			}
		} else {
			// The constructor sets shareEnabled to false; while it stays false, the share item is
			// removed.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			this.setIntent(intent);
			Playlist currentPlaylist = Podcast17071_PlaylistManager.getCurrentPlaylist();
			if(currentPlaylist != null) {
				this.playlist = currentPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1) {
				this.loadTrack(index);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		switch(menuItem.getItemId()) {
		case R.id.stop:
			if(this.isCurrentTrackPlaying()) {
				this.startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.preferences:
			this.startActivity(new Intent(this, PodcastPreferences.class));
			break;
		// The options-menu download never autoplays: it passes false, or sets the AUTOPLAY extra
		// to false, like context entry 12.
		case R.id.download:
			if(this.cacheService != null) {
				this.cacheService.requestDownload(this.getCurrentFileUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentFileUrl());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				this.startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if(this.cacheService != null) {
				this.cacheService.cancelDownload(this.getCurrentFileUrl());
			}
			break;
		case R.id.goto_current_track:
			if(this.playlist != null) {
				// Moves the screen to the playlist's current track; -1 means there is none, and
				// only a toast is shown.
				int currentIndex = this.playlist.getCurrentIndex();
				if(currentIndex != -1) {
					this.loadTrack(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Same steps as context entry 18: the service seeks to 0 and the stored position of
			// the playlist's current item becomes 0.
			if(this.isCurrentTrackPlaying()) {
				this.audioService.seekTo(0);
				if(this.cacheService != null && this.playlist != null) {
					AudioItem firstItem = this.playlist.getCurrentItem();
					if(firstItem != null) {
						this.cacheService.putInt(firstItem.getUri(), 0);
					}
				}

				if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if(this.cacheService != null) {
				this.cacheService.deleteCache(this.getCurrentFileUrl());
			} else {
				Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentFileUrl());
				this.startService(deleteIntent);
			}
			break;
		default:
			if(!ActionBarHelper.handleMenuItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
				handled = false;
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(this.gotoTrackItem != null) {
			if(this.playlist != null && this.audioService != null) {
				boolean inPlaylist = this.playlist.indexOf(this.audioService.getCurrentItem()) != -1;
				int currentIndex = this.playlist.getCurrentIndex();
				// Example: with the service item in the playlist, current index 4 and shown track
				// 2 make the go-to item visible, while current index 2 hides it.
				this.gotoTrackItem.setVisible(inPlaylist && currentIndex != -1 && currentIndex != this.trackIndex);
			} else {
				this.gotoTrackItem.setVisible(false);
			}
		}

		if(downloadEnabled && this.cacheService != null && this.playlist != null) {
			String url = this.getCurrentFileUrl();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean downloadable;
			if(item != null && item.isDownloadable() && !this.cacheService.isCached(url)) {
				downloadable = true;
			} else {
				downloadable = false;
			}

			if(this.downloadItem != null) {
				this.downloadItem.setVisible(downloadable && this.canDownload(url));
			}

			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(downloadable && this.isQueuedOrDownloading(url));
			}

			if(this.deleteItem != null) {
				this.deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isCached(this.getCurrentFileUrl()));
			}
		} else {
			if(this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}

			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}

			if(this.deleteItem != null) {
				this.deleteItem.setVisible(false);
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
		// Only trackIndex is saved; onCreate reads it back under the same key.
		outState.putInt("Track", this.trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		if(this.playlist == null) {
			this.playlist = Podcast17071_PlaylistManager.getCurrentPlaylist();
		}

		if(this.playlist != null) {
			if(this.trackIndex != -1) {
				this.loadTrack(this.trackIndex);
			} else {
				Intent intent = this.getIntent();
				if(intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1) {
						this.loadTrack(index);
					}
				}
			}
		}

		// Read again on each start, so a changed preference applies when the screen returns.
		this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// The requested flag stops a second bind while the first connection is pending; onStop
		// resets it after unbinding.
		if(!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			this.bindService(startIntent, this.audioConnection, 1);
		}

		if(!this.cacheBound && !this.cacheBindRequested) {
			this.cacheBindRequested = true;
			this.bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), this.cacheConnection, 1);
		}

		// Receivers are created only when null, and onStop unregisters and nulls them, so each
		// start registers each receiver once.
		if(this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Podcast17071_Episode$AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.fileDownloaderReceiver = new Podcast17071_Episode$FileDownloaderReceiver(this);
			if(this.fileDownloaderReceiver != null) {
				this.registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}

		if(this.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast17071_Episode$AudioCacheServiceReceiver(this);
			if(this.cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, filter);
			}
		}

		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the file name the cache receiver checks on LOADED. With no
		// bound service, a SAVE_CACHE intent carries the name instead.
		if(this.cacheService != null) {
			this.cacheService.saveCache("Podcast17071_cache.dat");
		} else {
			Intent saveIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17071_cache.dat");
			this.startService(saveIntent);
		}

		// Clearing the bound and requested flags and the service field lets onStart bind again
		// from scratch.
		if(this.serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
			this.audioService = null;
		}

		if(this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
			this.cacheBindRequested = false;
			this.cacheService = null;
		}

		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if(this.fileDownloaderReceiver != null) {
			this.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}

		if(this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}

		// The views are dropped so the lazy lookups in getSeekBar, setStatusText and
		// setStatusMessage find them again.
		this.statusView = null;
		this.seekBar = null;
		ActivityHooks.onStop(this);
	}
}
