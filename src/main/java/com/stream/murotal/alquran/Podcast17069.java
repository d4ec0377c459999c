/*
 * List screen for one podcast playlist that shows its episodes, drives playback through
 * AudioService and manages downloads through AudioCacheService. onCreate builds the playlist from
 * resource arrays or, when the playlist is expandable, asks Podcast17069_PlaylistManager to load
 * it; results come back as broadcasts to the four receivers that onStart registers. onStart binds
 * both services and onStop saves the playlist, cancels the cache task, unbinds and unregisters, so
 * service fields are only usable between those calls. Playback commands are intents carrying
 * indexes into `playlist`, which is handed to the service first so both sides count the same list.
 */
package com.stream.murotal.alquran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * This activity lists the podcast episodes and controls their playback.
 */
public class Podcast17069 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    
    /**
     * Static, so it is shared by every instance; when false the context menu leaves out the
     * download entries for uncached remote tracks.
     */
    static boolean showDownloadActions = true;
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    /**
     * -1 until onCreate resolves it through ActionBarHelper.getThemeId; the resolved value is
     * reused for the action bar and share fallback text.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayMode streamType = PlayMode.STREAM;
    /**
     * One toast is reused so quick repeat-mode taps replace its text instead of queueing new
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * The list that rows, context menu items and playback commands index into; the playlist
     * receiver replaces it after a load or expansion.
     */
    Playlist playlist;
    KeyValueCache keyValueCache;
    SeekBar seekBar;
    /**
     * Looked up on first use; shared with AudioServiceReceiver, which fills it with the elapsed
     * time.
     */
    TextView timeCurrentView;
    /**
     * Cleared after playTrack and in onStop so the next setStatusText looks it up again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    
    /**
     * Inflated in onCreateDialog; onPrepareDialog fills its sections and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved across recreation and applied by
     * ScrollToPositionTask3 after the description is set.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track info dialog; a null or empty one hides its heading, divider line and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; when it survives in a saved state, onCreate treats a fetch
     * as still pending.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch for the track info dialog; onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Volatile, so a read on any thread sees the latest write; isDifferentHtml compares against
     * it.
     */
    volatile String lastInfoHtml;
    /**
     * While true, onPrepareDialog fills the track info dialog; saved and restored with the
     * instance state.
     */
    boolean showingTrackInfo;
    /**
     * True when the track resources need expansion by the playlist manager; then onRestart reloads
     * and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListAdapter with both a playlist and a bound service may start
     * track 0, then clears it.
     */
    boolean autoStartPending;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner once it does.
     */
    private boolean showProgressWhenReady;
    
    /**
     * Each switch both adds its context menu entry and lets the matching group run in
     * onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Chooses between a share action provider and removing the share item in onCreateOptionsMenu.
     */
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created with the activity on its thread, so posted tasks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Builds share text as title, then a bracketed list of artist, album and date, then the URI,
     * all inside the listening_to string. Example: title "Ep 1", no artist, album "Vol 2", no date
     * gives "Ep 1 (Vol 2) " followed by the URI. An untitled item uses its URI alone, and an item
     * with neither yields listening_to around an empty string.
     */
    private String getTrackDescription(AudioItem audioItem)
    {
        String trackDescription = "";
        if (audioItem != null) {
            String itemName = audioItem.getTitle();
            if ((itemName != null) && (itemName.length() > 0)) {
                String interpreter = audioItem.getArtist();
                String composer = audioItem.getAlbum();
                String date = audioItem.getDate();
                boolean hasInterpreter = ((interpreter != null) && (interpreter.length() > 0));
                boolean hasComposer = ((composer != null) && (composer.length() > 0));
                boolean hasDate = ((date != null) && (date.length() > 0));
                
                // The brackets appear only when at least one of artist, album or date is present,
                // joined by ", " in that order.
                if (hasInterpreter || hasComposer || hasDate) {
                    itemName += " (";
                    if (hasInterpreter) {
                        itemName += interpreter;
                        if (hasComposer) {
                            itemName += ", " + composer;
                        }
                        if (hasDate) {
                            // The date string goes through DateParser and is shown as an
                            // abbreviated date in the device locale.
                            java.util.Date d = DateParser.parse(date);
                            String dateStr = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            itemName += ", " + dateStr;
                        }
                    }
                    else if (hasComposer) {
                        itemName += composer;
                        if (hasDate) {
                            java.util.Date d = DateParser.parse(date);
                            String dateStr = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            
                            itemName += ", " + dateStr;
                        }
                    }
                    else if (hasDate) {
                        java.util.Date d = DateParser.parse(date);
                        String dateStr = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        
                        itemName += dateStr;
                    }
                    
                    itemName += ")";
                }
                
                // The title was non-empty, so this adds the single space that separates the text
                // from the URI.
                if (itemName.length() > 0) {
                    itemName += " ";
                }
                
                trackDescription = itemName + audioItem.getUri();
            }
            else {
                // Without a title only a non-empty URI is used; otherwise the description stays
                // empty.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    trackDescription = audioItem.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, trackDescription);
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream, toasting the first failure. Devices reporting
     * PHONE_TYPE_NONE may set notification and alarm sounds but not a ringtone. The accepted
     * request goes to SetRingtoneService with the item, the playlist id as folder and the type.
     */
    private void startSetRingtone(int itemIndex, int type)
    {
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageAvailable) {
            AudioItem audioItem = null;
            Playlist p = playlist;
            if (p != null) {
                if (p.isValidIndex(itemIndex)) {
                    audioItem = p.getItem(itemIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String failedNotification = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        
                        Toast.makeText(this, failedNotification, Toast.LENGTH_LONG).show();
                    }
                    else {
                        boolean ringtonePreferredStorage = true;
                        // Without a telephony service the ringtone is allowed, since the flag
                        // keeps its true default.
                        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            ringtonePreferredStorage = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        }
                        
                        if (ringtonePreferredStorage || type != RingtoneManager.TYPE_RINGTONE) {
                            // The playlist id doubles as the folder, the same prefix
                            // onPrepareDialog puts before asset paths.
                            String folder = p.getId();
                            
                            Intent i = new Intent(Podcast17069.this, SetRingtoneService.class);
                            i.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioItem);
                            i.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", folder);
                            
                            i.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String failedNotification = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            
            Toast.makeText(this, failedNotification, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to LOAD the saved JSON playlist if it is no older than
     * maxAgeMillis; the outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
     * PlaylistManagerReceiver. onCreate passes one day, or 0 while track info is showing or
     * pending, and onRestart passes one day.
     */
    private void loadPlaylistIfStale(long maxAgeMillis)
    {
        Intent i = new Intent("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.LOAD", null, this, Podcast17069_PlaylistManager.class);
        String filename = "Podcast17069_playlist.json";
        
        i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        
        startService(i);
    }
    
    
    /**
     * Creates the adapter on first use, otherwise points it at the current playlist and, when
     * bound, the cache service. Then it restores the scroll position saved by saveListPosition and
     * handles a pending auto-start. A null list makes the call do nothing.
     */
    void updateListAdapter(ListView list)
    {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17069);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            
            // Puts the saved first visible row back at its saved pixel offset; with nothing saved
            // both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Track 0 starts when the service is stopped, or paused on a different list; a service
            // paused on this list or playing anything is left alone. The flag is cleared only once
            // playlist and service are both available.
            if (autoStartPending && playlist != null && audioService != null) {
                boolean desiredPlaylistActive = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused()
                        && !desiredPlaylistActive))
                {
                    playTrack(0);
                }
                autoStartPending = false;
            }
        }
    }
    
    /**
     * Added to a list row position to get the playlist index in clicks and context menus;
     * onListItemClick ignores rows whose sum is negative.
     */
    private int positionOffset;

    /**
     * Used for every bind of AudioService, both from bindAudioService and from playTrack, and for
     * the unbind in onStop.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
    
    /**
     * Service reference used by every playback command; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * serviceConnected and bindingInProgress keep bindAudioService from binding twice; onStop
     * resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindingInProgress = false;
       
    /**
     * Ends the fetch state, then posts PlaylistTrackPreparedTask with the item and metadata to the
     * UI thread; onPrepareDialog also calls it with StreamMetadata.empty() when a live stream's
     * info needs no new fetch.
     */
    void fetchMetadata(AudioItem item, StreamMetadata metadata)
    {
        trackInfoTask = null;
        trackInfoItem = null;
        
        if (uiHandler != null) {
            uiHandler.post(new PlaylistTrackPreparedTask(this, item, metadata));
        }
    }
    
    /** Forgets the track info fetch: no task and no item are pending any more. */
    void clearTrackInfoTask() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /** A newly filled track info dialog opens scrolled to its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Stops the blinking of the elapsed time. */
    void stopTimeBlinker() {
        timeBlinker.stop();
    }

    /** Shows the elapsed time of the playing track. */
    void setCurrentTime(String time) {
        // Same lazy lookup as AudioServiceReceiver, so both write through one cached view.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /** Starts the task that brings the cache states of the list's tracks up to date. */
    void startCacheTask() {
        // Replaces any earlier task reference; onStop cancels whichever task is held.
        cacheLoadTask = new CacheStateSyncTask(this);
        cacheLoadTask.execute();
    }

    /**
     * Fills the track info texts from an item and optional live stream metadata. Metadata other
     * than the shared empty instance puts a non-empty song title under the item title after a
     * blank line and builds a five-line status block: online or offline, current and max
     * listeners, peak listeners, max listeners and bitrate. A status of 0 reads offline and any
     * other value online.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared, so onPrepareDialog hides those three sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Applies the mode to the bound service and the playlist, persists its enum name under
     * REPEAT_MODE in the "com.stream.murotal.alquran.SoundBoardActivity" preferences, and shows
     * the message when non-empty. The repeat button passes a message; options menu items pass null
     * and show nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    
    /**
     * True only with the cache service bound, a non-empty URI and a file at the path the cache
     * service maps that URI to.
     */
    boolean cachedFileExists(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null value counts as unchanged; onPrepareDialog passes a live stream's URI here and skips
     * the fetch when it equals lastInfoHtml.
     */
    boolean isDifferentHtml(String html)
    {
        return html != null && !html.equals(lastInfoHtml);
    }
    
    /**
     * Marks the track current, hands the playlist to the service and sends its play action with
     * the index, adding SEEK_TO when the cache holds a position of 0 or more for the track's URI.
     * Example: after a rewind stored 0, SEEK_TO 0 is sent; a negative stored value sends none.
     * Unbound, only the current index changes.
     */
    void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must exist before this call; the item is read from it at the same index as
        // the playlist.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getInt(audioItem.getUri());
                if (seekTo >= 0) {
                    i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                }
            }
            startService(i);
            trackTitleView = null;
            // Binds with the same intent when not connected, marking the bind as in progress so
            // bindAudioService does not bind again meanwhile.
            if (!serviceConnected) {
                bindingInProgress = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
    /**
     * Hands p to the service, first carrying over the current track and player state when the
     * service holds a different but matching playlist object. A non-matching service list returns
     * early with nothing changed. With no service list, p is handed over as it is.
     */
    void syncServicePlaylist(Playlist p)
    {
        if (audioService != null && p != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.matches(p)) {
                        return;
                    }
                    // The service list's current index is kept while it still points at the item
                    // the service plays; otherwise the played item is looked up in p, first by
                    // indexOf, then by URI. Example: service list index 3 now holds another item
                    // and the played item sits at 5 in p, so p's current index becomes 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(trackIndex))) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = p.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = p.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves p's current index unchanged.
                    if (p.isValidIndex(trackIndex)) {
                        p.setCurrentIndex(trackIndex);
                    }
                }
                p.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(p);
            audioService.syncPlaylist();
        }
    }
    
    void setStatusText(String text)
    {
        // Kept so onSaveInstanceState can store it and onCreate can show it again.
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to their display strings; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    /**
     * Publishes a new, trackless playlist with the screen's fixed id as the manager's current
     * playlist and asks the manager to EXPAND it from the four resource arrays, saving to the JSON
     * file afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives. If the builder returns null, a toast appears and the adapter is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist()
    {
        Intent i = new Intent("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17069_PlaylistManager.class);
        // No tracks are set here; the arrays travel to the manager in the intent.
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Podcast17069/podcast_playlist_546688_495624_17069")
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.stream.murotal.alquran.Podcast17069_Episode")
            .build();
        if (newPlaylist != null) {
            Podcast17069_PlaylistManager.setCurrentPlaylist(newPlaylist);
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17069_track_files);
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17069_track_titles);
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17069_track_descriptions);
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17069_track_types);
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17069_playlist.json");
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Shuffle mode comes from the playlist first, then the bound service, then SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Stores the first visible row and its top pixel offset, which updateListAdapter reads back,
     * plus the player state name and current index. Example: row 7 at the top with 12 pixels
     * scrolled out of view stores listIndex 7 and listTop -12.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no first child, so the offset is stored as 0.
        int listTop = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    // Requires the playlist to report a player state, since name() is called on
                    // it.
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when bound and the service's playlist matches this one; decides whether prev and
     * next go to the service and whether AudioServiceReceiver acts.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * While the service is active, the text is listening_to around the now-playing text, unless
     * that equals no_track, followed by the current item's URI. Otherwise the playlist's current
     * item is described through getTrackDescription. When both give nothing, listening_to wraps
     * the screen title.
     */
    private Intent createShareIntent()
    {
        String trackDescription = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackDescription = getTrackDescription(playlist.getCurrentItem());
        }
        String shareText = trackDescription.length() == 0
            ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex))
            : trackDescription;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    private void showRefreshProgress()
    {
        // Before the options menu exists there is no item to change, so the request is kept for
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        }
        else {
            showProgressWhenReady = true;
        }
    }
    
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also drops a deferred request, so a later menu creation shows no spinner.
        showProgressWhenReady = false;
    }
    
    /**
     * Publishes this playlist as the manager's current playlist before sending SAVE, so the
     * manager writes this list to the JSON file.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.SAVE", null, this, Podcast17069_PlaylistManager.class);
        i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17069_playlist.json");
        Podcast17069_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Binds with START and player type 2 unless already bound or binding; the connection object
     * supplies the service once connected.
     */
    final void bindAudioService() {
        if (!serviceConnected && !bindingInProgress) {
            bindingInProgress = true;
            Intent i = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    
    /* Manage a list of audio items, or 'playlist' */
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
    
    /**
     * Held while bound; adapters and context menus read cache state through it.
     */
    AudioCacheService audioCacheService;
    /**
     * cacheServiceBound and cacheServiceBinding keep onStart from binding twice; onStop resets
     * both.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    
    /**
     * Task that syncs cache states into the list; cancelled in onStop.
     */
    CacheStateSyncTask cacheLoadTask;
      
    /**
     * Each receiver is non-null only between its registration in onStart and its removal in
     * onStop.
     */
    private Podcast17069$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17069$AudioServiceReceiver audioServiceReceiver;
    private Podcast17069$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17069$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * When true, onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    
    /**
     * Null until the options menu keeps the refresh item, and again after it is removed.
     */
    private MenuItem refreshMenuItem;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        // Hooks run before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the playback buttons by view id; play, pause and stop do nothing while the audio
     * service is unbound.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    
                    // Resumes the playlist's current index, or 0 without a playlist; a playlist
                    // without a current track passes -1.
                    int resumeId = 0;
                    if (playlist != null) {
                        resumeId = playlist.getCurrentIndex();
                    }

                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", resumeId);
                    i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    
                    startService(i);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }

            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this list it moves to the previous track; otherwise only
                // the local pointer moves and the rows redraw.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Same rule as prev: service first, then the local playlist, else a toast.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL; only the playlist is
                // updated, not the service or preferences.
                ShuffleMode shuffleMode = getShuffleMode();
                String notification;
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    notification = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    notification = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                Toast.makeText(this, notification, Toast.LENGTH_SHORT).show();
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. Without a playlist the mode reads
                // as OFF, so a tap sets ONE_TRACK on the service and in preferences.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean itemHandled;
        
        // The item id is the row position that onCreateContextMenu put on each entry, and the
        // group id picks the action: 1 to 3 ringtone types, 4 share, 6 track info, 11 and 12
        // downloads, 13 cancel, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Other
        // groups and an id of -1 go to the superclass.
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            // Turns the row position into a playlist index.
            itemIndex += positionOffset;
            Playlist p;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        startSetRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        startSetRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        startSetRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        
                        p = playlist;
                        if (p != null) {
                            AudioItem audioItem = p.getItem(itemIndex);
                            if (audioItem != null) {
                                
                                // The text is the same as createShareIntent builds for a
                                // non-playing track.
                                String trackDescription = getTrackDescription(audioItem);
                                
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    p = playlist;
                    if (p != null) {
                        AudioItem audioItem = p.getItem(itemIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // onPrepareDialog for GET_TRACK_INFO_DIALOG reads this item to start
                            // the fetch.
                            trackInfoItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                    
                case 11:
                    p = playlist;
                    if (p != null) {
                        AudioItem audioItem = p.getItem(itemIndex);
                        // Only remote tracks that are not live streams can be downloaded. Without
                        // a bound cache service, a DOWNLOAD intent with AUTOPLAY true starts the
                        // service, and its DOWNLOADED broadcast then starts playback in
                        // AudioCacheServiceReceiver.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // download and play
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                    
                case 12:
                    p = playlist;
                    if (p != null) {
                        AudioItem audioItem = p.getItem(itemIndex);
                        // Same as group 11 with AUTOPLAY false, so the finished download does not
                        // start playback.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // download only
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // cancel a downloading item
                    p = playlist;
                    if (p != null && audioCacheService != null) {
                        AudioItem audioItem = p.getItem(itemIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(itemIndex);
                    break;
                case 15:
                    playTrack(itemIndex);
                    break;
                case 16:
                    // pause
                    p = playlist;
                    // Pause acts only on the track the service is playing from this list.
                    if (audioService != null && p != null && p.matches(audioService.getPlaylist()) && p.isCurrentIndex(itemIndex)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                case 17:
                    // stop
                    p = playlist;
                    // Stop has the same guard as pause.
                    if (audioService != null && p != null && p.matches(audioService.getPlaylist()) && p.isCurrentIndex(itemIndex)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;
                case 18:
                    // rewind
                    p = playlist;
                    // The current track seeks to 0 and stores 0; any other track with the cache
                    // bound only stores 0, so the next playTrack sends SEEK_TO 0. Without a cache,
                    // other tracks are not rewound.
                    if (audioService != null && p != null) {
                        boolean rewound;
                        boolean isCurrentTrack = p.matches(audioService.getPlaylist()) && p.isCurrentIndex(itemIndex);
                        
                        if (isCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(p.getUri(itemIndex), 0);
                            }
                            rewound = true;
                        }
                        else if (audioCacheService != null) {
                            // rewind a cached or partial file
                            audioCacheService.putInt(p.getUri(itemIndex), 0);
                            rewound = true;
                        }
                        else {
                            rewound = false;
                        }
                        
                        // Rows are redrawn so the stored position shows.
                        if (rewound) {
                            BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    p = playlist;
                    if (p != null) {
                        AudioItem audioItem = p.getItem(itemIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // The resulting DELETED broadcast shows its toast through
                                // AudioCacheServiceReceiver.
                                audioCacheService.deleteCache(audioItem.getUri());
                            }
                            else {
                                Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // A matched group counts as handled even when its guard skipped the action.
            itemHandled = true;
        }
        else {
            itemHandled = super.onContextItemSelected(item);
        }
        
        return itemHandled;
    }
    
    
    /**
     * Timer running BlinkTask; stopTimeBlinker stops it.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new BlinkTask(this));
    Runnable statusRunnable = new ProgressTickTask(this);
    /**
     * Last status text, restored by onCreate from the saved state.
     */
    private String statusText;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The theme is resolved once per instance.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17069_background_image);
        }
        
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(0x7F333333);
        }


        boolean showTrackInfo = false;
        // Restores the dialog, status and refresh state under the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastInfoHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastInfoHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a fetch was pending, which sets the load's maximum age to 0
            // below.
            showTrackInfo = showTrackInfo || (trackInfoItem != null);
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");        
        }
        
        // Auto-start is off after creation; the flag is only set elsewhere.
        autoStartPending = false;

        // New requests are only sent when the manager is idle; otherwise the running load or
        // expansion reports through PlaylistManagerReceiver, and an expansion only needs its
        // spinner shown.
        if (!Podcast17069_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17069_track_types, R.array.Podcast17069_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L; // 1 day in milliseconds
                if (showingTrackInfo || showTrackInfo) {
                    maxAge = 0;
                }
                
                loadPlaylistIfStale(maxAge);
            }
            else {
                // A non-expandable playlist is built directly from the four resource arrays, with
                // the same id expandPlaylist uses.
                playlist = new PlaylistBuilder(this).setId("Podcast17069/podcast_playlist_546688_495624_17069")
                    .setTracks(this, R.array.Podcast17069_track_files, R.array.Podcast17069_track_titles, R.array.Podcast17069_track_descriptions, R.array.Podcast17069_track_types)
                    .setTrigger(PlaylistTrigger.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setEpisodeActivity("com.stream.murotal.alquran.Podcast17069_Episode")
                    .build();

                updateListAdapter(list);
            }
        }
        else {
            if (savedInstanceState == null) {
                // On a fresh start the flags come from the resources; after recreation the saved
                // values read above are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17069_track_types, R.array.Podcast17069_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Podcast17069_PlaylistManager.isExpanding(this)) {
                // already expanding the playlist
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);

        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Rotation at creation, kept in lastRotation.
            lastRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // offset position of list items at top that may not be real items
        int itemPosition = info.position;
        int itemIndex = positionOffset + itemPosition;
        Playlist p = playlist;
        // An index outside the playlist adds no items.
        if (p != null && p.isValidIndex(itemIndex)) {
            AudioItem audioItem = p.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Cache-dependent entries need the cache service bound. Remote, non-asset, uncached
            // tracks get download, cancel, stream and service-state controls; other tracks get
            // play, pause, stop and rewind judged by the playlist's player state, plus delete when
            // cached.
            if (audioCacheService != null) {
                boolean isCurrentTrack;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isAsset() && !audioCacheService.isCached(audioItem.getUri())) {
                    if (showDownloadActions) {
                        String path = audioItem.getUri();
                        boolean isDownloadable = false;
                        if (audioCacheService != null) {
                            CacheState state = audioCacheService.getObject(path);
                            // Downloads are offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while it
                            // streams. Example: a STREAMING track offers only plain download.
                            isDownloadable = 
                                (state != CacheState.QUEUED)
                                && (state != CacheState.DOWNLOADING)
                                && (state != CacheState.DOWNLOADED)
                                && (state != CacheState.PLAYING);
                        }
                        if (isDownloadable) {
                            if (audioCacheService.getObject(audioItem.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    
                    String downloadPath = audioItem.getUri();
                    boolean isDownloading = (audioCacheService != null && audioCacheService.getObject(downloadPath) == CacheState.DOWNLOADING);
                    if (isDownloading) { 
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    
                    String streamPath = audioItem.getUri();
                    boolean isStreamable = false; 
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getObject(streamPath);
                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        isStreamable = 
                            (state != CacheState.STREAMING)
                            && (state != CacheState.DOWNLOADING)
                            && (state != CacheState.DOWNLOADED)
                            && (state != CacheState.PLAYING);
                    }
                    if (isStreamable) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    
                    isCurrentTrack =
                        audioService != null
                        && p.matches(audioService.getPlaylist())
                        && p.isCurrentIndex(itemIndex);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    
                    // Stop needs the current track playing or paused, and rewind also needs a
                    // position above 0; other tracks offer rewind when a saved position above 0
                    // exists.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getInt(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    isCurrentTrack =
                        audioService != null
                        && p.matches(audioService.getPlaylist())
                        && p.isCurrentIndex(itemIndex);
                    // The player state is the one syncServicePlaylist copied into the playlist,
                    // not a fresh query of the service.
                    PlayerState state = p.getPlayerState();
                    // Play is offered unless this row is the current track and already playing.
                    if (!isCurrentTrack || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getInt(audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // These entries do not depend on the cache and carry the same row position.
            menu.add(6, info.position, 0, R.string.track_info_dialog_title);
            if (ringtoneMenuEnabled) {
                menu.add(1, info.position, 0, R.string.ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    private boolean configRetained;
    private int lastRotation = -1;
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
            case ABOUT_DIALOG: {
                dialog = DialogFactory.create(this);
                break;
            }
            case SHOW_TRACK_INFO_DIALOG: {
                LayoutInflater li = LayoutInflater.from(this);
                // Kept so onPrepareDialog and onSaveInstanceState can reach its views.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);

                // OK and cancel both reset the dialog's state through the listeners given this
                // activity.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListener(this))
                .setOnCancelListener(new CancelResetListener(this)).create();
                
                break;
            }
            case GET_TRACK_INFO_DIALOG: {
                // Indeterminate, since the fetch reports no progress; cancelling runs
                // CancelTrackLoadListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
                
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.a(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
                
        ActionBarHelper.addMenuItems(inflater, menu, true);

        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        
        // Local copy of the service reference taken before the field is cleared.
        AudioService service = audioService;
        
        // A pending fetch is cancelled so it does not deliver to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        
        this.audioService = null;
        
        // Drawables are dropped so the image no longer holds them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
        // Rows whose offset index is negative open nothing.
        int adjustedPosition = position + positionOffset;
        
        if (adjustedPosition >= 0) {
            // CLEAR_TOP reuses an episode screen already in the task; this playlist is published
            // as the manager's current one before launch.
            Intent i = new Intent(this, Podcast17069_Episode.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TRACK_INDEX", adjustedPosition);
            Podcast17069_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, i));
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                Intent i = new Intent(this, PodcastPreferences.class);
                startActivity(i);
                
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so updateListAdapter can restore it when the
                // expanded playlist is shown.
                saveListPosition();
                expandPlaylist();
                return true;
            }

            case R.id.share: {
                Intent i = createShareIntent();
                startActivity(i);
                handled = true;

                break;
            }
            
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                
                break;
            }
            
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                
                break;
            }

            // Repeat items are handled only with a playlist; otherwise they fall through to
            // ActionBarHelper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // Uses the same test as onPrepareOptionsMenu: this list is playing in the service
                // and has a current track.
                boolean isPlaylistActive = false;
                int currentTrackIndex = -1;
                if (playlist != null && audioService != null) {
                    isPlaylistActive = playlist.matches(audioService.getPlaylist());
                    currentTrackIndex = playlist.getCurrentIndex();
                }
                
                boolean shouldUpdateUi = isPlaylistActive && currentTrackIndex != -1;
                if (shouldUpdateUi) {
                    Intent i = new Intent(this, Podcast17069_Episode.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast17069_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(i);
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        
        // Items not handled above go to ActionBarHelper, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        return handled || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saved on every pause so returning to the screen restores the scroll position.
        saveListPosition();
        configRetained = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == SHOW_TRACK_INFO_DIALOG) {
            // The dialog is filled only while showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView text;
                    View heading;
                    View divider;
                    
                    text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        String title = trackInfoTitle;
                        // An empty title shows track_has_no_title rather than a blank line.
                        if (title == null || title.length() == 0) {
                            text.setText(getString(R.string.track_has_no_title));
                        }
                        else {
                            text.setText(title);
                        }
                    }
                    
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    divider = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section shows its heading, divider line and text together when the text
                    // is non-empty, and hides all three otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // Posted rather than run now, so the scroll applies after this dialog
                            // setup finishes.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionTask3(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG) {
            // Starts the fetch that fits the item: a MetadataTask for a live stream whose URI
            // differs from lastInfoHtml, a MetadataLoadTask on the asset file for assets, and a
            // StreamLoadTask on the URI for everything else. Without an item,
            // ShowTrackInfoErrorTask is posted.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isDifferentHtml(audioItem.getUri())) {
                        trackInfoItem = audioItem;
                        PlaylistLoadListener listener = new PlaylistLoadListener(this, audioItem);
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                    else {
                        StreamMetadata streamMetadata = StreamMetadata.empty();
                        fetchMetadata(audioItem, streamMetadata);
                    }
                }
                else {

                    trackInfoItem = audioItem;
                    PlaylistTrackInfoCallback scc = new PlaylistTrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(scc);
                        trackInfoTask = task;
                        
                        try {
                            String trackPath = audioItem.getUri();
                            String path = trackPath;
                            String folder = playlist != null ? playlist.getId() : null;
                            if (folder != null && !"".equals(folder)) {
                                // Assets sit under the playlist id as a folder; e.g. folder "F"
                                // and URI "t.mp3" open "F/t.mp3".
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // dialog is filled from the item alone through ApplyTrackInfoTask.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ApplyTrackInfoTask(this, audioItem));
                            }
                        }
                    }
                    else {
                        StreamLoadTask task = new StreamLoadTask(scc);
                        trackInfoTask = task;
                        
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else {
                if (uiHandler != null) {
                    uiHandler.post(new ShowTrackInfoErrorTask(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The current-track item is visible only while this list plays in the service with a
        // current track.
        MenuItem currentTrack = menu.findItem(R.id.goto_current_track);
        if (currentTrack != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistActive = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                boolean showCurrentTrack = isPlaylistActive && currentTrackIndex != -1;
                currentTrack.setVisible(showCurrentTrack);
            }
            else {
                currentTrack.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For expandable playlists the manager's last status decides: EXPANDED expands again,
        // SAVED reloads if older than a day, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast17069_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L; // 1 day in milliseconds
                loadPlaylistIfStale(maxAge);
            }
        }
    }
    
    /**
     * The list view's own saved state, read in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null){
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is being recreated for a configuration change; onPause resets it.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's state is taken from the view here and also kept in the field.
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);
        
        // save info dialog state
        if (trackInfoItem != null) {
            // Omitted when null, so onCreate reads null and sees no pending fetch.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog's scroll offset is saved only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        // The theme is reapplied on every start.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        
        streamType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Both services are bound on start, each guarded against a second bind before onStop.
        bindAudioService();
        
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if onStop has released the previous one.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17069$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17069$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17069$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17069$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
    }


    @Override
    protected void onStop() {
        super.onStop();
        
        // Saved unless the manager is already saving or expanding; an expansion saves by itself.
        if (playlistExpandable && !Podcast17069_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // The cache sync task is cancelled so it does not run after the screen stops.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindingInProgress = false;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache before the cache service is unbound below.
            adapter.setCache((KeyValueCache)null);
        }
        
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are released; setStatusText looks the title view up again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner, since the expansion result broadcast is no longer received after the
        // receivers are removed.
        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
}
