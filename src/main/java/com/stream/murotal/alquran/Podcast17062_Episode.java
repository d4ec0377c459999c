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

/**
 * Episode Detail Activity
 * 
 * Displays detail information about the podcast episode, and provides
 * playback and download controls.
 * 
 */
public class Podcast17062_Episode extends SherlockActivity
{
	// General playlist variables
	boolean audioServiceBound;
	boolean audioCacheBound;
	boolean blinkVisible;
	Playlist playlist;
	/**
	 * -1 in titleId and currentTrackIndex means nothing is chosen yet. onSaveInstanceState stores
	 * currentTrackIndex under "Track", and the -1 survives that round trip.
	 */
	int titleId = -1;
	int currentTrackIndex = -1;

	// Controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	// Share History File ID, if any
	private final static String ShareHistoryFileName = "share_history.xml";
	
	// If true, allow downloading
	private static boolean downloadAllowed = true;
	
	// If true, show the share menu option
	private boolean shareEnabled = false;
	
	// Values used to track whether the audio and audio cache bindings are in process
	private boolean audioServiceBinding;
	/**
	 * Set just before bindService and cleared in onStop, so onStart never starts a second bind
	 * while one is still pending.
	 */
	private boolean audioCacheBinding;
	
	// Menu items
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Action bar helper
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	
	// Play mode; loaded from the preferences
	PlayMode playerMode = PlayMode.STREAM;
	
	// Seek bar
	SeekBar seekBar;

	// TextViews for current and total time, and status info
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	
	// Download progress bar
	ProgressBar downloadProgress;
	
	// Background image, if available
	private ImageView backgroundImage;
	
	// Handler for delayed UI updates
	final Handler handler = new Handler();
	
	// Play, Pause button click listeners
	private ActionClickListener playClickListener = new ActionClickListener(this);
	/**
	 * updatePlayPauseButtons swaps these two onto buttonsView, so one tap target can either play
	 * or pause.
	 */
	private PlayClickListener2 pauseClickListener = new PlayClickListener2(this);
	
	// Audio service and audio cache service
	AudioService audioService;
	AudioCacheService audioCache;
	
	// Service connections
	private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection3(this);

	// Receivers
	private Podcast17062_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17062_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17062_Episode$AudioCacheServiceReceiver cacheReceiver;

	// Time blinker
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable3(this));
	
	// Progress update runnable
	Runnable progressRunnable = new EpisodeProgressRunnable2(this);
	
	/**
	 * Helper method returns seek bar
	 * @return SeekBar object
	 */
	final SeekBar getSeekBar()
	{
		// Found lazily because onStop nulls the field, and the view must be looked up again after
		// a restart.
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Get a cache object state, and if it's not found, return a default value
	 * @param uri URI of the file
	 * @param value Default state (PLAYING or STOPPED, depending on the context of the request)
	 * @return CacheState value
	 */
	final CacheState resolveStatus(String uri, CacheState value)
	{
		// With no cache bound, or a NONE entry, the caller's default wins. For example, a track
		// with no cache entry shows as PLAYING while the service plays it.
		CacheState state;
		if (audioCache != null)
		{
			state = audioCache.getObject(uri);
		}
		else
		{
			state = CacheState.NONE;
		}
		if (state == CacheState.NONE)
		{
			state = value;
		}
		return state;
	}

	/**
	 * Update the screen to reflect the currently selected audio file.
	 * 
	 * @param trackIndex Index of track in the playlist
	 */
	private void loadTrack(int trackIndex)
	{
		// Does nothing without a playlist or when getItem finds no item. currentTrackIndex only
		// changes once an item is found.
		if (playlist != null)
		{
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null)
			{
				currentTrackIndex = trackIndex;
				String title = track.getTitle();
				String description = track.getDescription();
				String date = "";
				if (track.getDate() != null && track.getDate().length() > 0)
				{
					// A date DateParser cannot read is shown as the raw string. A parsed one is
					// shown relative to now, to the minute.
					Date dateTime = DateParser.parse(track.getDate());
					Date now = new Date();
					if (dateTime != null)
					{
						date = DateUtils.getRelativeTimeSpanString(
							dateTime.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date = track.getDate();
					}
				}

				TextView captionView;

				captionView = (TextView)findViewById(R.id.title_text);
				if (captionView != null)
				{
					captionView.setText(title);
				}
				
				captionView = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null)
				{
					// currentTrackIndex is 0-based, so index 2 in a 5-item playlist passes 3 and
					// 5.
					String trackCaption = getString(R.string.x_of_y, currentTrackIndex + 1,
							playlist.size());
					if (captionView != null)
					{
						captionView.setText(trackCaption);
						captionView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (captionView != null)
					{
						captionView.setVisibility(View.GONE);
					}
				}
				
				captionView = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (captionView != null)
					{
						captionView.setText(date);
						captionView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (captionView != null)
					{
						captionView.setVisibility(View.GONE);
					}
				}
				
				captionView = (TextView)findViewById(R.id.description_text);
				if (captionView != null)
				{
					if (description != null)
					{
						captionView.setText(description);
					}
					else
					{
						captionView.setText(getString(R.string.no_description));
					}
				}
				
				// Artist information (currently always empty)
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				captionView = (TextView)findViewById(R.id.artist_text);
				// artist is always empty here, so the heading, line and text are always hidden.
				String artist = "";
				if (artist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (captionView != null)
					{
						captionView.setText(artist);
						captionView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (captionView != null)
					{
						captionView.setVisibility(View.GONE);
					}
				}
				
				// Set the status display
				updateStatusFor(track.getUri());

				// Set the total time
				if (track.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
					if (getSeekBar() != null)
					{
						// Durations are in seconds and the seek bar in milliseconds: 95 s gives a
						// max of 95000. This matches the positions from the service and cache.
						seekBar.setMax(track.getDuration() * 1000);
					}
				}
				// Status is set first, then the seek bar takes the position cached for this URL.
				updateCacheProgress(track.getUri());

				// Not always updated, so let's do that here
				updateGotoMenuItem();
				updateDownloadMenuItems();
				
				{
					// Same state mapping as applyPlayerState. Keep the two in step.
					if (audioService != null)
					{
						// Make sure we have correct play/pause button displayed
						updatePlayPauseButtons(audioService.isPlaying());

						// Get current playback setting
						PlayerState currentState = audioService.getState();
						// See if we're playing the current track
						if (currentState == PlayerState.Playing)
						{
							refreshPlaybackUi();
							// Show buffering indicator
							stopTimeBlinker();
							// Set cache status
							updateStatusText(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
						}
						else
						if (currentState == PlayerState.Paused)
						{
							startTimeBlinker();
							// Set cache status
							updateStatusText(CacheState.PAUSED);
						}
						else
						if (currentState == PlayerState.Stopped)
						{
							resetProgress();
							stopTimeBlinker();
							updateStatusText(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
						}
						else
						if (currentState == PlayerState.Preparing)
						{
							stopTimeBlinker();
							if (playlist != null)
							{
								AudioItem item = playlist.getItem(currentTrackIndex);
								if (item != null && item.isDownloadable())
								{
									// For podcasts, the buffering text is shown unless the cache
									// reports isCached for the URL. With no cache bound it is
									// always shown.
									if (audioCache != null && audioCache.isCached(item.getUri()))
									{
										// This is downloaded content; don't show buffering text
									}
									else
									{
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				
				// Screen name label
				String screenName = "Podcast (" + ActionBarHelper.getTitle(Podcast17062_Episode.this, titleId) + ")";
			}
		}
	}
	
	/**
	 * Kick off the audio service with a PLAY intent
	 * @param playIntent Play intent 
	 */
	private void startAudioService(Intent playIntent)
	{
		// startService comes before binding, so the service keeps running after onStop unbinds.
		// When already bound, no new connection callback will fire, so the UI is refreshed here.
		startService(playIntent);
		if (audioServiceBound == false)
		{
			// Bind service if not already bound
			audioServiceBinding = true;
			// Marked pending first so onStart does not bind again before the connection reports
			// back.
			bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			refreshPlaybackUi();
		}
	}
	
	/**
	 * Helper method adds menu item, if it's not present already
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int title)
	{
		// Skips IDs already in the menu, so each ID appears at most once.
		if (menu.findItem(itemId) == null)
		{
			menu.add(0, itemId, 0, title);
		}
	}

	/**
	 * Accessor for loadTrack()
	 */
	static void loadTrack(Podcast17062_Episode episode, int trackIndex)
	{
		episode.loadTrack(trackIndex);
	}

	/**
	 * Update the download progress bar; hides it when the download is complete
	 */
	static void setDownloadProgress(Podcast17062_Episode episode, int progress, int max)
	{
		// The bar is hidden once progress reaches max, e.g. 100 of 100, and shown while below it.
		if (episode.downloadProgress == null)
		{
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null)
		{
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Accessor for startAudioService()
	 */
	static void startAudioService(Podcast17062_Episode episode, Intent playIntent)
	{
		episode.startAudioService(playIntent);
	}

	/**
	 * Update the screen to reflect a new player state
	 */
	static void applyPlayerState(Podcast17062_Episode episode, PlayerState playerState)
	{
		// Update the play button state
		episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
		// Only Playing shows the pause button. Every other state shows play.
		if (playerState == PlayerState.Playing)
		{
			episode.refreshPlaybackUi();
			episode.stopTimeBlinker();
			episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
		}
		else
		if (playerState == PlayerState.Paused)
		{
			episode.startTimeBlinker();
			episode.updateStatusText(CacheState.PAUSED);
		}
		else
		if (playerState == PlayerState.Stopped)
		{
			episode.resetProgress();
			episode.stopTimeBlinker();
			episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
		}
		else
		if (playerState == PlayerState.Preparing)
		{
			episode.stopTimeBlinker();
			if (episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
				// Buffering text only for podcast items the cache does not report as cached, or
				// when no cache is bound.
				if (item != null && item.isDownloadable() &&
					(episode.audioCache == null || !episode.audioCache.isCached(item.getUri())))
				{
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Accessor for updateStatusText()
	 */
	static void updateStatusText(Podcast17062_Episode episode, CacheState state)
	{
		episode.updateStatusText(state);
	}

	/**
	 * Accessor for playTrack()
	 */
	static void performAction(Podcast17062_Episode episode, PlayMode mode)
	{
		episode.playTrack(mode);
	}

	/**
	 * Store the cache state of the file, with the current position if known
	 */
	static void storeCacheState(Podcast17062_Episode episode, String uri, CacheState state)
	{
		// No-op unless a URI, a bound cache and a playlist are all present.
		if (uri != null && episode.audioCache != null && episode.playlist != null)
		{
			int position;
			if (episode.audioService != null)
			{
				position = episode.audioService.getPosition();
			}
			else
			{
				position = -1;
			}
			// -1 stands for no bound service. Then only the state is stored, without a position.
			if (position != -1)
			{
				episode.audioCache.putObjectWithFlag(uri, position, state);
			}
			else
			{
				episode.audioCache.putObject(uri, state);
			}
		}
	}

	/**
	 * Set status text for current episode.
	 */
	private void updateStatusText(CacheState state)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			// STOPPED and READY show a blank line rather than a label.
			if (state == CacheState.STOPPED || state == CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				String message = state.getLabel(Podcast17062_Episode.this);
				statusText.setText(message);
			}
		}
	}

	/**
	 * Play or stream track, depending on the mode
	 */
	private void playTrack(PlayMode mode)
	{
		// Does nothing for a missing playlist or an index outside it.
		if (playlist != null && playlist.isValidIndex(currentTrackIndex))
		{
			if (audioService != null)
			{
				// The service gets this playlist and is synced before the PLAY intent is sent, so
				// the intent's TRACK_INDEX refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}

			AudioItem track = playlist.getItem(currentTrackIndex);
			if (track != null)
			{
				// Local and live items always go straight to the player, whatever the mode.
				if (track.isAsset() || track.getTrackType().isLiveStream())
				{
					// This is not a podcast, just stream it
					Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
					// PLAYER_TYPE 2 is the value AudioServiceReceiver accepts in STATE_CHANGED
					// broadcasts. It must match here.
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// The seek bar position in milliseconds is sent as SEEK_TO and also cached
					// under the track URL.
					int seekTo = getSeekProgress();
					playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
					if (audioCache != null)
					{
						audioCache.putInt(track.getUri(), seekTo);
					}
					updateStatusText(CacheState.PLAYING);
					startAudioService(playIntent);
				}
				else
				if (track.isAsset() || track.isDownloadable() == false)
				{
					// Nothing to do for this item
				}
				else
				{
					// This is a podcast; see what the mode is
					if (audioCache != null)
					{
						// See if we have the item in cache
						if (audioCache.isCached(track.getUri()))
						{
							// The item is in cache; play it
							Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
							playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
							audioCache.putInt(track.getUri(), seekTo);
							// Shows STREAMING if the service is already streaming this same file,
							// PLAYING otherwise.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isStreaming())
							{
								updateStatusText(CacheState.STREAMING);
							}
							else
							{
								updateStatusText(CacheState.PLAYING);
							}
							startAudioService(playIntent);
						}
						else
						if (mode == PlayMode.STREAM)
						{
							// Stream the item
							Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
							playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
							audioCache.putInt(track.getUri(), seekTo);
							// Shows PLAYING if the service is already playing this file from
							// cache, STREAMING otherwise.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isPlayingLocalFile())
							{
								updateStatusText(CacheState.PLAYING);
							}
							else
							{
								updateStatusText(CacheState.STREAMING);
							}
							startAudioService(playIntent);
						}
						else
						if (isDownloadable(track.getUri()))
						{
							// See if the file is downloadable
							String url = track.getUri();
							if (url != null && url.length() > 0)
							{
								if (StorageUtils.isExternalStorageAvailable())
								{
									// Save current progress first
									int seekTo = getSeekProgress();
									audioCache.putInt(track.getUri(), seekTo);
									// requestDownload returning false means no download started,
									// and the user is told.
									if (audioCache.requestDownload(url, false, true) == false)
									{
										Toast.makeText(Podcast17062_Episode.this,
											R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else
								{
									Toast.makeText(Podcast17062_Episode.this,
										R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else
					{
						Toast.makeText(Podcast17062_Episode.this, R.string.error_unable_to_access_cache,
							Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Toggle the Play/Pause buttons. There are two buttons as we
	 * set alternate images onto each.
	 * 
	 * @param isPlaying Set true to display playing state
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Views are looked up lazily. Exactly one of play and pause is visible at a time.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			// Toggle the action listener; the same button can handle both play and pause
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			// Show/hide the panels
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			// Show/hide the panels
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Helper method checks if the associated URL is downloadable
	 * @param uri URL to check
	 */
	private boolean isDownloadable(String uri)
	{
		// False with no cache bound. Otherwise true for any state except QUEUED, DOWNLOADING,
		// DOWNLOADED and PLAYING, including NONE.
		boolean result = false;

		// See if the URI is downloadable
		if (audioCache != null)
		{
			CacheState state = audioCache.getObject(uri);
			if (state != CacheState.QUEUED &&
				state != CacheState.DOWNLOADING &&
				state != CacheState.DOWNLOADED &&
				state != CacheState.PLAYING)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Helper method checks if the playlist is playing
	 * @return true if this playlist is the one in the audio service
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		// False when either the service or the playlist is missing.
		boolean result = false;
		
		if (audioService != null && playlist != null)
		{
			result = playlist.matches(audioService.getPlaylist());
		}
		
		return result;
	}
	
	/**
	 * Helper method checks if the associated URL is downloading or queued
	 * @param uri URL to check
	 */
	private boolean isDownloadingOrQueued(String uri)
	{
		boolean result = false;
		
		// See if the URI is passed to the cache service and is queued or is actually downloading
		if (audioCache != null)
		{
			CacheState state = audioCache.getObject(uri);
			if (state == CacheState.QUEUED ||
				state == CacheState.DOWNLOADING)
			{
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Hide the download progress bar
	 */
	static void hideDownloadProgress(Podcast17062_Episode episode)
	{
		if (episode.downloadProgress == null)
		{
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null)
		{
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Helper method checks if the currently selected track is playing.
	 * 
	 * @return TRUE if the item is playing
	 */
	private boolean isPlayingCurrentTrack()
	{
		// True only for the same playlist and the same index. A true result also means
		// audioService is non-null, and callers rely on that before calling into it.
		boolean result = false;

		if (audioService != null && playlist != null)
		{
			if (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex)
			{
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Determine if the URI matches the currently displayed track
	 * @param uri URI to check
	 * @return TRUE if the passed URI is the current track
	 */
	final boolean isCurrentFile(String uri)
	{
		// Null and empty URIs never match, so the "" that getCurrentUrl returns without a playlist
		// matches nothing.
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()));
	}

	/**
	 * Pause playback (only if this is the current episode)
	 */
	final void pausePlayback()
	{
		// PAUSED is written to the cache before the PAUSE intent is sent. Nothing happens unless
		// this track is the one playing.
		if (audioService != null && playlist != null && isPlayingCurrentTrack())
		{
			if (audioCache != null)
			{
				audioCache.putObject(getCurrentUrl(), CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null,
				getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
	
	/**
	 * Helper routine updates the status text. Lazy loads the corresponding 
	 * TextView if necessary.
	 * 
	 * @param text Text to display
	 */
	final void setStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	
	/**
	 * Get the seek progress if the seek bar is available
	 * @return 0 or current seek value from seek bar
	 */
	private int getSeekProgress()
	{
		// 0 when the seek bar cannot be found.
		int result = 0;
		
		if (getSeekBar() != null)
		{
			result = seekBar.getProgress();
		}
		
		return result;
	}

	/** 
	 * Update cache status for the specified file
	 * @param uri URI of the file
	 */
	final void updateStatusFor(String uri)
	{
		if (audioCache != null)
		{
			CacheState state = audioCache.getObject(uri);
			updateStatusText(state);
		}
	}
	
	/**
	 * Get the URI associated with the current playlist and currently chosen item
	 */
	final String getCurrentUrl()
	{
		// "" when no playlist is loaded.
		return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * Update the current position from the cached value.
	 * @param uri URI of the file to seek to
	 */
	final void updateCacheProgress(String uri)
	{
		if (audioCache != null)
		{
			int position = audioCache.getInt(uri);
			// A cached position of 0 or less resets the seek bar to the start.
			if (position > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
			else if (getSeekBar() != null)
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}
	
	/**
	 * Check if the "Go to Current Track" option should be visible
	 */
	final void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean isVisible = gotoCurrentItem.isVisible();

			// Check if it should be displayed
			boolean shouldBeVisible = false;
			if (audioService != null && currentTrackIndex != -1 && isPlayingCurrentPlaylist() &&
				(playlist != null && playlist.getCurrentIndex() != currentTrackIndex))
			{
				shouldBeVisible = true;
			}
			
			// Invalidate only when visibility actually changes, so the menu is not rebuilt on
			// every update.
			if (isVisible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Set the total time display
	 * @param totalTime Total time display
	 */
	private void setTotalTime(String totalTime)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null)
		{
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Check if the action bar download menu items should be shown
	 */
	final void updateDownloadMenuItems()
	{
		// With no cache or playlist, every download item is hidden. All changes share a single
		// invalidateOptionsMenu call.
		boolean shouldInvalidate = false;

		if (audioCache != null && playlist != null)
		{
			String uri = getCurrentUrl();
			// See how we handle the download content
			AudioItem track = playlist.getItem(currentTrackIndex);
			boolean isDownloadable = false;
			if (track != null && track.isDownloadable() && !audioCache.isCached(uri))
			{
				isDownloadable = true;
			}

			// Download menu items
			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && isDownloadable(uri);
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && (audioCache != null && audioCache.getObject(uri) == CacheState.DOWNLOADING);
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = track != null && track.isDownloadable() && (audioCache.isCached(uri));
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
				}
			}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					shouldInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					shouldInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					shouldInvalidate = true;
				}
			}
		}
		
		if (shouldInvalidate)
		{
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Helper routine sets text on the TextView that shows
	 * the current time.
	 */
	final void setCurrentTime(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	/**
	 * Reset all progress indicators to zero.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		// The seek bar reset is paired with the matching "0:00" time text.
		setCurrentTime("0:00");
	}

	/**
	 * Force the UI to update itself from the state of the audio service.
	 */
	final void refreshPlaybackUi()
	{
		// Always looked up again, since onStop nulls seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			// See if we should show progress
			boolean showProgress = (playlist != null && playlist.matches(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == currentTrackIndex);

			// Update the duration
			if (audioService.isPrepared() && showProgress)
			{
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}

				// Update progress if currently playing
				if (audioService.isPlaying())
				{
					// progressRunnable is scheduled after 1 s, and only while playing.
					seekBar.postDelayed(progressRunnable, 1 * 1000);
				}				
			}
			else
			{
				AudioItem track = null;
				if (playlist != null)
				{
					track = playlist.getItem(currentTrackIndex);
				}
				
				if (audioCache != null && track != null)
				{
					int seekValue = audioCache.getInt(track.getUri());
					if (seekValue > 0)
					{
						seekBar.setProgress(seekValue);
						setCurrentTime(TimeFormatter.formatMillis(seekValue));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					// Reset to zero.
					seekBar.setProgress(0);
				}
			}

			// Set progress listener
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
			
			// See what button should be displayed
			updatePlayPauseButtons(audioService.isPlaying() && showProgress);
		}
	}

	/**
	 * Start the time blinker
	 */
	final void startTimeBlinker()
	{
		if (timeBlinker != null)
		{
			timeBlinker.start();
		}
	}

	/**
	 * Stop the time blinker
	 */
	final void stopTimeBlinker()
	{
		if (timeBlinker != null && currentTimeText != null)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Show the play button
	 */
	static void showPlayButton(Podcast17062_Episode episode)
	{
		episode.updatePlayPauseButtons(false);
	}

	/**
	 * Back button pressed
	 */
	@Override
	public void onBackPressed()
	{
		// The hook runs before finish.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Context menu on an item
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;

		// IDs 11 to 19 must match those added in onCreateContextMenu.
		switch (item.getItemId())
		{
		// With the cache bound it is called directly; otherwise the request goes to
		// AudioCacheService by intent. Cases 11 and 12 differ only in the last requestDownload
		// argument and the AUTOPLAY extra.
		case 11: // Download and Play Episode
			// Download request on podcast item
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, true);
			}
			else
			{
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			result = true;
			break;

		case 12: // Download Episode
			// Download request on podcast item
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, false);
			}
			else
			{
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			result = true;
			break;

		case 13: // Cancel Download
			if (audioCache != null)
			{
				audioCache.cancelDownload(getCurrentUrl());
			}
			result = true;
			break;

		case 14: // Stream Episode
			playTrack(PlayMode.STREAM);
			result = true;
			break;

		case 15: // Play/Resume Episode
			playTrack(playerMode);
			result = true;
			break;

		case 16: // Pause
			if (isPlayingCurrentTrack())
			{
				pausePlayback();
			}
			result = true;
			break;

		case 17: // Stop
			if (isPlayingCurrentPlaylist())
			{
				Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
					getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			result = true;
			break;

		case 18: // Rewind to start of item
			if (isPlayingCurrentPlaylist())
			{
				audioService.seekTo(0);
				if (audioCache != null && playlist != null)
				{
					// Resets the cached position of the playlist's current item. The seek bar is
					// reset only when the displayed track is that item.
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
					{
						audioCache.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			result = true;
			break;

		case 19: // Delete downloaded file
			if (audioCache != null)
			{
				audioCache.deleteCache(getCurrentUrl());
			}
			else
			{
				Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			result = true;
			break;
		}

		// IDs not handled above go to the superclass.
		if (!result)
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Called when the activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17062);

		// Set the status text color
		{
			TextView statusText;
			statusText = (TextView)findViewById(R.id.status_text);
			if (statusText != null)
			{
				// If the color cannot be parsed, the exception is ignored and the layout's own
				// color stays.
				try
				{
					statusText.setTextColor(android.graphics.Color.parseColor("#bebebe")); // NON-NLS
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		}

		// Register the play and pause buttons for context menu
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			// Register the entire button set for context menu
			registerForContextMenu(buttonsView);
		}

		// Looked up only once, while titleId is still -1.
		if (titleId == -1)
		{
			titleId = ActionBarHelper.getTitleId(
				Podcast17062_Episode.this, "com.stream.murotal.alquran.Podcast17062"); // NON-NLS
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(Podcast17062_Episode.this, "list")); // NON-NLS
			// A negative titleId falls back to the app name.
			if (titleId >= 0)
			{
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(
					Podcast17062_Episode.this, titleId));
			}
			else
			{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		// Load the background image pattern
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17062_background_image);
		}
		
		// Set the frosting background color
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// The top byte is alpha in Android's ARGB packing, so 0x7f leaves the color about half
			// transparent.
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Check if we have a saved instance
		if (savedInstanceState != null)
		{
			// "Track" is the key onSaveInstanceState writes.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
		}

		// If there's no current selection, attempt to extract
		// it from the incoming intent
		if (playlist != null && currentTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17062_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		// Activity lifecycle hook
		ActivityHooks.onCreate(Podcast17062_Episode.this);

		// Set volume control stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Create the context menu for the play/pause button
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null)
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(currentTrackIndex);
					// Items that are not podcasts, or that the cache reports as cached, get
					// play, pause and stop. Other podcasts get the download and stream options.
					if (track == null || track.isDownloadable() == false || audioCache.isCached(getCurrentUrl()))
					{
						// This is not a podcast or one that is streamed, just stream it
						if (audioService != null)
						{
							if (isPlayingCurrentTrack() == false || audioService.isPlaying() == false)
							{
								addMenuItem(menu, 15, R.string.audio_context_menu_play); // Play/Resume episode
							}
					
							if (isPlayingCurrentTrack() && audioService.isPlaying())
							{
								addMenuItem(menu, 16, R.string.audio_context_menu_pause); // Pause
							}
							
							if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
							{
								addMenuItem(menu, 17, R.string.audio_context_menu_stop); // Stop
							}
						}
						else
						{
							// With no service, isPlayingCurrentTrack() is false, so the
							// isPlaying() call is never reached.
							if (isPlayingCurrentTrack() == false || audioService.isPlaying() == false)
							{
								addMenuItem(menu, 15, R.string.audio_context_menu_play); // Play/Resume episode
							}
						}
					}
					else
					{
						// This is a podcast; see what the mode is
						if (downloadAllowed && isDownloadable(getCurrentUrl()))
						{
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play); // Download and Play Episode
							addMenuItem(menu, 12, R.string.audio_context_menu_download); // Download Episode
						}
						if (isDownloadingOrQueued(getCurrentUrl()))
						{
							addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download); // Cancel Download
						}
	
						// Check if we should display the "Stream" button
						boolean shouldShowStream = false;
						String uri = getCurrentUrl();
						CacheState state;
						if (audioCache != null)
						{
							state = audioCache.getObject(uri);
							// Stream is offered only for items not already streaming, downloading,
							// downloaded, playing or paused.
							if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED &&
								state != CacheState.PLAYING && state != CacheState.PAUSED)
							{
								shouldShowStream = true;
							}
						}
						
						if (shouldShowStream)
						{
							addMenuItem(menu, 14, R.string.audio_context_menu_stream); // Stream Episode
						}
						// isPlayingCurrentTrack() is true only with a bound service, so these
						// audioService calls do not run on null.
						if (isPlayingCurrentTrack() && audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause); // Pause
						}
						
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop); // Stop
						}
					}
					// Rewind is offered only when the position is past 0.
					if (seekBar != null && seekBar.getProgress() > 0)
					{
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind); // Rewind to start of item
					}

					// Show "Delete" option
					if (audioCache.isCached(getCurrentUrl()))
					{
						addMenuItem(menu, 19, R.string.audio_context_menu_delete); // Delete Cache
					}
				}
			}
		}
	}

	/**
	 * Creates the dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// Dialog id 0 comes from DialogFactory. Other ids go to the superclass.
		case 0:
			dialog = DialogFactory.create(Podcast17062_Episode.this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * Display the options menu; called when menu button is
	 * pressed for the first time
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Look up the "Go to Current Track" item to manage its visibility
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		// Download menu items
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// shareEnabled is false, so the share item is removed unless that field changes.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.a(ShareHistoryFileName);
					String shareText = "";
					String title = getTitle().toString();
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(currentTrackIndex);
						if (track != null)
						{
							title = track.getTitle();
							String trackNumber = track.getAlbum();
							String artist = track.getArtist();
							String date = track.getDate();
							boolean hasTrackNumber = (trackNumber != null && trackNumber.length() > 0);
							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							if (hasTrackNumber || hasArtist || hasDate)
							{
								title +=" (";
								if (hasTrackNumber)
								{
									title += trackNumber;
									if (hasArtist)
									{
										title += ", "  +artist;
									}
									if (hasDate)
									{
										Date dateObj = DateParser.parse(date);
										if (dateObj != null)
										{
											title += ", " + DateUtils.formatDateTime(Podcast17062_Episode.this,
												dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else
								{
									if (hasArtist)
									{
										title += artist;
										if (hasDate)
										{
											Date dateObj = DateParser.parse(date);
											if (dateObj != null)
											{
												title += ", " + DateUtils.formatDateTime(Podcast17062_Episode.this,
													dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											}
										}
									}
								}
								if (hasDate)
								{
									Date dateObj = DateParser.parse(date);
									if (dateObj != null)
									{
										title += DateUtils.formatDateTime(Podcast17062_Episode.this,
											dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							// The share text always ends with a space and the track URL.
							title += " ";
							title += track.getUri();
							shareText = title;
						}
					}
					else
					{
						shareText = title;
					}
					
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain"); // NON-NLS
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					shareProvider.a(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Activity being destroyed
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(Podcast17062_Episode.this);
		
		super.onDestroy();
		
		// Release the background image, if any
		if (backgroundImage != null)
		{
			// Drops the drawables so the view stops holding the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * We're receiving a new intent
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			// Get new playlist and current track index
			Playlist nowPlaying = Podcast17062_PlaylistManager.getCurrentPlaylist();
			// The old playlist is kept if the manager returns none.
			if (nowPlaying != null)
			{
				playlist = nowPlaying;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			// -1 means the intent named no track, and the screen stays as it is.
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * Selecting an option by tap
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every listed case counts as handled. Only the default branch can pass the item on.
		boolean result = true;

		switch (item.getItemId())
		{
		case R.id.stop:
			if (isPlayingCurrentPlaylist())
			{
				Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
					getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(Podcast17062_Episode.this, PodcastPreferences.class));
			break;

		case R.id.download:
			// Download request on podcast item
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, false);
			}
			else
			{
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;

		case R.id.cancel_download:
			if (audioCache != null)
			{
				audioCache.cancelDownload(getCurrentUrl());
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null)
			{
				int trackIndex = playlist.getCurrentIndex();
				// -1 means nothing is playing in the playlist, and the user is told.
				if (trackIndex != -1)
				{
					loadTrack(trackIndex);
				}
				else
				{
					Toast.makeText(Podcast17062_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Podcast17062_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rewind:
			if (isPlayingCurrentPlaylist())
			{
				audioService.seekTo(0);
				if (audioCache != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
					{
						audioCache.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;

		case R.id.delete:
			if (audioCache != null)
			{
				audioCache.deleteCache(getCurrentUrl());
			}
			else
			{
				Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			break;

		default:
			if (!ActionBarHelper.handleMenuItem(Podcast17062_Episode.this, item))
			{
				result = super.onOptionsItemSelected(item);
			}
			break;
		}

		return result;
	}

	/**
	 * Activity paused (although may be stopped if about to be destroyed; see onStop())
	 */
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(Podcast17062_Episode.this);
		super.onPause();
	}

	/**
	 * Dialog preparing to be shown
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Preparing to show the options menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check if the "Go to Current Track" option should be displayed.
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				if (playlist.matches(audioService.getPlaylist()))
				{
					// See if the current track is already selected
					int trackIndex = playlist.getCurrentIndex();
					if (trackIndex != -1 && trackIndex != currentTrackIndex)
					{
						gotoCurrentItem.setVisible(true);
					}
					else
					{
						gotoCurrentItem.setVisible(false);
					}
				}
				else
				{
					gotoCurrentItem.setVisible(false);
				}
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		// Download menu items
		if (downloadAllowed && audioCache != null && playlist != null)
		{
			String uri = getCurrentUrl();
			// See how we handle the download content
			boolean isDownloadable = false;
			AudioItem track = playlist.getItem(currentTrackIndex);
			if (track != null && track.isDownloadable() && !audioCache.isCached(uri))
			{
				isDownloadable = true;
			}

			if (downloadItem != null)
			{
				downloadItem.setVisible(isDownloadable && isDownloadable(uri));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(isDownloadable && isDownloadingOrQueued(uri));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(track != null && track.isDownloadable() && (audioCache.isCached(uri)));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Restoring the instance
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Resuming
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityHooks.onResume(Podcast17062_Episode.this);
	}

	/**
	 * Return non-configuration object
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saving current dynamic state
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Restored in onCreate under the same key.
		bundle.putInt("Track", currentTrackIndex);
	}

	/**
	 * Activity started
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(Podcast17062_Episode.this);
		
		// If we do not have a current playlist, get it now
		if (playlist == null)
		{
			// The playlist is only fetched while none is held, so a playlist set by onNewIntent
			// stays.
			playlist = Podcast17062_PlaylistManager.getCurrentPlaylist();
		}

		// If we don't have a track loaded yet, let's do that now
		if (playlist != null)
		{
			// A remembered index wins over the intent's TRACK_INDEX.
			if (currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						loadTrack(trackIndex);
					}
				}
			}
		}
		// Load the default play mode
		playerMode = PodcastPreferences.getDefaultPlayMode(Podcast17062_Episode.this);

		// Bind to the AudioService, if it's not bound already
		if (audioServiceBound == false && audioServiceBinding == false)
		{
			// Bind to the AudioService
			audioServiceBinding = true;
			// Bound, not started. startAudioService starts the service when playback is requested.
			Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
				getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}

		// Bind to the AudioCacheService, if it's not bound already
		if (audioCacheBound == false && audioCacheBinding == false)
		{
			// Bind to the AudioCacheService
			audioCacheBinding = true;
			Intent startIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
				getApplicationContext(), AudioCacheService.class);
			bindService(startIntent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Set up the AudioService receiver - this will only be enabled
		// when the view is in use
		if (audioServiceReceiver == null)
		{
			// Each receiver is registered at most once per start and unregistered in onStop, so
			// broadcasts reach this screen only while it is visible.
			IntentFilter iFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			iFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17062_Episode$AudioServiceReceiver(Podcast17062_Episode.this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		// Set up the FileDownloader service receiver; this will only be enabled
		// when the view is in use
		if (fileDownloaderReceiver == null)
		{
			IntentFilter fileFilter = new IntentFilter(
				"com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			fileFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			fileFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			fileFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			fileFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast17062_Episode$FileDownloaderReceiver(Podcast17062_Episode.this);
			if (fileDownloaderReceiver != null)
			{
				registerReceiver(fileDownloaderReceiver, fileFilter);
			}
		}

		// Set up the AudioCacheService service receiver; this will only be enabled
		// when the view is in use
		if (cacheReceiver == null)
		{
			IntentFilter cacheFilter = new IntentFilter(
				"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17062_Episode$AudioCacheServiceReceiver(Podcast17062_Episode.this);
			if (cacheReceiver != null)
			{
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Check state and update UI as appropriate
		refreshPlaybackUi();
	}

	/**
	 * Activity is stopping
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Save cache state
		if (audioCache != null)
		{
			// This file name must match the one the cache receiver checks in its LOADED branch.
			audioCache.saveCache("Podcast17062_cache.dat"); // NON-NLS
		}
		else
		{
			// Save cache
			Intent saveCacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
				getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17062_cache.dat"); // NON-NLS
			startService(saveCacheIntent);
		}

		if (audioServiceBound)
		{
			// Unbind from the service when stopping
			unbindService(audioConnection);
			// Bound and pending flags are cleared so the next onStart binds again. The service
			// reference is nulled so no code calls an unbound service.
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheBound)
		{
			// Unbind from the service when stopping
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCache = null;
		}
		
		// Disable the event receivers; the broadcasts do not need
		// to be processed when the user is out of this activity
		if (audioServiceReceiver != null)
		{
			// Each unregister pairs with the register in onStart, and the field is nulled so
			// onStart registers again.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Clear references
		statusText = null;
		// Views are looked up again after a restart by getSeekBar, refreshPlaybackUi and the
		// status text setters.
		seekBar = null;
		
		ActivityHooks.onStop(Podcast17062_Episode.this);
	}
}
