/*
 * Shows one track of a podcast playlist and controls its playback through a bound AudioService and
 * its caching through a bound AudioCacheService. onStart loads the playlist, shows the track,
 * binds both services and registers three broadcast receivers that call back into the
 * package-private methods here; onStop saves the cache file, unbinds, unregisters and drops the
 * cached view references, so the next onStart starts afresh. showTrack fills the text views and
 * then brings the status line, seek bar, play/pause buttons and menus in line with the stored
 * cache state and the service's player state. Options-menu and context-menu choices lead to
 * playTrack, pausePlayback, stop or rewind requests, or cache requests; when the cache service is
 * not bound, the request is sent to it as an intent instead.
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

public class Podcast17068_Episode extends SherlockActivity
{
	/**
	 * Taken from Podcast17068_PlaylistManager in onStart or onNewIntent; every track lookup goes
	 * through it, so most methods do nothing while it is null.
	 */
	Playlist playlist;
	/**
	 * -1 until onCreate looks up the title id; a negative id makes the action bar show the app
	 * name.
	 */
	int playlistId = -1;
	/**
	 * Index of the track on screen, -1 while none is shown; it is saved under "Track" and set only
	 * by showTrack or a restored state.
	 */
	int currentTrack = -1;
	private TextView statusText;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private MenuItem gotoTrackItem, downloadItem, cancelDownloadItem,
						deleteItem;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	/**
	 * Replaced in onStart by the preferred mode; playTrack uses it for the context menu's Play
	 * choice.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Used by the cache receiver to post its delayed status refresh after a deletion.
	 */
	final Handler handler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Static, so one helper supplies the action bar icon for every instance of this screen.
	 */
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	private ImageView backgroundImage;
	/**
	 * Package-private and filled lazily by the receivers, which show and hide this bar during
	 * downloads.
	 */
	ProgressBar downloadProgress;
	/**
	 * While false, the context menu offers no download items and onPrepareOptionsMenu hides all
	 * three download items.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Gets the SeekBar and assigns it to the seekBar field.
	 * 
	 * @return the seek bar, or null if the layout has none
	 */
	final SeekBar getSeekBar()
	{
		// The view is looked up only once; onStop clears the field so the next call finds it
		// again.
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Attached to the play button and, when not playing, to the buttons container.
	 */
	private ActionClickListener2 playClickListener = new ActionClickListener2(this, (byte) 0);
	
	/**
	 * Attached to the pause button and, while playing, to the buttons container.
	 */
	private PlayPauseClickListener pauseClickListener = new PlayPauseClickListener(this, (byte) 0);
	
	/**
	 * Returns the cache's state for the URL unless the cache is unbound or reports NONE; for
	 * example, a stored DOWNLOADED with default PLAYING gives DOWNLOADED, while NONE gives
	 * PLAYING.
	 */
	final CacheState resolveState(String url, CacheState defaultState)
	{
		CacheState state = (audioCache != null) ?
				 			audioCache.getObject(url) : CacheState.NONE;
		return (state == CacheState.NONE) ? defaultState : state;
	}
	
	/**
	 * Does nothing without a playlist or when the index has no item, so currentTrack keeps its old
	 * value in those cases.
	 */
	void showTrack(int track)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(track);
			if (item != null)
			{
				// currentTrack is set before the views are filled because getCurrentUrl and the
				// menu updates below read it.
				currentTrack = track;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// An empty or missing date hides the date line.
				if (item.getDate() != null && item.getDate().length() > 0)
				{
					// A parsed date is shown relative to now with minute resolution and
					// abbreviated units; a date that cannot be parsed is shown as given.
					Date publishDate = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					if (publishDate != null)
					{
						date = DateUtils.getRelativeTimeSpanString(
									publishDate.getTime(),
									currentDate.getTime(),
									DateUtils.MINUTE_IN_MILLIS,
									DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date = item.getDate();
					}
				}
				
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}
				
				TextView trackLabelText = (TextView)
												findViewById(R.id.track_text);
				// The label gets the one-based index and the playlist size, so index 2 of 10 items
				// gives the arguments 3 and 10.
				if (currentTrack != -1 && playlist != null)
				{
					String trackLabel = getString(R.string.x_of_y,
													(currentTrack + 1),
													playlist.size());
					if (trackLabelText != null)
					{
						trackLabelText.setText(trackLabel);
						trackLabelText.setVisibility(View.VISIBLE);
					}
				}
				else if (trackLabelText != null)
				{
					trackLabelText.setVisibility(View.GONE);
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionText = (TextView)
												findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					// A null description shows the placeholder text; an empty one is shown as is.
					if (description != null)
					{
						descriptionText.setText(description);
					}
					else
					{
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				// No artist is shown for podcast episodes, so the artist views stay hidden.
				String artist = "";
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (artist != null && artist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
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
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				// The cache's status is shown first, and the player-state branch below may then
				// overwrite it.
				updateCacheStatus(item.getUri());
				
				// A duration of 0 or less leaves the total time and the seek bar maximum as the
				// previous track set them.
				if (item.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					// Since the seek bar positions are in milliseconds, we must convert
					// seconds to milliseconds by multiplying by 1000.
					if (getSeekBar() != null)
					{
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// The saved position is applied after the maximum is set, because a ProgressBar
				// clamps progress to its maximum.
				updateProgressFromCache(item.getUri());
				
				updateGotoMenuItem();
				updateDownloadMenuItems();
				
				// The same state handling as in the audio service receiver, applied here when a
				// track is shown.
				if (audioService != null)
				{
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing)
					{
						updateSeekBar();
						stopTimeBlinker();
						showPlaybackStatus(resolveState(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						startTimeBlinker();
						showPlaybackStatus(CacheState.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						stopTimeBlinker();
						showPlaybackStatus(resolveState(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						stopTimeBlinker();
						
						if (playlist != null)
						{
							AudioItem info = playlist.getItem(currentTrack);
							if (info != null)
							{
								if (info.isRemote())
								{
									// An item for which isCached is true is treated elsewhere in
									// this class as the cached case, so "buffering" is shown only
									// for remote items without that flag.
									if (audioCache == null ||
										!audioCache.isCached(info.getUri()))
									{
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				
				String ab = "Podcast (" +
							ActionBarHelper.getTitle(this, playlistId) + ")";
			}
		}
	}
	
	/**
	 * Service connection for the AudioService to determine when the service connects and disconnects.
	 */
	private ServiceConnection audioConnection = new EpisodeAudioConnection(this);
		
	/**
	 * Service connection for the AudioCacheService to determine when the service connects and disconnects.
	 */
	private ServiceConnection cacheConnection = new EpisodeCacheConnection6(this);
	/**
	 * AudioService boolean: Indicates when the AudioService is connected to the activity.
	 */
	boolean serviceBound;
	/**
	 * AudioService boolean: Set when a request is made to bind the AudioService but has not completed.
	 */
	private boolean serviceBinding;
	/**
	 * The currently-bound AudioService object.
	 */
	AudioService audioService;
	
	/**
	 * AudioCacheService boolean: Indicates when the service is connected to the activity.
	 */
	boolean cacheServiceBound;

	/** The blink phase of the elapsed time: shown while true. */
	boolean blinkVisible;
	/**
	 * AudioCacheService boolean: Set when a request is made to bind the service but has not completed.
	 */
	private boolean cacheServiceBinding;
	/**
	 * The currently-bound AudioCacheService object.
	 */
	AudioCacheService audioCache;
	
	/**
	 * The service is always started so it keeps running apart from the binding; it is bound only
	 * if not yet bound, otherwise the seek bar is brought up to date at once.
	 */
	void startAudioService(Intent i)
	{
		startService(i);
		if (!serviceBound)
		{
			serviceBinding = true;
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Adds nothing when an item with the id already exists, so repeated menu builds do not
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int labelResource)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, labelResource);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line; every other state shows its own label.
	 */
	void showPlaybackStatus(CacheState state)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (state == CacheState.STOPPED || state == CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(state.getLabel(this));
			}
		}
	}
	
	/**
	 * Does nothing unless the playlist holds the current index. Assets are played directly; remote
	 * non-live items play from the cache when cached, otherwise they stream or download according
	 * to the mode. Other items, including live streams, fall through without action.
	 */
	void playTrack(PlayMode playMode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack))
		{
			// A bound service is given this playlist and has caching enabled before any play
			// intent is sent, so the track index in the intent points into the right list.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}
			AudioItem info = playlist.getItem(currentTrack);
			if (info != null)
			{
				if (info.isAsset())
				{
					// Local item: play it directly
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
					i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// The seek bar position is sent as SEEK_TO and also saved for the URI, so
					// playback resumes where the bar stands.
					int seekPos = getSeekPosition();
					i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
					audioCache.putInt(info.getUri(), seekPos);
					showPlaybackStatus(CacheState.PLAYING);
					startAudioService(i);
				}
				else if (!info.getTrackType().isLiveStream() && info.isRemote())
				{
					// Online URLs
					
					// Play from the cache if the file is there, otherwise stream or download it.
					if (audioCache != null)
					{
						// When isCached is true, the item is played directly instead of being
						// streamed or downloaded. This matches the "Play from the cache" rule
						// above.
						if (audioCache.isCached(info.getUri()))
						{
							Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
							i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekPosition();
							i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
							audioCache.putInt(info.getUri(), seekPos);
							// If the service is still streaming this same file, the status reads
							// STREAMING even though the file is now cached.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
							{
								showPlaybackStatus(CacheState.STREAMING);
							}
							else
							{
								showPlaybackStatus(CacheState.PLAYING);
							}
							startAudioService(i);
						}
						else if (playMode == PlayMode.STREAM)
						{
							Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
							i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekPosition();
							i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
							audioCache.putInt(info.getUri(), seekPos);
							// If the service is already playing this file from local storage, the
							// status reads PLAYING instead of STREAMING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
							{
								showPlaybackStatus(CacheState.PLAYING);
							}
							else
							{
								showPlaybackStatus(CacheState.STREAMING);
							}
							startAudioService(i);
						}
						else
						{
							// In download mode, a file that is queued, downloading, downloaded or
							// playing is not requested again.
							if (isDownloadable(info.getUri()))
							{
								String audioItemUrl = info.getUri();
								if (audioItemUrl != null && audioItemUrl.length() > 0)
								{
									// Without external storage no request is made and only a toast
									// is shown.
									if (StorageUtils.isExternalStorageAvailable())
									{
										audioCache.putInt(info.getUri(), getSeekPosition());
										// The third argument matches the AUTOPLAY extra that the
										// context menu's "download and play" fallback intent sets
										// to true; a false result shows an error toast.
										if (!audioCache.requestDownload(audioItemUrl, false, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of the play and pause buttons is visible, and the container's click listener
	 * matches the hidden one's action so a tap toggles playback.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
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
			buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
		{
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False when the cache is unbound or the URL is queued, downloading, downloaded or playing;
	 * any other state allows a download.
	 */
	private boolean isDownloadable(String url)
	{
		boolean canDownload = false;
		if (audioCache != null)
		{
			CacheState state = audioCache.getObject(url);
			if (state == CacheState.QUEUED ||
				state == CacheState.DOWNLOADING ||
				state == CacheState.DOWNLOADED ||
				state == CacheState.PLAYING)
			{
				canDownload = false;
			}
			else
			{
				canDownload = true;
			}
		}
		
		return canDownload;
	}
	
	/**
	 * Checks only that the service holds this playlist, not which track it is on.
	 */
	private boolean isServiceTrackInPlaylist()
	{
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * True only for the QUEUED and DOWNLOADING states; false when the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String url)
	{
		boolean queued = false;
		
		if (audioCache != null)
		{
			CacheState state = audioCache.getObject(url);
			if (state == CacheState.QUEUED ||
				state == CacheState.DOWNLOADING)
			{
				queued = true;
			}
		}
		
		return queued;
	}
	
	/**
	 * True when the service holds this playlist and sits on the shown track, whether it is
	 * playing, paused or stopped.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return ((audioService != null && playlist != null) &&
				(playlist.matches(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack)));
	}
	
	/**
	 * Null and empty URIs never match, even when getCurrentUrl returns an empty string.
	 */
	final boolean isCurrentFile(String uri)
	{
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()));
	}
	
	/**
	 * Pauses only when the service is on the shown track; PAUSED is stored in the cache before the
	 * pause intent is sent.
	 */
	final void pausePlayback()
	{
		if ((audioService != null && playlist != null) &&
			(playlist.matches(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack)))
		{
			if (audioCache != null)
			{
				audioCache.putObject(getCurrentUrl(), CacheState.PAUSED);
			}
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}
	
	final void setStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	
	/**
	 * Returns 0 when the layout has no seek bar.
	 */
	private int getSeekPosition()
	{
		int seekPos = 0;
		if (getSeekBar() != null)
		{
			seekPos = seekBar.getProgress();
		}
		return seekPos;
	}
	
	final void updateCacheStatus(String url)
	{
		if (audioCache != null)
		{
			showPlaybackStatus(audioCache.getObject(url));
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist.
	 */
	final String getCurrentUrl()
	{
		return (playlist != null) ? playlist.getItem(currentTrack).getUri() : "";
	}
	
	/**
	 * Positive saved positions are applied; 0 or less resets the bar to the start.
	 */
	final void updateProgressFromCache(String uri)
	{
		if (audioCache != null)
		{
			// The saved position is in milliseconds; nothing changes while the cache is unbound.
			int seekPos = audioCache.getInt(uri);
			if (seekPos > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.formatMillis(seekPos));
			}
			else if (getSeekBar() != null)
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}
	
	/**
	 * The Go-to item shows when the service holds this playlist and the playlist's current index
	 * differs from the shown track; the menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoMenuItem()
	{
		boolean needInvalidate = false;
		if (gotoTrackItem != null)
		{
			boolean isVisible = gotoTrackItem.isVisible();
			// The check of audioService also makes isServiceTrackInPlaylist able to return true.
			boolean showItem = (audioService != null && currentTrack != -1 && isServiceTrackInPlaylist() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));
			if (isVisible != showItem)
			{
				gotoTrackItem.setVisible(showItem);
				needInvalidate = true;
			}
		}
		
		if (needInvalidate)
		{
			invalidateOptionsMenu();
		}
	}
	
	private void setTotalTime(String timeText)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(timeText);
		}
	}
	
	/**
	 * Decides download, cancel and delete visibility from the cache, and calls
	 * invalidateOptionsMenu only when some item actually changed; with no cache or playlist all
	 * three are hidden.
	 */
	final void updateDownloadMenuItems()
	{
		boolean needInvalidate = false;
		
		if (audioCache != null && playlist != null)
		{
			// Menu item: Download
			String url = getCurrentUrl();
			// canDownload is true only for a remote item the cache does not report as cached.
			boolean canDownload = false;
			AudioItem info = playlist.getItem(currentTrack);
			if (info != null)
			{
				// Download actions apply only to remote items for which isCached is false.
				if (info.isRemote())
				{
					if (!audioCache.isCached(url))
					{
						canDownload = true;
					}
				}
			}
			
			// Hide or show menu items depending on whether the file can be downloaded.
			if (downloadItem != null)
			{
				// Download needs both canDownload and a cache state that allows a download.
				boolean isVisible = downloadItem.isVisible();
				boolean showItem = (canDownload &&
										isDownloadable(url));
				if (isVisible != showItem)
				{
					downloadItem.setVisible(showItem);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				// Here cancel is shown only while the state is DOWNLOADING; a QUEUED file does not
				// show it.
				boolean showItem = (canDownload &&
									(audioCache != null &&
											(audioCache.getObject(url) == CacheState.DOWNLOADING)
									));
				if (isVisible != showItem)
				{
					cancelDownloadItem.setVisible(showItem);
					needInvalidate = true;
				}
			}
			
			// Delete is offered for remote items the cache reports as cached.
			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean showItem = (info != null && info.isRemote() &&
										audioCache.isCached(getCurrentUrl()));
				if (isVisible != showItem)
				{
					deleteItem.setVisible(showItem);
					needInvalidate = true;
				}
			}
		}
		else
		{
			// Items are changed only when visible, so menu invalidation happens just when
			// something changed.
			if (downloadItem != null &&
				downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (cancelDownloadItem != null &&
				cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (deleteItem != null &&
				deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				needInvalidate = true;
			}
		}
		
		if (needInvalidate)
		{
			invalidateOptionsMenu();
		}
	}
			
	final void setCurrentTime(String timeText)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(timeText);
		}
	}
	
	/**
	 * Looks up the seek bar itself instead of calling getSeekBar, with the same result; the
	 * elapsed time is reset even when there is no seek bar.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new EpisodeProgressTask(this);
	
	final void updateSeekBar()
	{
		// The seek bar is looked up again on every call, unlike getSeekBar, which keeps the first
		// view found.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null)
		{
			// The service's position applies only when it holds this playlist and sits on the
			// shown track.
			boolean seekBarValid = ((playlist != null && playlist.matches(audioService.getPlaylist())) && (audioService.getTrackIndex() == currentTrack));
	
			// Before the service is prepared, or when it is on another track, the position comes
			// from the cache instead.
			if (audioService.isPrepared() && seekBarValid)
			{
				// The maximum is set from the service's duration before progress, so the position
				// is not clamped to an older maximum.
				seekBar.setMax(audioService.getDuration());
				int curPos = audioService.getPosition();
				if (curPos > 0)
				{
					seekBar.setProgress(curPos);
					setCurrentTime(TimeFormatter.formatMillis(curPos));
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
				
				if (audioService.isPlaying())
				{
					// Only a playing service schedules the progress updater; paused or stopped
					// playback leaves the bar fixed.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{				
				AudioItem info = (playlist != null) ? playlist.getItem(currentTrack) : null;
				if (audioCache != null && info != null)
				{
					// Falls back to the position saved for the shown track, 0 when nothing
					// positive was saved.
					int curPos = audioCache.getInt(info.getUri());
					if (curPos > 0)
					{
						seekBar.setProgress(curPos);
						setCurrentTime(TimeFormatter.formatMillis(curPos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{	
					// Without a cache or item only the bar is reset; the elapsed time label keeps
					// its text.
					seekBar.setProgress(0);
				}
			}
			
			// A new change handler is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
			
			// Pause shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && seekBarValid);
		}
	}
	
	/**
	 * The timer runs the blink task, which the paused state starts and other states stop.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkTask2(this));
	
	final void startTimeBlinker()
	{
		if (timeBlinker != null)
		{
			timeBlinker.start();
		}
	}
	
	/**
	 * Stopping also forces the elapsed time visible so a blink never leaves it hidden; nothing
	 * happens until the time view has been looked up.
	 */
	final void stopTimeBlinker()
	{
		if (timeBlinker != null && currentTimeText != null)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}	

	@Override
	public void onBackPressed()
	{
		// The hook runs before finish so it sees the activity still alive.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * The ids here are those onCreateContextMenu gives to addMenuItem.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		Intent intent;
		
		switch (item.getItemId())
		{
		// 14 falls through into 15: 14 always streams, 15 plays in the preferred mode.
		case 14:
			// Stream
		case 15:
			// Play in the preferred mode
			playTrack(15 == item.getItemId() ? playMode : PlayMode.STREAM);
			break;
		// Pause only when the service is on the shown track.
		case 16:
			if (isCurrentTrackPlaying())
			{
				pausePlayback();
			}
			break;
		// Stop is sent whenever the service holds this playlist, whichever track it is on.
		case 17:
			if ((isServiceTrackInPlaylist()))
			{
				intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		// Seeks the service to 0 and clears the saved position of the playlist's current item; the
		// seek bar is reset only when that item is the shown track.
		case 18:
			if (isServiceTrackInPlaylist())
			{
				audioService.seekTo(0);
				if (audioCache != null && playlist != null)
				{
					AudioItem info = playlist.getCurrentItem();
					if (info != null)
					{
						audioCache.putInt(info.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		
		// 11 downloads and then plays, 12 only downloads; without the cache binding the request
		// goes to the cache service as an intent with the matching AUTOPLAY extra.
		case 11:
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, true);
			}
			else
			{
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12:
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, false);
			}
			else
			{
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		// Cancel needs a bound cache; there is no intent fallback.
		case 13:
			if (audioCache != null)
			{
				audioCache.cancelDownload(getCurrentUrl());
			}
			break;
		// Delete falls back to a DELETE intent when the cache is unbound.
		case 19:
			if (audioCache != null)
			{
				audioCache.deleteCache(getCurrentUrl());
			}
			else
			{
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	/**
	 * Sets up views and listeners and the action bar; playlist, track display and service binding
	 * are left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17068);
		
		// A local reference is used, so the statusText field is still found lazily later.
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			try
			{
				// If the color string cannot be parsed the layout's color stays.
				statusText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				// Retain default color
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			
			// Play, pause and the buttons container all open the same context menu on long press.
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
			registerForContextMenu(buttonsView);
		}
		
		// playlistId starts at -1, so the lookup by the playlist's class name runs on every
		// creation.
		if (playlistId == -1)
		{
			playlistId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17068");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			// A negative id falls back to the app name as the title.
			if (playlistId >= 0)
			{
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, playlistId));
			}
			else
			{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17068_background_image);
		}
		
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null)
		{
			backgroundFrostingView.setBackgroundColor(0x7f333333);
		}
		
		// On re-creation the saved track index is restored; onStart then shows it.
		if (savedInstanceState != null)
		{
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{
				showTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1)
		{
			Intent i = getIntent();
			if (i != null)
			{
				int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17068_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Remote items for which isCached is false get download, cancel and stream entries. Other
	 * items get Play. Rewind needs progress above 0, and Delete needs isCached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// The menu gets only its header title while the cache is unbound or there is no
			// playlist.
			if (audioCache != null && playlist != null)
			{
				AudioItem info = playlist.getItem(currentTrack);
				if (info != null && info.isRemote() && !audioCache.isCached(getCurrentUrl()))
				{
					// Download items appear only when downloads are enabled and the cache state
					// allows a download.
					if (downloadsEnabled && isDownloadable(getCurrentUrl()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					// Cancel is offered for both QUEUED and DOWNLOADING here.
					if (isQueuedOrDownloading(getCurrentUrl()))
					{
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					// Streaming is offered unless the file is already streaming,
					// downloading, downloaded, playing or paused.
					String url = getCurrentUrl();
					CacheState state;
					// For example, a file in state NONE or ERROR can be streamed, while one in
					// PAUSED cannot.
					boolean canStream = ((audioCache != null) &&
											(((state = audioCache.getObject(url)) != CacheState.STREAMING) &&
											 (state != CacheState.DOWNLOADING) &&
											 (state != CacheState.DOWNLOADED) &&
											 (state != CacheState.PLAYING) &&
											 (state != CacheState.PAUSED)));
					
					if (canStream)
					{
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					// isCurrentTrackPlaying is checked first; it is true only with a bound
					// service, so audioService is not null when it is used.
					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (audioService != null)
				{
					if (!isCurrentTrackPlaying() ||
						!audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (!isCurrentTrackPlaying() ||
						 !audioService.isPlaying())
				{
					// This branch is reached only with no bound service, where
					// isCurrentTrackPlaying is false, so Play is added without touching
					// audioService.
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				
				// The seekBar field is used directly, so Rewind is missing while the field is
				// null.
				if (seekBar != null &&
					(seekBar.getProgress() > 0))
				{
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				
				// Delete is offered for any cached file, local or remote.
				if (audioCache.isCached(getCurrentUrl()))
				{
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		// Dialog id 0 is built by DialogFactory; other ids go to the superclass.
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
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The found items are kept in fields for updateGotoMenuItem, updateDownloadMenuItems and
		// onPrepareOptionsMenu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.a("share_history.xml");
					String extra = "";
					String title = getTitle().toString();
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(currentTrack);
						if (track != null)
						{
							String trackTitle = track.getTitle();
							String trackAuthor = track.getArtist();
							String source = track.getAlbum();
							String publishDate = track.getDate();
							// Author, source and date each count only when non-empty; with none of
							// them the share text uses the bare title.
							boolean hasAuthor = (trackAuthor != null && trackAuthor.length() > 0);
							boolean hasSource = (source != null && source.length() > 0);
							boolean hasDate = (publishDate != null && publishDate.length() > 0);
							
							// With author "A" and source "S" and no date, the title becomes "Title
							// (A, S)".
							if (hasAuthor || hasSource || hasDate)
							{
								String details = trackTitle + " (";
								if (hasAuthor)
								{
									details = details + trackAuthor;
									if (hasSource)
									{
										details = details + ", " + source;
									}
									if (hasDate)
									{
										Date date = DateParser.parse(publishDate);
										if (date != null)
										{
											details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
													(0x00000010 | 0x00080000));
										}
									}
								}
								else if (hasSource)
								{
									details = details + source;
									if (hasDate)
									{
										Date date = DateParser.parse(publishDate);
										if (date != null)
										{
											details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
													(0x00000010 | 0x00080000));
										}
									}
								}
								if (hasDate)
								{
									Date date = DateParser.parse(publishDate);
									if (date != null)
									{
										details = details + DateUtils.formatDateTime(this, date.getTime(),
												(0x00000010 | 0x00080000));
									}
								}
								trackTitle = details + ")";
							}
							
							// The share text is the built title, a space and the track URI;
							// without a playlist only the activity title is shared.
							extra = trackTitle + " " + track.getUri();
						}
					}
					else
					{
						extra = title;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extra));
					shareActionProvider.a(shareIntent);
				}
			}
		}
		else
		{
			// With sharing off the share item is removed, not just hidden.
			menu.removeItem(R.id.share);
		}
		
		// Extra action-bar items are added after this screen's own menu.
		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		// The hook runs before super.onDestroy, while the activity is still intact.
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		// Release the background image
		if (backgroundImage != null)
		{
			// Drawables are dropped from the background image so the image can be freed with the
			// activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Reuses this screen for a new request: the playlist is replaced only when the manager has
	 * one, and a track is shown only when TRACK_INDEX is given.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
			Playlist playlist = Podcast17068_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Options-menu downloads always pass autoplay false, unlike the context menu's "download and
	 * play".
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i;
		boolean handled = true;
	    switch (item.getItemId())
	    {
	    // Stop is sent whenever the service holds this playlist.
	    case R.id.stop:
			// Stop the current track
			if ((isServiceTrackInPlaylist()))
			{
				i = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(i);
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
		{
			if (audioCache != null)
			{
				audioCache.requestDownload(getCurrentUrl(), false, false);
			}
			else
			{
				i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(i);
			}
			break;
		}
		case R.id.cancel_download:
			if (audioCache != null)
			{
				audioCache.cancelDownload(getCurrentUrl());
			}
			break;
		// Jumps to the playlist's current index; -1 shows a "no current track" toast.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				int currentPlayingTrack = playlist.getCurrentIndex();
				if (currentPlayingTrack != -1)
				{
					showTrack(currentPlayingTrack);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		// Same rewind steps as context item 18.
		case R.id.rewind:
		{
			if (isServiceTrackInPlaylist())
			{
				audioService.seekTo(0);
				if (audioCache != null && playlist != null)
				{
					AudioItem info = playlist.getCurrentItem();
					if (info != null)
					{
						audioCache.putInt(info.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}
		case R.id.delete:
			if (audioCache != null)
			{
				audioCache.deleteCache(getCurrentUrl());
			}
			else
			{
				i = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(i);
			}
			break;
	    // Unknown items go to the action-bar helper first, then to the superclass.
	    default:
	    	handled = ActionBarHelper.handleMenuItem(this, item);
	    	if (!handled)
	    	{
	    		handled = super.onOptionsItemSelected(item);
	    	}
	    	break;
	    }
		return handled;
	}
	
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Unlike updateDownloadMenuItems, this sets visibility every time the menu is prepared, with
	 * no change check.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoTrackItem != null)
		{
			boolean showItem = false;
			// Go-to shows only when the service holds this playlist and its current index is
			// neither -1 nor the shown track.
			if (playlist != null && audioService != null)
			{
				showItem = playlist.matches(audioService.getPlaylist());
				int currentPlayingTrack = playlist.getCurrentIndex();
				showItem = showItem && (currentPlayingTrack != -1 && currentPlayingTrack != currentTrack);
			}
			gotoTrackItem.setVisible(showItem);
		}
	
		// downloadsEnabled gates the download, cancel and delete items here.
		if (downloadsEnabled && audioCache != null && playlist != null)
		{
			// Menu item: Download
			String url = getCurrentUrl();
			boolean canDownload = false;
			AudioItem info = playlist.getItem(currentTrack);
			if (info != null)
			{
				if (info.isRemote())
				{
					if (!audioCache.isCached(url))
					{
						canDownload = true;
					}
				}
			}
			
			// Hide or show menu items depending on whether the file can be downloaded.
			if (downloadItem != null)
			{
				downloadItem.setVisible(canDownload &&
										isDownloadable(url));
			}
			// Cancel here shows for QUEUED as well as DOWNLOADING.
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(canDownload &&
												isQueuedOrDownloading(url));
			}
			
			if (deleteItem != null)
			{
				deleteItem.setVisible(info != null && info.isRemote() &&
										audioCache.isCached(getCurrentUrl()));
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
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{	
		super.onSaveInstanceState(savedInstanceState);
		
		// Read back under "Track" in onCreate.
		savedInstanceState.putInt("Track", currentTrack);
	}
	
	/**
	 * Each receiver field is null while unregistered; onStart creates and registers a receiver
	 * only when its field is null, and onStop clears it.
	 */
	private Podcast17068_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17068_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17068_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Order: playlist, track display, play mode, service binding, receivers, and last the seek
	 * bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		// An existing playlist is kept; only a missing one is fetched from the manager.
		if (playlist == null)
		{
			playlist = Podcast17068_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			// A track already shown or restored wins over the launch intent's TRACK_INDEX.
			if (currentTrack != -1)
			{
				showTrack(currentTrack);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}
		
		// Read on every start, so a preference change applies when the user returns here.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// serviceBinding blocks a second bind request while the first is still pending.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service gets the same guard with its own pair of flags.
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The filter lists the five audio service actions the receiver handles.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Podcast17068_Episode$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null)
		    {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}
		// Listen for FileDownloader broadcasts, if not already registered
		if (fileDownloaderReceiver == null)
		{
			// Registers for the downloader's PROGRESS, CANCELLED and ERROR actions and also
			// DOWNLOADED.
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    fileDownloaderReceiver = new Podcast17068_Episode$FileDownloaderReceiver(this);
		    if (fileDownloaderReceiver != null)
		    {
		    	registerReceiver(fileDownloaderReceiver, filter);
		    }
		}
		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    cacheReceiver = new Podcast17068_Episode$AudioCacheServiceReceiver(this);
		    if (cacheReceiver != null)
		    {
		    	registerReceiver(cacheReceiver, filter);
		    }
		}
		

		// Does nothing until the audio service is bound, since updateSeekBar needs audioService.
		updateSeekBar();
	}
	
	/**
	 * Saves the cache, unbinds both services, unregisters the receivers and drops cached views,
	 * undoing each onStart step.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The same file name the cache receiver checks for in its LOADED branch.
		String cacheFilename = "Podcast17068_cache.dat";
		// With the cache unbound, saving is requested from the service with a SAVE_CACHE intent.
		if (audioCache != null)
		{
			audioCache.saveCache(cacheFilename);
		}
		else
		{
			Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.stream.murotal.alquran.extra.FILENAME", cacheFilename);
			startService(i);
		}

		// Both binding flags are cleared so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null)
		{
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
		
		// Cleared so the lazy lookups find the views again after the next start.
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
	}
}
