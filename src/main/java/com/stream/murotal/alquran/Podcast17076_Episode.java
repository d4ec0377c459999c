/*
 * Shows one track of a playlist and lets the user play, pause, stream, download, cancel, rewind
 * and delete it. onStart takes the playlist, shows the track from trackIndex or the TRACK_INDEX
 * extra, binds the audio and cache services and registers three broadcast receivers. onStop saves
 * the cache, unbinds both services and unregisters the receivers. Commands go out as direct calls
 * when a service is bound, or otherwise as intents to AudioService and AudioCacheService. The
 * resulting broadcasts come back through the receivers, which call the package-private update
 * methods here. Views are looked up lazily and kept in fields, and the cache's per-URL CacheState
 * and stored position drive the status line, the seek bar and which menu entries appear.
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

public class Podcast17076_Episode extends SherlockActivity
{
    /**
     * Shared switch read by onCreateContextMenu and onPrepareOptionsMenu; download entries can
     * appear only while it is true.
     */
    private static boolean downloadEnabled = true;

    private TextView statusText;
    /**
     * Package-private so the receivers can look up and reuse the same download progress bar.
     */
    ProgressBar downloadProgress;

    boolean blinkVisible;

    private ImageView backgroundImage;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeText;
    private TextView totalTimeText;

    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Stays -1 until onCreate resolves it. A negative result makes the action bar fall back to
     * app_name.
     */
    int titleResId = -1;
    Playlist playlist;
    /**
     * Index of the shown item in playlist, or -1 before any track is shown. It is saved under
     * "Track" and compared with the service's and playlist's indices throughout.
     */
    int trackIndex = -1;

    /** Whether the share action is shown in the options menu. */
    private boolean shareEnabled = false;

    /**
     * Used by the context menu's play entry; onStart replaces it with the preference value on
     * every start.
     */
    PlayMode defaultPlayMode = PlayMode.STREAM;

    /**
     * onStart binds only when neither this flag nor audioServiceBinding is set, while
     * startAudioIntent checks only this one. onStop clears both after unbinding.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    /**
     * Null while unbound and set back to null in onStop, so callers check it before use.
     */
    AudioService audioService;
    private Podcast17076_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17076_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Bound cache service or null. While null, download, delete and save commands are sent as
     * intents to AudioCacheService instead.
     */
    AudioCacheService audioCache;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private Podcast17076_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Created together with the activity, and used by AudioCacheServiceReceiver to post delayed
     * work.
     */
    final Handler handler = new Handler();

    /**
     * onCreate attaches each listener to its own button, and updateControls points the buttons
     * container at one of them depending on the playing state.
     */
    private EpisodeActionClickListener6 playClickListener = new EpisodeActionClickListener6(
            this, (byte) 0);
    private EpisodePlayClickListener9 pauseClickListener = new EpisodePlayClickListener9(
            this, (byte) 0);

    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection9(
            this);
    private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection9(
            this);
    SeekBar seekBar;
    /**
     * Started when playback is paused and stopped in every other state; stopTimeBlinker also
     * forces the time text back to visible.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(
            new EpisodeBlinkRunnable7(this));
    /**
     * Posted on the seek bar by updateSeekBar to run one second later while playback runs.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable8(this);

    /**
     * Looks the seek bar up once and keeps it. onStop clears the field, so the next call after a
     * restart finds it again.
     */
    final SeekBar getSeekBar()
    {
        if (this.seekBar == null)
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        return this.seekBar;
    }

    /**
     * Returns the cache's state for url unless it is NONE or no cache is bound, in which case it
     * returns defStatus. Example: if the cache holds DOWNLOADED and defStatus is PLAYING, the
     * result is DOWNLOADED; if the cache holds NONE, the result is PLAYING.
     */
    final CacheState statusOrDefault(String url, CacheState defStatus)
    {
        CacheState state = this.audioCache != null ? this.audioCache
                .getObject(url) : CacheState.NONE;
        return state == CacheState.NONE ? defStatus : state;
    }

    /**
     * Makes trackIndex the shown track and fills the title, number, date, description, times,
     * status and stored position from its AudioItem. It then mirrors the audio service's state the
     * way AudioServiceReceiver does. Nothing changes when there is no playlist or no item at the
     * index, and trackIndex is assigned only after that check.
     */
    void showTrack(int trackIndex)
    {
        if (this.playlist == null)
            return;
        AudioItem item = this.playlist.getItem(trackIndex);
        if (item == null)
            return;

        this.trackIndex = trackIndex;
        String itemTitle = item.getTitle();
        String itemDescription = item.getDescription();
        String formattedDate;
        // A parseable date is shown relative to now with a minimum resolution of 60000 ms, one
        // minute. An unparseable date is shown as the raw string, and a missing one hides the date
        // view.
        if ((item.getDate() != null) && (item.getDate().length() > 0))
        {
            Date date = DateParser.parse(item.getDate());
            Date now = new Date();
            if (date != null)
                formattedDate = DateUtils.getRelativeTimeSpanString(
                        date.getTime(), now.getTime(), 60000L,
                        327680).toString();
            else
                formattedDate = item.getDate();
        }
        else
            formattedDate = "";

        TextView itemTitleView = (TextView) findViewById(R.id.title_text);
        if (itemTitleView != null)
            itemTitleView.setText(itemTitle);

        TextView trackView = (TextView) findViewById(R.id.track_text);
        // Track numbers are shown one-based. Example: trackIndex 2 in a 10-item playlist is shown
        // through x_of_y as 3 and 10.
        if ((this.trackIndex != -1) && (this.playlist != null))
        {
            String trackNumberText = getString(R.string.x_of_y, new Object[]{
                    Integer.valueOf(1 + this.trackIndex),
                    Integer.valueOf(this.playlist.size())});
            if (trackView != null)
            {
                trackView.setText(trackNumberText);
                trackView.setVisibility(View.VISIBLE);
            }
        }
        else if (trackView != null)
            trackView.setVisibility(View.GONE);

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if ((formattedDate != null) && (formattedDate.length() > 0))
        {
            if (dateTextView != null)
            {
                dateTextView.setText(formattedDate);
                dateTextView.setVisibility(View.VISIBLE);
            }
        }
        else if (dateTextView != null)
            dateTextView.setVisibility(View.GONE);

        TextView descr = (TextView) findViewById(R.id.description_text);
        if (descr != null)
        {
            // A null description shows the no_description string instead of leaving the previous
            // track's text.
            if (itemDescription != null)
                descr.setText(itemDescription);
            else
                descr.setText(getString(R.string.no_description));
        }

        String artistText = "";
        TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);
        if (artistText.length() > 0)
        {
            if (artistHeadingText != null)
                artistHeadingText.setVisibility(View.VISIBLE);
            if (artistLineView != null)
                artistLineView.setVisibility(View.VISIBLE);
            if (artistTextView != null)
            {
                artistTextView.setText(artistText);
                artistTextView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (artistHeadingText != null)
                artistHeadingText.setVisibility(View.GONE);
            if (artistLineView != null)
                artistLineView.setVisibility(View.GONE);
            if (artistTextView != null)
                artistTextView.setVisibility(View.GONE);
        }

        // Status and stored position come from the cache for this item's URI; both calls do
        // nothing while no cache is bound.
        updateStatusFor(item.getUri());
        // getDuration is formatted with formatSeconds, while the seek bar works in milliseconds.
        // Example: a 245-second item gets a max of 245000. A duration of 0 or less leaves the
        // total time and max unchanged.
        if (item.getDuration() > 0)
        {
            setTotalTimeText(TimeFormatter.formatSeconds(item
                    .getDuration()));
            SeekBar seekBar = getSeekBar();
            if (seekBar != null)
                seekBar.setMax(1000 * item.getDuration());
        }
        updateProgressFor(item.getUri());
        updateGotoMenu();
        updateMenuItems();
        // Same handling as AudioServiceReceiver's STATE_CHANGED, but it reads the service's
        // current state directly, without checking which track the service is on.
        if (this.audioService != null)
        {
            updateControls(this.audioService.isPlaying());
            PlayerState state = this.audioService.getState();
            if (state == PlayerState.Playing)
            {
                updateSeekBar();
                stopTimeBlinker();
                showStatus(statusOrDefault(getCurrentUrl(),
                        CacheState.PLAYING));
            }
            else if (state == PlayerState.Paused)
            {
                startTimeBlinker();
                showStatus(CacheState.PAUSED);
            }
            else if (state == PlayerState.Stopped)
            {
                resetProgress();
                stopTimeBlinker();
                showStatus(statusOrDefault(getCurrentUrl(), CacheState.STOPPED));
            }
            else if (state == PlayerState.Preparing)
            {
                stopTimeBlinker();
                if (this.playlist != null)
                {
                    AudioItem currentItem = this.playlist
                            .getItem(this.trackIndex);
                    // The buffering text appears only for downloadable items the cache does not
                    // report as cached, or when no cache is bound.
                    boolean buffering = currentItem != null
                            && currentItem.isDownloadable()
                            && (this.audioCache == null || !this.audioCache
                            .isCached(currentItem.getUri()));
                    if (buffering)
                        setStatusText(getString(R.string.buffering));
                }
            }
        }

        String podcastLabel = "Podcast (" + ActionBarHelper.getTitle(this, this.titleResId) + ")";
    }

    /**
     * Always starts AudioService with the intent. If the service is not bound yet, it binds with
     * the same intent and returns without refreshing the seek bar; when already bound, it
     * refreshes the seek bar at once.
     */
    void startAudioIntent(Intent intent)
    {
        startService(intent);
        if (!this.audioServiceBound)
        {
            this.audioServiceBinding = true;
            bindService(intent, this.audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
            return;
        }
        updateSeekBar();
    }

    /**
     * Adds the entry only when its id is not already in the menu, so several checks that want the
     * same id add it once.
     */
    private static void addMenuItem(ContextMenu menu, int itemId,
            int titleRes)
    {
        if (menu.findItem(itemId) == null)
            menu.add(0, itemId, 0, titleRes);
    }

    /**
     * Shows pause while playing and play otherwise, and points the buttons container's click at
     * the matching listener. Example: playing true hides play, shows pause and sends a container
     * click to pauseClickListener.
     */
    void updateControls(boolean playing)
    {
        if (this.playButton == null)
            this.playButton = ((ImageButton) findViewById(R.id.play));
        if (this.pauseButton == null)
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        if (this.buttonsView == null)
            this.buttonsView = findViewById(R.id.buttons);
        if (this.buttonsView != null)
        {
            View.OnClickListener listener = playing ? this.pauseClickListener
                    : this.playClickListener;
            this.buttonsView.setOnClickListener(listener);
        }
        if (this.playButton != null)
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (this.pauseButton != null)
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when a cache is bound and the URL's state is none of QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING. Example: NONE, CANCELLED or ERROR allow a download, while no bound
     * cache gives false.
     */
    private boolean canDownload(String url)
    {
        boolean bool = false;
        if (this.audioCache != null)
        {
            CacheState state = this.audioCache.getObject(url);
            if ((state == CacheState.QUEUED)
                    || (state == CacheState.DOWNLOADING)
                    || (state == CacheState.DOWNLOADED)
                    || (state == CacheState.PLAYING))
                return bool;
            bool = true;
        }
        return bool;
    }

    /**
     * True when the service's current item is in this playlist, at any index and in any player
     * state, including paused or stopped.
     */
    private boolean isPlaylistPlaying()
    {
        boolean bool = false;
        if ((this.audioService != null) && (this.playlist != null)
                && (this.playlist.indexOf(this.audioService.getCurrentItem()) != -1))
            bool = true;
        return bool;
    }

    /**
     * True only for QUEUED or DOWNLOADING; always false while no cache is bound.
     */
    private boolean isQueuedOrDownloading(String url)
    {
        boolean bool = false;
        if (this.audioCache != null)
        {
            CacheState state = this.audioCache.getObject(url);
            if ((state == CacheState.QUEUED)
                    || (state == CacheState.DOWNLOADING))
                bool = true;
        }
        return bool;
    }

    /**
     * Like isPlaylistPlaying, but it also requires the service's track index to equal the shown
     * trackIndex; it does not check that playback is running.
     */
    private boolean isCurrentTrackPlaying()
    {
        boolean bool = false;
        if ((this.audioService != null) && (this.playlist != null)
                && (this.playlist.indexOf(this.audioService.getCurrentItem()) != -1)
                && (this.audioService.getTrackIndex() == this.trackIndex))
            bool = true;
        return bool;
    }

    /**
     * A null or empty url always gives false, so it can never match an empty current URL.
     */
    final boolean isCurrentUrl(String url)
    {
        boolean bool = false;
        if ((url != null) && (url.length() > 0))
        {
            String str = getCurrentUrl();
            bool = url.equals(str);
        }
        return bool;
    }

    /**
     * Acts only when the service is on the shown track of this playlist. It records PAUSED in the
     * cache first, then sends PAUSE to AudioService.
     */
    final void pausePlayback()
    {
        boolean bool;
        if ((this.audioService != null) && (this.playlist != null))
        {
            if ((this.playlist.indexOf(this.audioService
                    .getCurrentItem()) != -1)
                    && (this.audioService.getTrackIndex() == this.trackIndex))
                bool = true;
            else
                bool = false;
            if (bool)
            {
                if (this.audioCache != null)
                    this.audioCache.putObject(getCurrentUrl(), CacheState.PAUSED);
                Intent intent = new Intent(
                        "com.stream.murotal.alquran.audio.action.PAUSE",
                        null, getApplicationContext(),
                        AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Looks the status view up lazily; without the view the text is dropped.
     */
    final void setStatusText(String text)
    {
        if (this.statusText == null)
            this.statusText = (TextView) findViewById(R.id.status_text);
        if (this.statusText != null)
            this.statusText.setText(text);
    }

    /**
     * Returns 0 when there is no seek bar; startPlayback sends this value as SEEK_TO and stores it
     * as the item's position.
     */
    private int getSeekPosition()
    {
        int seekPosition = 0;
        SeekBar seekBar = getSeekBar();
        if (seekBar != null)
            seekPosition = seekBar.getProgress();
        return seekPosition;
    }

    /**
     * Leaves the status line unchanged while no cache is bound.
     */
    final void updateStatusFor(String url)
    {
        if (this.audioCache != null)
        {
            CacheState state = this.audioCache.getObject(url);
            showStatus(state);
        }
    }

    /**
     * Returns the URI of the item at trackIndex, or an empty string without a playlist. With a
     * playlist, it expects an item to exist at trackIndex.
     */
    final String getCurrentUrl()
    {
        String str = "";
        if (this.playlist != null)
            str = this.playlist.getItem(this.trackIndex).getUri();
        return str;
    }

    /**
     * Shows the position last stored for url. A stored value of 0 or less resets the seek bar and
     * time text to the start.
     */
    final void updateProgressFor(String url)
    {
        // Nothing is updated while no cache is bound, so the seek bar keeps its previous position.
        if (this.audioCache != null)
        {
            int position = this.audioCache.getInt(url);
            if (position > 0)
            {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null)
                {
                    seekBar.setProgress(position);
                    String timeStr = TimeFormatter.formatMillis(position);
                    setCurrentTimeText(timeStr);
                }
            }
            else
            {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null)
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
        }
    }

    /**
     * Hides the goto item when there is no service or shown track, when the service's item is
     * outside this playlist, or when the playlist's current index is the shown one. The menu is
     * invalidated only when visibility flips. Example: showing track 2 while the service plays
     * index 4 of this playlist makes the item visible.
     */
    final void updateGotoMenu()
    {
        boolean visible = true;
        if (this.gotoTrackItem != null)
        {
            boolean wasVisible = this.gotoTrackItem.isVisible();
            if ((this.audioService == null) || (this.trackIndex == -1)
                    || (!isPlaylistPlaying())
                    || ((this.playlist != null) && (this.playlist.getCurrentIndex() == this.trackIndex)))
                visible = false;
            Playlist currentPlaylist = this.playlist;
            AudioService currentService = this.audioService;
            if (wasVisible != visible)
            {
                this.gotoTrackItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text)
    {
        if (this.totalTimeText == null)
            this.totalTimeText = ((TextView) findViewById(R.id.time_total));
        if (this.totalTimeText != null)
            this.totalTimeText.setText(text);
    }

    /**
     * Recomputes download, cancel and delete visibility for the shown URL and calls
     * invalidateOptionsMenu only if at least one item changed. Without a bound cache or a
     * playlist, all three are hidden.
     */
    final void updateMenuItems()
    {
        boolean changed;
        if ((this.audioCache != null) && (this.playlist != null))
        {
            String url = getCurrentUrl();
            AudioItem item = this.playlist.getItem(this.trackIndex);
            // Download and cancel are not offered for items that are not downloadable or whose URL
            // the cache reports as cached.
            boolean downloadable = (item != null) && (item.isDownloadable())
                    && (!this.audioCache.isCached(url));
            if (this.downloadItem != null)
            {
                boolean wasVisible = this.downloadItem.isVisible();
                // Download also needs canDownload, so a QUEUED or DOWNLOADING item gets no
                // download entry even while uncached.
                boolean visible = downloadable && canDownload(url);
                if (wasVisible != visible)
                {
                    this.downloadItem.setVisible(visible);
                    changed = true;
                }
                else
                    changed = false;
            }
            else
                changed = false;
            if (this.cancelDownloadItem != null)
            {
                boolean wasVisible = this.cancelDownloadItem.isVisible();
                // Here cancel appears only in DOWNLOADING; onPrepareOptionsMenu also shows it for
                // QUEUED.
                boolean visible = downloadable && (this.audioCache != null)
                        && (this.audioCache.getObject(url) == CacheState.DOWNLOADING);
                if (wasVisible != visible)
                {
                    this.cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }
            // changed keeps a true set for an earlier item; these later blocks only ever set it to
            // true.
            if (this.deleteItem != null)
            {
                boolean wasVisible = this.deleteItem.isVisible();
                // Delete requires a downloadable item whose URL the cache holds, the opposite
                // cache test from download and cancel.
                boolean visible = (item != null) && (item.isDownloadable())
                        && this.audioCache.isCached(url);
                if (wasVisible != visible)
                {
                    this.deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        }
        else
        {
            if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
            {
                this.downloadItem.setVisible(false);
                changed = true;
            }
            else
                changed = false;
            if ((this.cancelDownloadItem != null)
                    && (this.cancelDownloadItem.isVisible()))
            {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
            {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed)
            invalidateOptionsMenu();
    }

    final void setCurrentTimeText(String text)
    {
        if (this.currentTimeText == null)
            this.currentTimeText = ((TextView) findViewById(R.id.time_current));
        if (this.currentTimeText != null)
            this.currentTimeText.setText(text);
    }

    /**
     * Sets the seek bar to zero and the time text to 0:00, looking the seek bar up again if onStop
     * cleared it.
     */
    final void resetProgress()
    {
        String timeText = "0:00";
        if (this.seekBar == null)
            this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (this.seekBar != null)
            this.seekBar.setProgress(0);
        setCurrentTimeText(timeText);
    }

    /**
     * Always looks the seek bar up again and does nothing without a seek bar or a bound service.
     * If the service has prepared the shown track of this playlist, it takes max, position and
     * total time from the service. Otherwise it shows the cached position of the shown item, or
     * zero. In both cases it attaches a new seek listener and syncs the controls.
     */
    final void updateSeekBar()
    {
        this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
        int progress = 0;
        AudioItem ai = null;
        if ((this.seekBar != null) && (this.audioService != null))
        {
            boolean prepared = (this.playlist != null)
                    && (this.playlist.indexOf(this.audioService.getCurrentItem()) != -1);
            boolean playable = prepared
                    && (this.audioService.getTrackIndex() == this.trackIndex);

            if (this.audioService.isPrepared() && playable)
            {
                this.seekBar.setMax(this.audioService.getDuration());
                progress = this.audioService.getPosition();
                String maxTime;
                if (progress > 0)
                {
                    this.seekBar.setProgress(progress);
                    maxTime = TimeFormatter.formatMillis(progress);
                    setCurrentTimeText(maxTime);
                }
                else
                {
                    this.seekBar.setProgress(0);
                    maxTime = "0:00";
                    setCurrentTimeText(maxTime);
                }
                // progress now holds the duration; a value of 0 or less shows 0:00 as the total
                // time.
                progress = this.audioService.getDuration();
                if (progress > 0)
                {
                    maxTime = TimeFormatter.formatMillis(progress);
                    setTotalTimeText(maxTime);
                }
                else
                {
                    maxTime = "0:00";
                    setTotalTimeText(maxTime);
                }
                // Only running playback schedules progressUpdater, 1000 ms later on the seek bar's
                // message queue.
                if (this.audioService.isPlaying())
                {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else
            {
                if (this.playlist != null)
                    ai = this.playlist.getItem(this.trackIndex);
                AudioCacheService caManager = this.audioCache;
                if ((caManager != null) && (ai != null))
                {
                    int cachedPosition = this.audioCache.getInt(ai.getUri());
                    if (cachedPosition > 0)
                    {
                        this.seekBar.setProgress(cachedPosition);
                        String minTime = TimeFormatter
                                .formatMillis(cachedPosition);
                        setCurrentTimeText(minTime);
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        String minTime = "0:00";
                        setCurrentTimeText(minTime);
                    }
                }
                else
                    this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(
                    new EpisodeSeekListener5(this));

            // Pause is shown only when the service is playing and is on the shown track of this
            // playlist.
            updateControls(this.audioService.isPlaying() && playable);
        }
    }

    final void startTimeBlinker()
    {
        if (this.timeBlinker != null)
        {
            this.timeBlinker.start();
        }
    }

    /**
     * Skipped entirely until currentTimeText has been looked up. Otherwise it stops blinking and
     * leaves the time text visible.
     */
    final void stopTimeBlinker()
    {
        if (this.timeBlinker != null && this.currentTimeText != null)
        {
            this.timeBlinker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Hooks run before finish, while the activity is still intact.
        ActivityHooks.onBackPressed(this);
        finish();
    }

    /**
     * Handles ids 11 to 19, which onCreateContextMenu adds; every other id goes to the superclass.
     * Download and delete use the bound cache directly when possible, and otherwise start
     * AudioCacheService with a FROM_URI extra.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean processed = true;
        switch (item.getItemId())
        {
        case 11: // download and play
            // The third requestDownload argument matches the intent's AUTOPLAY extra: true here,
            // false for plain download.
            if (this.audioCache != null)
                this.audioCache.requestDownload(getCurrentUrl(), false, true);
            else
            {
                Intent intent = new Intent(
                        "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                        "com.stream.murotal.alquran.extra.FROM_URI",
                        getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY",
                        true);
                startService(intent);
            }
            break;
        case 12: // download
            if (this.audioCache != null)
                this.audioCache.requestDownload(getCurrentUrl(), false, false);
            else
            {
                Intent intent = new Intent(
                        "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                        "com.stream.murotal.alquran.extra.FROM_URI",
                        getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY",
                        false);
                startService(intent);
            }
            break;
        case 13: // cancel download
            // Cancel has no intent fallback, so without a bound cache it does nothing.
            if (this.audioCache != null)
                audioCache.cancelDownload(getCurrentUrl());
            break;
        case 14: // stream
            // Stream always uses STREAM, while play uses the preferred defaultPlayMode.
            startPlayback(PlayMode.STREAM);
            break;
        case 15: // play
            startPlayback(this.defaultPlayMode);
            break;
        case 16: // pause
            if (isCurrentTrackPlaying())
                pausePlayback();
            break;
        case 17: // stop
            if (isPlaylistPlaying())
            {
                Intent intent = new Intent(
                        "com.stream.murotal.alquran.audio.action.STOP",
                        null, getApplicationContext(),
                        AudioService.class);
                startService(intent);
            }
            break;
        case 18: // rewind
            if (isPlaylistPlaying())
            {
                // Rewind resets both the service and the stored position of the playlist's current
                // item to 0. The seek bar is reset only when the shown track is the one in the
                // service.
                this.audioService.seekTo(0);
                if ((this.audioCache != null) && (this.playlist != null))
                {
                    AudioItem startItem = this.playlist.getCurrentItem();
                    if (startItem != null)
                        audioCache.putInt(startItem.getUri(),
                                0);
                }
                if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
                {
                    this.seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;
        case 19: // delete
            if (this.audioCache != null)
                this.audioCache.deleteCache(getCurrentUrl());
            else
            {
                Intent intent = new Intent(
                        "com.stream.murotal.alquran.AudioCache.action.DELETE",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                        "com.stream.murotal.alquran.extra.FROM_URI",
                        getCurrentUrl());
                startService(intent);
            }
            break;
        default:
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast17076);

        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null)
        {
            try
            {
                final int color = android.graphics.Color.parseColor("#bebebe");
                statusView.setTextColor(color);

            }
            catch (IllegalArgumentException e)
            {
                // Eat it
            }
        }

        if (this.playButton == null)
        {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this.playClickListener);
            // Registering each button for a context menu makes a long press open the menu built in
            // onCreateContextMenu.
            registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null)
        {
            this.buttonsView = findViewById(R.id.buttons);
        }

        if (this.buttonsView != null)
        {
            registerForContextMenu(this.buttonsView);
        }

        // Resolved once per instance; -1 means not looked up yet.
        if (this.titleResId == -1)
        {
            this.titleResId = ActionBarHelper.getTitleId(this,
                    "com.stream.murotal.alquran.Podcast17076");
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActionBarHelper.setupActionBar(bar, true, themeHelper.getIcon(this, "list"));

            // A negative title id falls back to the app name.
            if (this.titleResId >= 0)
            {
                String title = ActionBarHelper.getTitle(this, this.titleResId);
                ActionBarHelper.setTitle(bar, title);
            }
            else
            {
                String title = getString(R.string.app_name);
                ActionBarHelper.setTitle(bar, title);
            }
        }

        this.backgroundImage = ((ImageView) findViewById(R.id.background_image));

        if (this.backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17076_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Restores the index written by onSaveInstanceState. onStart shows that track once it has
        // a playlist.
        if (savedInstanceState != null)
        {
            this.trackIndex = savedInstanceState.getInt("Track");
            if ((this.playlist != null) && (this.trackIndex != -1))
            {
                showTrack(this.trackIndex);
            }
        }

        if ((this.playlist != null) && (this.trackIndex == -1))
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

                Playlist playlist = Podcast17076_PlaylistManager.getCurrentPlaylist();
                this.playlist = playlist;

                showTrack(trackIndex);
            }
        }

        ActivityHooks.onCreate(this);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Always sets the header, and adds entries only while a cache is bound and a playlist is
     * loaded. Downloadable, uncached items get download-related entries; the rest get play, pause
     * and stop. Rewind and delete depend on the seek bar and cache. The ids match
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if ((this.audioCache != null) && (this.playlist != null))
            {
                AudioItem item = this.playlist.getItem(this.trackIndex);

                // Downloadable, uncached items get the download, cancel, stream, pause and stop
                // entries. Other items get play, pause and stop instead.
                if ((item != null) && (item.isDownloadable())
                        && (!this.audioCache.isCached(getCurrentUrl())))
                {
                    // Download entries need the shared downloadEnabled switch and a state that
                    // canDownload allows.
                    if ((downloadEnabled) && (canDownload(getCurrentUrl())))
                    {
                        addMenuItem(menu, 11,
                                R.string.audio_context_menu_download_and_play);

                        addMenuItem(menu, 12,
                                R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUrl()))
                    {
                        addMenuItem(menu, 13,
                                R.string.audio_context_menu_cancel_download);
                    }

                    String url = getCurrentUrl();
                    CacheState status;
                    // Stream is offered only for a state outside STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING and PAUSED, such as NONE or QUEUED.
                    boolean playable = this.audioCache != null
                            && (status = this.audioCache.getObject(url)) != CacheState.STREAMING
                            && status != CacheState.DOWNLOADING
                            && status != CacheState.DOWNLOADED && status != CacheState.PLAYING
                            && status != CacheState.PAUSED;
                    if (playable)
                    {
                        addMenuItem(menu, 14,
                                R.string.audio_context_menu_stream);
                    }

                    // Pause requires the service to be on the shown track and actually playing;
                    // stop also accepts paused.
                    if (isCurrentTrackPlaying()
                            && this.audioService.isPlaying())
                        addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);

                    if ((isCurrentTrackPlaying())
                            && ((this.audioService.isPlaying()) || (this.audioService
                            .isPaused())))
                        addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                }
                else if (this.audioService != null)
                {
                    if ((!isCurrentTrackPlaying())
                            || (!this.audioService.isPlaying()))
                    {
                        addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackPlaying() && this.audioService.isPlaying())
                    {
                        addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying()
                            && (this.audioService.isPlaying() || this.audioService
                            .isPaused()))
                    {
                        addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                    }
                }
                else if (!isCurrentTrackPlaying() || !this.audioService.isPlaying())
                {
                    // Reached only while audioService is null. isCurrentTrackPlaying is then
                    // false, so the short-circuit adds play without touching the service.
                    addMenuItem(menu, 15,
                            R.string.audio_context_menu_play);
                }

                // Rewind appears only while the seek bar shows a position above zero.
                if ((this.seekBar != null) && (this.seekBar.getProgress() > 0))
                {
                    addMenuItem(menu, 18,
                            R.string.audio_context_menu_rewind);
                }

                // Delete is offered for any URL the cache holds, whether or not the item is
                // downloadable.
                if (this.audioCache.isCached(getCurrentUrl()))
                {
                    addMenuItem(menu, 19,
                            R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Id 0 is built by DialogFactory; other ids use the default dialog creation.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the options menu and keeps references to the goto, download, cancel and delete
     * items for the later visibility updates. It then either fills the share provider or removes
     * the share item. The action-bar helper's items are added last.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);

        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                final ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null)
                {
                    provider.a("share_history.xml");

                    // Share text is the title, then details in brackets when any of artist, album
                    // or date is present, then the URI. Example: title Talk with artist A and
                    // album B gives Talk (A, B, plus a formatted date when it parses, then the
                    // URI. Without a playlist, the text is the activity title.
                    String shareText = "";
                    String podcastTitle = getTitle().toString();

                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist
                                .getItem(this.trackIndex);
                        if (item != null)
                        {
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();
                            boolean hasArtist = (artist != null) && (artist.length() > 0);
                            boolean hasAlbum = (album != null) && (album.length() > 0);
                            boolean hasDate = (date != null) && (date.length() > 0);

                            if ((hasArtist) || (hasAlbum) || (hasDate))
                            {
                                String details = title + " (";

                                if (hasArtist)
                                {
                                    details += artist;
                                    if (hasAlbum)
                                    {
                                        details += ", " + album;
                                    }

                                    if (hasDate)
                                    {
                                        Date rawDate = DateParser.parse(date);
                                        // Dates are formatted with fixed DateUtils flags, and a
                                        // date that does not parse is left out of the details.
                                        if (rawDate != null)
                                            details += ", " + DateUtils.formatDateTime(this,
                                                            rawDate.getTime(), 524304);
                                    }
                                }
                                else if (hasAlbum)
                                {
                                    details += album;

                                    if (hasDate)
                                    {
                                        Date rawDate = DateParser.parse(date);
                                        if (rawDate != null)
                                            details += ", " + DateUtils.formatDateTime(this,
                                                            rawDate.getTime(), 524304);
                                    }
                                }
                                else if (hasDate)
                                {
                                    Date rawDate = DateParser.parse(date);
                                    if (rawDate != null)
                                        details += DateUtils
                                                .formatDateTime(this, rawDate
                                                                .getTime(),
                                                        524304);
                                }

                                title = details + ")";
                            }

                            shareText = title + " ";
                            shareText += item.getUri();
                        }
                    }
                    else
                        shareText = podcastTitle;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The composed text is wrapped in the listening_to format string before it is
                    // shared.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.listening_to, shareText));
                    provider.a(shareIntent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        ActionBarHelper.addMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops both drawables and the view reference, so the loaded background image is no longer
     * held once the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Stores the intent so later getIntent calls see it, and takes the manager's current playlist
     * when there is one. A TRACK_INDEX extra is shown right away; a missing one keeps the shown
     * track.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);

            Playlist currentPlaylist = Podcast17076_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
                this.playlist = currentPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    /**
     * Mirrors the context-menu actions for download, stop, rewind, delete and cancel. Every id
     * handled here reports true even when its precondition fails and nothing happens. Other ids go
     * to ActionBarHelper first, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.download : {
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());

                    intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                    startService(intent);
                }
                processed = true;
                break;
            }
            case R.id.stop : {
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class));
                }
                processed = true;
                break;
            }
            case R.id.rewind : {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if ((audioCache != null) && (playlist != null)) {
                        AudioItem startItem = playlist.getCurrentItem();
                        if (startItem != null)
                            audioCache.putInt(startItem.getUri(), 0);
                    }
                    if ((getSeekBar() != null) && (isCurrentTrackPlaying())) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                processed = true;
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                processed = true;
                break;
            case R.id.delete: {
                if (audioCache != null) {
                    audioCache.deleteCache(getCurrentUrl());
                } else {
                    Intent intent = new Intent(
                            "com.stream.murotal.alquran.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(
                            "com.stream.murotal.alquran.extra.FROM_URI",
                            getCurrentUrl());
                    startService(intent);
                }
                processed = true;
                break;
            }
            case R.id.cancel_download: {
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                processed = true;
                break;
            }
            // Jumps to the playlist's current index. A toast explains when there is no current
            // track or no playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                processed = true;
                break;
            }
            default: {
                processed = ActionBarHelper.handleMenuItem(this, item)
                        || super.onOptionsItemSelected(item);
            }
        }

        return processed;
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
     * Recomputes goto, download, cancel and delete visibility each time the menu is shown. Goto
     * appears when the service plays from this playlist and the playlist's current index is set
     * and differs from the shown track.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean prepared = false;
        if (this.gotoTrackItem != null)
        {
            prepared = (this.playlist != null)
                    && (this.audioService != null);
            boolean playable = prepared
                    && (this.playlist.indexOf(this.audioService
                    .getCurrentItem()) != -1);
            int currentIndex = prepared ? this.playlist.getCurrentIndex() : -1;
            this.gotoTrackItem.setVisible(playable
                    && (currentIndex != -1)
                    && (currentIndex != this.trackIndex));
        }

        // Without the download switch, a bound cache or a playlist, all download-related entries
        // are hidden.
        if ((!downloadEnabled) || (this.audioCache == null)
                || (this.playlist == null))
        {
            if (this.downloadItem != null)
                this.downloadItem.setVisible(false);
            if (this.cancelDownloadItem != null)
                this.cancelDownloadItem.setVisible(false);
            if (this.deleteItem != null)
                this.deleteItem.setVisible(false);
        }
        else
        {
            String url = getCurrentUrl();
            AudioItem item = this.playlist.getItem(this.trackIndex);
            // prepared is reused here to mean the item is downloadable and not cached.
            prepared = (item != null) && (item.isDownloadable())
                    && (!this.audioCache.isCached(url));

            if (this.downloadItem != null)
                this.downloadItem.setVisible((prepared) && (canDownload(url)));
            // Unlike updateMenuItems, cancel here also covers QUEUED.
            if (this.cancelDownloadItem != null)
                this.cancelDownloadItem
                        .setVisible((prepared) && (isQueuedOrDownloading(url)));
            if (this.deleteItem != null)
                this.deleteItem.setVisible((item != null) && (item.isDownloadable())
                        && (audioCache.isCached(url)));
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
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("Track", this.trackIndex);
    }

    /**
     * Loads the playlist, shows the track, reads the play mode preference, binds both services,
     * registers the three receivers and finally refreshes the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);

        // An existing playlist is kept; otherwise the manager's current one is taken, which may
        // still be null.
        if (this.playlist == null)
        {
            Playlist playlist = Podcast17076_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast17076_PlaylistManager.getCurrentPlaylist();
            this.playlist = playlist;
        }

        if (this.playlist != null)
        {
            // A remembered trackIndex takes precedence over the intent's TRACK_INDEX, which is
            // used only when no track has been shown yet.
            if (this.trackIndex != -1)
            {
                showTrack(this.trackIndex);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                    {
                        showTrack(index);
                    }
                }
            }
        }
        // Read on every start, so changes made in PodcastPreferences apply when the user returns.
        this.defaultPlayMode = PodcastPreferences
                .getDefaultPlayMode(this);
        // The binding flag is set before bindService, so a second onStart before the connection
        // completes does not bind again.
        if ((!this.audioServiceBound) && (!this.audioServiceBinding))
        {
            this.audioServiceBinding = true;
            Intent startIntent = new Intent(
                    "com.stream.murotal.alquran.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            // Player type 2 matches the PLAY intents and the type AudioServiceReceiver accepts.
            startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
                    2);
            bindService(startIntent, this.audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if ((!this.cacheServiceBound) && (!this.cacheServiceBinding))
        {
            this.cacheServiceBinding = true;
            bindService(
                    new Intent(
                            "com.stream.murotal.alquran.AudioCache.action.START",
                            null, getApplicationContext(),
                            AudioCacheService.class),
                    this.cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when null. onStop unregisters them and nulls
        // the fields, so each start registers each receiver once.
        if (this.audioServiceReceiver == null)
        {
            IntentFilter f = new IntentFilter(
                    "com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            f.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            f.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            f.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast17076_Episode$AudioServiceReceiver(
                    this);
            if (this.audioServiceReceiver != null)
                registerReceiver(this.audioServiceReceiver, f);
        }
        if (this.fileDownloaderReceiver == null)
        {
            IntentFilter f = new IntentFilter(
                    "com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
            f.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
            f.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
            f.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast17076_Episode$FileDownloaderReceiver(
                    this);
            if (this.fileDownloaderReceiver != null)
                registerReceiver(this.fileDownloaderReceiver, f);
        }
        if (this.audioCacheReceiver == null)
        {
            IntentFilter f = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            f.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            f.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            f.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            f.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            f.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            f.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast17076_Episode$AudioCacheServiceReceiver(
                    this);
            if (this.audioCacheReceiver != null)
                registerReceiver(this.audioCacheReceiver, f);
        }
        // Runs last, after the playlist and trackIndex are settled.
        updateSeekBar();
    }

    /**
     * Saves the cache to Podcast17076_cache.dat before releasing anything, then unbinds both
     * services, unregisters all receivers and clears the cached view fields.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // Uses the bound service while it is still bound; otherwise a SAVE_CACHE intent carries
        // the same file name.
        if (this.audioCache != null)
            this.audioCache.saveCache("Podcast17076_cache.dat");
        else
        {
            Intent saveIntent = new Intent(
                    "com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE",
                    null, getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME",
                    "Podcast17076_cache.dat");
            startService(saveIntent);
        }

        if (this.audioServiceBound)
        {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
            this.audioService = null;
        }

        if (this.cacheServiceBound)
        {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCache = null;
        }

        if (this.audioServiceReceiver != null)
        {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.fileDownloaderReceiver != null)
        {
            unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        if (this.audioCacheReceiver != null)
        {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        // Cleared view fields are looked up again on their next use.
        this.statusText = null;
        this.seekBar = null;

        ActivityHooks.onStop(this);
    }

    /**
     * Sends the shown track to the player; nothing happens without a valid trackIndex. Local or
     * pending items play directly. Remote downloadable items play when the cache reports them
     * cached or the mode is STREAM; otherwise they are downloaded with autoplay. External or
     * non-downloadable remote items do nothing.
     */
    void startPlayback(PlayMode playMode)
    {
        // Requires both a playlist and an index the playlist accepts; otherwise nothing is sent.
        if ((this.playlist != null) && (playlist.isValidIndex(this.trackIndex)))
        {
            if (playlist != null && audioService != null)
            {
                // The service gets this playlist and syncs it before the PLAY intent, so
                // TRACK_INDEX refers to this playlist. Auto-advance is turned on.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
            }

            AudioItem item = playlist.getItem(this.trackIndex);
            if (item != null)
            {
                if (item.isAsset())
                {
                    Intent intent = new Intent(
                            "com.stream.murotal.alquran.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);

                    intent.putExtra(
                            "com.stream.murotal.alquran.extra.TRACK_INDEX",
                            this.trackIndex);
                    intent.putExtra(
                            "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                            2);
                    // The current seek position is sent as SEEK_TO and also stored as the item's
                    // position before playback starts.
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
                    if (audioCache != null)
                        audioCache.putInt(item.getUri(), seekPosition);
                    showStatus(CacheState.PLAYING);
                    startAudioIntent(intent);
                }
                else if (item.isDownloadable())
                {
                    AudioCacheService audioCache = this.audioCache;
                    if (audioCache != null)
                    {
                        if (audioCache.isCached(item.getUri()))
                        {
                            Intent playIntent = new Intent(
                                    "com.stream.murotal.alquran.audio.action.PLAY",
                                    null, getApplicationContext(),
                                    AudioService.class);
                            playIntent.putExtra(
                                    "com.stream.murotal.alquran.extra.TRACK_INDEX",
                                    this.trackIndex);
                            playIntent.putExtra(
                                    "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                                    2);

                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO",
                                            seekPosition);
                            audioCache.putInt(item.getUri(), seekPosition);

                            // Shows STREAMING when the service is already streaming this URL, and
                            // PLAYING otherwise.
                            if ((this.audioService != null)
                                    && (isCurrentUrl(this.audioService.getCurrentItem().getUri()))
                                    && (this.audioService.isStreaming()))
                                showStatus(CacheState.STREAMING);
                            else
                                showStatus(CacheState.PLAYING);
                            startAudioIntent(playIntent);
                        }
                        else if (playMode == PlayMode.STREAM)
                        {
                            Intent playIntent = new Intent(
                                    "com.stream.murotal.alquran.audio.action.PLAY",
                                    null, getApplicationContext(),
                                    AudioService.class);
                            playIntent.putExtra(
                                    "com.stream.murotal.alquran.extra.TRACK_INDEX",
                                    this.trackIndex);
                            playIntent.putExtra(
                                    "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                                    2);

                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO",
                                            seekPosition);
                            audioCache.putInt(item.getUri(), seekPosition);
                            // The reverse of the cached case: shows PLAYING when the service
                            // already plays a local file for this URL, and STREAMING otherwise.
                            if ((this.audioService != null)
                                    && (isCurrentUrl(this.audioService.getCurrentItem().getUri()))
                                    && (this.audioService.isPlayingLocalFile()))
                                showStatus(CacheState.PLAYING);
                            else
                                showStatus(CacheState.STREAMING);
                            startAudioIntent(playIntent);
                        }
                        else if (canDownload(item.getUri()))
                        {
                            // Neither cached nor STREAM mode: the item is downloaded with
                            // autoplay, but only when canDownload allows and the URL is non-empty.
                            String url = item.getUri();
                            if ((url != null) && (url.length() > 0))
                            {
                                // A download requires writable external storage. The seek position
                                // is stored first, and a refused request or unavailable storage
                                // produces a toast instead.
                                if (StorageUtils.isExternalStorageWritable())
                                {
                                    audioCache.putInt(item.getUri(), getSeekPosition());
                                    if (audioCache.requestDownload(url, false, true))
                                    {
                                        // nothing to do here.
                                    }
                                    else
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
                                                .show();
                                }
                                else
                                    Toast.makeText(
                                            this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    else
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * STOPPED and READY clear the status line, while every other state shows its label. The status
     * view is looked up lazily, as in setStatusText.
     */
    void showStatus(CacheState state)
    {
        if (this.statusText == null)
            this.statusText = ((TextView) findViewById(R.id.status_text));
        if (this.statusText != null)
        {
            String text = null;
            if ((state == CacheState.STOPPED)
                    || (state == CacheState.READY))
            {
                text = "";
            }
            else
            {
                text = state.getLabel(this);
            }
            this.statusText.setText(text);
        }
    }
}
