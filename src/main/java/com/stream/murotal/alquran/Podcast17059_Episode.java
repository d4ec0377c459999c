/*
 * Activity that shows one track of the current podcast playlist and lets the user play, pause,
 * stream, download, cancel, delete and rewind it. onStart loads the playlist, shows the chosen
 * track, binds the playback and cache services and registers three receivers; onStop saves the
 * cache file and undoes the bindings and registrations. showTrack fills the views for trackIndex,
 * and most lookups take the current item from playlist and trackIndex through getCurrentUri.
 * Commands go to the bound service objects, or as startService intents when a service is not
 * bound, and service broadcasts return through the receivers into this activity's package-level
 * fields and update methods.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast17059_Episode extends SherlockActivity
{
/// <remarks>
/// Controls whether the download menu items appear.
/// </remarks>
  private static boolean downloadEnabled = true;
  /**
   * Shared by all instances; only onCreate uses it, to fetch the action bar icon.
   */
  private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
  /// <summary>
  /// Current playlist
  /// </summary>
  Playlist playlist;
  /// <summary>
  /// Current track
  /// </summary>
  int trackIndex = -1;
  /// <summary>
  /// Current podcast.  -1 if it hasn't been set.
  /// </summary>
  int podcastIndex = -1;
  /// <remarks>
  /// Controls whether sharing is enabled.
  /// </remarks>
  private boolean shareEnabled = false;
  /// <summary>
  /// Is audio service already bound?
  /// </summary>
  boolean audioServiceBound;
  /// <summary>
  /// Is audio service binding?
  /// </summary>
  private boolean audioServiceBinding;
  /// <summary>
  /// Current audio binder
  /// </summary>
  AudioService audioService;
  boolean blinkVisible;

  /// <summary>
  /// Mode that should be used for playback.
  /// </summary>
  PlayMode playerMode = PlayMode.STREAM;
  
  /// <summary>
  /// Reference to current time spent label so it can be hidden during blink
  /// </summary>
  TextView timeCurrent;
  /// <summary>
  /// Reference to status text
  /// </summary>
  private TextView statusText;
  /**
   * Kept so onDestroy can release its drawables.
   */
  private ImageView backgroundImage;
  /// <summary>
  /// Reference to seek bar
  /// </summary>
  SeekBar seekBar;
  /// <summary>
  /// Reference to play button
  /// </summary>
  private ImageButton playButton;
  /// <summary>
  /// Reference to pause button
  /// </summary>
  private ImageButton pauseButton;
  /// <summary>
  /// Reference to buttons
  /// </summary>
  private View buttonsView;
  /// <summary>
  /// Reference to download progress bar
  /// </summary>
  ProgressBar downloadProgress;
  /// <summary>
  /// Reference to total time
  /// </summary>
  private TextView timeTotal;

  /**
   * Created with the activity, so its posts run on the activity's thread; the cache receiver posts
   * its delayed refresh here.
   */
  final Handler handler = new Handler();
  /// <summary>
  /// Audio cache service that can be used during playback.
  /// </summary>
  AudioCacheService audioCache;
  /// <summary>
  /// True after audio cache has been bound
  /// </summary>
  boolean audioCacheBound;
  /// <summary>
  /// true while audio cache is being bound
  /// </summary>
  private boolean audioCacheBinding;

  
  /// <summary>
  /// Click listener for play button
  /// </summary>
  private EpisodeSwitchClickListener playClickListener = new EpisodeSwitchClickListener(this, (byte) 0);
  /// <summary>
  /// Click listener for pause button
  /// </summary>
  private EpisodePlayClickListener2 pauseClickListener = new EpisodePlayClickListener2(this, (byte) 0);
  
  /**
   * Options menu items found in onCreateOptionsMenu; they stay null until the menu exists, and
   * every user checks for null.
   */
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private MenuItem gotoCurrentTrackItem;
  
  /// <summary>
  /// Receives messages from audio service
  /// </summary>
  private Podcast17059_Episode$AudioServiceReceiver audioServiceReceiver;
  /// <summary>
  /// Receives broadcasts from downloader
  /// </summary>
  private Podcast17059_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  /// <summary>
  /// Receives broadcasts from cache
  /// </summary>
  private Podcast17059_Episode$AudioCacheServiceReceiver audioCacheReceiver;

  /// <summary>
  /// Reference to the seek bar
  /// </summary>
  /// <returns>The seek bar</returns>
  final SeekBar getSeekBar() {
    // Lazily finds and keeps the seek bar; onStop clears the field so the next start looks it up
    // again.
    if (seekBar == null)
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    return seekBar;
  }
  /// <summary>
  /// Returns state of this object from audio cache,
  /// or defaultState if current object not found in audio cache.
  /// </summary>
  /// <param name="uri">URI to check</param>
  /// <param name="defaultState">State value to return if object not found</param>
  /// <returns>Default state, if object is not currently in cache</returns>
  final CacheState resolveState(String uri, CacheState defaultState) {
    // Starting from NONE makes an unbound cache yield defaultState too. For example,
    // resolveState(uri, PLAYING) returns DOWNLOADED when the cache holds DOWNLOADED for uri, and
    // PLAYING when it holds NONE.
    CacheState state = CacheState.NONE;
    if (audioCache != null)
      state = audioCache.getObject(uri);
    if (state == CacheState.NONE)
      state = defaultState;
    return state;
  }

  /// <summary>
  /// Show the specified track
  /// </summary>
  /// <param name="track">Index of track to show</param>
  void showTrack(int track)
  {
    // With no playlist or no item at track, the method returns before anything changes, including
    // trackIndex.
    if (playlist == null)
      return;
    AudioItem item = playlist.getItem(track);
    if (item == null)
      return;
    // trackIndex is set before the lookups below because getCurrentUri, resolveState and the menu
    // updates all read it.
    trackIndex = track;

    String title = item.getTitle();
    String description = item.getDescription();
    // FormatDate
    String friendlyPubDate = "";
    if ((item.getDate() != null) && (item.getDate().length() > 0))
    {
      // A parsed date becomes a span relative to now with minute resolution; a date that does not
      // parse is shown as its raw string.
      Date dt = DateParser.parse(item.getDate());
      Date now = new Date();
      if (dt != null)
        friendlyPubDate = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 327680).toString();
      else {
        friendlyPubDate = item.getDate();
      }
    }
    TextView titleText = (TextView) findViewById(R.id.title_text);
    if (titleText != null)
      titleText.setText(title);
    TextView trackText = (TextView) findViewById(R.id.track_text);
    if ((trackIndex != -1) && (playlist != null))
    {
      // The track label is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to the
      // x_of_y string.
      String trackStr = this.getString(R.string.x_of_y, new Object[]{ Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()) });
      if (trackText != null)
      {
        trackText.setText(trackStr);
        trackText.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      if (trackText != null)
        trackText.setVisibility(View.GONE);
    }
    TextView dateText = (TextView) findViewById(R.id.date_text);
    // An empty or missing date hides the date view rather than showing a blank line.
    if ((friendlyPubDate == null) || (friendlyPubDate.length() <= 0))
    {
      if (dateText != null)
        dateText.setVisibility(View.GONE);
    }
    else
    {
      if (dateText != null)
      {
        dateText.setText(friendlyPubDate);
        dateText.setVisibility(View.VISIBLE);
      }
    }
    TextView descriptionText = (TextView) findViewById(R.id.description_text);
    // A null description shows the no_description string instead.
    if (descriptionText != null)
      if (description != null)
        descriptionText.setText(description);
      else {
        descriptionText.setText(this.getString(R.string.no_description));
      }
    TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
    View artistLine = findViewById(R.id.artist_line);
    TextView artistText = (TextView) findViewById(R.id.artist_text);
    if ("".length() > 0)
    {
      if (artistLabel != null)
        artistLabel.setVisibility(View.VISIBLE);
      if (artistLine != null)
        artistLine.setVisibility(View.VISIBLE);
      if (artistText != null)
      {
        artistText.setText("");
        artistText.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      if (artistLabel != null)
        artistLabel.setVisibility(View.GONE);
      if (artistLine != null)
        artistLine.setVisibility(View.GONE);
      if (artistText != null)
        artistText.setVisibility(View.GONE);
    }
    // The status first comes from the cache state alone; the service-state block below can
    // overwrite it.
    updateStatusFor(item.getUri());
    // Item durations are in seconds while the seek bar works in milliseconds, so a 240-second item
    // gives a max of 240000.
    if (item.getDuration() > 0)
    {
      setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));
      if (getSeekBar() != null)
        seekBar.setMax(item.getDuration() * 1000);
    }
    // Progress
    updateProgressFor(item.getUri());
    updateGotoCurrentItem();
    updateMenuItems();
    // When the service is bound, its live state sets the controls and status in the same way the
    // service receiver handles STATE_CHANGED.
    if (audioService != null)
    {
      setPlaybackControls(audioService.isPlaying());
      PlayerState playerState = audioService.getState();
      if (playerState == PlayerState.Playing)
      {
        refreshSeekBar();
        stopTimeBlinker();
        // Update status text while we're at it
        setStatusText(resolveState(getCurrentUri(), CacheState.PLAYING));
      }
      else if (playerState == PlayerState.Paused)
      {
        // Make sure to keep that bar blinking
        startTimeBlinker();
        // Update status text while we're at it
        setStatusText(CacheState.PAUSED);
      }
      else if (playerState == PlayerState.Stopped)
      {
        resetSeekBar();
        // Stop blinking
        stopTimeBlinker();
        // Update status text while we're at it
        setStatusText(resolveState(getCurrentUri(), CacheState.STOPPED));
      }
      else if (playerState == PlayerState.Preparing)
      {
        stopTimeBlinker();
        if (playlist != null)
        {
          AudioItem curItem = playlist.getItem(trackIndex);
          if ((curItem != null) && (curItem.isRemote()))
          {
            // Buffering is shown only when the cache is unbound or does not report the URL as
            // cached.
            if ((audioCache == null) || (!audioCache.isCached(curItem.getUri())))
            {
              setStatusMessage(getString(R.string.buffering));
            }
          }
        }
      }
    }
    String title1 = "Podcast (" + ActionBarHelper.getTitle(this, podcastIndex) + ")";

  }

  /// <summary>
  /// Start the playback service and bind to it if it is not bound yet;
  /// otherwise refresh the seek bar.
  /// </summary>
  /// <param name="intent">Intent to send to service</param>
  void startAudioService(Intent intent)
  {
    // Play code.  Tell service what track to start.
    startService(intent);
    // startService runs before the bind so the service is started and not only bound; the bind
    // happens only when none exists, and a bound page just refreshes its seek bar.
    if (!audioServiceBound)
    {
      // Marked as binding so onStart does not issue a second bind before the connection reports
      // back.
      audioServiceBinding = true;
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    else
    {
      refreshSeekBar();
    }
  }

  /**
   * Adds the entry only when no item with that id exists, so repeated calls for one id leave a
   * single entry.
   */
  private static void addMenuItem(ContextMenu menu, int id, int titleId)
  {
    if (menu.findItem(id) == null)
      menu.add(0, id, 0, titleId);
  }

  /**
   * The same connection object is passed to bindService and unbindService, which lets onStop
   * release the binding made in onStart or startAudioService.
   */
  private ServiceConnection audioServiceConnection = new EpisodePlaybackConnection(this);

  /// <summary>
  /// Connects to the audio caching service.
  /// </summary>
  private ServiceConnection audioCacheConnection = new EpisodeCacheConnection2(this);


  /// <summary>
  /// Set status text
  /// </summary>
  /// <param name="state">New status to show</param>
  void setStatusText(CacheState state)
  {
    // STOPPED and READY clear the label; every other state shows its own label.
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);
    if (statusText != null)
    {
      if ((state == CacheState.STOPPED) ||
          (state == CacheState.READY))
        statusText.setText("");
      else
        statusText.setText(state.getLabel(this));
    }
  }

  /// <summary>
  /// Play or stream the current item
  /// </summary>
  /// <param name="playMode">Play mode to use</param>
  void startPlayback(PlayMode playMode)
  {
		// Does nothing without a playlist or with an out-of-range trackIndex. The service gets the
		// playlist and is synced before any PLAY intent goes out.
		if (!(playlist == null) && (playlist.isValidIndex(trackIndex))) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				// Caching is switched on in the service before playback is requested.
				audioService.setCacheEnabled(true);
			}

			AudioItem currentItem = playlist.getItem(trackIndex);

			if (currentItem != null) {
				// Assets play without consulting the cache state; the seek position is stored
				// first when the cache is bound.
				if (currentItem.isAsset()) {
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// SEEK_TO is the seek bar's progress in milliseconds, or 0 when no seek bar is
					// found.
					int seekPos = getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
					if (audioCache != null)
						audioCache.putInt(currentItem.getUri(), seekPos);
					setStatusText(CacheState.PLAYING);

					startAudioService(intent);
				}
				else if (currentItem.getTrackType().isLiveStream()) {
				}
				else if (currentItem.isRemote()) {
					// Remote items need the bound cache; without it a toast is shown and nothing
					// is sent.
					if (audioCache != null) {
						// Remote items that the cache reports as cached play at once, whatever
						// playMode is.
						if (audioCache.isCached(currentItem.getUri())) {
							Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekPosition();
							intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
							audioCache.putInt(currentItem.getUri(), seekPos);
							// The label says STREAMING only when the service is already streaming
							// this same URI; otherwise it says PLAYING.
							if ((audioService != null) && (isCurrentTrack(audioService.getCurrentItem().getUri()))
									&& (audioService.isStreaming())) {
								setStatusText(CacheState.STREAMING);
							}
							else {
								setStatusText(CacheState.PLAYING);
							}

							startAudioService(intent);
						}
						else if (playMode == PlayMode.STREAM) {
							// An uncached remote item streams only in STREAM mode; the label says
							// PLAYING when the service is already playing this URI from a local
							// file.
							Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

							int seekPos = getSeekPosition();
							intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
							audioCache.putInt(currentItem.getUri(), seekPos);
							if ((audioService != null) && (isCurrentTrack(audioService.getCurrentItem().getUri()))
									&& (audioService.isPlayingLocalFile())) {
								setStatusText(CacheState.PLAYING);
							}
							else {
								setStatusText(CacheState.STREAMING);
							}

							startAudioService(intent);
						}
						else if (canDownload(currentItem.getUri())) {
							String fileURL = currentItem.getUri();
							if ((fileURL != null) && (fileURL.length() > 0)) {
								// External storage must be available; the current seek position is
								// saved before the request.
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCache.putInt(currentItem.getUri(), getSeekPosition());
									// A false return only shows a toast; the saved position is
									// kept.
									if (!audioCache.requestDownload(fileURL, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

    /// <summary>
    /// Updates buttons for playing/paused state
    /// </summary>
    /// <param name="isPlaying">true if playback is active</param>
    void setPlaybackControls(boolean isPlaying)
    {
      // Views are looked up once and kept. The buttons area gets the pause listener while playing
      // and the play listener otherwise, and only one of the two buttons is visible.
      if (playButton == null)
        playButton = (ImageButton) findViewById(R.id.play);
      if (pauseButton == null)
        pauseButton = (ImageButton) findViewById(R.id.pause);
      if (buttonsView == null)
        buttonsView = findViewById(R.id.buttons);
      if (buttonsView != null)
        buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
      if (playButton != null)
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      if (pauseButton != null)
        pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /// <summary>
    /// Returns true if the specified item could be downloaded right now.
    /// </summary>
    /// <param name="fileUri">File URI</param>
    /// <returns>True if the file can be downloaded</returns>
    private boolean canDownload(String fileUri)
    {
      // False while the cache is unbound. Otherwise any state except QUEUED, DOWNLOADING,
      // DOWNLOADED and PLAYING allows a download, for example NONE, CANCELLED or ERROR.
      boolean canDownload = false;
      if (audioCache != null)
      {
        CacheState state = audioCache.getObject(fileUri);
        canDownload = (state != CacheState.QUEUED) &&
            (state != CacheState.DOWNLOADING) &&
            (state != CacheState.DOWNLOADED) &&
            (state != CacheState.PLAYING);
      }
      return canDownload;
    }

    private boolean isPlayingPlaylistItem()
    {
      // True when the bound service holds a playlist that playlist.matches accepts, whatever track
      // it is on.
      return ((audioService != null) &&
          (playlist != null) &&
          (playlist.matches(audioService.getPlaylist())));
    }

    private boolean isQueuedOrDownloading(String uri)
    {
      // False while the cache is unbound; true only for QUEUED or DOWNLOADING.
      boolean queuedOrDownloading = false;
      if (audioCache != null)
      {
        CacheState state = audioCache.getObject(uri);
        queuedOrDownloading = (state == CacheState.QUEUED) ||
            (state == CacheState.DOWNLOADING);
      }
      return queuedOrDownloading;
    }
    /// <summary>
    /// Returns true if the audio service holds this playlist and is on the current track.
    /// </summary>
    /// <returns>True if the service is on the current track.</returns>
    private boolean isCurrentTrackActive() {
      return ((audioService != null) &&
          (playlist != null) &&
          (playlist.matches(audioService.getPlaylist())) &&
          (audioService.getTrackIndex() == trackIndex));
    }

    final boolean isCurrentTrack(String fileUrl) {
      // A null or empty URL never matches, even though getCurrentUri returns an empty string when
      // there is no playlist.
      return ((fileUrl != null) &&
          (fileUrl.length() > 0) &&
          (fileUrl.equals(getCurrentUri())));
    }

    /// <summary>
    /// If current playlist item is actively playing, pause it.
    /// </summary>
    final void pausePlayback() {
      // Same test as isCurrentTrackActive; the cache entry becomes PAUSED before the PAUSE intent
      // is sent.
      boolean pause = ((audioService != null) &&
          (playlist != null) &&
          (playlist.matches(audioService.getPlaylist())) &&
          (audioService.getTrackIndex() == trackIndex));
      if (pause) {
        if (audioCache != null)
          audioCache.putObject(getCurrentUri(), CacheState.PAUSED);
        Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null,
            getApplicationContext(), AudioService.class);
        startService(intent);
      }
    }

    private int getSeekPosition() {
      // Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
      if (getSeekBar() != null)
        return seekBar.getProgress();
      return 0;
    }

    /// <summary>
    /// Show the specified status message without changing
    /// the cache state of the item, e.g. "Streaming..."
    /// </summary>
    /// <param name="statusMessage">Message to display</param>
    final void setStatusMessage(String statusMessage) {
      if (statusText == null)
        statusText = (TextView) findViewById(R.id.status_text);
      if (statusText != null)
        statusText.setText(statusMessage);
    }

    final void updateStatusFor(String uri)
    {
      // Does nothing while the cache is unbound, so the label keeps its previous text.
      if (audioCache != null)
      {
        CacheState state = audioCache.getObject(uri);
        setStatusText(state);
      }
    }

    final String getCurrentUri() {
      String strCurrent;
      // Without a playlist the result is an empty string; with one it is the URI of the item at
      // trackIndex.
      if (playlist != null) {
        AudioItem current = playlist.getItem(trackIndex);
        strCurrent = current.getUri();
      }
      else {
        strCurrent = "";
      }
      return strCurrent;
    }

    final void updateProgressFor(String uri)
    {
      // Does nothing while the cache is unbound, leaving the seek bar where it was.
      if (audioCache != null)
      {
        // Positive stored positions are applied. 0 or less resets the seek bar to the start.
        int progress = audioCache.getInt(uri);
        if ((progress > 0) && (getSeekBar() != null))
        {
          seekBar.setProgress(progress);
          setTimeCurrent(TimeFormatter.formatMillis(progress));
        }
        else if (getSeekBar() != null)
        {
          seekBar.setProgress(0);
          setTimeCurrent("0:00");
        }
      }
    }

    final void updateGotoCurrentItem()
    {
      // The item shows when the service plays this playlist and the playlist's current index
      // differs from the shown track. Example: current index 3 with trackIndex 5 makes it visible,
      // and trackIndex 3 hides it. The menu is invalidated only when visibility flips.
      if (gotoCurrentTrackItem != null)
      {
        boolean gotoVisible = gotoCurrentTrackItem.isVisible();
        boolean isPlaying = (audioService != null) &&
            (trackIndex != -1) &&
            isPlayingPlaylistItem();
        if (isPlaying && (playlist != null))
          isPlaying = (playlist.getCurrentIndex() != trackIndex);
        if (gotoVisible != isPlaying)
        {
          gotoCurrentTrackItem.setVisible(isPlaying);
          invalidateOptionsMenu();
        }
      }
    }

    private void setTimeTotal(String value)
    {
      if (timeTotal == null)
        timeTotal = (TextView) findViewById(R.id.time_total);
      if (timeTotal != null)
        timeTotal.setText(value);
    }

    /**
     * Download and cancel need remote items the cache does not report as cached; delete needs
     * remote items it does report as cached. With no cache or no
     * playlist, all three items hide. invalidateOptionsMenu runs once, and only if something
     * changed.
     */
    final void updateMenuItems() {
      // The flag collects changes from all three items so invalidateOptionsMenu runs at most once.
      boolean hasChanged = false;
      if ((audioCache != null) && (playlist != null)) {
        String currentUri = getCurrentUri();
        AudioItem currentItem = playlist.getItem(trackIndex);
        boolean isValidTrack = (currentItem != null && currentItem.isRemote()) &&
            (!audioCache.isCached(currentUri));
        if (downloadItem != null) {
          boolean downloadVisible = downloadItem.isVisible();
          boolean canDownload = isValidTrack && canDownload(currentUri);
          if (downloadVisible != canDownload) {
            downloadItem.setVisible(canDownload);
            hasChanged = true;
          }
        }
        if (cancelDownloadItem != null) {
          boolean downloadVisible1 = cancelDownloadItem.isVisible();
          // The cancel item here shows only for a DOWNLOADING state.
          boolean downloading = (isValidTrack) &&
              ((audioCache != null) && (audioCache.getObject(currentUri) == CacheState.DOWNLOADING));
          if (downloadVisible1 != downloading) {
            cancelDownloadItem.setVisible(downloading);
            hasChanged = true;
          }
        }
        if (deleteItem != null) {
          boolean downloadVisible2 = deleteItem.isVisible();
          boolean deleting = (currentItem != null && currentItem.isRemote()) && (audioCache.isCached(currentUri));
          if (downloadVisible2 != deleting) {
            deleteItem.setVisible(deleting);
            hasChanged = true;
          }
        }
      }
      else {
        if ((downloadItem != null) && (downloadItem.isVisible())) {
          hasChanged = true;
          downloadItem.setVisible(false);
        }
        if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
          hasChanged = true;
          cancelDownloadItem.setVisible(false);
        }
        if ((deleteItem != null) && (deleteItem.isVisible())) {
          hasChanged = true;
          deleteItem.setVisible(false);
        }
      }
      if (hasChanged)
        invalidateOptionsMenu();
    }

    final void setTimeCurrent(String value)
    {
      if (timeCurrent == null)
        timeCurrent = (TextView) findViewById(R.id.time_current);
      if (timeCurrent != null) {
        timeCurrent.setText(value);
      }
    }

    /**
     * Sets position 0 and the 0:00 label; the label is reset even when no seek bar is found.
     */
    final void resetSeekBar() {
      if (seekBar == null)
        seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null)
        seekBar.setProgress(0);
      setTimeCurrent("0:00");
    }

    final void refreshSeekBar() {
      // The seek bar is looked up again on every call rather than reused from the field.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if ((seekBar != null) && (audioService != null))
      {
        // The live service position is used only when the service is prepared and on this playlist
        // and track; otherwise the position saved in the cache is shown.
        boolean isCurrentItem = ((playlist != null) && (playlist.matches(audioService.getPlaylist())) &&
            (audioService.getTrackIndex() == trackIndex));
        if ((audioService.isPrepared()) && (isCurrentItem))
        {
          // The service duration is already in milliseconds, unlike the seconds from
          // AudioItem.getDuration used in showTrack.
          seekBar.setMax(audioService.getDuration());
          int pos = audioService.getPosition();
          if (pos > 0)
          {
            seekBar.setProgress(pos);
            setTimeCurrent(TimeFormatter.formatMillis(pos));
          }
          else
          {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int dur = audioService.getDuration();
          if (dur > 0)
            setTimeTotal(TimeFormatter.formatMillis(dur));
          else
            setTimeTotal("0:00");
          // While playing, positionUpdater is posted on the seek bar to run 1000 ms later.
          if (audioService.isPlaying())
            seekBar.postDelayed(positionUpdater, 1000L);
        }
        else {
          AudioItem currentItem = null;
          if (playlist != null)
            currentItem = playlist.getItem(trackIndex);
          if ((audioCache != null) && (currentItem != null))
          {
            int position = audioCache.getInt(currentItem.getUri());
            if (position > 0)
            {
              seekBar.setProgress(position);
              setTimeCurrent(TimeFormatter.formatMillis(position));
            }
            else
            {
              seekBar.setProgress(0);
              setTimeCurrent("0:00");
            }
          }
          else {
            // Without a cache or a current item the seek bar goes to 0 and the time label is left
            // as it is.
            seekBar.setProgress(0);
          }
        }
        // A new listener is attached on each refresh, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

        // The pause control shows only when the service is playing this exact track.
        boolean canPause = ((audioService != null) &&
            (audioService.isPlaying()) &&
            (isCurrentItem));
        setPlaybackControls(canPause);
      }
    }

    final void startTimeBlinker()
    {
      if (timeBlinker != null)
        timeBlinker.start();
    }

    /// <summary>
    /// Make the time text object stop blinking.
    /// </summary>
    final void stopTimeBlinker()
    {
      // After stopping, the label is made visible so a blink cannot leave it hidden; if
      // timeCurrent has not been looked up yet, the blinker is not stopped.
      if ((timeBlinker != null) && (timeCurrent != null))
      {
        timeBlinker.stop();
        timeCurrent.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Built at field initialisation around EpisodeBlinkRunnable; the state handlers start and stop
     * it.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable(this));
    /// <summary>
    /// Auto-refreshes the progress bar while an item is playing
    /// </summary>
    Runnable positionUpdater = new EpisodeProgressRunnable(this);


    @Override
    public void onBackPressed() {
      // The hooks run first, then finish() closes the page in place of the superclass behaviour.
      ActivityHooks.onBackPressed(this);

      finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
      boolean handled = true;
      // Ids 11 to 19 match the entries added in onCreateContextMenu.
      switch (item.getItemId())
      {
        // Without a bound cache, the download request goes to the cache service as a DOWNLOAD
        // intent with AUTOPLAY true, which the cache receiver reads when the download finishes.
        case 11:
          // Download and play
          if (audioCache != null)
            audioCache.requestDownload(getCurrentUri(), false, true);
          else
          {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
            startService(intent);
          }
          break;
        case 12:
          // Download
          if (audioCache != null)
            audioCache.requestDownload(getCurrentUri(), false, false);
          else
          {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
            startService(intent);
          }
          break;
        // Cancelling needs a bound cache; when it is unbound the click does nothing.
        case 13:
          // Cancel download
          if (audioCache != null)
            audioCache.cancelDownload(getCurrentUri());
          break;
        case 14:
          // Stream
          startPlayback(PlayMode.STREAM);
          break;
        // Play uses playerMode, which onStart loads from preferences, so it may stream or
        // download.
        case 15:
          // Play
          startPlayback(playerMode);
          break;
        case 16:
          // Pause
          if (isCurrentTrackActive())
            pausePlayback();
          break;
        case 17:
          // Stop
          if (isPlayingPlaylistItem())
          {
            // Playback is active.  Whack 'em.
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
                getApplicationContext(), AudioService.class);
            startService(intent);
          }
          break;
        // Rewind seeks the service to 0 and zeroes the stored position of the playlist's current
        // item, which may differ from the shown track; the seek bar resets only when the shown
        // track is the active one.
        case 18:
          // Rewind
          if (isPlayingPlaylistItem())
          {
            audioService.seekTo(0);
            if ((audioCache != null) && (playlist != null))
            {
              AudioItem item2 = playlist.getCurrentItem();
              if (item2 != null)
                audioCache.putInt(item2.getUri(), 0);
            }
            if ((getSeekBar() != null) && (isCurrentTrackActive()))
            {
              seekBar.setProgress(0);
              setTimeCurrent("0:00");
            }
          }
          break;
        case 19:
          // Delete
          if (audioCache != null)
            audioCache.deleteCache(getCurrentUri());
          else
          {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
            startService(intent);
          }
          break;

        default:
          // Unknown ids go to the superclass, whose result is returned.
          handled = super.onContextItemSelected(item);
      }
      return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.podcast_episode_podcast17059);
      TextView status = (TextView) findViewById(R.id.status_text);
      if (status != null) {
        // parseColor throws IllegalArgumentException for a bad colour string; the catch keeps the
        // default text colour.
        try {
          int argbValue = android.graphics.Color.parseColor("#bebebe");
          status.setTextColor(argbValue);
        }
        catch (IllegalArgumentException localIllegalArgumentException) {
        }
      }
      if (playButton == null)
        playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null)
      {
        playButton.setOnClickListener(playClickListener);
        // Play, pause and the buttons area open the context menu on a long press.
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
        registerForContextMenu(buttonsView);
      // A fresh instance has podcastIndex -1, so the index is looked up with the podcast's fixed
      // key string.
      if (podcastIndex == -1) {
        podcastIndex = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17059");
      }
      ActionBar bar = getSupportActionBar();
      if (bar != null)
      {
        ActionBarHelper.setupActionBar(bar, true, actionBarHelper.getIcon(this, "list"));
        // A negative index falls back to the app_name string for the title.
        if (podcastIndex >= 0)
          ActionBarHelper.setTitle(bar, ActionBarHelper.getTitle(this, podcastIndex));
        else {
          ActionBarHelper.setTitle(bar, getString(R.string.app_name));
        }
      }
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null)
        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17059_background_image);
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null)
        frosting.setBackgroundColor(2134061875);
      // The saved track comes back under the "Track" key written in onSaveInstanceState; it is
      // shown only if a playlist is already set.
      if (savedInstanceState != null) {
        trackIndex = savedInstanceState.getInt("Track");
        if ((playlist != null) && (trackIndex != -1)) {
          showTrack(trackIndex);
        }
      }
      // The intent's TRACK_INDEX is used only when no track was restored; showTrack sets the field
      // from this local value.
      if ((playlist != null) && (trackIndex == -1)) {
        Intent intent = getIntent();
        if (intent != null) {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          playlist = Podcast17059_PlaylistManager.getCurrentPlaylist();
          showTrack(trackIndex);
        }
      }
      ActivityHooks.onCreate(this);

      // Hardware volume keys control the music stream while this page is in front.
      setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menu != null)
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Apart from the header, no entries appear until the cache is bound and a playlist is
        // loaded.
        if ((audioCache != null) && (playlist != null)) {
          AudioItem currentItem = playlist.getItem(trackIndex);
          // Remote, uncached items get the download, stream, pause and stop entries. Other
          // items get Play instead.
          boolean canPlay = (currentItem != null) && (currentItem.isRemote()) &&
              (!audioCache.isCached(getCurrentUri()));
          if (canPlay) {
            // downloadEnabled is a static switch that also gates the download items in
            // onPrepareOptionsMenu.
            if ((downloadEnabled) && (canDownload(getCurrentUri()))) {
              addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
              addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri()))
              addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            String currentUri = getCurrentUri();
            boolean canStream = false;
            if (audioCache != null) {
              // Stream is offered in any state except STREAMING, DOWNLOADING, DOWNLOADED, PLAYING
              // and PAUSED, for example NONE or CANCELLED.
              CacheState state = audioCache.getObject(currentUri);
              canStream = (state != CacheState.STREAMING) &&
                  (state != CacheState.DOWNLOADING) &&
                  (state != CacheState.DOWNLOADED) &&
                  (state != CacheState.PLAYING) &&
                  (state != CacheState.PAUSED);
            }
            if (canStream) {
              addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            // Stop needs the active track to be playing or paused.
            if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          }
          else if (audioService != null) {
            if ((!isCurrentTrackActive()) || (!audioService.isPlaying())) {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          }
          else if ((!isCurrentTrackActive()) || (!audioService.isPlaying())) {
            // With no service bound, isCurrentTrackActive is false, so Play is added.
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
          // Rewind appears when the seek bar is past 0; the field is read without a lookup, so the
          // entry is absent until the seek bar has been found.
          if ((seekBar != null) && (seekBar.getProgress() > 0)) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
          }
          // Delete is offered for any item the cache reports as cached.
          if (audioCache.isCached(getCurrentUri())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
          }
        }
      }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id)
      {
        // Dialog id 0 is built by DialogFactory; other ids go to the framework.
        case 0:
          dialog = DialogFactory.create(this);
          break;
        default:
          dialog = super.onCreateDialog(id);
      }
      return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
      final MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
      // References to the four items are kept so updateMenuItems and onPrepareOptionsMenu can
      // toggle them later.
      gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      // With sharing off, the share item is removed from the menu.
      if (shareEnabled)
      {
        MenuItem item = menu.findItem(R.id.share);
        if (item != null)
        {
          ShareActionProvider sp = (ShareActionProvider) item.getActionProvider();
          if (sp != null)
          {
            sp.a("share_history.xml");
            String subject = "";
            String title = getTitle().toString();
            if (playlist != null)
            {
              AudioItem currentItem2 = playlist.getItem(trackIndex);
              if (currentItem2 != null)
              {
                title = currentItem2.getTitle();
                String band = currentItem2.getArtist();
                String album = currentItem2.getAlbum();
                String dateStr = currentItem2.getDate();
                boolean hasBand = (band != null) && (band.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasDate = (dateStr != null) && (dateStr.length() > 0);
                // The suffix in parentheses starts with the artist, or with the album when there
                // is no artist; dates that parse are appended through DateUtils.formatDateTime.
                if ((hasBand) || (hasAlbum) || (hasDate))
                {
                  title = title + " (";
                  if (hasBand)
                  {
                    title = title + band;
                    if (hasAlbum)
                      title = title + ", " + album;
                    if (hasDate)
                    {
                      Date dt = DateParser.parse(dateStr);
                      if (dt != null)
                        title = title + ", " + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                    }
                  }
                  else if (hasAlbum) {
                    title = title + album;
                    if (hasDate)
                    {
                      Date dt = DateParser.parse(dateStr);
                      if (dt != null)
                        title = title + ", " + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                    }
                  }
                  if (hasDate)
                  {
                    Date dt = DateParser.parse(dateStr);
                    if (dt != null)
                      title = title + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                  }
                  title = title + ")";
                }
                // The subject is the decorated title, a space and the item URI.
                subject = title + " ";
                subject = subject + currentItem2.getUri();
              }
              title = subject;
            }
            Intent currentItem1 = new Intent("android.intent.action.SEND");
            currentItem1.setType("text/plain");
            // The shared text wraps the title in the listening_to string and is sent as a
            // plain-text SEND intent.
            currentItem1.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] { title }));
            sp.a(currentItem1);
          }
        }
      }
      else {
        menu.removeItem(R.id.share);
      }

      // Shared action-bar entries are added after the episode's own menu.
      ActionBarHelper.addMenuItems(menuInflater, menu, true);

      return super.onCreateOptionsMenu(menu);
    }

    /// <remarks>
    /// Called before the activity is destroyed.
    /// </remarks>
    @Override
    protected void onDestroy() {
      ActivityHooks.onDestroy(this);
      super.onDestroy();
      // Drawable references are dropped after super.onDestroy so the view no longer holds the
      // background image.
      if (backgroundImage != null)
      {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
      }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
      if (intent != null)
      {
        setIntent(intent);
        // A new intent takes the manager's current playlist, keeping the old one when it returns
        // null, and shows TRACK_INDEX when one is given.
        Playlist pl = Podcast17059_PlaylistManager.getCurrentPlaylist();
        if (pl != null)
          playlist = pl;
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (trackIndex != -1)
          showTrack(trackIndex);
      }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
        // Same download request as the context menu entry, but with AUTOPLAY false.
        case R.id.download:
          if (audioCache != null)
            audioCache.requestDownload(getCurrentUri(), false, false);
          else {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
            startService(intent);
          }
          break;
        case R.id.cancel_download:
          if (audioCache != null)
            audioCache.cancelDownload(getCurrentUri());
          break;
        case R.id.stop:
          if (isPlayingPlaylistItem()) {
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
                getApplicationContext(), AudioService.class);
            startService(intent);
          }
          break;
        case R.id.goto_current_track:
          // Shows the playlist's current index, or a toast when it is -1; a missing playlist gives
          // a separate toast.
          if (playlist != null) {
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1)
              showTrack(trackIndex);
            else
              Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        case R.id.rewind:
          // Same rewind steps as the context menu entry.
          if (isPlayingPlaylistItem()) {
            audioService.seekTo(0);
            if ((audioCache != null) && (playlist != null)) {
              AudioItem item2 = playlist.getCurrentItem();
              if (item2 != null)
                audioCache.putInt(item2.getUri(), 0);
            }
            if ((getSeekBar() != null) && (isCurrentTrackActive()))
            {
              seekBar.setProgress(0);
              setTimeCurrent("0:00");
            }
          }
          break;
        case R.id.delete:
          if (audioCache != null)
            audioCache.deleteCache(getCurrentUri());
          else {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
            startService(intent);
          }
          break;
        case R.id.preferences:
          Intent i = new Intent(this, PodcastPreferences.class);
          startActivity(i);
          break;
        default:
          // Unknown items go to ActionBarHelper first and then to the superclass; handled is false
          // only when both decline.
          if ((ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item)))
            break;
          handled = false;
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
      // Recomputed each time the menu is shown: go-to appears when the service's playlist matches,
      // the playlist's current index is set and it differs from the shown track.
      if (gotoCurrentTrackItem != null) {
        boolean canGoToCurrentTrack = false;
        if ((playlist != null) && (audioService != null)) {
          canGoToCurrentTrack = playlist.matches(audioService.getPlaylist());
          int currentTrack = playlist.getCurrentIndex();
          canGoToCurrentTrack = (canGoToCurrentTrack) && (currentTrack != -1) && (currentTrack != trackIndex);
        }
        gotoCurrentTrackItem.setVisible(canGoToCurrentTrack);
      }
      // Here the cancel item also covers QUEUED through isQueuedOrDownloading, and all three items
      // hide when downloadEnabled is off.
      if ((downloadEnabled) && (audioCache != null) && (playlist != null)) {
        String currentUri = getCurrentUri();
        AudioItem currentItem = playlist.getItem(trackIndex);
        boolean isValidTrack = (currentItem != null) && (currentItem.isRemote()) &&
            (!audioCache.isCached(currentUri));
        if (downloadItem != null)
          downloadItem.setVisible((isValidTrack) && (canDownload(currentUri)));
        if (cancelDownloadItem != null)
          cancelDownloadItem.setVisible((isValidTrack) && (isQueuedOrDownloading(currentUri)));
        if (deleteItem != null)
          deleteItem.setVisible((currentItem != null) && (currentItem.isRemote()) && (audioCache.isCached(currentUri)));
      }
      else {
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
      // onCreate reads this back under the same "Track" key.
      outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(this);
      // The playlist comes from the manager only if none is held; a kept trackIndex wins over the
      // intent's TRACK_INDEX.
      if (playlist == null)
      {
        playlist = Podcast17059_PlaylistManager.getCurrentPlaylist();
      }
      if (playlist != null)
      {
        if (trackIndex != -1) {
          showTrack(trackIndex);
        }
        else
        {
          Intent intent = getIntent();
          if (intent != null) {
            int selectedItemIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (selectedItemIndex != -1)
              showTrack(selectedItemIndex);
          }
        }
      }
      // The play mode is reread from preferences on each start.
      playerMode = PodcastPreferences.getDefaultPlayMode(this);
      // The binding flags stop a second bind while one is pending; onStop clears them after
      // unbinding.
      if ((!audioServiceBound) && (!audioServiceBinding))
      {
        audioServiceBinding = true;
        Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
            getApplicationContext(), AudioService.class);
        intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      if (!audioCacheBound && !audioCacheBinding) {
        audioCacheBinding = true;
        Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
            getApplicationContext(), AudioCacheService.class);
        bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
      }
      // Receivers are created and registered once per start; onStop unregisters and nulls them so
      // the next start registers new ones.
      if (audioServiceReceiver == null)
      {
        IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
        filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
        filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
        filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
        filter.addCategory("android.intent.category.DEFAULT");
        audioServiceReceiver = new Podcast17059_Episode$AudioServiceReceiver(this);
        if (audioServiceReceiver != null)
          registerReceiver(audioServiceReceiver, filter);
      }
      if (fileDownloaderReceiver == null) {
        IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
        filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
        filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
        filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
        filter.addCategory("android.intent.category.DEFAULT");
        fileDownloaderReceiver = new Podcast17059_Episode$FileDownloaderReceiver(this);
        if (fileDownloaderReceiver != null)
          registerReceiver(fileDownloaderReceiver, filter);
      }
      if (audioCacheReceiver == null)
      {
        IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
        filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
        filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
        filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
        filter.addCategory("android.intent.category.DEFAULT");
        audioCacheReceiver = new Podcast17059_Episode$AudioCacheServiceReceiver(this);
        if (audioCacheReceiver != null)
          registerReceiver(audioCacheReceiver, filter);
      }
      // refreshSeekBar does nothing while audioService is null.
      refreshSeekBar();
    }

    @Override
    protected void onStop() {
      super.onStop();
      // The cache is saved under the same file name the cache receiver's LOADED check uses; when
      // the cache is unbound, a SAVE_CACHE intent asks the service to save it.
      if (audioCache != null)
        audioCache.saveCache("Podcast17059_cache.dat");
      else {
        Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
            getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17059_cache.dat");
        startService(intent);
      }
      // The bound flag, the binding flag and the service reference are cleared together so onStart
      // binds again from scratch.
      if (audioServiceBound)
      {
        unbindService(audioServiceConnection);
        audioServiceBound = false;
        audioServiceBinding = false;
        audioService = null;
      }
      if (audioCacheBound) {
        unbindService(audioCacheConnection);
        audioCacheBound = false;
        audioCacheBinding = false;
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
      // View references are cleared so the lazy lookups find the views again on the next start.
      statusText = null;
      seekBar = null;
      ActivityHooks.onStop(this);
    }
  }
