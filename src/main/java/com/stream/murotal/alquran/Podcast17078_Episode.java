/*
 * Shows one track of this podcast's playlist and controls its playback and download. On start it
 * takes the shared playlist, loads the track index from saved state or the launch intent, binds to
 * AudioService and AudioCacheService and registers three broadcast receivers, which call back into
 * its package-visible fields and methods; onStop saves the cache file and undoes all of this. Play
 * requests go through playWithMode, which chooses between playing, streaming or downloading. The
 * status text, seek bar, play and pause buttons and download menu items are rebuilt from the cache
 * service's per-url CacheState and saved positions, and views are looked up lazily and kept in
 * fields.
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

public class Podcast17078_Episode extends SherlockActivity {
	/**
	 * Static, so the flag is shared by every instance; it gates the download entries in both the
	 * context menu and the options menu.
	 */
	private static boolean downloadMenuEnabled = true;

	/**
	 * Stays -1 until onCreate looks up the title id; a negative result makes the action bar show
	 * the app name instead.
	 */
	int titleIndex = -1;

	Playlist playlist;
	/**
	 * -1 means no track is shown; onStart uses it to choose between reloading this index and
	 * reading TRACK_INDEX from the intent.
	 */
	int currentTrackIndex = -1;
	private boolean showShareAction = false;

	/**
	 * audioServiceBinding is set just before bindService and both flags are cleared in onStop, so
	 * onStart binds only when neither is set.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	private Podcast17078_Episode$AudioServiceReceiver audioServiceReceiver;
	AudioService audioService;
	boolean blinkVisible;
	boolean cacheBound;
	/**
	 * The same pair of flags as for the audio service, kept for AudioCacheService.
	 */
	private boolean cacheBinding;
	private Podcast17078_Episode$AudioCacheServiceReceiver cacheReceiver;
	AudioCacheService cacheService;

	private Podcast17078_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private ImageView backgroundImage;
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView statusText;
	ProgressBar downloadProgress;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * The default until onStart reads the user's preference; context item 15 plays with it, item
	 * 14 always streams.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity, so its posts run on the thread that constructed it; the cache
	 * receiver uses it for the delayed status reset.
	 */
	final Handler handler = new Handler();
	

	private Podcast17078EpisodePlayClickListener playClickListener = new Podcast17078EpisodePlayClickListener(this);
	private Podcast17078EpisodePauseClickListener pauseClickListener = new Podcast17078EpisodePauseClickListener(this);
	private ServiceConnection audioConnection = new AudioConnection2(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * Started when playback is paused and stopped in every other player state.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17078EpisodeBlinkRunnable(this));

	/**
	 * Posted on the seek bar one second after refreshSeekBar while the service is playing this
	 * track.
	 */
	Runnable progressRunnable = new Podcast17078EpisodeProgressRunnable(this);

	/**
	 * Looks the seek bar up once and keeps it; onStop clears the field so the next start looks it
	 * up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
	
		return seekBar;
	}

	// the cached state of the url, or the fallback when the cache knows nothing about it
	final CacheState resolveStatus(final String url, final CacheState fallback) {
		final CacheState state;
		if (cacheService != null) {
			state = cacheService.getObject(url);
		} else {
			state = CacheState.NONE;
		}
		// For example, with no cache service bound the state is NONE, so a PLAYING fallback is
		// returned unchanged.
		return state == CacheState.NONE ? fallback : state;
	}

	/**
	 * Shows the track at index: texts, status, duration, saved progress, menu items and, when the
	 * audio service is bound, the live play state. An index whose item is null changes nothing,
	 * not even currentTrackIndex.
	 */
	void loadTrack(final int index) {
		String title = null;
		String date = null;
		String description = null;
		
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// Set before any view update because getCurrentUri and the menu helpers called
				// below read it.
				currentTrackIndex = index;
				
				if (item != null) {
					title = item.getTitle();
					description = item.getDescription();
					
					if (item.getDate() != null && item.getDate().length() > 0) {
						// A date the parser cannot read is shown as the raw string; a parsed one
						// becomes a span relative to now, with minute resolution and abbreviated
						// month and relative words.
						final Date pubDate = DateParser.parse(item.getDate());
						final Date now = new Date();
						if (pubDate != null) {
							final CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
							date = relativeTime.toString();
						} else {
							date = item.getDate();
						}
					}
				}

				TextView textView;

				textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
				
				textView = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// Positions are shown one-based: index 0 in a 12-item playlist is formatted
					// through x_of_y with 1 and 12.
					final String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (textView != null) {
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}

				// The artist is the empty literal here, so the artist heading, line and text all
				// end up hidden.
				final String artist = "";
				final TextView heading = (TextView)findViewById(R.id.artist_heading);
				final View line = findViewById(R.id.artist_line);
				textView = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(artist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// The status starts from the cache's state for the url and may be overwritten
				// below by the live player state.
				updateStatusFor(item.getUri());

				// Durations are in seconds while the bar works in milliseconds: 90 s gives a max
				// of 90000, the unit used by SEEK_TO and POSITION_CHANGED.
				if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Progress is restored after the max is set, since setProgress clamps to the bar's
				// current max.
				restoreProgressFor(item.getUri());
				
				updateGotoMenuItem();
				updateDownloadMenuItems();
				
				// Mirrors the STATE_CHANGED branch of AudioServiceReceiver, but reads the state
				// straight from the bound service without checking which track it plays.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					final PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						refreshSeekBar();
						stopTimeBlinker();
						updateStatusText(resolveStatus(getCurrentUri(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						startTimeBlinker();
						updateStatusText(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopTimeBlinker();
						updateStatusText(resolveStatus(getCurrentUri(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						stopTimeBlinker();
						if (playlist != null) {
							final AudioItem item2 = playlist.getItem(currentTrackIndex);
							if (item2 != null && item2.isDownloadable()) {
								// "Buffering" is skipped when the cache reports the url as
								// cached.
								if (cacheService == null || !cacheService.isCached(item2.getUri())) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				final String track = "Podcast (" + ActionBarHelper.getTitle(this, titleIndex) + ")";
			}
		}
	}

	/**
	 * The service is started before binding so it keeps running after the activity unbinds in
	 * onStop; when already bound only the seek bar is refreshed.
	 */
	void startAndBindService(final Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * Skips ids already in the menu, so an entry is never added twice.
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId, final int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}

	/**
	 * The buttons area works as a toggle: while playing a click on it pauses, otherwise it plays,
	 * and exactly one of the play and pause buttons is visible.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			if (playing) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	void updateStatusText(final CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY show an empty status; any other state shows its label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Starts the shown track. Live or restricted items, and items the cache reports as cached,
	 * always go to AudioService. Other downloadable items stream in STREAM mode and are downloaded
	 * with autoplay in any other mode. Every path first stores the seek bar position under the
	 * url. Nothing happens for an invalid index or for an unavailable or non-downloadable item
	 * that is neither live nor restricted.
	 */
	void playWithMode(final PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			// The bound service is given this playlist before any intent is sent, so the
			// TRACK_INDEX extra refers to the same list.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}

			final AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				if (item.getTrackType().isLiveStream() || item.isAsset()) {
					final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					final int seekTo = getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.putInt(item.getUri(), seekTo);
					}
					updateStatusText(CacheState.PLAYING);
					startAndBindService(intent);
					return;
				}

				// FEED items and non-downloadable items fall through here with nothing done.
				if (item.getTrackType() != AudioItem.TrackType.FEED && item.isDownloadable()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
							final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							final int seekTo = getSeekPosition();
							intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
							cacheService.putInt(item.getUri(), seekTo);
							// Even for a cached url the status reads STREAMING if the service is
							// currently streaming this same url.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								updateStatusText(CacheState.STREAMING);
							} else {
								updateStatusText(CacheState.PLAYING);
							}
							startAndBindService(intent);
						} else if (playMode == PlayMode.STREAM) {
							final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							final int seekTo = getSeekPosition();
							intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
							cacheService.putInt(item.getUri(), seekTo);
							// The reverse of the cached case: PLAYING only when the service is
							// already playing this url from local storage.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								updateStatusText(CacheState.PLAYING);
							} else {
								updateStatusText(CacheState.STREAMING);
							}
							startAndBindService(intent);
						} else {
							// canDownload refuses urls already queued, downloading, downloaded or
							// playing, so a repeated tap does not request a second download.
							if (canDownload(item.getUri())) {
								final String url = item.getUri();
								if (url != null && url.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										cacheService.putInt(item.getUri(), getSeekPosition());
										// The same arguments as context item 11, download and
										// play; item 12, a plain download, passes false as the
										// last one.
										if (!cacheService.requestDownload(url, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Without a cache service no download can be requested; any state other than the four listed,
	 * such as NONE, CANCELLED or ERROR, allows a new one.
	 */
	private boolean canDownload(String url) {
		if (cacheService != null) {
			final CacheState state = cacheService.getObject(url);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the bound service uses this activity's playlist, whatever track it is on.
	 */
	private boolean isServiceOnPlaylist() {
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matches(audioService.getPlaylist())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Used for the cancel entries: a download can be cancelled while it waits in the queue as well
	 * as while it runs.
	 */
	private boolean isQueuedOrDownloading(final String url) {
		if (cacheService != null) {
			final CacheState state = cacheService.getObject(url);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stricter than isServiceOnPlaylist: the service's track index must also equal the shown
	 * index.
	 */
	private boolean isServicePlayingCurrentTrack() {
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matches(audioService.getPlaylist())) {
					if (audioService.getTrackIndex() == currentTrackIndex) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * A null or empty uri never matches, even when getCurrentUri returns an empty string for a
	 * missing playlist.
	 */
	final boolean isCurrentUri(final String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}

	final void pauseIfPlaying() {
		// Same test as isServicePlayingCurrentTrack; the PAUSED state is stored in the cache
		// before the pause intent is sent.
		final boolean playing = 
				(audioService != null && playlist != null) ?
						(playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) : false;
		if (playing) {
			if (cacheService != null) {
				cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
			}
			final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	final void setStatusText(final String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * The bar's progress is in milliseconds, so this is the value sent as SEEK_TO and saved under
	 * the url; 0 when the bar is absent.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Without a bound cache service the status text is left as it is.
	 */
	final void updateStatusFor(final String url) {
		if (cacheService != null) {
			updateStatusText(cacheService.getObject(url));
		}
	}

	/**
	 * Returns an empty string when no playlist is set; callers compare it with the uris carried by
	 * broadcasts.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * A positive saved position is applied. A stored 0 resets the seek bar to the start.
	 */
	final void restoreProgressFor(final String url) {
		// Without a cache service the seek bar and time label are not touched at all.
		if (cacheService != null) {
			final int position = cacheService.getInt(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
		}
	}

	/**
	 * Visible only when the service plays this playlist at a track other than the shown one; the
	 * menu is invalidated only when the visibility flips.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean oldValue = gotoCurrentTrackItem.isVisible();
			boolean newValue = audioService != null &&
					currentTrackIndex != -1 &&
					isServiceOnPlaylist() &&
					(playlist != null && playlist.getCurrentIndex() != currentTrackIndex);
			if (oldValue != newValue) {
				gotoCurrentTrackItem.setVisible(newValue);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(final String text) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * Recomputes the download, cancel and delete items; dirty collects any change so the options
	 * menu is invalidated at most once per call.
	 */
	final void updateDownloadMenuItems() {
		boolean dirty = false;
		if (cacheService != null && playlist != null) {
			final String url = getCurrentUri();
			final AudioItem item = playlist.getItem(currentTrackIndex);
			final boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(url);

			if (downloadItem != null) {
				final boolean oldValue = downloadItem.isVisible();
				final boolean newValue = downloadable && canDownload(url);
				if (oldValue != newValue) {
					dirty = true;
					downloadItem.setVisible(newValue);
				}
			}
			
			if (cancelDownloadItem != null) {
				final boolean oldValue = cancelDownloadItem.isVisible();
				// Cancel is offered here only while the url is DOWNLOADING and not yet cached.
				final boolean newValue = downloadable && (cacheService != null && cacheService.getObject(url) == CacheState.DOWNLOADING);
				if (oldValue != newValue) {
					dirty = true;
					cancelDownloadItem.setVisible(newValue);
				}
			}
			
			if (deleteItem != null) {
				final boolean oldValue = deleteItem.isVisible();
				// Delete needs a downloadable item whose url the cache reports as cached, the
				// opposite of the download condition.
				final boolean newValue = item != null && item.isDownloadable() && cacheService.isCached(url);
				if (oldValue != newValue) {
					dirty = true;
					deleteItem.setVisible(newValue);
				}
			}
		} else {
			// Without a playlist or cache service all three items are hidden, and only items that
			// were visible mark the menu dirty.
			if (downloadItem != null && downloadItem.isVisible()) {
				dirty = true;
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				dirty = true;
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				dirty = true;
				deleteItem.setVisible(false);
			}
		}
		
		if (dirty) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(final String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * The time label is reset to 0:00 even when the bar cannot be found.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	final void refreshSeekBar() {
		// Always looks the bar up again instead of trusting the kept field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			final boolean isPlayerInstance = playlist != null ? playlist.matches(audioService.getPlaylist()) : false;
			final boolean playerIsOurs = isPlayerInstance && audioService.getTrackIndex() == currentTrackIndex;

			// Live values come from the service only when it is prepared and playing this playlist
			// at the shown index; otherwise the position saved in the cache service is shown.
			if (audioService.isPrepared() && playerIsOurs) {
				seekBar.setMax(audioService.getDuration());
				final int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				final int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));					
				} else {
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// progressRunnable is posted once, one second later, and only while the
					// service is playing.
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				// the track is still loading or we aren't playing this track -- restore
				// the cached progress

				final AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
				if (cacheService != null && item != null) {
					final int position = cacheService.getInt(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					// With no cache service or no item the bar goes to 0 but the time label keeps
					// its text.
					seekBar.setProgress(0);
				}
			}

			// A new SeekChangeListener is attached on each refresh, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

			// The pause button is shown only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && playerIsOurs);
		}
	}

	
	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	final void stopTimeBlinker() {
		// Stops only when the time label exists, then forces the label visible so the blink never
		// leaves it hidden.
		if (timeBlinker != null && timeCurrent != null) {
			timeBlinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Ids 11 to 19 are the entries added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 11:
			// Without a bound cache service the request goes to AudioCacheService as a DOWNLOAD
			// intent carrying the url and AUTOPLAY true.
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, true);
			} else {
				final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}
			return true;
		case 12:
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, false);
			} else {
				final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case 14:
			playWithMode(PlayMode.STREAM);
			return true;
		case 15:
			playWithMode(playMode);
			return true;
		case 16:
			// Pausing is sent only when the service plays the shown track.
			if (isServicePlayingCurrentTrack()) {
				pauseIfPlaying();
			}
			return true;
		case 17:
			if (isServiceOnPlaylist()) {
				final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			// Rewind moves the service to 0 and clears the saved position of the playlist's
			// current item, but moves the bar on screen only if that item is the shown one.
			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					final AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						cacheService.putInt(item2.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isServicePlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			return true;
		case 19:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sets up the layout, buttons, context menus, action bar title and background, then restores
	 * the track index.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast17078);

		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If parseColor throws, the text color from the layout is kept.
				status.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long presses on the play, pause and buttons views open the context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (titleIndex == -1) {
			titleIndex = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17078");
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			if (titleIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}


		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17078_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			// The restored index is kept even when no playlist is set yet; onStart then loads it.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17078_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		ActivityHooks.onCreate(this);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Built fresh on each long press; without both a cache service and a playlist only the header
	 * title is set.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null) {
				final AudioItem item = playlist.getItem(currentTrackIndex);
				// A downloadable track not yet in the cache gets download, cancel, stream, pause
				// and stop entries; any other track gets play, pause and stop.
				if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri())) {
					if (downloadMenuEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					boolean canPlay = false;
					final String url = getCurrentUri();
					CacheState state;
					if (cacheService != null) {
						// Stream is offered only when the url is in none of the active or finished
						// states listed.
						if ((state = cacheService.getObject(url)) != CacheState.STREAMING &&
								state != CacheState.DOWNLOADING &&
								state != CacheState.DOWNLOADED &&
								state != CacheState.PLAYING &&
								state != CacheState.PAUSED) {
							canPlay = true;
						}
					}
					if (canPlay) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isServicePlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isServicePlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind appears once the bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is built by DialogFactory; other ids go to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The references are kept so updateGotoMenuItem and updateDownloadMenuItems can toggle
		// these items later.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");

					String shareText = "";
					final String siteName = getTitle().toString();
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(currentTrackIndex);
						if (item2 != null) {
							final String title = item2.getTitle();
							final String artist = item2.getArtist();
							final String author = item2.getAlbum();
							final String pubDate = item2.getDate();
							// The text is the title, then, if any of artist, album or date is
							// non-empty, a parenthesised part built from them, then a space and
							// the item's uri.
							shareText = title;

							final boolean haveArtist = artist != null && artist.length() > 0;
							final boolean haveAuthor = author != null && author.length() > 0;
							final boolean haveDate = pubDate != null && pubDate.length() > 0;
							if (haveArtist || haveAuthor || haveDate) {
								shareText += " (";
								if (haveArtist) {
									shareText += artist;
									if (haveAuthor) {
										shareText += ", " + author;
									}
									if (haveDate) {
										final Date date = DateParser.parse(pubDate);
										if (date != null) {
											shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else {
									if (haveAuthor) {
										shareText += author;
										if (haveDate) {
											final Date date = DateParser.parse(pubDate);
											if (date != null) {
												shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
											}
										}
									}
								}

								if (haveDate) {
									final Date date = DateParser.parse(pubDate);
									if (date != null) {
										shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								shareText += ")";
							}
							shareText += " ";
							shareText += item2.getUri();
						}
					} else {
						// Without a playlist the activity title is shared instead.
						shareText = siteName;
					}

					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					provider.a(intent);
				}
			}
		} else {
			// When sharing is off the share item is removed from the menu entirely.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		
		// Clears both drawables after destroy so the view no longer holds the loaded background.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// A null playlist from the manager keeps the current one, and an index of -1 leaves
			// the shown track unchanged.
			final Playlist newPlaylist = Podcast17078_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.stop:
			if (isServiceOnPlaylist()) {
				final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		case R.id.download:
			if (cacheService != null) {
				// The options-menu download never autoplays, unlike context item 11.
				cacheService.requestDownload(getCurrentUri(), false, false);
			} else {
				final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final int index = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which is reported in a toast.
				if (index != -1) {
					loadTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					final AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						cacheService.putInt(item2.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isServicePlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Visibility is set directly each time the menu is prepared; goto appears only when the
		// service plays this playlist and its current index is neither -1 nor the shown one.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean onPlaylist = playlist.matches(audioService.getPlaylist());
				final int index = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(onPlaylist && index != -1 && index != currentTrackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadMenuEnabled && cacheService != null && playlist != null) {
			final String url = getCurrentUri();
			final AudioItem item = playlist.getItem(currentTrackIndex);
			final boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(url);
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(url));
			}
			if (cancelDownloadItem != null) {
				// Cancel shows for a url that is either QUEUED or DOWNLOADING.
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(url));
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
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
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The shown index is saved under Track and read back in onCreate.
		outState.putInt("Track", currentTrackIndex);
	}

	/**
	 * Takes the shared playlist if none is set, loads the remembered or requested track, reads the
	 * play mode, binds the services and registers the receivers only when not already done, then
	 * refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);

		if (playlist == null) {
			playlist = Podcast17078_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			} else {
				final Intent intent = getIntent();
				if (intent != null) {
					final int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding) {
			// The binding flag is set before bindService, so a second start does not bind again
			// before the connection reports back.
			audioServiceBinding = true;
			final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			// With CATEGORY_DEFAULT in the filter, a broadcast matches only if it carries no
			// category or only this one.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast17078_Episode$AudioServiceReceiver(Podcast17078_Episode.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast17078_Episode$FileDownloaderReceiver(Podcast17078_Episode.this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast17078_Episode$AudioCacheServiceReceiver(Podcast17078_Episode.this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Runs last so it sees the track loaded above; while the audio service is not connected it
		// only looks up the bar.
		refreshSeekBar();
	}

	/**
	 * Saves this podcast's cache file, directly or through a SAVE_CACHE intent, then unbinds both
	 * services and unregisters the three receivers, resetting the flags and fields so onStart can
	 * repeat the setup.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache("Podcast17078_cache.dat");
		} else {
			final Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17078_cache.dat");
			startService(intent);
		}

		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			// Nulled after unbinding so no handler uses the service between stop and the next
			// bind.
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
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

		// The kept views are dropped so the next lookups find them again.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}

}
