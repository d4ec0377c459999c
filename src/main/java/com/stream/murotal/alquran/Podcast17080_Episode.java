/*
 * Shows one episode of a playlist and controls its playback and offline caching. In onStart the
 * activity binds an audio service and a cache service and registers three broadcast receivers for
 * their events. In onStop it asks the cache to save Podcast17080_cache.dat, then unbinds and
 * unregisters everything. currentTrack indexes the shared playlist: loadTrack fills the views for
 * it, and other methods read the current uri through getCurrentUri. Status, seek bar and menu
 * visibility are derived from the cache service's per-uri CacheState and saved positions, so code
 * reading cacheService or audioService has to handle them being null until the services connect.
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
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast17080_Episode extends SherlockActivity
{
	/**
	 * The playlist being shown, taken from Podcast17080_PlaylistManager in onStart or onNewIntent
	 * and handed to the audio service in startPlayback.
	 */
	Playlist		playlist;
	/**
	 * Stays -1 until onCreate looks up the title id; a negative id makes the action bar show
	 * app_name instead.
	 */
	int				podcastId		= -1;
	/**
	 * Null whenever the player service is not bound; onStop clears it after unbinding.
	 */
	AudioService	audioService;
	AudioCacheService cacheService;
	SeekBar			seekBar;
	TextView		currentTimeText;
	private TextView		totalTimeText;
	private TextView		statusText;
	/**
	 * onStart binds the player only when this flag and playerBinding are both false; onStop resets
	 * both after unbinding.
	 */
	boolean			playerBound;
	private boolean			playerBinding;
	/**
	 * Same pair of flags for the cache service, checked in onStart and reset in onStop.
	 */
	boolean			cacheBound;
	private boolean			cacheBinding;
	/**
	 * Index of the shown episode in playlist. -1 means none is loaded yet. It is saved under
	 * "Track" when the activity is recreated.
	 */
	int				currentTrack		= -1;
	/**
	 * Static, so it applies to every instance. It gates the download entries in the context menu
	 * and the download items in onPrepareOptionsMenu.
	 */
	private static boolean downloadAllowed = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	private Podcast17080_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17080_Episode$FileDownloaderReceiver	downloadReceiver;
	private Podcast17080_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Found on first use by the receivers and shared between them.
	 */
	ProgressBar downloadProgress;
	boolean blinkVisible;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu is first created; the update methods
	 * check for that.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Replaced in onStart by the preference value; used by the Play button and context item 15.
	 */
	PlayMode		playMode			= PlayMode.STREAM;
	/**
	 * A Handler created without a looper uses the thread that builds the activity. The cache
	 * receiver posts a delayed status clear to it.
	 */
	final Handler	handler				= new Handler();
	/**
	 * Both listeners are swapped onto the buttons container by updatePlayPauseButtons.
	 */
	private Podcast17080EpisodePlayClickListener playClickListener = new Podcast17080EpisodePlayClickListener(this);
	private Podcast17080EpisodePauseClickListener pauseClickListener = new Podcast17080EpisodePauseClickListener(this);
	/**
	 * The same connection instances are passed to bindService and later to unbindService in
	 * onStop, as Android requires.
	 */
	private ServiceConnection		playerConnection	= new PlayerConnection(this);
	private ServiceConnection		cacheConnection		= new CacheConnection2(this);
	private ImageView	backgroundImage;
	private ImageButton	playButton;
	private ImageButton	pauseButton;
	private View		buttonsView;
	private ProgressTimer	timeBlinker			= new ProgressTimer(new Podcast17080EpisodeBlinker(this));
	private static ActionBarHelper2 iconFactory = new ActionBarHelper2();
	/**
	 * Re-posted on the seek bar after 1000 ms by updateSeekBar while the service is playing.
	 */
	Runnable					positionUpdater		= new PositionRunnable(this);

	/**
	 * Finds the seek bar once and keeps it; onStop drops the reference, so it is found again after
	 * a restart.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	// Returns the cache status of the file, or the given status when the cache has none
	final CacheState getStatusOr(String file, CacheState status)
	{
		// Example: a DOWNLOADED entry is returned as it is, while a NONE entry, or having no cache
		// service, returns the given fallback.
		CacheState currentStatus = CacheState.NONE;
		if (cacheService != null)
		{
			currentStatus = cacheService.getObject(file);
		}
		if (currentStatus == CacheState.NONE)
			currentStatus = status;
		return currentStatus;
	}

	/**
	 * Makes aTrack the shown episode and refreshes the views from it: texts, cache status,
	 * duration, saved position, menus and, with a bound service, the play state. If the playlist
	 * has no item for aTrack, currentTrack and the views stay as they were.
	 */
	void loadTrack(int aTrack)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(aTrack);
			if (item != null)
			{
				currentTrack = aTrack;
				final String titleText = item.getTitle();
				final String descriptionText = item.getDescription();
				String dateText = "";
				// A parsed date is shown as a span relative to now, with minutes as the smallest
				// unit; text DateParser cannot parse is shown as is.
				if (item.getDate() != null && item.getDate().length() > 0)
				{
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if (date != null)
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
								| DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						dateText = item.getDate();
				}

				String artist = "";

				TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null)
					text.setText(titleText);

				text = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null)
				{
					// The display is 1-based: index 0 in a playlist of 12 is passed as 1 and 12 to
					// x_of_y.
					String trackText = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size()));
					if (text != null)
					{
						text.setText(trackText);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (text != null)
						text.setVisibility(View.GONE);
				}

				text = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0)
				{
					if (text != null)
					{
						text.setText(dateText);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (text != null)
						text.setVisibility(View.GONE);
				}

				text = (TextView) findViewById(R.id.description_text);
				if (text != null)
				{
					if (descriptionText != null)
						text.setText(descriptionText);
					else
						text.setText(getString(R.string.no_description));
				}

				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				text = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				// The cache status is set first, so the player-state block below can override it.
				updateCacheStatus(item.getUri());
				
				// The item's duration is in seconds and the seek bar works in milliseconds, so 245
				// s becomes a max of 245000. A duration of 0 leaves the previous max and total
				// time in place.
				if (item.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}
				// setProgress is limited to the current max, so the max has to be set before the
				// saved position is restored.
				updateProgressFromCache(item.getUri());
				updateGotoMenuItem();
				updateMenuItems();
				// update the player state
				if (audioService != null)
				{
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState playerState = audioService.getState();
					if (playerState == PlayerState.Playing)
					{
				        updateSeekBar();
				        stopTimeBlinker();
				        showStatus(getStatusOr(getCurrentUri(), CacheState.PLAYING));
					}
					else if (playerState == PlayerState.Paused)
					{
				        startTimeBlinker();
				        showStatus(CacheState.PAUSED);
					}
					else if (playerState == PlayerState.Stopped)
					{
						resetProgress();
						stopTimeBlinker();
						showStatus(getStatusOr(getCurrentUri(), CacheState.STOPPED));
					}
					else if (playerState == PlayerState.Preparing)
					{
						stopTimeBlinker();
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(currentTrack);
							if (track != null && track.isRemote())
							{
								// Buffering text is shown only for remote tracks, and only when
								// the cache is unbound or isCached is false for the uri.
								if (cacheService == null || !cacheService.isCached(track.getUri()))
									setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String intentTitle = "Podcast (" + ActionBarHelper.getTitle(this, podcastId) + ")";
			}
		}
	}

	/**
	 * A started service keeps running after unbinding, so the intent is started first and bound
	 * only if not yet bound. When already bound, only the seek bar is refreshed.
	 */
	void startPlayerService(Intent serviceIntent)
	{
		startService(serviceIntent);
		if (!playerBound)
		{
			// Marks a bind in progress so onStart does not issue a second bindService.
			playerBinding = true;
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	// Handles clicks on the Play button
	private class PlayClickListener2 implements View.OnClickListener
	{
		public void onClick(View view)
		{
			startPlayback(playMode);
		}
	}
	
	/**
	 * Shows the go-to-current item only when the service holds this playlist and the playlist's
	 * current index is a different track from the one shown. Example: current index 4 while
	 * viewing 2 shows the item. The options menu is invalidated only when the visibility actually
	 * changes.
	 */
	final void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean enabled = false;
			boolean oldEnabled = gotoCurrentItem.isVisible();
			if (audioService != null)
			{
	            if (currentTrack != -1)
	            {
	                if (isCurrentTrackPlaying())
	                {
	                    if (!(playlist != null && playlist.getCurrentIndex() == currentTrack))
	                    	enabled = true;
	                }
	            }
			}
            if (oldEnabled != enabled)
            {
	            gotoCurrentItem.setVisible(enabled);
	            invalidateOptionsMenu();
            }
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility from the cache state of the current uri,
	 * collecting changes so the options menu is invalidated at most once. Without a cache service
	 * or a playlist, all three are hidden.
	 */
	final void updateMenuItems()
	{
        boolean invalidate = false;

		if (cacheService != null && playlist != null)
		{
        	final String file = getCurrentUri();
			boolean hasFile = false;
			AudioItem item = playlist.getItem(currentTrack);
			// hasFile is true only for a remote item whose uri isCached reports false; local and
			// live items never get these actions.
			if (item != null && item.isRemote())
	        	if (!cacheService.isCached(file))
					hasFile = true;
			
			if (downloadItem != null)
			{
				boolean oldEnabled = downloadItem.isVisible();
				boolean enabled = hasFile && canDownload(getCurrentUri());
	            if (oldEnabled != enabled)
	            {
	        		downloadItem.setVisible(enabled);
	        		invalidate = true;
	            }
			}
			
			if (cancelDownloadItem != null)
			{
				boolean oldEnabled = cancelDownloadItem.isVisible();
				// Cancel needs the cache to report DOWNLOADING. QUEUED is not enough here, whereas
				// onPrepareOptionsMenu uses isDownloadPending, which also accepts QUEUED.
				boolean enabled = hasFile && cacheService.getObject(file) == CacheState.DOWNLOADING;
				if (oldEnabled != enabled)
				{
					cancelDownloadItem.setVisible(enabled);
					invalidate = true;
				}
			}
			
			if (deleteItem != null)
			{
				boolean oldEnabled = deleteItem.isVisible();
				// Delete is the opposite case: a remote item that isCached reports as present.
				boolean enabled = item != null && item.isRemote() && cacheService.isCached(file);
				if (oldEnabled != enabled)
				{
					deleteItem.setVisible(enabled);
					invalidate = true;
				}				
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
	    		downloadItem.setVisible(false);
	    		invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
	    		invalidate = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible())
			{
	    		deleteItem.setVisible(false);
	    		invalidate = true;
			}
		}
		
		if (invalidate)
			invalidateOptionsMenu();
	}
	
	// Handles clicks on the Pause button
	private class PauseClickListener2 implements View.OnClickListener
	{
		public void onClick(View view)
		{
			pausePlayback();
		}
	}

	/**
	 * Skips ids the menu already has, so repeated calls never add duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int labelResource)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, labelResource);
		}
	}
	
	/**
	 * Returns false without a cache service, and false while the uri is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. Any other state, such as NONE, CANCELLED or ERROR, allows a download.
	 */
	private boolean canDownload(String file)
	{
		boolean enabled = false;
		if (cacheService != null)
		{
			CacheState status = cacheService.getObject(file);
			if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING)
				enabled = true;
		}
		return enabled;
	}
	
	/**
	 * Returns true whenever the service holds this playlist, regardless of the track or whether it
	 * is actually playing. isPlayingCurrent adds the track check.
	 */
	private boolean isCurrentTrackPlaying()
	{
		boolean playing = false;
		if (audioService != null)
		{
			if (playlist != null && playlist.matches(audioService.getPlaylist()))
				playing = true;
		}
		return playing;
	}

	/**
	 * Pending means QUEUED or DOWNLOADING; without a cache service the result is false.
	 */
	private boolean isDownloadPending(String file)
	{
		boolean pending = false;
		if (cacheService != null)
		{
			CacheState status = cacheService.getObject(file);
			if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING)
				pending = true;
		}
		return pending;
	}

	/**
	 * Returns true only when the service's playlist matches and its track index equals
	 * currentTrack. isPlaying is not checked, so a paused service on this track also counts.
	 */
	private boolean isPlayingCurrent()
	{
		boolean current = false;
		if (audioService != null && playlist != null)
		{
			if (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
				current = true;
		}
		return current;
	}

	/**
	 * Null and empty names never match, so the empty uri from getCurrentUri without a playlist
	 * cannot match an empty broadcast value.
	 */
	final boolean isCurrentFile(String file)
	{
		return file != null && file.length() > 0 && file.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and track: it records PAUSED in the cache,
	 * then sends PAUSE to the service.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			if (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
			{
	            if (cacheService != null)
	            {
	            	cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
	            }
				startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	/**
	 * Finds the status view on first use; showStatus shares the same field.
	 */
	final void setStatusText(final String msg)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(msg);
	}

	/**
	 * The seek bar position in milliseconds, or 0 without a seek bar. startPlayback sends it as
	 * SEEK_TO and also saves it in the cache.
	 */
	private int getSeekProgress()
	{
		int seek = 0;
		if (getSeekBar() != null)
			seek = seekBar.getProgress();
		return seek;
	}

	/**
	 * Without a cache service the status line keeps its previous text.
	 */
	final void updateCacheStatus(String file)
	{
		if (cacheService != null)
		{
			CacheState status = cacheService.getObject(file);
			showStatus(status);
		}
	}

	/**
	 * Returns an empty string when no playlist is set; the uri comparisons elsewhere treat empty
	 * as matching nothing.
	 */
	final String getCurrentUri()
	{
		String uri = "";
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			uri = item.getUri();
		}
		return uri;
	}

	/**
	 * Restores the saved position in milliseconds. A saved value of 0 or less resets the seek bar
	 * to the start.
	 */
	final void updateProgressFromCache(String file)
	{
		if (cacheService != null)
		{
			// Example: a saved 90500 moves the bar to 90500 and shows that time, while 0 or a
			// negative value shows the start at "0:00".
			int progress = cacheService.getInt(file);
            if (progress > 0 && getSeekBar() != null)
            {
	            seekBar.setProgress(progress);
	            setCurrentTime(TimeFormatter.formatMillis(progress));
            }
            else if (getSeekBar() != null)
            {
	            seekBar.setProgress(0);
	            setCurrentTime("0:00");
            }
		}
	}

	// Shows the given status; stopped and ready show an empty status line
	void showStatus(CacheState status)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			if (status == CacheState.STOPPED || status == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Playback rules: local and live tracks always play, and disabled tracks never do. A remote
	 * track needs the cache service. It plays when isCached is true, streams in STREAM mode, and
	 * otherwise is queued for download if canDownload allows it.
	 */
	void startPlayback(PlayMode mode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack))
		{
			// Hands this playlist to the service and syncs it before a PLAY intent names a track
			// index in it.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			// start playing at the current track
			AudioItem track = playlist.getItem(currentTrack);
			if (track != null)
			{
				// Asset and live-stream items go straight to the player without asking the cache
				// whether the file is present.
				if (track.isAsset() || track.getTrackType().isLiveStream())
				{
					Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
					serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					int seek = getSeekProgress();
					serviceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seek);
					// The seek position is stored under the track's uri, so loading the track
					// later restores it.
					cacheService.putInt(track.getUri(), seek);
					showStatus(CacheState.PLAYING);
					startPlayerService(serviceIntent);
				}
				else if (track.getTrackType() != AudioItem.TrackType.FEED)
				{
					if (track.isRemote())
					{
						if (cacheService != null)
						{
							if (cacheService.isCached(track.getUri()))
							{
								Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seek = getSeekProgress();
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seek);
								cacheService.putInt(track.getUri(), seek);
								
								// STREAMING is kept while the service is still streaming this same
								// uri; otherwise PLAYING is shown.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
									showStatus(CacheState.STREAMING);
								else
									showStatus(CacheState.PLAYING);
								startPlayerService(serviceIntent);
							}
							else if (mode == PlayMode.STREAM)
							{
								Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seek = getSeekProgress();
								serviceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seek);
								cacheService.putInt(track.getUri(), seek);

								// The reverse case: if the service already plays this uri from a
								// local file, PLAYING is shown instead of STREAMING.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
									showStatus(CacheState.PLAYING);
								else
									showStatus(CacheState.STREAMING);
								startPlayerService(serviceIntent);
							}
							else if (canDownload(track.getUri()))
							{
								String file = track.getUri();
								if (file != null && file.length() > 0)
								{
									if (StorageUtils.isExternalStorageAvailable())
									{
										// The position is stored before the download, so
										// updateProgressFromCache can restore it once the track is
										// loaded again.
										cacheService.putInt(track.getUri(), getSeekProgress());
										// Uses the same arguments as context item 11, the
										// download-and-play choice; a false return shows a toast
										// instead.
										if (!cacheService.requestDownload(file, false, true))
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
									else
									{
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
	}

	/**
	 * Exactly one of the play and pause buttons is visible. A click on the buttons container
	 * pauses while playing and plays otherwise.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}

	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(time);
	}

	/**
	 * Unlike updateSeekBar, this keeps the seek bar reference it already has and only looks it up
	 * if it is missing.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	/**
	 * Finds the seek bar again on every call. With a bound service it fills the bar from the live
	 * service when the service is prepared on this track, and otherwise from the position saved in
	 * the cache. It then attaches the drag listener and, while playing, schedules positionUpdater
	 * after 1000 ms. Without a service it does nothing more.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null)
			{
				boolean playing = false;
	            if (playlist != null && playlist.matches(audioService.getPlaylist()))
                    if (audioService.getTrackIndex() == currentTrack)
                        playing = true;
	            if (audioService.isPrepared() && playing)
	            {
		            // Duration and position pass through formatMillis, so they are in
		            // milliseconds, the same unit as the cached position.
		            seekBar.setMax(audioService.getDuration());
		            int progress = audioService.getPosition();
	                if (progress > 0)
	                {
			            seekBar.setProgress(progress);
			            setCurrentTime(TimeFormatter.formatMillis(progress));
	                }
	                else
	                {
	                	seekBar.setProgress(0);
	                	setCurrentTime("0:00");
	                }
	                int duration = audioService.getDuration();
	                if (duration > 0)
	                    setTotalTime(TimeFormatter.formatMillis(duration));
	                else
	                    setTotalTime("0:00");
	                if (audioService.isPlaying())
	        			seekBar.postDelayed(positionUpdater, 1000);
	            }
	            else
	            {
	            	// Fallback when the service is on another track or not prepared: the cached
	            	// position for the shown item is used, or 0 if nothing is saved.
	            	AudioItem item = null;
	            	if (playlist != null)
	            		item = playlist.getItem(currentTrack);
	            	if (cacheService != null && item != null)
	            	{    
	            		int progress = cacheService.getInt(item.getUri());
		                if (progress > 0)
		                {
				            seekBar.setProgress(progress);
				            setCurrentTime(TimeFormatter.formatMillis(progress));
		                }
		                else
		                {
		                	seekBar.setProgress(0);
		                	setCurrentTime("0:00");
		                }
	                }
	            	else
	            		seekBar.setProgress(0);
	            }
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// setProgress calls made in code also fire this callback, with fromUser
						// false. Only user drags on the shown track are passed to seekTo.
						if (fromUser && isPlayingCurrent())
						{
							audioService.seekTo(progress);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
				// The buttons show pause only if the service is playing and is on this exact
				// track.
				updatePlayPauseButtons(audioService.isPlaying() && isPlayingCurrent());
			}
		}
	}

	/**
	 * Starts timeBlinker when playback pauses; stopTimeBlinker stops it again.
	 */
	final void startTimeBlinker()
	{
		// Runs while playback is paused; the state handlers stop it for every other state.
		if (timeBlinker != null)
			timeBlinker.start();
	}

	final void stopTimeBlinker()
	{
		// Does nothing until setCurrentTime has found the time view; afterwards the view is made
		// visible again.
		if (timeBlinker != null && currentTimeText != null)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// ActivityHooks gets the back press, then the activity finishes without calling super.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Handles ids 11 to 19, the ones onCreateContextMenu adds; each returns true. With the cache
	 * unbound, download and delete fall back to intents to AudioCacheService, while cancel does
	 * nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			// 11 downloads and then plays: its fallback intent sets AUTOPLAY true, while 12 sets
			// it false.
			case 11:
				if (cacheService != null)
					cacheService.requestDownload(getCurrentUri(), false, true);
				else
				{
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					startService(intent);
				}
				handled = true;
				break;
			case 12:
				if (cacheService != null)
					cacheService.requestDownload(getCurrentUri(), false, false);
				else
				{
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(intent);
				}
				handled = true;
				break;
			case 13:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				handled = true;
				break;
			case 14:
				// 14 always streams; 15 uses the preferred playMode.
				startPlayback(PlayMode.STREAM);
				handled = true;
				break;
			case 15:
				startPlayback(playMode);
				handled = true;
				break;
			case 16:
				if (isPlayingCurrent())
					pausePlayback();
				handled = true;
				break;
			case 17:
				if (isCurrentTrackPlaying())
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				handled = true;
				break;
			case 18:
				if (isCurrentTrackPlaying())
				{
					// The saved position is cleared for the playlist's current item. The visible
					// bar is reset only if the service is on the shown track.
					audioService.seekTo(0);
		            if (cacheService != null && playlist != null)
		            {
		                final AudioItem currentItem = playlist.getCurrentItem();
		                if (currentItem != null)
		                    cacheService.putInt(currentItem.getUri(), 0);
		            }
			        if (getSeekBar() != null && isPlayingCurrent())
					{
						seekBar.setProgress(0);
				        setCurrentTime("0:00");
					}
				}
				handled = true;
				break;
			case 19:
				if (cacheService != null)
					cacheService.deleteCache(getCurrentUri());
				else
				{
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Sets up the layout, click listeners, context menus, action bar and background. A saved
	 * "Track" or the TRACK_INDEX extra is loaded here only if playlist is already set; otherwise
	 * onStart loads it after fetching the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17080);

		TextView text = (TextView) findViewById(R.id.status_text);
		if (text != null)
		{
			// parseColor throws IllegalArgumentException for a string it cannot parse; the status
			// text then keeps its default color.
			try
			{
				final int color = android.graphics.Color.parseColor("#bebebe");
				text.setTextColor(color);
			}
			catch (final IllegalArgumentException e)
			{
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

        // Resolved only once per instance, because later calls see an id that is no longer -1.
        if (podcastId == -1)
		    podcastId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17080");
		
		final ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
		    ActionBarHelper.setupActionBar(bar, true, iconFactory.getIcon(this, "list"));
			if (podcastId >= 0)
	            ActionBarHelper.setTitle(bar, ActionBarHelper.getTitle(this, podcastId));
			else
			    ActionBarHelper.setTitle(bar, getString(R.string.app_name));
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17080_background_image);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			int color = 0x7F333333;
			frosting.setBackgroundColor(color);
		}

		if (savedInstanceState != null)
		{
	        // Bundle.getInt returns 0 when "Track" is absent.
	        currentTrack = savedInstanceState.getInt("Track");
	        if (playlist != null && currentTrack != -1)
	        	loadTrack(currentTrack);
		}

		if (playlist != null && currentTrack == -1)
		{
			final Intent startingIntent = getIntent();
			if (startingIntent != null)
			{
				int track = startingIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17080_PlaylistManager.getCurrentPlaylist();
				loadTrack(track);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the context menu from the current cache and player state. Beyond the header, nothing
	 * is added until both cacheService and playlist are set.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu != null)
    	{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// get the current track
			if (cacheService != null && playlist != null)
			{
				boolean hasFile = false;
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isRemote())
		        	if (!cacheService.isCached(getCurrentUri()))
	                    hasFile = true;
	            // A remote item that is not cached offers download, cancel and stream along with
	            // pause and stop; any other item offers play, pause and stop.
	            if (hasFile)
	            {
	                if (downloadAllowed && canDownload(getCurrentUri()))
	                {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
	                }
					if (isDownloadPending(getCurrentUri()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					String uri = getCurrentUri();
					// Stream is offered only when the cache reports none of STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for the uri.
					boolean parse = false;
					if (cacheService != null)
					{
						CacheState status = cacheService.getObject(uri);
						parse = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
					}
					if (parse)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		            if (isPlayingCurrent() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						
					}
		            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
	            }
	            else
	            {
	                if (audioService != null)
	                {
			            if (!isPlayingCurrent() || !audioService.isPlaying())
			    		{
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
				    	}
			            if (isPlayingCurrent() && audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
							
						}
			            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
	                }
	                else
	                {
            			if (!isPlayingCurrent() || !audioService.isPlaying())
	                		addMenuItem(menu, 15, R.string.audio_context_menu_play);
	                }
	            }

				// Rewind is offered only once the seek bar has been found and is past 0.
				if (seekBar != null)
					if (seekBar.getProgress() > 0)
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

				// Delete is offered whenever the current uri is cached, whichever branch ran
				// above.
				if (cacheService.isCached(getCurrentUri()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
    	}
    }
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog;
	    switch (id)
	    {
	        // Dialog 0 is built by DialogFactory; other ids get the default behavior.
	        case 0:
	            dialog = DialogFactory.create(this);
	            break;
			default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    return dialog;
	}
	
	/**
	 * Inflates the options menu and keeps the four items that updateGotoMenuItem, updateMenuItems
	 * and onPrepareOptionsMenu toggle later. When sharing is enabled it also gives the share
	 * provider a text/plain send intent that describes the current track.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
		
		final MenuItem item = shareEnabled ? menu.findItem(R.id.share) : null;
		if (item != null)
		{
    		final ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
    		if (actionProvider != null)
    		{
    			actionProvider.a("share_history.xml");
    			String trackTitle = "";
    			final String title = this.getTitle().toString();
   	  			if (playlist != null)
   	  			{
	      			AudioItem track = playlist.getItem(currentTrack);
	      			if (track != null)
	      			{
	      				final String aTitle = track.getTitle();
	      				final String source = track.getAlbum();
	      				final String artist = track.getArtist();
	      				final String date = track.getDate();
	      				boolean hasSource = source != null && source.length() > 0;
	      				boolean hasArtist = artist != null && artist.length() > 0;
	      				boolean hasDate = date != null && date.length() > 0;
	      				
	      				String titleText = aTitle;
	      				// Worked example without a date: title T, album A and artist B give "T (A,
	      				// B) " followed by the uri. With no album, artist or date it is "T " and
	      				// the uri.
	      				if (hasSource || hasArtist || hasDate)
	      				{
		      				titleText += " (";
		      				
		      				if (hasSource)
		      				{
		      					titleText += source;
		      					
			      				if (hasArtist)
			      					titleText += ", " + artist;
		      					
		      					if (hasDate)
		      					{
		      						Date d = DateParser.parse(date);
		      						if (d != null)
		      							titleText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		      					}
		      				}
		      				else if (hasArtist)
		      				{
		      					titleText += artist;
		      					if (hasDate)
		      					{
		      						Date d = DateParser.parse(date);
		      						if (d != null)
		      							titleText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		      					}
		      				}
		      				
	      					if (hasDate)
	      					{
	      						Date d = DateParser.parse(date);
	      						if (d != null)
	      							titleText += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	      					}
		      				
	      					titleText += ")";
	      				}
	      				titleText += " ";
	      				trackTitle = titleText + track.getUri();
	      			}
   	  			}
   	  			else
   	  			{
   	  				// Without a playlist, the activity title is shared instead.
   	  				trackTitle = title;
   	  			}
        		final Intent intent = new Intent(Intent.ACTION_SEND);
        		intent.setType("text/plain");
        		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackTitle));
        		actionProvider.a(intent);
    		}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		// After destruction the image view's drawables and the field are cleared.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Reuses this activity for a new request. The old playlist is kept if the manager returns
	 * none, and TRACK_INDEX is loaded only when present.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist aPlaylist = Podcast17080_PlaylistManager.getCurrentPlaylist();
			if (aPlaylist != null)
				playlist = aPlaylist;

			int aTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (aTrack != -1)
			{
				loadTrack(aTrack);
			}
		}
	}

	/**
	 * Unlisted ids go to ActionBarHelper first, then to the default handling if ActionBarHelper does not
	 * handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			// -1 from getCurrentIndex means the playlist has no current track, and a toast says
			// so.
			case R.id.goto_current_track:
				if (playlist != null)
				{
					final int playlistCurrentTrack = playlist.getCurrentIndex();
		            if (playlistCurrentTrack != -1)
		            	loadTrack(playlistCurrentTrack);
		            else
					{
						final Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
						t.show();
					}
				}
				else
				{
					final Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					t.show();
				}
				break;
			case R.id.stop:
				if (isCurrentTrackPlaying())
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				break;
			case R.id.preferences:
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			// The menu's download never autoplays, like context item 12.
			case R.id.download:
				if (cacheService != null)
					cacheService.requestDownload(getCurrentUri(), false, false);
				else
				{
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				break;
			case R.id.rewind:
				if (isCurrentTrackPlaying())
				{
					audioService.seekTo(0);
		            if (cacheService != null && playlist != null)
		            {
		                final AudioItem plItem = playlist.getCurrentItem();
		                if (plItem != null)
		                    cacheService.putInt(plItem.getUri(), 0);
		            }
			        if (getSeekBar() != null && isPlayingCurrent())
					{
						seekBar.setProgress(0);
				        setCurrentTime("0:00");
					}
				}
				break;
			case R.id.delete:
				if (cacheService != null)
					cacheService.deleteCache(getCurrentUri());
				else
				{
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				handled = ActionBarHelper.handleMenuItem(this, item);
				if (!handled)
					handled = super.onOptionsItemSelected(item);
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
	 * Recomputes the toggled items' visibility before the menu is shown. The go-to rule is close
	 * to updateGotoMenuItem's, and download, cancel and delete follow updateMenuItems. Here,
	 * though, cancel uses isDownloadPending, so QUEUED also shows it, and all three also need
	 * downloadAllowed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
        if (gotoCurrentItem != null)
        {
        	final boolean ready = playlist != null && audioService != null;
            if (ready)
            {
	            final boolean playing = playlist.matches(audioService.getPlaylist());
	            final int playlistCurrentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
	            final boolean enabled = playing && playlistCurrentTrack != -1 && playlistCurrentTrack != currentTrack;
	            gotoCurrentItem.setVisible(enabled);
            }
            else
            	gotoCurrentItem.setVisible(false);
        }

        if (downloadAllowed && cacheService != null && playlist != null)
        {
        	final String file = getCurrentUri();
			boolean hasFile = false;
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isRemote())
	        	if (!cacheService.isCached(file))
					hasFile = true;
            
            if (downloadItem != null)
            	downloadItem.setVisible(hasFile && canDownload(file));
            
            if (cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(hasFile && isDownloadPending(file));
            
            if (deleteItem != null)
            	deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(file));
        }
        else
        {
        	if (downloadItem != null)
        		downloadItem.setVisible(false);
        	if (cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(false);
        	if (deleteItem != null)
        		deleteItem.setVisible(false);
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
		// Only the track index survives recreation; onCreate reads it back under the same key.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Fetches the playlist and loads the current or requested track. It reads the play mode, binds
	 * both services and registers the three receivers if that has not been done, then refreshes
	 * the seek bar. onStop undoes all of this, so the setup repeats every time the activity starts
	 * again.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		
		if (playlist == null)
		{
			playlist = Podcast17080_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			if (currentTrack != -1)
	        	loadTrack(currentTrack);
			else
			{
				final Intent startingIntent = getIntent();
				if (startingIntent != null)
				{
					int aTrack = startingIntent.getIntExtra("TRACK_INDEX", -1);
					if (aTrack != -1)
					{
						loadTrack(aTrack);
					}
				}
			}
		}

		// Read on every start, so a change made in PodcastPreferences applies on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding is asynchronous. playerBinding prevents a second bind while the first is still
		// in progress.
		if (!playerBound && !playerBinding)
		{
			playerBinding = true;
			Intent playerIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			playerIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			Intent playerIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(playerIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver field is null after onStop, so the receivers are registered again on every
		// start.
		if (audioReceiver == null)
		{
        	// set up a filter for the broadcast
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioReceiver = new Podcast17080_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null)
		        registerReceiver(audioReceiver, filter);
		}
		if (downloadReceiver == null)
		{
        	// set up a filter for the broadcast
            IntentFilter fdfilter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
            fdfilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
            fdfilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
            fdfilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
            fdfilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloadReceiver = new Podcast17080_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null)
	            registerReceiver(downloadReceiver, fdfilter);

		}
		if (cacheReceiver == null)
		{
        	// set up a filter for the broadcast
            IntentFilter cacheFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17080_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
	            registerReceiver(cacheReceiver, cacheFilter);
		}
        
		// Connection callbacks arrive on the main thread only after onStart returns, so a freshly
		// bound service is not available here yet.
		updateSeekBar();
	}

	/**
	 * Saves the cache first, directly or through a SAVE_CACHE intent when unbound. It then unbinds
	 * both services, unregisters the receivers and drops the cached views, so the next onStart
	 * binds and finds them again.
	 */
	@Override
	protected void onStop()
	{
        super.onStop();
        
        if (cacheService != null)
        	cacheService.saveCache("Podcast17080_cache.dat");
        else
        {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
        	intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17080_cache.dat");
        	startService(intent);
        }

    	if (playerBound)
    	{
    		unbindService(playerConnection);
    		playerBound = false;
    		playerBinding = false;
    		audioService = null;
    	}
    	if (cacheBound)
    	{
    		unbindService(cacheConnection);
    		cacheBound = false;
    		cacheBinding = false;
    		cacheService = null;
    	}
    	if (audioReceiver != null)
    	{
    		unregisterReceiver(audioReceiver);
    		audioReceiver = null;
    	}
        if (downloadReceiver != null)
        {
        	unregisterReceiver(downloadReceiver);
        	downloadReceiver = null;
        }
        if (cacheReceiver != null)
        {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }
// statusText and seekBar are found again on first use after the restart.
if (statusText != null)
statusText = null;
if (seekBar != null)
seekBar = null;
	    ActivityHooks.onStop(this);
	}
}
