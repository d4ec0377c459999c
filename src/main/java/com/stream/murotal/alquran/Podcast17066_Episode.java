/*
 * Shows one episode of the current podcast playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart gets the playlist from
 * Podcast17066_PlaylistManager, loads the track, binds the audio and cache services and registers
 * three broadcast receivers; onStop saves the cache and undoes the binding and registration.
 * Requests go out as service intents or as direct calls on the bound AudioCacheService. The
 * services answer by broadcast to the receivers, which use the package-private fields and static
 * helpers here. currentTrack links it together, since most status, menu and seek bar updates
 * resolve the displayed item through it.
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

public class Podcast17066_Episode extends SherlockActivity
{
    /**
     * Bound cache service, which onStop clears. While it is null, menu actions fall back to
     * sending intents to AudioCacheService, and the cache-dependent menu entries and status stay
     * hidden or unchanged.
     */
    AudioCacheService audioCache;
    private Podcast17066_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean blinkVisible;
    
    Playlist playlist;
    /**
     * Index of this section's title, looked up in onCreate by class name. A negative value makes
     * the action bar show the app name instead.
     */
    int listId = -1;
    /**
     * Index of the displayed item in playlist, where -1 means none. Receivers compare their
     * indices against it, and onSaveInstanceState stores it under "Track".
     */
    int currentTrack = -1;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Static and always true here, so the download entries depend only on cache state.
     * onPrepareOptionsMenu and the context menu hide them when it is false.
     */
    private static boolean downloadEnabled = true;
    
    /**
     * Package-private so the receivers can read these views and fill them lazily.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    
    private TextView statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    private static ActionBarHelper2 sectionHelper = new ActionBarHelper2();
    /**
     * Starts false, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    
    /**
     * audioBound marks a live audio connection. audioBindPending marks a bindService call that has
     * not reported back yet, so onStart and startAndBind do not bind twice. onStop clears both.
     */
    boolean audioBound;
    private boolean audioBindPending;
    
    AudioService audioService;
    private Podcast17066_Episode$AudioServiceReceiver audioReceiver;
    
    private Podcast17066_Episode$FileDownloaderReceiver downloaderReceiver;
    
    /**
     * Mode used by the Play context item. onStart replaces it with the user's default on every
     * start.
     */
    PlayMode playMode = PlayMode.STREAM;
    
    /**
     * Handler created with the activity on its thread, used by the cache receiver to post its
     * delayed status reset.
     */
    final Handler handler = new Handler();
    
    boolean cacheBound;
    private boolean cacheBindPending;

    /**
     * Listeners that updatePlayPauseButtons switches onto the buttons view: playClick while not
     * playing, pauseClick while playing.
     */
    private EpisodeModeClickListener playClick = new EpisodeModeClickListener(this, (byte) 0);
    private EpisodePlayClickListener4 pauseClick = new EpisodePlayClickListener4(this, (byte) 0);

    /**
     * The same connection instances must go to bindService in onStart or startAndBind and to
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection = new EpisodeServiceConnection3(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection5(this);
    
    /**
     * Timer running EpisodeBlinkRunnable4. It is started in the Paused state and stopped in the
     * Playing, Stopped and Preparing states.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable4(this));
    
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable3(this);
    
    /**
     * Lazy load the SeekBar widget.
     * 
     * @return The SeekBar widget.
     */
    final SeekBar getSeekBar()
    {
        // Returns null when the layout has no seekbar, so callers must check. onStop clears the
        // field, so the next call looks the view up again.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        
        return seekBar;
    }

    /**
     * Attempts to resolve the current caching status of an item referenced by the
     * specified URL.
     * 
     * @param url The URL of the audio track.
     * @param defaultState The CacheState to return if the URL doesn't resolve into a
     * cache entry.
     * 
     * @return The current cache status of the item.
     */
    final CacheState resolveCacheState(String url, CacheState defaultState)
    {
        // An unbound cache counts as NONE, and NONE falls back to defaultState. With PLAYING as
        // the default, a URL the cache maps to NONE shows PLAYING, while one mapped to DOWNLOADED
        // shows DOWNLOADED.
        CacheState result = (audioCache != null) ? audioCache.getObject(url) : CacheState.NONE;
        
        if (result == CacheState.NONE)
        {
            result = defaultState;
        }
        
        return result;
    }
    
    /**
     * Loads the specified track into the content view.
     * 
     * @param which The index of the track to load.
     */
    void loadTrack(int which)
    {
        // Does nothing without a playlist or when getItem returns null for the index, so
        // currentTrack only moves to an index that resolves to an item.
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(which);

            if (item != null)
            {
                // Set before the views are filled, because getCurrentUrl and the state checks
                // below resolve the item through currentTrack.
                currentTrack = which;
                
                String title = item.getTitle();
                
                String dateText;
                String description = item.getDescription();
                
                // A parsable date becomes text relative to now, with minute resolution and
                // abbreviated month and units. An unparsable one is shown raw, and a missing or
                // empty one hides the date view.
                if ((item.getDate() != null) && (item.getDate().length() > 0))
                {
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    
                    if (date != null)
                    {                            
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else
                    {
                        dateText = item.getDate();
                    }
                }
                else
                {
                    dateText = "";
                }
                
                TextView titleText = (TextView) findViewById(R.id.title_text);
                
                if (titleText != null)
                {
                    titleText.setText(title);
                }
                
                TextView trackText = (TextView) findViewById(R.id.track_text);
                
                if ((currentTrack != -1) && (playlist != null))
                {
                    // x_of_y gets a 1-based position: currentTrack 0 in a 12-item playlist passes
                    // 1 and 12.
                    String trackLabel = getString(R.string.x_of_y, (currentTrack + 1), playlist.size());
                    
                    if (trackText != null)
                    {
                        trackText.setText(trackLabel);
                        trackText.setVisibility(View.VISIBLE);
                    }    
                }
                else
                {
                    if (trackText != null)
                    {
                        trackText.setVisibility(View.GONE);
                    }    
                }
                
                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                
                if ((dateText != null) && (dateText.length() > 0))
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setVisibility(View.GONE);
                    }
                }
                
                TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
                
                // A null description shows the no_description string; an empty one is shown as it
                // is.
                if (descriptionTextView != null)
                {
                    if (description != null)
                    {
                        descriptionTextView.setText(description);                        
                    }
                    else
                    {
                        descriptionTextView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) findViewById(R.id.artist_text);
                
                // The tested string is an empty literal whose length is 0, so the artist heading,
                // line and text are hidden on every load.
                if ("".length() > 0)
                {
                    if (artistLabel != null)
                    {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistTextView != null)
                    {
                        artistTextView.setText("");
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistLabel != null)
                    {
                        artistLabel.setVisibility(View.GONE);
                    }
                    
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    
                    if (artistTextView != null)
                    {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                
                // The cache state goes into the status first, and the service-state block below
                // may overwrite it.
                refreshCacheState(item.getUri());
                
                // Duration is in seconds while the bar counts milliseconds, so 95 s sets max
                // 95000. A duration of 0 keeps the previous max and total-time text.
                if (item.getDuration() > 0)
                {
                    setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
                    
                    if (getSeekBar() != null)
                    {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // Runs after setMax because ProgressBar clamps progress to its max; otherwise a
                // saved 60000 ms would be cut to an older, smaller max.
                refreshProgress(item.getUri());
                
                updateGotoMenu();
                updateMenuItems();
                
                // The same per-state handling as applyPlayerState, using the service's current
                // state so a reopened screen shows the right controls. Without a bound service,
                // the buttons and status keep what was set above.
                if (audioService != null)
                {
                    updatePlayPauseButtons(audioService.isPlaying());
                    
                    PlayerState state = audioService.getState();
                    
                    if (state == PlayerState.Playing)
                    {
                        updateSeekBar();
                        stopTimeBlinker();
                        setStatus(resolveCacheState(getCurrentUrl(), CacheState.PLAYING));
                    }
                    else if (state == PlayerState.Paused)
                    {
                        startTimeBlinker();
                        setStatus(CacheState.PAUSED);
                    }
                    else if (state == PlayerState.Stopped)
                    {
                        resetProgress();
                        stopTimeBlinker();
                        setStatus(resolveCacheState(getCurrentUrl(), CacheState.STOPPED));
                    }
                    else if (state == PlayerState.Preparing)
                    {
                        stopTimeBlinker();
                        
                        if (playlist != null)
                        {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            
                            // "Buffering" is shown only for a remote item when the cache is
                            // unbound or isCached reports false for its URL.
                            if ((currentItem != null) && (currentItem.isRemote()) && ((audioCache == null) || (!audioCache.isCached(currentItem.getUri()))))
                            {
                                setStatusText(getString(R.string.buffering));                                
                            }
                        }
                    }
                }
                
                String analyticsCategory = "Podcast (" + ActionBarHelper.getTitle(this, listId) + ")";
            }
        }    
    }

    /**
     * Starts the audio service with the specified intent and binds to it if it
     * isn't bound yet.
     * 
     * @param intent The audio service start intent.
     */
    private void startAndBind(Intent intent)
    {
        // The service is started before binding, so it keeps running after onStop unbinds. When it
        // is already bound, no connection callback will follow, so the seek bar is refreshed here
        // instead.
        startService(intent);
        
        if (!audioBound)
        {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            updateSeekBar();
        }
    }

    /**
     * Adds the specified menu item to the context menu if it isn't already added.
     * 
     * @param menu The context menu to modify.
     * @param itemId The menu item ID.
     * @param labelResourceId The menu item text.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int labelResourceId)
    {
        // Items go in with Menu.NONE group and order, so they appear in the order they are added.
        android.view.MenuItem item = menu.findItem(itemId);
        
        if (item == null)
        {
            menu.add(Menu.NONE, itemId, Menu.NONE, labelResourceId);
        }
    }

    // Static entry points that let the receivers reach the private helpers.

    static void showTrack(Podcast17066_Episode episode, int track)
    {
        episode.loadTrack(track);
    }

    static void startPlayService(Podcast17066_Episode episode, Intent intent)
    {
        episode.startAndBind(intent);
    }

    /**
     * Playing syncs the seek bar and shows the cache-aware status; Paused starts the timer and
     * shows PAUSED; Stopped resets progress; Preparing shows buffering for a remote item the cache
     * is not known to hold. Any other state only updates the buttons.
     */
    static void applyPlayerState(Podcast17066_Episode episode, PlayerState state)
    {
        episode.updatePlayPauseButtons(state == PlayerState.Playing);
        
        if (state == PlayerState.Playing)
        {
            episode.updateSeekBar();
            episode.stopTimeBlinker();
            episode.setStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.PLAYING));
        }
        else if (state == PlayerState.Paused)
        {
            episode.startTimeBlinker();
            episode.setStatus(CacheState.PAUSED);
        }
        else if (state == PlayerState.Stopped)
        {
            episode.resetProgress();
            episode.stopTimeBlinker();
            episode.setStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.STOPPED));
        }
        else if (state == PlayerState.Preparing)
        {
            episode.stopTimeBlinker();
            
            if (episode.playlist != null)
            {
                AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
                
                if ((currentItem != null) && (currentItem.isRemote()) && ((episode.audioCache == null) || (!episode.audioCache.isCached(currentItem.getUri()))))
                {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast17066_Episode episode, CacheState state)
    {
        episode.setStatus(state);
    }

    static void showPlayButton(Podcast17066_Episode episode)
    {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * Updates the play and pause buttons to set the active button in the audio
     * controls, and to assign the correct onClick handler depending on the
     * play state.
     * 
     * @param playing Set to true if the audio service is playing.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Each view is kept after its first lookup, and any view missing from the layout is
        // skipped.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        
        if (buttonsView != null)
        {
            // The whole buttons area toggles: tapping it pauses while playing and plays otherwise.
            buttonsView.setOnClickListener(playing ? pauseClick : playClick);
        }
        
        if (playButton != null)
        {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
            
        if (pauseButton != null)
        {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the cache state in the status text.
     * 
     * @param state The CacheState to show.
     */
    void setStatus(CacheState state)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        
        if (statusText != null)
        {
            // STOPPED and READY clear the text; every other state shows its getLabel text.
            if ((state != CacheState.STOPPED) && (state != CacheState.READY))
            {
                statusText.setText(state.getLabel(this));                
            }
            else
            {
                statusText.setText("");
            }
        }
    }
    
    /**
     * Starts playing the currently selected track on the playlist.
     * 
     * @param mode The mode to play the track (stream or download).
     */
    void startPlayback(PlayMode mode)
    {
        // Needs a playlist and a valid currentTrack. A bound service is first pointed at this
        // playlist with caching enabled, so the TRACK_INDEX extra refers to the same list.
        if ((playlist != null) && (playlist.isValidIndex(currentTrack)))
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setCacheEnabled(true);
            }
            
            AudioItem item = playlist.getItem(currentTrack);
            
            if (item != null)
            {
                // There are three routes. A local item plays at once. A remote, non-live item
                // plays from the cache if the cache holds it, and otherwise streams in STREAM mode
                // or starts a download. A remote live-stream item matches neither branch, so
                // nothing starts.
                if (!item.isRemote())
                {
                    // Play directly
                    Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                    startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                    // Playback resumes from the seek bar position in ms, or from 0 when there is
                    // no bar.
                    int seekPosition = getSeekPosition();
                    startIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
                    
                    // The position is saved only with a bound cache; a local item plays either
                    // way.
                    if (audioCache != null)
                    {
                        audioCache.putInt(item.getUri(), seekPosition);
                    }
                    
                    setStatus(CacheState.PLAYING);
                    
                    startAndBind(startIntent);
                }
                else
                {
                    if ((!item.getTrackType().isLiveStream()) && (item.isRemote())) 
                    {
                        // Remote items need the bound cache to choose between cache, stream and
                        // download. Without it the user only gets an error toast.
                        if (audioCache != null)
                        {
                            if (audioCache.isCached(item.getUri()))
                            {
                                // Play from local cache
                                Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                                startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                                
                                int seekPosition = getSeekPosition();
                                startIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
                                
                                audioCache.putInt(item.getUri(), seekPosition);
                                
                                // If the service already streams this same file, the status says
                                // STREAMING; otherwise it says PLAYING.
                                if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isStreaming()))
                                {
                                    setStatus(CacheState.STREAMING);                        
                                }
                                else
                                {
                                    setStatus(CacheState.PLAYING);                        
                                }
                                
                                startAndBind(startIntent);
                            }
                            else
                            {
                                // Not cached yet: stream or download
                                if (mode == PlayMode.STREAM)
                                {
                                    // Stream from the remote URL
                                    Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                                    startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                                    int seekPosition = getSeekPosition();
                                    startIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
                                    
                                    audioCache.putInt(item.getUri(), seekPosition);
                                    
                                    // The reverse of the cached case: if the service is already
                                    // playing this file from a local copy, PLAYING is shown,
                                    // otherwise STREAMING.
                                    if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocalFile()))
                                    {
                                        setStatus(CacheState.PLAYING);                        
                                    }
                                    else
                                    {
                                        setStatus(CacheState.STREAMING);                        
                                    }
                                    
                                    startAndBind(startIntent);
                                }
                                else
                                {
                                    // Download mode is skipped when the URL is queued,
                                    // downloading, downloaded or playing. The third
                                    // requestDownload argument is true, as for the
                                    // download-and-play menu item.
                                    if (isDownloadable(item.getUri()))
                                    {
                                        String url = item.getUri();
                                    
                                        if ((url != null) && (url.length() > 0))
                                        {
                                            if (StorageUtils.isExternalStorageAvailable())
                                            {
                                                // The position is saved first, so refreshProgress
                                                // and updateSeekBar can restore it later.
                                                audioCache.putInt(item.getUri(), getSeekPosition());
                                                
                                                // A false return means the request was not accepted;
                                                // the user sees a toast and nothing else changes.
                                                if (!audioCache.requestDownload(url, false, true))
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
     * Determines whether a URL is in a state that permits it to be downloaded.
     * 
     * @param url The URL to check.
     * 
     * @return Returns true if the URL can be downloaded, otherwise false (e.g.
     * if it is already queued, downloading, downloaded or playing, or the cache
     * service isn't available).
     */
    private boolean isDownloadable(String url)
    {
        // For example, a PAUSED or CANCELLED URL gives true and a QUEUED one gives false.
        boolean result = false;
        
        if (audioCache != null)
        {
            CacheState cacheState = audioCache.getObject(url);
            
            if ((cacheState != CacheState.QUEUED) &&
                (cacheState != CacheState.DOWNLOADING) &&
                (cacheState != CacheState.DOWNLOADED) &&
                (cacheState != CacheState.PLAYING))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines whether the currently playing track in the audio service is on the
     * playlist.
     * 
     * @return Returns true if the track is on the playlist, otherwise false.
     */
    private boolean isServiceOnPlaylist()
    {
        // Only playlist ids are compared, so this is true even while the service is on a different
        // track of the same playlist.
        return (audioService != null) && (playlist != null) && (playlist.getId().equals(audioService.getPlaylistId()));
    }

    /**
     * Determines whether the specified URL is queued or being downloaded.
     * 
     * @param url The URL to check.
     * 
     * @return Returns true if the URL is queued or downloading, otherwise false.
     */
    private boolean isQueuedOrDownloading(String url)
    {
        boolean result = false;
        
        // An unbound cache gives false.
        if (audioCache != null)
        {
            CacheState cacheState = audioCache.getObject(url);
            
            if ((cacheState == CacheState.QUEUED) || (cacheState == CacheState.DOWNLOADING))
            {
                result = true;
            }
        }
        
        return result;
    }

    /**
     * Determines whether the audio service's current track is the currently
     * loaded track.
     *  
     * @return Returns true if the current track is active in the audio service.
     */
    private boolean isCurrentTrackActive()
    {
        // Stricter than isServiceOnPlaylist, because the service's track index must also equal
        // currentTrack. A service on track 3 while track 5 is shown gives false.
        return (audioService != null) && (playlist != null) && (playlist.getId().equals(audioService.getPlaylistId())) && (audioService.getTrackIndex() == currentTrack);
    }

    /**
     * Compares the specified file with the file for the currently loaded track. The URL is
     * treated as the unique identifier.
     * 
     * @param url The file to check.
     * 
     * @return Returns true if the file is the current file being displayed, otherwise false.
     */
    final boolean isCurrentFile(String url)
    {
        // Null and empty names never match, even when getCurrentUrl returns an empty string
        // because there is no playlist.
        return ((url != null) && (url.length() > 0) && (url.equals(getCurrentUrl())));
    }

    /**
     * Pauses the currently playing track.
     */
    final void pausePlayback()
    {
        // Only the displayed track can be paused from here. The cache records PAUSED first, then
        // the PAUSE intent goes to the service through startService.
        if ((audioService != null) && (playlist != null) && ((playlist.getId().equals(audioService.getPlaylistId())) && (audioService.getTrackIndex() == currentTrack)))
        {
            if (audioCache != null)
            {
                audioCache.putObject(getCurrentUrl(), CacheState.PAUSED);
            }
            
            Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }        
    }

    /**
     * Sets the status text.
     * 
     * @param status The status message.
     */
    final void setStatusText(final String status)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        
        if (statusText != null)
        {
            statusText.setText(status);
        }        
    }
    
    /**
     * Reads the current playback position and returns it.
     * 
     * @return The current playback position.
     */
    private int getSeekPosition()
    {
        // In milliseconds, since the bar's max is the duration times 1000.
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }
    
    /**
     * Refreshes the caching state.
     * 
     * @param url The URL whose cache state should be refreshed.
     */
    final void refreshCacheState(String url)
    {
        // With an unbound cache the status text is left unchanged.
        if (audioCache != null)
        {
            setStatus(audioCache.getObject(url));

        }
    }
    
    /**
     * Returns the current media URL
     * 
     * @return The URL to the current track's media.
     */
    final String getCurrentUrl()
    {
        // Returns an empty string without a playlist. With a playlist, currentTrack must resolve
        // to an item, because getUri is called on the result.
        return (playlist != null) ? playlist.getItem(currentTrack).getUri() : "";
    }

    /**
     * Restores the saved playback position for the specified URL, if any.
     * 
     * @param url The URL of the file to check.
     */
    final void refreshProgress(String url)
    {
        if (audioCache != null)
        {
            // Position in ms saved for this URL by the position receiver, startPlayback and
            // rewind.
            int value = audioCache.getInt(url);
            
            // A positive saved position is applied. A stored 0 resets the bar to the start.
            if ((value > 0) && (getSeekBar() != null))
            {
                seekBar.setProgress(value);
                setCurrentTimeText(TimeFormatter.formatMillis(value));
            }
            else if (getSeekBar() != null)
            {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
        }        
    }

    /**
     * Makes the goto current track menu item visible or hidden, depending
     * on whether the current track needs to be restored or not.
     */
    final void updateGotoMenu()
    {
        // The item shows when a bound service is on this playlist and the playlist's current index
        // differs from the displayed track. The menu is invalidated only when the visibility
        // actually changes.
        if (gotoCurrentItem != null)
        {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean newVisible = (audioService != null) && 
                                 (currentTrack != -1) &&
                                 (isServiceOnPlaylist()) &&
                                 (!((playlist != null) && (playlist.getCurrentIndex() == currentTrack)));
            
            if (isVisible != newVisible)
            {
                gotoCurrentItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }        
    }

    /**
     * Sets the totals time label to the specified value and lazy inits the totals time TextView
     * instance.
     * 
     * @param text The text to set on the totals time TextView instance.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        
        if (totalTimeText != null)
        {
            totalTimeText.setText(text);
        }        
    }

    /**
     * Updates the state of the menu items depending on the current state.
     */
    final void updateMenuItems()
    {
        // dirty collects changes, so invalidateOptionsMenu runs at most once per call and not at
        // all when nothing changed.
        boolean dirty = false;
        
        if ((audioCache != null) && (playlist != null))
        {
            String currentUrl = getCurrentUrl();
            AudioItem item = playlist.getItem(currentTrack);
            
            // Download-related items apply only to a remote item whose URL isCached reports
            // false. Download and cancel require this.
            boolean bookmarkValid = ((item != null) && (item.isRemote()) && (!audioCache.isCached(currentUrl)));
            
            if (downloadItem != null)
            {
                boolean isVisible = downloadItem.isVisible();
                // Download shows for an uncached remote item in a downloadable state. Cancel,
                // below, shows only while the cache reports DOWNLOADING.
                boolean newVisible = (bookmarkValid && (isDownloadable(currentUrl)));
                
                if (isVisible != newVisible)
                {
                    downloadItem.setVisible(newVisible);
                    dirty = true;
                }
            }
            
            if (cancelDownloadItem != null)
            {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean newVisible = ((bookmarkValid) && ((audioCache != null) && (audioCache.getObject(currentUrl) == CacheState.DOWNLOADING)));

                if (isVisible != newVisible)
                {
                    cancelDownloadItem.setVisible(newVisible);
                    dirty = true;
                }
            }
            
            if (deleteItem != null)
            {
                boolean isVisible = deleteItem.isVisible();
                // Shown for a remote item whose URL isCached reports true.
                boolean newVisible = ((item != null) && (item.isRemote()) && audioCache.isCached(currentUrl));
                
                if (isVisible != newVisible)
                {
                    deleteItem.setVisible(newVisible);
                    dirty = true;
                }
            }
        }
        else
        {
            // Without a cache or a playlist, every download-related item is hidden.
            if ((downloadItem != null) && (downloadItem.isVisible()))
            {
                downloadItem.setVisible(false);
                dirty = true;
            }
            
            if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible()))
            {
                cancelDownloadItem.setVisible(false);
                dirty = true;
            }
            
            if ((deleteItem != null) && (deleteItem.isVisible()))
            {
                deleteItem.setVisible(false);
                dirty = true;
            }
        }
    
        if (dirty)
        {        
            invalidateOptionsMenu();
        }
    }

    /**
     * Sets the current time label, looking up its TextView lazily.
     * 
     * @param text The text to show.
     */
    final void setCurrentTimeText(String text)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        
        if (currentTimeText != null)
        {
            currentTimeText.setText(text);
        }        
    }

    /**
     * Resets the progress bar position to zero.
     */
    final void resetProgress()
    {
        // Same lazy lookup as getSeekBar. The time text is reset even when no bar exists.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        
        setCurrentTimeText("0:00");
    }
    
    /**
     * Updates the position of the seekbar and current time text. If the audio
     * service has the current track prepared, they show its playback position,
     * otherwise the position saved in the cache.
     */
    final void updateSeekBar()
    {
        // Looked up on every call rather than lazily, so it also works after onStop cleared the
        // field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if ((seekBar != null) && (audioService != null))
        {
            boolean serviceOnPlaylist = (playlist != null) && (playlist.getId().equals(audioService.getPlaylistId())); 
            
            boolean trackActive = (serviceOnPlaylist) && (audioService.getTrackIndex() == currentTrack);
            
            // Live values need a prepared service on this playlist and track index. Otherwise the
            // position saved in the cache is used, so a saved 30000 puts the bar at 30000 of its
            // max.
            if ((audioService.isPrepared()) && (trackActive))
            {
                // Here the max comes from the service's duration and replaces the seconds × 1000
                // value set by loadTrack.
                seekBar.setMax(audioService.getDuration());
                
                int position = audioService.getPosition();
                
                // A position of 0 or less shows 0:00.
                if (position > 0)
                {
                    seekBar.setProgress(position);                    
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                
                int duration = audioService.getDuration();
                
                // A duration of 0 or less shows 0:00 as the total.
                if (duration > 0)
                {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                }
                else
                {
                    setTotalTimeText("0:00");
                }
                
                if (audioService.isPlaying())
                {
                    // progressUpdater is posted once, one second ahead, and only while the service
                    // is playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                AudioItem item = null;
                
                if (playlist != null)
                {
                    item = playlist.getItem(currentTrack);
                }
                
                if ((audioCache != null) && (item != null))
                {
                    int value = audioCache.getInt(item.getUri());
                    
                    if (value > 0)
                    {
                        seekBar.setProgress(value);                    
                        setCurrentTimeText(TimeFormatter.formatMillis(value));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }                    
                }
                else
                {
                    // Without a cache or an item only the bar is reset; the time label keeps its
                    // text.
                    seekBar.setProgress(0);
                }
            }
        
            // A new listener is attached on each call and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            
            // Update the play/pause buttons.
            updatePlayPauseButtons((audioService.isPlaying()) && (trackActive));
        }        
    }
    
    final void startTimeBlinker()
    {
        if (timeBlinker != null)
        {
            timeBlinker.start();
        }        
    }
    
    final void stopTimeBlinker()
    {
        // Acts only once the time label has been looked up, and afterwards forces the label
        // visible.
        if ((timeBlinker != null) && (currentTimeText != null))
        {
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        ActivityHooks.onBackPressed(this);
        // finish ends the activity right after the hooks run.
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        
        // These ids are the ones onCreateContextMenu adds: 11 download and play, 12 download, 13
        // cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
        switch (item.getItemId())
        {
        case 16:
            // Pause applies only when the service holds the displayed track.
            if (isCurrentTrackActive())
            {
                pausePlayback();
            }
            break;
        case 18:
            // Rewind seeks the service to 0 and zeroes the saved position of the playlist's
            // current item. The bar is reset only when that item is the displayed track.
            if (isServiceOnPlaylist())
            {
                audioService.seekTo(0);
                
                if ((audioCache != null) && (playlist != null))
                {
                    AudioItem item1 = playlist.getCurrentItem();
                    
                    if (item1 != null)
                    {
                        audioCache.putInt(item1.getUri(), 0);
                    }
                }
                
                if (getSeekBar() != null)
                {
                    if (isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
            }
            break;
        case 13:
            // Cancel needs the bound cache. Delete and download, below, fall back to service
            // intents carrying FROM_URI when the cache is unbound.
            if (audioCache != null)
            {
                audioCache.cancelDownload(getCurrentUrl());
            }
            break;
        case 19:
            if (audioCache != null)
            {
                audioCache.deleteCache(getCurrentUrl());
            }
            else
            {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                startService(intent);
            }
            break;
        case 15:
            // Play uses the default mode read in onStart, while Stream forces STREAM even when the
            // default is download.
            startPlayback(playMode);
            break;
        case 14:
            startPlayback(PlayMode.STREAM);
            break;
        case 12:
            if (audioCache != null)
            {
                audioCache.requestDownload(getCurrentUrl(), false, false);
            }
            else
            {
                // AUTOPLAY false asks for a download only; the cache receiver checks this same
                // extra on DOWNLOADED broadcasts.
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;
        case 11:
            if (audioCache != null)
            {
                audioCache.requestDownload(getCurrentUrl(), false, true);
            }
            else
            {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                startService(intent);
            }
            break;
        case 17:
            if (isServiceOnPlaylist())
            {
                // Stop is sent whenever the service is on this playlist, even if another track of
                // it is playing.
                Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            break;
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast17066);
        
        TextView statusView = (TextView) findViewById(R.id.status_text);
        
        if (statusView != null)
        {
            // parseColor throws IllegalArgumentException for a malformed string; the exception is
            // caught so the default color stays.
            try
            {
                statusView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null)
        {
            playButton.setOnClickListener(playClick);
            // The play, pause and buttons views all open the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClick);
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
        
        if (listId == -1)
        {
            // Looked up by class name; a result below 0 makes the title fall back to the app name.
            listId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17066");
        }
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, true, sectionHelper.getIcon(this, "list"));
            
            if (listId >= 0)
            {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, listId));
            }
            else
            {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17066_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        
        if (frosting != null)
        {
            // ARGB color with alpha 0x7f, a half-transparent dark grey laid over the background
            // image.
            frosting.setBackgroundColor(0x7f333333);
        }
        
        // Restores the index saved under "Track". On a fresh instance playlist is not assigned
        // yet, so both load branches are passed over and onStart loads the track with this index.
        if (savedInstanceState != null)
        {
            currentTrack = savedInstanceState.getInt("Track");
            
            if ((playlist != null) && (currentTrack != -1))
            {
                loadTrack(currentTrack);
            }
        }
        
        if ((playlist != null) && (currentTrack == -1))
        {
            Intent intent = getIntent();
            
            if (intent != null)
            {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast17066_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }            
        }
        
        ActivityHooks.onCreate(this);
        
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            // Without a bound cache and a playlist, the menu gets only its header.
            if ((audioCache != null) && (playlist != null))
            {
                AudioItem item = playlist.getItem(currentTrack);
                boolean bookmarkValid = ((item != null) && (item.isRemote()) && (!audioCache.isCached(getCurrentUrl())));
                
                // For an uncached remote item the menu offers download entries, cancel, stream and
                // the controls for the active track. A local or cached item gets play, pause and
                // stop instead.
                if (bookmarkValid)
                {
                    if (downloadEnabled)
                    {
                        if (isDownloadable(getCurrentUrl()))
                        {
                            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, 12, R.string.audio_context_menu_download);
                        }
                    }
                    
                    if (isQueuedOrDownloading(getCurrentUrl()))
                    {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    
                    String url = getCurrentUrl();
                    CacheState cacheState;
                    // Stream is offered unless the URL is already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean canStream = ((audioCache != null) && ((cacheState = audioCache.getObject(url)) != CacheState.STREAMING) &&
                            (cacheState != CacheState.DOWNLOADING) &&
                            (cacheState != CacheState.DOWNLOADED) &&
                            (cacheState != CacheState.PLAYING) &&
                            (cacheState != CacheState.PAUSED));
                    
                    if (canStream)
                    {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    
                    // isCurrentTrackActive is true only with a bound service, so audioService is
                    // non-null when isPlaying is called.
                    if ((isCurrentTrackActive()) && (audioService.isPlaying()))
                    {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    
                    if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused())))
                    {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null)
                {
                    if ((!isCurrentTrackActive()) || (!audioService.isPlaying()))
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    
                    if ((isCurrentTrackActive()) && (audioService.isPlaying()))
                    {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused())))
                    {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else
                {
                    // With no service, isCurrentTrackActive is false, so the check short-circuits
                    // and Play is always added.
                    if ((!isCurrentTrackActive()) || (!audioService.isPlaying()))
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                
                // Uses the field without a lookup, so Rewind appears only when a bar already found
                // has moved past 0.
                if ((seekBar != null) && (seekBar.getProgress() > 0))
                {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                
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
        Dialog result;
        
        switch (id)
        {
        case 0:
            // Dialog id 0 is built by DialogFactory; other ids go to the default handling.
            result = DialogFactory.create(this);
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // References are kept so updateMenuItems, updateGotoMenu and onPrepareOptionsMenu can
        // change visibility later. Each one is null if the menu resource lacks that item.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            
            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                
                if (provider != null)
                {
                    provider.a("share_history.xml");
                    Intent intent;
                    
                    // The share text is the item title, then a parenthesized suffix built from
                    // whichever of artist, album and date are non-empty, then the item's URI.
                    // Without a playlist the activity title is used instead.
                    String shareText = "";
                    String activityTitle = getTitle().toString();

                    if (playlist != null)
                    {
                        AudioItem item1 = playlist.getItem(currentTrack);
                        
                        if (item1 != null)
                        {
                            String title = item1.getTitle();
                            
                            String artist = item1.getArtist();
                            boolean hasArtist = ((artist != null) && (artist.length() > 0));
                            String album = item1.getAlbum();
                            boolean hasAlbum = ((album != null) && (album.length() > 0));
                            String date = item1.getDate();
                            boolean hasDate = ((date != null) && (date.length() > 0));
                            
                            if ((hasArtist) || (hasAlbum) || (hasDate))
                            {
                                title += " (";
                                
                                if (hasArtist)
                                {
                                    title += artist;
                                    
                                    if (hasAlbum)
                                    {
                                        title += ", " + album;
                                    }
                                    
                                    if (hasDate)
                                    {
                                        Date date1 = DateParser.parse(date);

                                        if (date1 != null)
                                        {
                                            title += ", " + DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else if (hasAlbum)
                                {
                                    title += album;
                                    
                                    if (hasDate)
                                    {
                                        Date date1 = DateParser.parse(date);
    
                                        if (date1 != null)
                                        {
                                            title += ", " + DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                
                                if (hasDate)
                                {
                                    Date date1 = DateParser.parse(date);

                                    if (date1 != null)
                                    {
                                        title += DateUtils.formatDateTime(this, date1.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
    
                                title += ")";
                            }
                            
                            shareText = title + " " + item1.getUri();
                        }
                    }
                    else
                    {
                        shareText = activityTitle;
                    }

                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The text is wrapped in the listening_to string and sent as plain text.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    provider.a(intent);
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

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        
        super.onDestroy();
        
        // The drawables are dropped after super.onDestroy, so the view no longer references the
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
            
            // A null playlist from the manager keeps the current one. Only a TRACK_INDEX other
            // than -1 reloads the screen.
            Playlist savedPlaylist = Podcast17066_PlaylistManager.getCurrentPlaylist();
            
            if (savedPlaylist != null)
            {
                playlist = savedPlaylist;
            }
            
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            
            if (trackIndex != -1)
            {
                loadTrack(trackIndex);
            }
        }        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        
        switch (item.getItemId())
        {
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
        case R.id.rewind:
            if (isServiceOnPlaylist())
            {
                audioService.seekTo(0);
                
                if ((audioCache != null) && (playlist != null))
                {
                    AudioItem item1 = playlist.getCurrentItem();
                    
                    if (item1 != null)
                    {
                        audioCache.putInt(item1.getUri(), 0);
                    }
                }
                
                if (getSeekBar() != null)
                {
                    if (isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
            }
            break;
        case R.id.cancel_download:
            if (audioCache != null)
            {
                audioCache.cancelDownload(getCurrentUrl());
            }
            break;
        case R.id.delete:
            if (audioCache != null)
            {
                audioCache.deleteCache(getCurrentUrl());
            }
            else
            {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                startService(intent);
            }
            break;
        case R.id.download:
            if (audioCache != null)
            {
                audioCache.requestDownload(getCurrentUrl(), false, false);
            }
            else
            {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;
        case R.id.stop:
            if (isServiceOnPlaylist())
            {
                Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                // This local shadows the field. It holds the playlist's current index, which
                // loadTrack then makes the displayed track; -1 means nothing is current.
                int currentTrack = playlist.getCurrentIndex();
                
                if (currentTrack != -1)
                {
                    loadTrack(currentTrack);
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
        default:
            // Unhandled items go to ActionBarHelper, then to super; the result is false only if
            // both decline.
            if ((!ActionBarHelper.handleMenuItem(this, item)) && (!super.onOptionsItemSelected(item)))
            {
                result = false;                
            }
            break;
        }
        
        return result;        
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Recomputed on every menu preparation, independent of the dirty checks in updateMenuItems
        // and updateGotoMenu.
        if (gotoCurrentItem != null)
        {
            if ((playlist != null) && (audioService != null))
            {
                boolean hasTrack = playlist.getId().equals(audioService.getPlaylistId());
                int currentTrack = playlist.getCurrentIndex();
                
                // Visible only when the service is on this playlist and the playlist's current
                // index is set and differs from the displayed track.
                gotoCurrentItem.setVisible((hasTrack) && (currentTrack != -1) && (currentTrack != this.currentTrack));
            }
            else
            {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Download entries also need downloadEnabled besides a bound cache and a playlist;
        // otherwise all three are hidden.
        if ((downloadEnabled) && (audioCache != null) && (playlist != null))
        {
            String currentUrl = getCurrentUrl();
            AudioItem item = playlist.getItem(currentTrack);
            boolean bookmarkValid = ((item != null) && (item.isRemote()) && (!audioCache.isCached(currentUrl)));
            
            if (downloadItem != null)
            {
                downloadItem.setVisible((bookmarkValid) && (isDownloadable(currentUrl)));
            }
            
            if (cancelDownloadItem != null)
            {
                // Cancel here uses isQueuedOrDownloading, so a QUEUED URL also shows it.
                cancelDownloadItem.setVisible((bookmarkValid) && (isQueuedOrDownloading(currentUrl)));
            }
            
            if (deleteItem != null)
            {
                deleteItem.setVisible((item != null) && (item.isRemote()) && (audioCache.isCached(currentUrl)));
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
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate and passed to loadTrack by onStart.
        savedInstanceState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        // The playlist comes from the manager on first start and is kept after that. A known
        // currentTrack is reloaded; otherwise the intent's TRACK_INDEX is used.
        if (playlist == null)
        {
            playlist = Podcast17066_PlaylistManager.getCurrentPlaylist();
        }
        
        if (playlist != null)
        {
            if (currentTrack != -1)
            {
                loadTrack(currentTrack);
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
        
        // Read on every start, so a changed preference applies when the user returns to the
        // screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds without starting: BIND_AUTO_CREATE creates the service for the binding, and the
        // pending flag stops a second bind before the connection reports back.
        if (!audioBound && !audioBindPending)
        {
            audioBindPending = true;
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The cache service is bound the same way, guarded by its own pair of flags.
        if (!cacheBound && !cacheBindPending)
        {
            cacheBindPending = true;
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered once per start. onStop unregisters it and nulls
        // the field, so the next onStart registers it again.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast17066_Episode$AudioServiceReceiver(this);
            
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }
        
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new Podcast17066_Episode$FileDownloaderReceiver(this);
            
            if (downloaderReceiver != null)
            {
                registerReceiver(downloaderReceiver, filter);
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

            cacheReceiver = new Podcast17066_Episode$AudioCacheServiceReceiver(this);
            
            if (cacheReceiver != null)
            {
                registerReceiver(cacheReceiver, filter);
            }
        }
        
        // Until the audio connection reports back, audioService is null and this call only looks
        // up the bar.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        // The cache is saved first, while it may still be bound; then both services are unbound
        // and the receivers unregistered.
        super.onStop();

        if (audioCache != null)
        {
            // The cache is saved under the file name the cache receiver checks in LOADED
            // broadcasts. Without a bound cache, a SAVE_CACHE intent asks the service to save it.
            audioCache.saveCache("Podcast17066_cache.dat");
        }
        else
        {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17066_cache.dat");
            startService(intent);
        }
        
        if (audioBound)
        {
            // Unbinding also resets the pending flag and the service reference, so the next
            // onStart binds afresh.
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            audioCache = null;
        }
        
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;            
        }
        
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;            
        }
        
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;            
        }
        
        // Dropping these views makes setStatus, setStatusText and getSeekBar look them up again
        // after a restart.
        statusText = null;
        seekBar = null;
        
        ActivityHooks.onStop(this);
    }    
}
