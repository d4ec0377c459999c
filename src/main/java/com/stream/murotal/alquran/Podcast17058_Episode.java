/*
 * An activity that shows one episode of the current playlist with title, dates, description, play
 * and pause buttons, a seek bar, status text, and menus for downloading, cancelling and deleting
 * cached audio. onStart binds AudioService and AudioCacheService and registers three broadcast
 * receivers; these call back into its package-private fields and methods. onStop saves the cache
 * file and undoes every binding and registration. showTrack is the central renderer: it sets
 * currentTrackIndex, fills the text views, restores the saved position, and brings buttons and
 * status in line with the player. startPlayback picks playing, streaming or downloading from the
 * item type and cache state. Most view references are looked up on first use and cleared again in
 * onStop.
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

public class Podcast17058_Episode extends SherlockActivity {
    /**
     * Static switch checked before the download entries are offered in the context menu and shown
     * in the options menu.
     */
    private static boolean downloadEnabled = true;
    private ImageView backgroundImage;
    /**
     * The three receivers are created and registered in onStart only when null. onStop unregisters
     * them and sets them back to null.
     */
    private Podcast17058_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17058_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17058_Episode$AudioCacheServiceReceiver cacheReceiver;

    Playlist playlist;

    AudioService audioService;
    AudioCacheService cacheService;

    /**
     * The Bound flags are reset in onStop when unbinding. The Binding flags keep onStart and
     * startAudioService from asking for a second bind while one is still pending.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;

    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    private View buttonsView;

    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    ProgressBar downloadProgress;

    private MenuItem gotoCurrentTrack;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * -1 until onCreate looks up the title id. A negative result makes the action bar fall back to
     * the app name.
     */
    int actionBarTitleId = -1;
    /**
     * Index of the shown track, or -1 when none is shown. It is saved under "Track" in
     * onSaveInstanceState and read back in onCreate.
     */
    int currentTrackIndex = -1;

    boolean blinkVisible;

    private boolean shareEnabled = false;

    /**
     * Overwritten in onStart from the user's preference. Context item 15 passes it to
     * startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Used by the cache receiver to run a delayed runnable after a DELETED broadcast.
     */
    final Handler handler = new Handler();

    private static ActionBarHelper2 helper = new ActionBarHelper2();

    /**
     * updatePlayPauseButtons swaps these two listeners onto buttonsView: pauseClickListener while
     * playing, playClickListener otherwise.
     */
    private ItemClickListener playClickListener = new ItemClickListener(this, (byte) 0);

    private PlayClickListener pauseClickListener = new PlayClickListener(this, (byte) 0);

    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Started when playback is paused and stopped by stopTimeBlinker.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable(this));

    /**
     * refreshProgress posts this on the seek bar 1000 ms later while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    
    /**
     * Finds the seek bar once and caches it. Callers check the result and then use the seekBar
     * field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }
    
    /**
     * Does nothing when there is no playlist or the index has no item, and currentTrackIndex then
     * keeps its old value. Otherwise it fills every view for the item, restores cache state and
     * saved position, refreshes both menus, and mirrors the service's player state in the same way
     * AudioServiceReceiver does.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
                currentTrackIndex = trackIndex;

                String title = item.getTitle();
                String description = item.getDescription();

                String date = "";
                String d = item.getDate();

                // A parsable date is shown relative to now in minute steps, with abbreviated units
                // and month. An unparsable one is shown as the raw string.
                if ((d != null) && (d.length() > 0)) {
                    Date dateObj = DateParser.parse(d);

                    Date now = new Date();

                    if (dateObj != null) {
                        date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else {
                        date = item.getDate();
                    }
                }

                TextView t = (TextView) findViewById(R.id.title_text);

                if (t != null) {
                    t.setText(title);
                }

                t = (TextView) findViewById(R.id.track_text);

                // The label is 1-based: index 0 in a 10-item playlist is passed to x_of_y as 1 and
                // 10.
                if ((currentTrackIndex != -1) && (playlist != null)) {
                    String s = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

                    if (t != null) {
                        t.setText(s);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                t = (TextView) findViewById(R.id.date_text);

                // The date line is hidden when the item has no date at all.
                if ((date != null) && (date.length() > 0)) {
                    if (t != null) {
                        t.setText(date);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                t = (TextView) findViewById(R.id.description_text);

                if (t != null) {
                    // A null description shows the no_description placeholder instead of leaving
                    // stale text from the previous track.
                    if (description != null) {
                        t.setText(description);
                    }
                    else {
                        t.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);

                TextView artist = (TextView) findViewById(R.id.artist_text);
                String artistName = "";

                if (artistName.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artist != null) {
                        artist.setText(artistName);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                String uri = item.getUri();

                // The status text is first set from the cache state. The player-state block below
                // may then replace it.
                updateCacheStatus(uri);

                // Item durations are in seconds while the seek bar works in milliseconds, so 300 s
                // gives a maximum of 300000. A zero duration leaves the previous total and maximum
                // in place.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Restores the position saved for this URI, or resets to 0:00 when there is none.
                updateCacheStatusProgress(uri);

                updateGotoTrackMenu();

                updateMenuItems();

                if (audioService != null) {
                    // The buttons follow whatever the service is doing, even when it is playing
                    // another track.
                    updatePlayPauseButtons(audioService.isPlaying());

                    PlayerState state = audioService.getState();

                    if (state == PlayerState.Playing) {
                        refreshProgress();
                        stopTimeBlinker();
                
                        setStatusText(resolveStatus(getCurrentUri(), CacheState.PLAYING));
                    }
                    else if (state == PlayerState.Paused) {
                        startTimeBlinker();
                
                        setStatusText(CacheState.PAUSED);
                    }
                    else if (state == PlayerState.Stopped) {
                        resetSeekBar();
                        stopTimeBlinker();
                
                        setStatusText(resolveStatus(getCurrentUri(), CacheState.STOPPED));
                    }
                    else if (state == PlayerState.Preparing) {
                        stopTimeBlinker();

                        // Shows the buffering text only for remote items where the cache service
                        // is unbound or its isCached check is false.
                        if ((playlist != null) && ((item = playlist.getItem(currentTrackIndex)) != null)) {
                            if ((item.isRemote()) && ((cacheService == null) || (! cacheService.isCached(item.getUri())))) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // Builds the action bar title text from the title id looked up in onCreate.
                String title2 = "Podcast (" + ActionBarHelper.getTitle(this, actionBarTitleId) + ")";
            }
        }
    }
    
    /**
     * Finds the current-time label on first use and then caches it. setTotalTime below does the
     * same for the total label.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * The id is skipped when the menu already has it, so repeated calls never add duplicate
     * entries.
     */
    private static void addMenuItem(final ContextMenu menu, final int itemId, final int stringId) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, stringId);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its label from getLabel.
     */
    void setStatusText(final CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if ((status == CacheState.STOPPED) || (status == CacheState.READY)) {
                statusText.setText("");
            }
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Writes free text, such as buffering or progress messages, to the same status line
     * setStatusText uses.
     */
    final void showStatus(final String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons and gives buttonsView the click action
     * matching the current state.
     */
    void updatePlayPauseButtons(final boolean playing) {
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
            buttonsView.setOnClickListener((playing ? pauseClickListener : playClickListener));
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False when the cache service is unbound or the URI is already queued, downloading,
     * downloaded or playing. Any other state, including NONE, allows a download.
     */
    private boolean canDownload(final String uri) {
        boolean result = false;

        if (cacheService != null) {
            CacheState cacheState = cacheService.getObject(uri);

            if ((cacheState != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING) && (cacheState != CacheState.DOWNLOADED)
                    && (cacheState != CacheState.PLAYING)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True only for QUEUED or DOWNLOADING. It decides whether cancel is offered in the context
     * menu and the options menu.
     */
    private boolean isQueuedOrDownloading(final String uri) {
        boolean result = false;

        if (cacheService != null) {
            CacheState cacheState = cacheService.getObject(uri);

            if ((cacheState == CacheState.QUEUED) || (cacheState == CacheState.DOWNLOADING)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when the service's track index is valid for this playlist and equals the shown track.
     */
    private boolean isCurrentTrackActive() {
        return ((audioService != null) && (playlist != null) && (playlist.isValidIndex(audioService.getTrackIndex()))
                && (audioService.getTrackIndex() == currentTrackIndex));
    }

    /**
     * Checks only that the service's track index is valid for the playlist. It does not check that
     * this is the shown track or that audio is running.
     */
    private boolean isCurrentTrackPlaying() {
        return ((audioService != null) && (playlist != null) && (playlist.isValidIndex(audioService.getTrackIndex())));
    }

    final boolean isCurrentTrack(final String uri) {
        return ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri())));
    }

    /**
     * Returns an empty string when there is no playlist. Otherwise it returns the URI of the item
     * at currentTrackIndex.
     */
    final String getCurrentUri() {
        return ((playlist != null) ? playlist.getItem(currentTrackIndex).getUri() : "");
    }

    private int getSeekPosition() {
        return ((getSeekBar() != null) ? seekBar.getProgress() : 0);
    }

    /**
     * Recomputes visibility of download, cancel and delete for the shown track.
     * invalidateOptionsMenu is called only if at least one item actually changed. With no cache
     * service or playlist, all three are hidden.
     */
    final void updateMenuItems() {
        boolean menuChanged = false;

        if ((cacheService != null) && (playlist != null)) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);

            // A remote item whose isCached check is false. Download and cancel stay hidden for any
            // other item.
            boolean remote = ((item != null) && (item.isRemote()) && (! cacheService.isCached(uri)));

            if (downloadItem != null) {
                boolean f = downloadItem.isVisible();
                boolean b = (remote && canDownload(uri));

                if (f != b) {
                    downloadItem.setVisible(b);

                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean f = cancelDownloadItem.isVisible();
                // Here cancel is shown only while DOWNLOADING. onPrepareOptionsMenu also shows it
                // for QUEUED.
                boolean b = (remote && ((cacheService != null) && (cacheService.getObject(uri) == CacheState.DOWNLOADING)));

                if (f != b) {
                    cancelDownloadItem.setVisible(b);

                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean f = deleteItem.isVisible();
                // Delete is offered for remote items that are already cached.
                boolean b = ((item != null) && (item.isRemote()) && (cacheService.isCached(uri)));

                if (f != b) {
                    deleteItem.setVisible(b);

                    menuChanged = true;
                }
            }
        }
        else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);

                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);

                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);

                    menuChanged = true;
                }
            }
        }

        if (menuChanged) {
            invalidateOptionsMenu();
        }
    }

    final void startTimeBlinker() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    final void stopTimeBlinker() {
        // Nothing happens until the time label has been looked up. After stopping, the label is
        // made visible so it does not stay hidden mid-blink.
        if ((timeBlinker != null) && (currentTimeText != null)) {
            timeBlinker.stop();

            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to the start and sets the label to 0:00. It is used when playback stops or a
     * broadcast belongs to another track.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up again on every call. When the service is prepared on the shown track,
     * the bar and labels take the service's position and duration in milliseconds. Otherwise they
     * show the position saved in the cache for the shown item. Nothing happens without a seek bar
     * or a bound audio service.
     */
    final void refreshProgress() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if ((seekBar != null) && (audioService != null)) {
            // f is true only when the service's track is valid and is the shown one.
            boolean f = ((playlist != null) && (playlist.isValidIndex(audioService.getTrackIndex())));

            if (f) {
                f = (audioService.getTrackIndex() == currentTrackIndex);
            }

            if (audioService.isPrepared() && f) {
                seekBar.setMax(audioService.getDuration());

                int pos = audioService.getPosition();

                if (pos > 0) {
                    seekBar.setProgress(pos);

                    setCurrentTime(TimeFormatter.formatMillis(pos));
                }
                else {
                    seekBar.setProgress(0);

                    setCurrentTime("0:00");
                }

                pos = audioService.getDuration();

                if (pos > 0) {
                    setTotalTime(TimeFormatter.formatMillis(pos));
                }
                else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // Schedules the next update in one second. The updater keeps the bar moving
                    // while playback runs.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                AudioItem item = null;

                if (playlist != null) {
                    item = playlist.getItem(currentTrackIndex);
                }

                if ((cacheService != null) && (item != null)) {
                    int pos = cacheService.getInt(item.getUri());

                    if (pos > 0) {
                        seekBar.setProgress(pos);

                        setCurrentTime(TimeFormatter.formatMillis(pos));
                    }
                    else {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }

            // The seek listener is attached again on each refresh, which replaces any earlier
            // listener.
            seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

            // The pause button is shown only when the service is playing the shown track.
            updatePlayPauseButtons(((audioService.isPlaying()) && (f)));
        }
    }

    /**
     * Returns the cached state for uri unless it is NONE, in which case ifNull is returned. An
     * unbound cache counts as NONE. For example, a cached DOWNLOADED with ifNull PLAYING gives
     * DOWNLOADED.
     */
    final CacheState resolveStatus(String uri, CacheState ifNull) {
        CacheState cacheState = ((cacheService != null) ? cacheService.getObject(uri) : CacheState.NONE);

        return ((cacheState == CacheState.NONE) ? ifNull : cacheState);
    }

    /**
     * Acts only when the service is on the shown track. PAUSED is recorded in the cache before the
     * PAUSE action is sent.
     */
    final void pausePlayback() {
        if ((audioService != null) && (playlist != null) && (isCurrentTrackActive())) {
            if (cacheService != null) {
                cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
            }

            startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Visible when the service has a valid track and the playlist's current index differs from the
     * shown one, or when there is no playlist. The menu is invalidated only on a real change.
     */
    final void updateGotoTrackMenu() {
        if (gotoCurrentTrack != null) {
            boolean b = gotoCurrentTrack.isVisible();
            boolean f = ((audioService != null) && (currentTrackIndex != -1) && (isCurrentTrackPlaying()) && ((playlist == null) || (playlist
                    .getCurrentIndex() != currentTrackIndex)));

            if (b != f) {
                gotoCurrentTrack.setVisible(f);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * The intent is started first so its action reaches the service. It is then bound if not yet
     * bound; if already bound, the progress is refreshed at once.
     */
    void startAudioService(final Intent intent) {
        startService(intent);

        if (! audioServiceBound) {
            audioServiceBinding = true;

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshProgress();
        }
    }

    /**
     * With no cache service bound, the status text is left as it was.
     */
    final void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheState cacheState = cacheService.getObject(uri);

            setStatusText(cacheState);
        }
    }

    /**
     * Applies a positive saved position. Zero or no entry resets the seek bar to the start.
     */
    final void updateCacheStatusProgress(String uri) {
        if (cacheService != null) {
            // The stored value is in milliseconds, the same unit POSITION_CHANGED writes.
            int seekTo = cacheService.getInt(uri);

            if ((seekTo > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(seekTo);

                setCurrentTime(TimeFormatter.formatMillis(seekTo));
            }
            else if (getSeekBar() != null) {
                seekBar.setProgress(0);

                setCurrentTime("0:00");
            }
        }
    }

    /**
     * The playMode parameter shadows the field. Local and live items play immediately. Blocked
     * items are ignored. Remote items play when isCached is true, stream in STREAM mode, and
     * otherwise start a download if the state allows one. Any other item does nothing.
     */
    void startPlayback(final PlayMode playMode) {
        if ((playlist != null) && (playlist.isValidIndex(currentTrackIndex))) {
            // The bound service gets the playlist, synced, and a start before the PLAY action is
            // sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);

            if (item != null) {
                if ((item.isAsset()) || (item.getTrackType().isLiveStream())) {
                    Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                    // Every PLAY intent carries the shown index and player type 2, which is what
                    // the state receiver expects.
                    intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                    // The position the seek bar shows is sent as SEEK_TO and also saved under the
                    // item's URI, so a seek the user made before pressing play is kept.
                    int seekTo = getSeekPosition();

                    intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);

                    if (cacheService != null) {
                        cacheService.putInt(item.getUri(), seekTo);
                    }

                    setStatusText(CacheState.PLAYING);

                    startAudioService(intent);
                }
                else if (! item.getTrackType().isLiveStream()) {
                    if (item.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.isCached(item.getUri())) {
                                Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                                intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
                                intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                                int seekTo = getSeekPosition();

                                intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);

                                cacheService.putInt(item.getUri(), seekTo);

                                // The label is STREAMING when the service is already streaming
                                // this track. Otherwise it is PLAYING.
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
                                Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                                intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
                                intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                                int seekTo = getSeekPosition();

                                intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);

                                cacheService.putInt(item.getUri(), seekTo);

                                // In stream mode, the label is PLAYING only if the service is
                                // already playing this track from a local file.
                                if ((audioService != null) && (isCurrentTrack(audioService.getCurrentItem().getUri()))
                                        && (audioService.isPlayingLocalFile())) {
                                    setStatusText(CacheState.PLAYING);
                                }
                                else {
                                    setStatusText(CacheState.STREAMING);
                                }

                                startAudioService(intent);
                            }
                            else if (canDownload(item.getUri())) {
                                String uri = item.getUri();

                                if ((uri != null) && (uri.length() > 0)) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The position is saved before the request. The third
                                        // argument true matches the download-and-play path in
                                        // onContextItemSelected.
                                        cacheService.putInt(item.getUri(), getSeekPosition());

                                        if (! cacheService.requestDownload(uri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        else {
                            // Remote items cannot be played, streamed or downloaded without the
                            // cache service, so the user gets an error toast.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The shared hook runs before the activity finishes.
        ActivityHooks.onBackPressed(this);

        finish();
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = true;

        // Ids 11 to 19 are the ones added in onCreateContextMenu.
        switch (item.getItemId()) {
        // Download and play. When the cache service is unbound, a DOWNLOAD intent with AUTOPLAY
        // true is sent instead. The bound call's third argument mirrors that flag.
        case 11: {
            if (cacheService != null) {
                cacheService.requestDownload(getCurrentUri(), false, true);
            }
            else {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);

                startService(intent);
            }

            break;
        }

        // Download only: the same path with the autoplay flag off.
        case 12: {
            if (cacheService != null) {
                cacheService.requestDownload(getCurrentUri(), false, false);
            }
            else {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

                startService(intent);
            }

            break;
        }

        // Cancel needs a bound cache service; without one it does nothing.
        case 13: {
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }

            break;
        }

        // 14 always streams, while 15 uses the play mode from preferences.
        case 14: {
            startPlayback(PlayMode.STREAM);

            break;
        }

        case 15: {
            startPlayback(playMode);

            break;
        }

        // Pause acts only when the service is on the shown track.
        case 16: {
            if (isCurrentTrackActive()) {
                pausePlayback();
            }

            break;
        }

        case 17: {
            if (isCurrentTrackPlaying()) {
                startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
            }

            break;
        }

        // Rewind seeks the service to 0 and zeroes the saved position of the playlist's current
        // item. The on-screen bar is reset only when that track is the shown one.
        case 18: {
            if (isCurrentTrackPlaying()) {
                audioService.seekTo(0);

                if ((cacheService != null) && (playlist != null)) {
                    AudioItem item1 = playlist.getCurrentItem();

                    if (item1 != null) {
                        cacheService.putInt(item1.getUri(), 0);
                    }
                }

                if ((getSeekBar() != null) && (isCurrentTrackActive())) {
                    seekBar.setProgress(0);

                    setCurrentTime("0:00");
                }
            }

            break;
        }

        // Delete goes through the bound service, or a DELETE intent when unbound. The cache
        // receiver's DELETED branch then updates the screen.
        case 19: {
            if (cacheService != null) {
                cacheService.deleteCache(getCurrentUri());
            }
            else {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());

                startService(intent);
            }

            break;
        }

        default:
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.podcast_episode_podcast17058);

        TextView t = (TextView) findViewById(R.id.status_text);

        if (t != null) {
            try {
                // parseColor throws IllegalArgumentException for a malformed string. It is caught
                // so the view keeps its default color.
                t.setTextColor(android.graphics.Color.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex) {
                ;
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);

            // Long presses on play, pause and the button area all open the same context menu.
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
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (actionBarTitleId == -1) {
            // The title id is looked up only once, while it is still -1.
            actionBarTitleId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17058");
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, helper.getIcon(this, "list"));

            if (actionBarTitleId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, actionBarTitleId));
            }
            else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17058_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        if (icicle != null) {
            // Restores the index saved under "Track" by onSaveInstanceState.
            currentTrackIndex = icicle.getInt("Track");

            if ((playlist != null) && (currentTrackIndex != -1)) {
                showTrack(currentTrackIndex);
            }
        }

        // When nothing is shown yet, the index comes from the launching intent's TRACK_INDEX
        // extra, with the playlist re-read from the manager.
        if ((playlist != null) && (currentTrackIndex == -1)) {
            Intent intent = getIntent();

            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast17058_PlaylistManager.getCurrentPlaylist();

                showTrack(trackIndex);
            }
        }

        ActivityHooks.onCreate(this);

        // Hardware volume keys adjust the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The context menu is built only when the cache service is bound and a playlist exists. Remote
     * items whose isCached check is false get download, cancel and stream entries. Other items
     * get play.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if ((cacheService != null) && (playlist != null)) {
                AudioItem item = playlist.getItem(currentTrackIndex);

                if ((item != null) && (item.isRemote()) && (! cacheService.isCached(getCurrentUri()))) {
                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean allowStream = true;

                    String uri = getCurrentUri();

                    if (cacheService != null) {
                        CacheState cacheState = cacheService.getObject(uri);

                        if ((cacheState == CacheState.STREAMING) || (cacheState == CacheState.DOWNLOADING)
                                || (cacheState == CacheState.DOWNLOADED) || (cacheState == CacheState.PLAYING)
                                || (cacheState == CacheState.PAUSED)) {
                            allowStream = false;
                        }
                    }

                    if (allowStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null) {
                    // For cached or local items, play is offered unless the service is playing the
                    // shown track.
                    if ((! isCurrentTrackActive()) || (! audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    if ((! isCurrentTrackActive()) || (! audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }

                // Rewind appears only once the seek bar has moved past zero.
                if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (cacheService.isCached(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
        // Dialog id 0 comes from DialogFactory. Every other id goes to the superclass.
        case 0: {
            dialog = DialogFactory.create(this);

            break;
        }

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateMenuItems and onPrepareOptionsMenu toggle the items later.
        // They stay null until the menu is first inflated.
        gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing off, the share item is removed from the menu.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();

                if (sp != null) {
                    sp.a("share_history.xml");

                    String shareText = "";

                    String s = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrackIndex);

                        if (item != null) {
                            String title = item.getTitle();
                            String author = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();

                            boolean hasAuthor = ((author != null) && (author.length() > 0));
                            boolean hasAlbum = ((album != null) && (album.length() > 0));
                            boolean hasDate = ((date != null) && (date.length() > 0));

                            // Extra details go in parentheses after the title. For example, title
                            // T, author A, album B and no date give "T (A, B)"; album B alone
                            // gives "T (B)".
                            if ((hasAuthor) || (hasAlbum) || (hasDate)) {
                                String artistAlbum = title + " (";

                                if (hasAuthor) {
                                    artistAlbum += author;

                                    if (hasAlbum) {
                                        artistAlbum += ", " + album;
                                    }

                                    if (hasDate) {
                                        Date dateObj = DateParser.parse(date);

                                        if (dateObj != null) {
                                            artistAlbum += ", "
                                                    + DateUtils.formatDateTime(this, dateObj.getTime(),
                                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else {
                                    if (hasAlbum) {
                                        artistAlbum += album;

                                        if (hasDate) {
                                            Date dateObj = DateParser.parse(date);

                                            if (dateObj != null) {
                                                artistAlbum += ", "
                                                        + DateUtils.formatDateTime(this, dateObj.getTime(),
                                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                            }
                                        }
                                    }
                                }

                                if (hasDate) {
                                    Date dateObj = DateParser.parse(date);

                                    if (dateObj != null) {
                                        artistAlbum += DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_ABBREV_ALL
                                                | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }

                                artistAlbum += ")";

                                title = artistAlbum;
                            }

                            s = title + " ";

                            // The shared text is the decorated title, one space, then the item's
                            // URI.
                            shareText = s + item.getUri();
                        }
                    }
                    else {
                        // With no playlist, only the window title is shared.
                        shareText = s;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

                    sp.a(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Shared action bar items are added after the episode's own items.
        ActionBarHelper.addMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Drawables are dropped from the background image so it no longer holds them after
        // destroy.
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The playlist is replaced only when the manager returns one. A track is shown only when
        // TRACK_INDEX is present.
        if (intent != null) {
            setIntent(intent);

            Playlist p = Podcast17058_PlaylistManager.getCurrentPlaylist();

            if (p != null) {
                playlist = p;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.preferences: {
            startActivity(new Intent(this, PodcastPreferences.class));

            break;
        }

        // The options-menu download never autoplays; it matches context item 12.
        case R.id.download: {
            if (cacheService != null) {
                cacheService.requestDownload(getCurrentUri(), false, false);
            }
            else {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

                startService(intent);
            }

            break;
        }

        case R.id.cancel_download: {
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }

            break;
        }

        case R.id.goto_current_track: {
            if (playlist != null) {
                // Jumps to the playlist's current index. An index of -1 means nothing is current
                // and shows a toast instead.
                int trackIndex = playlist.getCurrentIndex();

                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            break;
        }

        // Same rewind as context item 18.
        case R.id.rewind: {
            if (isCurrentTrackPlaying()) {
                audioService.seekTo(0);

                if ((cacheService != null) && (playlist != null)) {
                    AudioItem item1 = playlist.getCurrentItem();

                    if (item1 != null) {
                        cacheService.putInt(item1.getUri(), 0);
                    }
                }

                if ((getSeekBar() != null) && (isCurrentTrackActive())) {
                    seekBar.setProgress(0);

                    setCurrentTime("0:00");
                }
            }

            break;
        }

        case R.id.stop: {
            if (isCurrentTrackPlaying()) {
                startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
            }

            break;
        }

        // Same delete as context item 19.
        case R.id.delete: {
            if (cacheService != null) {
                cacheService.deleteCache(getCurrentUri());
            }
            else {
                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());

                startService(intent);
            }

            break;
        }

        default: {
            // Anything else is first offered to the shared action bar handler, then to the
            // superclass.
            if (! ActionBarHelper.handleMenuItem(this, item)) {
                result = super.onOptionsItemSelected(item);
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
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        // Goto is shown when the service's track is valid and the playlist's current index is set
        // and differs from the shown track.
        if (gotoCurrentTrack != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean f = playlist.isValidIndex(audioService.getTrackIndex());
                int trackIndex = playlist.getCurrentIndex();

                gotoCurrentTrack.setVisible((f) && (trackIndex != -1) && (trackIndex != currentTrackIndex));
            }
            else {
                gotoCurrentTrack.setVisible(false);
            }
        }

        // Unlike updateMenuItems, this sets every visibility without comparing to the old value.
        // It also requires downloadEnabled.
        if ((downloadEnabled) && (cacheService != null) && (playlist != null)) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);

            boolean remote = ((item != null) && (item.isRemote()) && (! cacheService.isCached(uri)));

            if (downloadItem != null) {
                downloadItem.setVisible((remote) && (canDownload(uri)));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible((remote) && (isQueuedOrDownloading(uri)));
            }

            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && (item.isRemote()) && (cacheService.isCached(uri)));
            }
        }
        else {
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

        // Saved under the same "Track" key that onCreate reads.
        outState.putInt("Track", currentTrackIndex);
    }

    /**
     * Loads the playlist if needed and shows the track. It then reads the play mode, binds both
     * services unless bound or binding, registers any receiver that is null, and refreshes the
     * progress. Every step here is undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        if (playlist == null) {
            playlist = Podcast17058_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast17058_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
            else {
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

        if (! audioServiceBound) {
            if (! audioServiceBinding) {
                audioServiceBinding = true;

                // The START intent carries player type 2, the same value PLAY intents use for this
                // screen.
                Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);

                intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (! cacheServiceBound) {
            if (! cacheServiceBinding) {
                cacheServiceBinding = true;

                bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only while its field is null. onStop sets the fields back to
        // null, so every onStart registers fresh receivers.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17058_Episode$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");

            intentFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast17058_Episode$FileDownloaderReceiver(this);

            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            // The cache receiver also handles LOADED and DOWNLOADING, but only the actions added
            // to this filter are delivered to it.
            IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");

            intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast17058_Episode$AudioCacheServiceReceiver(this);

            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Fills the seek bar from the service or from the saved position as soon as the screen
        // starts.
        refreshProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            // The cache is saved under the file name that the cache receiver's LOADED branch
            // matches. When unbound, a SAVE_CACHE intent carries the same name.
            cacheService.saveCache("Podcast17058_cache.dat");
        }
        else {
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);

            intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17058_cache.dat");

            startService(intent);
        }

        // Unbinding clears both flags and the service reference, so the next onStart binds again
        // and callbacks see null until then.
        if (audioServiceBound) {
            unbindService(audioConnection);

            audioServiceBound = false;
            audioServiceBinding = false;

            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);

            cacheServiceBound = false;
            cacheServiceBinding = false;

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

        // These views are looked up again on next use by setStatusText, showStatus and getSeekBar.
        statusText = null;
        seekBar = null;

        ActivityHooks.onStop(this);
    }
}
