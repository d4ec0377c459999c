/*
 * Shows one podcast playlist in a list screen and drives playback, downloads, ringtone setting and
 * track info for it. If the track resource arrays mark the playlist expandable, onCreate asks the
 * playlist manager service to load or expand it, and the manager's broadcast receiver then
 * installs the result, syncs the audio service and refreshes the adapter. Otherwise onCreate
 * builds the playlist directly. onStart binds the audio and audio cache services and registers
 * four receivers; onStop saves, unbinds and unregisters them. The service fields can be null, so
 * handlers test them before use. Context menu entries carry the row position as item id and their
 * action as group id.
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

public class Podcast17074 extends SherlockListActivity
        implements View.OnClickListener {

    // option features
    static boolean showDownloadOptions = true;
    /**
     * Static, so one helper serves every instance; onCreate asks it for the action bar icon named
     * "list".
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();

    // dialog Id's
    private static final int DIALOG_ALERT_ID = 0;
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds the dialog for each id, and
     * onPrepareDialog either fills the track info view or, for the progress dialog, starts the
     * metadata request.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;

    // context menu group Id's
    private static final int SET_RINGTONE_MENU_ID = 1;
    /**
     * Group ids of the context menu entries. The item id of each entry is the row's adapter
     * position, so onContextItemSelected switches on the group and reads the position from the
     * item id.
     */
    private static final int SET_NOTIFICATION_SOUND_MENU_ID = 2;
    private static final int SET_ALARM_SOUND_MENU_ID = 3;
    private static final int SHARE_MENU_ID = 4;
    private static final int TRACK_INFO_MENU_ID = 6;
    private static final int STREAM_AND_DL_MENU_ID = 11;
    private static final int DOWNLOAD_MENU_ID = 12;
    private static final int CANCEL_DOWNLOAD_MENU_ID = 13;
    private static final int STREAM_MENU_ID = 14;
    private static final int PLAY_MENU_ID = 15;
    private static final int PAUSE_MENU_ID = 16;
    private static final int STOP_MENU_ID = 17;
    private static final int REWIND_MENU_ID = 18;
    private static final int DELETE_MENU_ID = 19;

    // music player background frost color, must be ARGB
    // (semi-transparent dark grey)
    private static final int BG_COLOR = 0x7f333333;

    // BUNDLE_KEY constants used to save and restore objects in onPause
    // and onResume.
    private static final String TRACK_INFO_BUNDLE_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_HTML_BUNDLE_KEY = "LastBad7Html";
    private static final String PENDING_ITEM_BUNDLE_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_BUNDLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_BUNDLE_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_BUNDLE_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_BUNDLE_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_BUNDLE_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESC_BUNDLE_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_BUNDLE_KEY = "TrackInfoScrollY";
    private static final String PROGRESS_BUNDLE_KEY = "StartProgressWhenActionReady";
    private static final String REFRESH_ACTION_NEEDED_BUNDLE_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_BUNDLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_BUNDLE_KEY = "StatusText";
    /**
     * LIST_STATE goes through the saved instance bundle. CURRENT_TRACK and PLAYER_STATE are not
     * bundle keys in practice: savePlaylistState writes them to the activity's preferences
     * instead.
     */
    private static final String LIST_STATE_BUNDLE_KEY = "listState";
    private static final String CURRENT_TRACK_BUNDLE_KEY = "currentTrack";
    private static final String PLAYER_STATE_KEY = "playerState";

    /**
     * Extras for SetRingtoneService, filled by setAsRingtone with the audio item, the playlist id
     * as folder and a RingtoneManager type constant.
     */
    private static final String AUDIO_ITEM_EXTRA = "com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM";
    private static final String AUDIO_FOLDER_EXTRA = "com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER";
    private static final String RINGTONE_TYPE_EXTRA =
        "com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE";

    // playlist manager requests
    private static final String LOAD_PLAYLIST_ACTION =
        "com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.LOAD";
    /**
     * Load, expand and save requests all go to the playlist manager service with the same
     * PLAYLIST_FILENAME extra, so all three name one file.
     */
    private static final String EXPAND_PLAYLIST_ACTION =
        "com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.EXPAND";
    private static final String SAVE_PLAYLIST_ACTION =
        "com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_FILENAME_EXTRA =
        "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_FILENAME = "Podcast17074_playlist.json";
    private static final String MAX_AGE_EXTRA =
        "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 86400000 ms is 24 hours (24 x 60 x 60 x 1000). loadPlaylist sends it as the MAX_AGE extra,
     * except that onCreate sends 0 when track info was showing or requested.
     */
    private static final long DEFAULT_MAX_AGE = 86400000L;

    // audio service and audio cache requests
    private static final String TRACK_INDEX_EXTRA = "com.stream.murotal.alquran.extra.TRACK_INDEX";
    /**
     * Sent with START and PLAY requests to the audio service; whenever this activity sends it, the
     * value is 2.
     */
    private static final String PLAYER_TYPE_EXTRA = "com.stream.murotal.alquran.extra.PLAYER_TYPE";
    /**
     * playTrack adds SEEK_TO only when the cache holds a non-negative stored position for the
     * track.
     */
    private static final String SEEK_TO_EXTRA = "com.stream.murotal.alquran.extra.SEEK_TO";
    private static final String FROM_URI_EXTRA = "com.stream.murotal.alquran.extra.FROM_URI";
    private static final String AUTOPLAY_EXTRA = "com.stream.murotal.alquran.extra.AUTOPLAY";
    /**
     * These two actions go out only when the cache service is not bound; with a binding, the
     * context menu calls the service directly.
     */
    private static final String CACHE_DOWNLOAD_ACTION = "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD";
    private static final String CACHE_DELETE_ACTION = "com.stream.murotal.alquran.AudioCache.action.DELETE";

    // The pending item that is being used to request the streaming metadata.
    // Also used as a flag to signal when the streaming metadata is being
    // requested or processed.
    AudioItem pendingItem;

    // Indicates if the track info is being shown or not.
    boolean showingTrackInfo;

    // Caches the last track info HTML.
    volatile String lastTrackInfoHtml;

    // Task for getting metadata.
    TrackInfoTask2 activeLoader;

    /**
     * Inflated by onCreateDialog for the track info dialog and kept so onPrepareDialog and
     * onSaveInstanceState can reach its child views; it is null until that dialog is first
     * created.
     */
    private View trackInfoView;
    /**
     * Looked up lazily by setTitleText; playTrack and onStop clear it so the next call finds the
     * view again.
     */
    private TextView titleView;
    /**
     * Looked up lazily by setCurrentTime and by the audio service receiver, which writes the
     * formatted position into it on position broadcasts.
     */
    TextView currentTimeView;
    /**
     * The track info strings are filled by applyTrackInfo and carried across recreation in the
     * saved bundle. onPrepareDialog shows them and hides each row whose field is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info text. onSaveInstanceState captures it from the scroll
     * view, and resetTrackInfoScroll sets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Null while unbound and set to null again in onDestroy, so code tests it before calling it,
     * either directly or through isCurrentPlaylistPlaying.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    KeyValueCache keyValueCache;
    /**
     * Together with audioCacheBinding, keeps onStart from binding the cache twice; onStop unbinds
     * only when this is set and then clears both flags.
     */
    boolean audioCacheBound;
    /**
     * The list that is shown and played. onCreate builds it directly for a fixed playlist;
     * otherwise the playlist manager receiver replaces it after a load or expand.
     */
    Playlist playlist;
    /**
     * A PodcastCacheTask started by startCacheTask, or by the cache receiver when the cache file
     * is loaded; onStop cancels it.
     */
    PodcastCacheTask trackInfoTask;
    /**
     * Moved by position broadcasts in the audio service receiver, which skips the update while
     * this field is null, as it is after onStop.
     */
    SeekBar seekBar;
    /**
     * Set when the track resource arrays ask for expansion. It decides whether onCreate goes
     * through the manager, whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; onCreateOptionsMenu removes that action while
     * this is false.
     */
    private boolean refreshPlaylistNeeded;

    private ImageView backgroundImage;
    /**
     * Works with progressPending: showRefreshProgress may run before the options menu exists, so
     * it records the request, and onCreateOptionsMenu shows the spinner once the refresh item is
     * found.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * When set, updateListAdapter starts track 0 if the service is stopped or paused on another
     * list, then clears the flag so this happens once.
     */
    boolean needsListRefresh;
    private Podcast17074$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast17074$AudioServiceReceiver audioServiceReceiver;
    private Podcast17074$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast17074$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * List scroll state read in onRestoreInstanceState and applied to the list view in onResume.
     */
    private Parcelable listState;
    private boolean retainingConfig;
    /**
     * Last text passed to setTitleText. It is saved in the bundle and reapplied in onCreate, so a
     * shown message survives recreation.
     */
    private String statusText;
    /**
     * -1 means unset. onCreate fills it from ActionBarHelper.getThemeId, and the value then
     * selects the action bar theme and the title used in share text.
     */
    int groupOffset = -1;
    private PlayMode sourceMode = PlayMode.STREAM;

    // Toast used to notify the user that the repeat mode has been changed.
    private Toast toast = null;
    /**
     * serviceBinding marks a bind request whose connection has not yet been made.
     * startAudioService binds only when neither flag is set, and onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean audioCacheBinding;
    /**
     * contextPlayEnabled gates the ringtone entry, contextDownloadEnabled the notification entry
     * and contextRingtoneEnabled the alarm entry. Each flag is checked both when the menu is built
     * and when the entry is handled.
     */
    private boolean contextPlayEnabled = true;
    private boolean contextDownloadEnabled = true;
    private boolean contextRingtoneEnabled = true;
    private boolean contextShareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareMenuEnabled = false;

    boolean blinkVisible = false;

    /**
     * Strings used for restoring the list scroll position.
     */
    private static final String LIST_INDEX = "listIndex";
    /**
     * Preference keys for the first visible row and its pixel offset, written by savePlaylistState
     * and read by updateListAdapter.
     */
    private static final String LIST_TOP = "listTop";

    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread;
     * metadata results and error notices reach the UI through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Added to each list position to get the playlist index in the context menu, list click and
     * selection handlers.
     */
    private int listOffset;

    private int lastRotation = -1;

    private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);

    private ServiceConnection audioCacheConnection = new PodcastCacheConnection4(this);

    /**
     * Drives the blinking time display through PodcastBlinkRunnable2; stopTimeBlinker stops it.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(
            new PodcastBlinkRunnable2(this));

    // show the current playing status and progress information
    Runnable refreshRunnable = new PodcastProgressUpdater3(this);

    /**
     * Builds the share text for one item. The title comes first, with artist, album and date in
     * parentheses when present, then a space and the URI; with no title, only the URI is used. For
     * title "T", artist "A", album "B" and no date, the argument is "T (A, B) " followed by the
     * URI, and listening_to wraps it. A null item gives listening_to with an empty argument.
     */
    private String buildListeningText(AudioItem item) {

        String result = "";

        // make sure item is not null
        if (item != null) {

            String trackTitle = item.getTitle();

            // The track title must be included
            // make sure the title is not null or empty
            if ((trackTitle != null) && (trackTitle.length() > 0)) {

                // get the remaining fields and make sure they are not null
                // we check the string length in the next step
                String trackArtist = item.getArtist();
                String trackAlbum = item.getAlbum();
                String trackDate = item.getDate();

                boolean includeArtist = (trackArtist != null) &&
                    (trackArtist.length() > 0);
                boolean includeAlbum = (trackAlbum != null) &&
                    (trackAlbum.length() > 0);
                boolean includeDate = (trackDate != null) &&
                    (trackDate.length() > 0);

                // make sure at least one additional field is included
                if (includeArtist || includeAlbum || includeDate) {

                    // This point is reached only when artist, album or date is present, so the
                    // parentheses hold at least one field.
                    String parans = trackTitle + " (";

                    // when there is an artist, the album and date are optional
                    if (includeArtist) {
                        parans += trackArtist;
                        if (includeAlbum)
                            parans += ", " + trackAlbum;
                        // The stored date string is parsed into a Date and shown as an
                        // abbreviated, localised date.
                        if (includeDate)
                            parans += ", " +  DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    // when there is no artist, there must be an album, the date is optional
                    else if (includeAlbum) {
                        parans += trackAlbum;
                        if (includeDate)
                            parans += ", " +  DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    // when there is no artist or album, there must be a date
                    else {
                        parans += DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    parans += ")";
                    trackTitle = parans;
                }
                result += trackTitle;
                if (result.length() > 0)
                    result += " ";
                result += item.getUri();
            }
            // no track title, use the file name instead
            else {

                // if the file string is not null or empty, use it
                String file = item.getUri();
                // Without a title only a non-empty URI is used; otherwise the argument stays
                // empty.
                if ((file != null) && (file.length() > 0)) {
                    result += item.getUri();
                }
            }
        }

        // The result is wrapped in the listening_to string even when it is empty.
        return getString(R.string.listening_to, result);
    }

    /**
     * HELPERS
     */

    /**
     * Sets the selected audio item as ringtone.
     *
     * @param position The position of the audio item in the playlist.
     *
     * @param type The ringtone type.
     */
    private void setAsRingtone(int position, int type) {

        // We need the external storage to be mounted.
        if (!Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            // Setting a sound needs mounted external storage. Without it, the toast names the
            // requested type through getRingtoneTypeName.
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
        else {

            Playlist theList = this.playlist;
            // make sure the audio list is not null;
            if (theList != null) {

                // get the item
                AudioItem theItem = null;
                // An out-of-range position leaves theItem null, which leads to the
                // could-not-get-item toast rather than a lookup.
                if (theList.isValidIndex(position)) {
                    theItem = theList.getItem(position);
                }
                // make sure the audio item is not null;
                if (theItem != null) {

                    // can't set live streams as ringtones
                    if (theItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {

                        // A device without a phone radio is refused only a TYPE_RINGTONE request;
                        // notification and alarm sounds still go through on such a device.
                        TelephonyManager tm =
                            (TelephonyManager) getSystemService(
                                Context.TELEPHONY_SERVICE);
                        boolean isPhone = (tm != null) &&
                            (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (!isPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {

                            // start the set ringtone service
                            Intent service = new Intent(
                                this, SetRingtoneService.class);
                            // The service receives the item, the playlist id as its folder and the
                            // type. It reports back through the RINGTONE_SET and ERROR broadcasts
                            // that SetRingtoneReceiver listens for.
                            service.putExtra(AUDIO_ITEM_EXTRA, theItem);
                            service.putExtra(AUDIO_FOLDER_EXTRA,
                                    theList.getId());
                            service.putExtra(RINGTONE_TYPE_EXTRA, type);
                            startService(service);
                        }
                    }
                }
                else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the playlist manager to restore the saved playlist file. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second makes the receiver call
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent restoreIntent = new Intent(
                LOAD_PLAYLIST_ACTION,
                null, this, Podcast17074_PlaylistManager.class);
        restoreIntent.putExtra(
                PLAYLIST_FILENAME_EXTRA, PLAYLIST_FILENAME);
        restoreIntent.putExtra(MAX_AGE_EXTRA,
                maxAgeInMilliseconds);
        startService(restoreIntent);
    }

    /**
     * Updates the adapter on the listview with the current playlist.
     *
     * @param listView The list view that will be updated. If listView is
     * null the adapter is not updated and the method is basically a no-op.
     */
    void updateListAdapter(ListView listView) {

        // A null list view makes the whole call do nothing.
        if (listView != null) {

            // update adapter
            if (getListAdapter() == null) {
                // The first call creates the adapter. Later calls keep the same adapter and swap
                // in the current playlist and, when bound, the cache service.
                setListAdapter(new PlaylistAdapter(this,
                        playlist, audioCacheService, R.layout.podcast_list_row_podcast17074));
            }
            else {
                PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    // While unbound, setCache is skipped, so the adapter keeps its previous cache
                    // reference, which onStop sets to null.
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) adapter.setCache(audioCacheService);
                }
            }

            // get the saved scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Restores the scroll that savePlaylistState saved. With nothing stored, both values
            // default to 0, the top of the list.
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // do we need to restart the current track
            if (needsListRefresh && (playlist != null) &&
                (audioService != null)) {

                // The restart runs only when a playlist and the service both exist. It plays track
                // 0 if the service is stopped, or if it is paused on a playlist that does not
                // match this one.
                boolean isCurrentPlaylist = playlist.matches(
                        audioService.getPlaylist());

                // is the service stopped, or paused on a different playlist
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !isCurrentPlaylist)) {

                    // play the first item
                    playTrack(0);
                }
                // only restart the list once
                needsListRefresh = false;
            }
        }
    }

    /**
     * Syncs the audio service with the given playlist.
     *
     * @param newList The playlist that was loaded or expanded.
     */
    void syncServicePlaylist(Playlist newList) {
        // Reconciles the service's playing position with a new copy of the playlist before handing
        // that copy over. When the service holds a different object that matches the new list, its
        // current index is checked. If that index is -1, or points at an item other than the one
        // the service plays, the playing item is searched in the new list. For example, a track at
        // index 3 in the old copy that sits at index 5 in the new one gives
        // newList.setCurrentIndex(5).
        if ((audioService != null) && (newList != null)) {

            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (serviceList != playlist) {

                    // nothing to sync when the service plays another playlist
                    if (!serviceList.matches(newList)) {
                        // A service playing a non-matching playlist keeps it; the new list is not
                        // pushed to the service.
                        return;
                    }

                    // The index the service's copy currently marks, trusted only if the item there
                    // is the one being played.
                    int trackIndex = serviceList.getCurrentIndex();

                    // resync the index with the track of the audio service
                    if ((trackIndex == -1) || !audioService.getCurrentItem().isSameAs(
                            serviceList.getItem(trackIndex))) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            // Looked up by URI when indexOf finds no match.
                            trackIndex = newList.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOfUri(serviceItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // A failed search leaves trackIndex at -1, and the new list keeps its own
                    // current index.
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist, even when the
                // service already held the activity's own playlist object.
                newList.setPlayerState(audioService.getState());
            }
            // When the service had no playlist, the new list is installed without any index
            // reconciling; syncPlaylist follows in both cases.
            audioService.setPlaylist(newList);
            audioService.syncPlaylist();
        }
    }

    /**
     * This method receives the results from the track info tasks.
     *
     * @param item The AudioItem that the metadata belongs to.
     *
     * @param meta The stream metadata for the item.
     */
    void showTrackInfo(AudioItem item, StreamMetadata meta) {

        // release the task
        activeLoader = null;
        // release the item
        pendingItem = null;

        // activeLoader and pendingItem are cleared first so the request counts as finished. The
        // dialog update is then posted to the handler rather than run here.
        if (uiHandler != null) {

            // notify the UI thread on the results.
            uiHandler.post(new PodcastTrackInfoRunnable(this, item, meta));

        }
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata meta) {
        // StreamMetadata.empty() is compared by identity and treated like null: the title is the
        // item's alone and the server block stays empty.
        if ((meta != null) && (meta != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes below the item title, after a blank line.
            if (meta.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when getStatus() is non-zero, otherwise offline; current and
            // unique listeners; peak listeners; maximum listeners; bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(meta.getCurrentListeners()),
                    Integer.valueOf(meta.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(meta.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(meta.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(meta.getBitrate()))).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared, so onPrepareDialog hides those rows. The description
        // comes from the item itself.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the repeat mode and persists it.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {

        // set the repeat mode for the audio service
        if (audioService != null) {
            // The same mode is given to the service and to the playlist, each only when present,
            // and is then stored by enum name.
            audioService.setRepeatMode(mode);
        }

        // set the repeat mode in the current playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // persist the repeat mode
        String repeat = "REPEAT_MODE";
        String theTrack = "com.stream.murotal.alquran.SoundBoardActivity";
        // Stored in a named preferences file, separate from the activity's own preferences that
        // hold the scroll position.
        SharedPreferences prefs = getSharedPreferences(theTrack, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(repeat, mode.name());
                editor.commit();
            }
        }
        // display a toast with the new repeat mode
        if ((toastMessage != null) && (toastMessage.length() > 0)) {

            // display a simple toast
            if (toastMessage != null && toastMessage.length() > 0) {
                // A null or empty message, as the options menu passes, shows nothing. Otherwise
                // one Toast is created once and reused, and only its text changes between calls.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * Returns true if the item has been downloaded to the audio cache.
     */
    boolean isDownloaded(String uri) {
        // False while the cache is unbound or the URI is null or empty. Otherwise it asks the
        // cache for the file path and checks that the file exists.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * This method returns the string representing the ringtone type.
     */
    private String getRingtoneTypeName(int type) {

        String name;
        // Only the three RingtoneManager types are named, and any other value throws. The callers
        // here pass only these three constants.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE : {

                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION : {

                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM : {

                name = getString(R.string.alarm_sound);
                break;
            }
            default : {

                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return name;
    }

    /**
     * Determines if the given value differs from the last cached
     * track info HTML.
     *
     * @return true if it is not null and differs, false otherwise.
     */
    private boolean hasNewTrackInfoHtml(String newHtml) {

        boolean isNew;

        // A null value is not new. Any other value unequal to lastTrackInfoHtml is new, including
        // when that field is null. onPrepareDialog passes the stream URI.
        isNew = ((newHtml != null) && (!newHtml.equals(lastTrackInfoHtml)));

        return isNew;
    }

    /**
     * The CALLS
     */

    final void expandPlaylist() {

        // create the expand playlist intent
        Intent expandIntent = new Intent(EXPAND_PLAYLIST_ACTION,
                null, getApplicationContext(), Podcast17074_PlaylistManager.class);

        // The builder gets id, modes and episode activity but no tracks. The track resource arrays
        // go to the manager in the intent, so the manager supplies the tracks.
        Playlist audioList = new PlaylistBuilder(this)
        .setId("Podcast17074/podcast_playlist_546688_495624_17074")
        .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.stream.murotal.alquran.Podcast17074_Episode")
                .build();
        // make sure the audio list is not null;
        if (audioList != null) {
            // The playlist object reaches the manager through this static rather than the intent,
            // so it is set before the request is sent.
            Podcast17074_PlaylistManager.setCurrentPlaylist(audioList);
            expandIntent.putExtra(
                    "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17074_track_files);
            expandIntent.putExtra(
                    "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17074_track_titles);
            expandIntent.putExtra(
                    "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17074_track_descriptions);
            expandIntent.putExtra(
                   "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                   R.array.Podcast17074_track_types);
            expandIntent.putExtra(
                    PLAYLIST_FILENAME_EXTRA,
                    PLAYLIST_FILENAME);
            // Asks the manager to save the result once it is expanded.
            expandIntent.putExtra(
                    "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR broadcast
            // with status ERROR_EXPANDING.
            showRefreshProgress();
        }
        else {

            // notify user that the playlist could not be expanded
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // make sure the view is up-to-date
            updateListAdapter(getListView());
        }
    }

    /**
     * Takes the playlist's mode first, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final ShuffleMode getShuffleMode() {

        // the shuffle mode comes from the playlist, else the service, else sequential
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Returns true if the audio service is using the playlist
     * that backs the list view.
     */
    final boolean isCurrentPlaylistPlaying() {

        // When the audio service or audio list is null the
        // playlist can't be the current one.
        boolean result = false;

        // Compare the playlists to see if the current playlist on the
        // audio service is the same playlist as the one that is backing
        // the list view.
        if ((audioService != null) && (playlist != null)) {
            // The playlists are compared with matches, not by identity, and the service's playlist
            // is passed as is.
            Playlist sList = audioService.getPlaylist();
            result =  playlist.matches(sList);
        }
        return result;
    }

    /**
     * Saves the list scroll position and the playlist state.
     */
    private void savePlaylistState() {
        // Saves the first visible row and its pixel offset so the list can return to the same
        // place. With row 12 scrolled 30 pixels past the top, index is 12 and top is -30, later
        // restored by setSelectionFromTop(12, -30). An empty list gives 0 and 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                // Player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_BUNDLE_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // builds the share intent for the current or selected track
    private Intent createShareIntent() {
        String listeningText = "";
        // Text precedence: first the active service's now-playing text, unless it equals the
        // no_track string, plus its item URI. Next comes the playlist's current item through
        // buildListeningText. Last is the listening_to string around the action bar title.
        if ((audioService != null) && (audioService.isActive())) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                listeningText = getString(
                    R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (listeningText.length() > 0) listeningText += " ";
                listeningText += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningText = buildListeningText(playlist.getCurrentItem());
        }
        // Only an empty result reaches this fallback.
        if (listeningText.length() == 0) {

            listeningText = getString(
                R.string.listening_to, ActionBarHelper.getTitle(this, groupOffset));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, listeningText);
        return share;
    }

    // shows the progress indicator on the refresh action,
    // or remembers to show it once the action is ready
    private void showRefreshProgress() {
        // Without the menu item, the request is remembered and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    // removes the progress indicator from the refresh action
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu
        // does not show the spinner again.
        progressPending = false;
    }

    /**
     * The manager saves the playlist handed over through setCurrentPlaylist, so that call comes
     * before the save request goes out.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                SAVE_PLAYLIST_ACTION,
                null, this, Podcast17074_PlaylistManager.class);
        saveIntent.putExtra(
                PLAYLIST_FILENAME_EXTRA,
                PLAYLIST_FILENAME);
        Podcast17074_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    final void startAudioService() {

        // bind the audio player
        if (!serviceBound && !serviceBinding) {

            // Set before bindService, so calls that arrive before the connection is made do not
            // bind a second time.
            serviceBinding = true;

            Intent startIntent = new Intent(
                    "com.stream.murotal.alquran.audio.action.START",
                    null, this, AudioService.class);

            // Same player type as the play button and the cache receiver's PLAY request.
            startIntent.putExtra(
                    PLAYER_TYPE_EXTRA,
                    2);
            // bind the audio service
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks gets the event before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            int viewId = view.getId();
            // The playlist is pushed and synced before PLAY so TRACK_INDEX refers to this list;
            // without a playlist, the index sent is 0.
            if (viewId == R.id.play) {

                if (audioService != null) {

                    // make sure the audio service and audio list are
                    // in sync.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent playIntent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int currentTrack = playlist != null
                            ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra(
                            TRACK_INDEX_EXTRA,
                            currentTrack);
                    playIntent.putExtra(
                            PLAYER_TYPE_EXTRA,
                            2);
                    startService(playIntent);
                }
            } // end viewId == play
            else if (viewId == R.id.pause) {

                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (viewId == R.id.stop) {

                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
             }
            else if (viewId == R.id.prev) {

                // When the service plays another list, only the local selection moves and the rows
                // are redrawn. Otherwise the service steps back itself.
                if (!isCurrentPlaylistPlaying()) {

                    Playlist theList = this.playlist;
                    if (theList != null) {

                        // moveToPrevious changes only the local playlist, and notifyDataSetChanged
                        // redraws the selection.
                        theList.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // move to the previous track
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.next) {

                if (!isCurrentPlaylistPlaying()) {

                    // make sure the audio list is not null
                    Playlist theList = this.playlist;
                    if (theList != null) {

                        // select the next track
                        theList.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // move to the next track
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {

                // Anything other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
                // between two modes; only the playlist receives the new mode.
                ShuffleMode mode = getShuffleMode();
                String message;
                if (mode == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    mode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null) {
                    // Without a playlist, the toast still appears but no mode is stored anywhere.
                    playlist.setShuffleMode(mode);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            } // end viewId == shuffle mode!
            else if (viewId == R.id.indicator_repeat_box) {

                // Without a playlist the mode counts as OFF, so the first press selects ONE_TRACK.
                // Presses then cycle on to ALL_TRACKS and back to OFF.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {

                    // no repeat mode?
                    // then set repeat mode to repeat current track
                    case OFF : {

                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    }

                    // repeat mode is to repeat the current track?
                    // then set repeat mode to repeat all tracks
                    case ONE_TRACK : {

                        setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                    }

                    // repeat mode is to repeat all tracks?
                    // then set repeat mode to no repeat
                    case ALL_TRACKS : {

                        setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                    }
                    default :
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = false;

        // The index of the selected audio item in the list view.
        int position = item.getItemId();
        // Entries are added with the adapter position as item id; an id of -1 goes straight to the
        // default handling.
        if (position != -1) {
            result = true;

            // the calculated position must account for the list offset
            position += listOffset;

            // Perform the context menu action.
            switch (item.getGroupId()) {

                // Each sound entry is checked against the same flag that added it in
                // onCreateContextMenu.
                case SET_RINGTONE_MENU_ID : {
                    if (contextPlayEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case SET_NOTIFICATION_SOUND_MENU_ID : {
                    if (contextDownloadEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case SET_ALARM_SOUND_MENU_ID : {
                    if (contextRingtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case SHARE_MENU_ID : {
                    if (contextShareEnabled) {
                        // Shares the chosen row rather than the playing track.
                        Intent share = null;
                        Playlist theList = this.playlist;
                        if (theList != null) {
                            AudioItem item0 = theList.getItem(position);
                            if (item0 != null) {
                                String text = buildListeningText(item0);
                                // Falls back to the action bar title when the text is empty.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, groupOffset));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        // startActivity runs only when an item was found; the other paths show a
                        // toast instead.
                        if (share != null) startActivity(share);
                    }
                    break;
                }
                case TRACK_INFO_MENU_ID : {
                    Playlist theList = this.playlist;
                    if (theList != null) {
                        AudioItem item0 = theList.getItem(position);
                        if (item0 != null) {
                            item0.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // for the progress dialog reads it to start the metadata task.
                            pendingItem = item0;

                            // to start the background process we show the
                            // progress dialog
                            showDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;
                }
                // Download with autoplay. When bound, requestDownload gets true as its third
                // argument. When unbound, the request carries AUTOPLAY true, the extra the cache
                // receiver checks before playing a downloaded track.
                case STREAM_AND_DL_MENU_ID : {
                    Playlist theList = this.playlist;
                    if (theList != null) {
                        AudioItem item0 = theList.getItem(position);
                        if ((item0 != null) && item0.isDownloadable()
                                && !item0.getTrackType().isLiveStream()) {

                            // request download
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(
                                        item0.getUri(), false, true);
                            }
                            else {

                                // start the audio cache service
                                Intent cacheIntent = new Intent(
                                        CACHE_DOWNLOAD_ACTION,
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        FROM_URI_EXTRA,
                                        item0.getUri());
                                cacheIntent.putExtra(
                                        AUTOPLAY_EXTRA,
                                        true);
                                startService(cacheIntent);

                            }
                        }
                    }
                    break;
                }
                // Plain download: the same request with false in place of true, both in
                // requestDownload and in AUTOPLAY.
                case DOWNLOAD_MENU_ID : {
                    Playlist theList = this.playlist;
                    if (theList != null) {

                        AudioItem item0 = theList.getItem(position);
                        if ((item0 != null) && item0.isDownloadable() &&
                                !item0.getTrackType().isLiveStream()) {

                            // request download
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(
                                        item0.getUri(), false, false);
                            }
                            else {

                                // start the audio cache service
                                Intent cacheIntent = new Intent(
                                        CACHE_DOWNLOAD_ACTION,
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        FROM_URI_EXTRA,
                                        item0.getUri());
                                cacheIntent.putExtra(
                                        AUTOPLAY_EXTRA,
                                        false);

                                startService(cacheIntent);

                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_MENU_ID : {
                    Playlist theList = this.playlist;
                    // Cancelling needs a bound cache service; without one, the entry does nothing.
                    if ((theList != null) && (audioCacheService != null)) {

                        AudioItem item0 = theList.getItem(position);
                        if (item0 != null) {

                            audioCacheService.cancelDownload(item0.getUri());
                        }
                    }
                    break;
                }
                // Stream and play both start the track through playTrack.
                case STREAM_MENU_ID : {
                    playTrack(position);
                    break;
                }
                case PLAY_MENU_ID : {
                    playTrack(position);
                    break;
                }
                case PAUSE_MENU_ID : {
                    if (audioService != null) {
                        Playlist playlist0 = this.playlist;
                        // Pause and stop act only when this row is the service's current track in
                        // a matching playlist; otherwise the entry does nothing.
                        boolean clusterCurrentPlaylist =
                            (playlist0 != null) &&
                            playlist0.matches(audioService.getPlaylist()) &&
                            playlist0.isCurrentIndex(position);
                        if (clusterCurrentPlaylist) {

                            // first sync the service, then pause the track
                            audioService.syncPlaylist();
                            // The service is synced and cache use is enabled before the pause
                            // request is sent.
                            audioService.setCacheEnabled(true);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                }
                case STOP_MENU_ID : {
                    if (audioService != null) {
                        Playlist playlist0 = this.playlist;
                        boolean clusterCurrentPlaylist =
                            (playlist0 != null) &&
                            playlist0.matches(audioService.getPlaylist()) &&
                            playlist0.isCurrentIndex(position);
                        if (clusterCurrentPlaylist) {

                            // first sync the service, then stop the track
                            audioService.syncPlaylist();
                            audioService.setCacheEnabled(true);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                }
                // Rewind. For the service's current track, it seeks to 0 and also stores 0 as the
                // saved position. For any other row, it only stores 0, which playTrack later sends
                // as SEEK_TO 0. The rows are redrawn after either branch.
                case REWIND_MENU_ID : {
                    if (audioService != null) {
                        Playlist theList = this.playlist;
                        boolean clusterCurrentPlaylist =
                            (theList != null) &&
                            theList.matches(audioService.getPlaylist()) &&
                            theList.isCurrentIndex(position);
                        boolean keyExists = false;
                        if (clusterCurrentPlaylist) {
                            audioService.syncPlaylist();
                            audioService.setCacheEnabled(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                               audioCacheService.putInt(theList.getUri(position), 0);
                            }
                            keyExists = true;
                        }
                        else if ((audioCacheService != null) &&
                                (theList != null)) {
                            audioCacheService.putInt(theList.getUri(position), 0);
                            keyExists = true;
                        }
                        if (keyExists) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case DELETE_MENU_ID : {
                    Playlist theList = this.playlist;
                    if (theList != null) {
                        AudioItem item0 = theList.getItem(position);
                        if (item0 != null) {
                            if (audioCacheService != null) {
                                // When bound, the cache deletes directly. When unbound, a DELETE
                                // request starts the cache service with the URI. A DELETED
                                // broadcast for a track in this playlist then shows a toast
                                // through the cache receiver.
                                audioCacheService.deleteCache(item0.getUri());
                            }
                            else {
                                Intent cacheIntent = new Intent(
                                        CACHE_DELETE_ACTION,
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra(
                                        FROM_URI_EXTRA,
                                        item0.getUri());

                                startService(cacheIntent);

                            }
                        }
                    }
                    break;
                }
                // Groups not listed here go to the default handling.
                default : {
                    result = super.onContextItemSelected(item);
                }
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Overridden to restore saved state and load the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // the creation call
        super.onCreate(savedInstanceState);

        // set the activities layout
        setContentView(R.layout.audio_list);

        // get the group offset
        if (groupOffset == -1) {
            // Read only while unset, so a value already in the field is kept.
            groupOffset = ActionBarHelper.getThemeId(this);
        }

        // initialize the action bar
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, bar, groupOffset);
        }

        // trigger context menu
        ListView list = getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(list);

        // initialize background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                backgroundImage, getResources(),
                R.drawable.podcast17074_background_image);
        }

        // initialize background frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
           frosting.setBackgroundColor(BG_COLOR);
        }

        // initialize the saved state if any
        boolean trackInfoRequested = false;
        // Restores what onSaveInstanceState wrote: track info state, status text, and the spinner,
        // refresh and expandable flags.
        if (savedInstanceState != null) {

            // get the show track info toggle value
            boolean callShowTrackInfo = savedInstanceState.getBoolean(
                    TRACK_INFO_BUNDLE_KEY);
            showingTrackInfo = callShowTrackInfo;

            // retrieve any previously cached HTML response
            lastTrackInfoHtml = savedInstanceState.getString(
                    TRACK_INFO_HTML_BUNDLE_KEY);
            String s = "got mLastBad7Html: " + lastTrackInfoHtml;

            // get the pending item that is being retrieved from metadata
            pendingItem = (AudioItem) savedInstanceState.getParcelable(
                    PENDING_ITEM_BUNDLE_KEY);
            // A saved pending item means a metadata request was running, so it counts as requested
            // track info.
            if (pendingItem != null) {
                callShowTrackInfo = true;
            }
            // trackInfoRequested only affects the max age chosen for the playlist load below.
            trackInfoRequested = callShowTrackInfo;

            // track info fields
            trackInfoTitle = savedInstanceState.getString(
                    TRACK_INFO_TITLE_BUNDLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(
                    TRACK_INFO_ALBUM_BUNDLE_KEY);
            trackInfoArtist = savedInstanceState.getString(
                    TRACK_INFO_ARTIST_BUNDLE_KEY);
            trackInfoYear = savedInstanceState.getString(
                    TRACK_INFO_YEAR_BUNDLE_KEY);
            trackInfoShoutcast = savedInstanceState.getString(
                    TRACK_INFO_SHOUTCAST_BUNDLE_KEY);
            trackInfoDescription = savedInstanceState.getString(
                    TRACK_INFO_DESC_BUNDLE_KEY);
            trackInfoScrollY = savedInstanceState.getInt(
                    TRACK_INFO_SCROLLY_BUNDLE_KEY, 0);

            // listview status
            statusText = savedInstanceState.getString(STATUS_TEXT_BUNDLE_KEY);
            if (statusText != null) {
                // Puts the saved status text back on the title view.
                setTitleText(statusText);
            }

            // pending
            progressPending = savedInstanceState.getBoolean(
                    PROGRESS_BUNDLE_KEY);
            // onCreateOptionsMenu reads the restored spinner and refresh flags.
            refreshPlaylistNeeded = savedInstanceState.getBoolean(
                    REFRESH_ACTION_NEEDED_BUNDLE_KEY);
            playlistExpandable = savedInstanceState.getBoolean(
                    PLAYLIST_EXPANDABLE_BUNDLE_KEY);
        }

        // initialize items needing to be initialized first
        needsListRefresh = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file with a
        // max age of 0 if track info was showing or requested, and 24 hours otherwise.
        if (!Podcast17074_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast17074_track_types,
                    R.array.Podcast17074_track_files);
            if (playlistExpandable) {
                refreshPlaylistNeeded = true;
                loadPlaylist((showingTrackInfo || trackInfoRequested) ? 0 :
                        DEFAULT_MAX_AGE);
            }
            else {

                // create playlist
                playlist = new PlaylistBuilder(this)
                .setId("Podcast17074/podcast_playlist_546688_495624_17074").setTracks(
                    this, R.array.Podcast17074_track_files,
                    R.array.Podcast17074_track_titles,
                    R.array.Podcast17074_track_descriptions,
                    R.array.Podcast17074_track_types)
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.stream.murotal.alquran.Podcast17074_Episode")
                .build();
                // A fixed playlist is shown at once, with no round trip to the manager.
                updateListAdapter(list);
            }
        }
        else {
            // While the manager is still busy, its broadcast will deliver the playlist. Only a
            // fresh start needs the expandable flag computed, because a restored bundle already
            // holds it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17074_track_types,
                        R.array.Podcast17074_track_files);
                refreshPlaylistNeeded = playlistExpandable;
            }
            // An expansion still in progress shows the spinner again after recreation.
            if (Podcast17074_PlaylistManager.isExpanding(this))
            showRefreshProgress();
        }

        // audio control mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // hook into Android
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        // save the rotation
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display dy = wm.getDefaultDisplay();
        if (dy != null) {
            lastRotation = dy.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // The index of the selected audio item in the list view.
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index adds listOffset, but entries keep info.position as item id;
        // onContextItemSelected adds the offset again.
        int position = info.position + listOffset;
        Playlist theList = this.playlist;

        // only create the menu if the play list is not null and the index is valid
        if ((theList != null) && theList.isValidIndex(position)) {

            AudioItem item = theList.getItem(position);

            // set the menu header with the audio item's description
            if (item != null) {

                menu.setHeaderTitle(item.getTitle());
            }
            else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // In order to access all the required services
            // the audio cache service must be bound.
            if (audioCacheService != null) {

                // Only need these items if the item can be downloaded.
                if ((item != null) && item.isDownloadable() && !item.isAsset() &&
                        !audioCacheService.isCached(item.getUri())) {

                    // showDownloadOptions is a static switch for the download and
                    // download-and-play entries; the cancel and stream entries are decided
                    // separately below.
                    if (showDownloadOptions) {

                        // determine whether to show the download
                        // and download and play options.
                        String uri = item.getUri();
                        CacheState state = null;
                        // Download entries are hidden while the cache reports the item as queued,
                        // downloading, downloaded or playing.
                        boolean showDownloadUi = (audioCacheService != null)
                            ? (((state = audioCacheService.getObject(uri)) !=
                                    CacheState.QUEUED) &&
                               (state != CacheState.DOWNLOADING) &&
                               (state != CacheState.DOWNLOADED) &&
                               (state != CacheState.PLAYING)) : false;

                        if (showDownloadUi) {

                            // download and play only makes sense when the
                            // item is not being streamed
                            if (audioCacheService != null) {
                                state = audioCacheService.getObject(item.getUri());
                                // Download-and-play is also hidden while the item streams; plain
                                // download is still offered.
                                if (state != CacheState.STREAMING) {
                                    menu.add(STREAM_AND_DL_MENU_ID,
                                        info.position, 0, R.string.audio_context_menu_download_and_play);
                                }
                            }

                           menu.add(DOWNLOAD_MENU_ID, info.position, 0,
                                R.string.audio_context_menu_download);
                        }
                    }

                    // Show cancel while the item is downloading.
                    String uri = item.getUri();
                    CacheState state = null;
                    // Cancel appears only while the cache reports DOWNLOADING.
                    boolean downloading = (audioCacheService != null)
                        ? ((state = audioCacheService.getObject(uri))
                                == CacheState.DOWNLOADING) : false;
                    if (downloading) {
                        menu.add(CANCEL_DOWNLOAD_MENU_ID,
                            info.position, 0,
                            R.string.audio_context_menu_cancel_download);
                    }
                    // Finally we act on whether to show the stream button.
                    uri = item.getUri();
                    state = null;
                    // Stream appears unless the item is streaming, downloading, downloaded or
                    // playing.
                    boolean showStreamUi = (audioCacheService != null)
                            ? (((state = audioCacheService.getObject(uri)) !=
                                    CacheState.STREAMING) &&
                               (state != CacheState.DOWNLOADING) &&
                               (state != CacheState.DOWNLOADED) &&
                               (state != CacheState.PLAYING)) : false;

                    if (showStreamUi) {
                        menu.add(STREAM_MENU_ID,
                            info.position, 0,
                            R.string.audio_context_menu_stream);
                    }

                    // A flag to indicate if this track is the current
                    // track of the audio service.
                    boolean isCurrentPlaylistTrack =
                        ((audioService != null) &&
                         theList.matches(audioService.getPlaylist()) &&
                         theList.isCurrentIndex(position));

                    // show pause button when track is playing
                    if (isCurrentPlaylistTrack &&
                            audioService.isPlaying()) {

                        // For an item that is not yet cached, these entries follow the live
                        // service: pause while it plays, stop while it plays or is paused.
                        menu.add(PAUSE_MENU_ID,
                            info.position, 0,
                            R.string.audio_context_menu_pause);
                    }

                    // show stop button when track is playing or paused
                    if (isCurrentPlaylistTrack && (audioService.isPlaying() ||
                            audioService.isPaused())) {

                        menu.add(STOP_MENU_ID,
                            info.position, 0, R.string.audio_context_menu_stop);

                        // Rewind uses the service's position for the current track, and the
                        // cache's stored position for any other row; either must be above 0.
                        if ((audioService != null) &&
                                (audioService.getPosition() > 0)) {
                            menu.add(REWIND_MENU_ID,
                                info.position, 0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                    // otherwise use the saved position
                    else {

                        int time = audioCacheService.getInt(item.getUri());
                        if (time > 0) {
                            menu.add(REWIND_MENU_ID,
                                info.position, 0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else {

                    // This branch covers cached items and items the cache cannot download. Play,
                    // pause and stop follow the playlist's own player state rather than the
                    // service's.
                    boolean isCurrentPlaylistTrack =
                        ((audioService != null) &&
                         theList.matches(audioService.getPlaylist()) &&
                         theList.isCurrentIndex(position));

                    // always check the local player state as opposed to the
                    // audio service
                    PlayerState playerState = theList.getPlayerState();
                    // Play is offered for every row except the current track while it is Playing.
                    if (!isCurrentPlaylistTrack ||
                            (playerState != PlayerState.Playing)) {

                        menu.add(PLAY_MENU_ID,
                            info.position, 0,
                            R.string.audio_context_menu_play);

                    }

                    if (isCurrentPlaylistTrack) {

                        // add pause for playing and preparing state
                        if ((playerState == PlayerState.Playing) ||
                                 (playerState == PlayerState.Preparing)) {
                            // Pause also appears while the current track is still Preparing.
                            menu.add(PAUSE_MENU_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }

                        // add stop for non-stopped states
                        if (playerState != PlayerState.Stopped) {
                                // Stop appears for any state other than Stopped.
                                menu.add(STOP_MENU_ID,
                                    info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if ((audioService != null) &&
                                (audioService.getPosition() > 0)) {
                            menu.add(REWIND_MENU_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else {

                        int time = audioCacheService.getInt(item.getUri());
                        if (time > 0) {
                            menu.add(REWIND_MENU_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is only offered for cached entries.
                    if ((item != null) &&
                            audioCacheService.isCached(item.getUri())) {
                        // Delete is offered only when the cache holds the file.
                        menu.add(DELETE_MENU_ID,
                                info.position, 0,
                                 R.string.audio_context_menu_delete);
                    }
                }
            }
            // Track info and, per flag, the ringtone, notification, alarm and share entries are
            // added for every valid row, even when the cache service is unbound.
            menu.add(TRACK_INFO_MENU_ID, info.position, 0, R.string.track_info_dialog_title);
            if (contextPlayEnabled) {
                menu.add(SET_RINGTONE_MENU_ID, info.position, 0, R.string.ringtone);
            }
            if (contextDownloadEnabled) {
                menu.add(SET_NOTIFICATION_SOUND_MENU_ID, info.position, 0, R.string.notification_sound);
            }
            if (contextRingtoneEnabled) {
                menu.add(SET_ALARM_SOUND_MENU_ID, info.position, 0, R.string.alarm_sound);
            }
            if (contextShareEnabled) {
                menu.add(SHARE_MENU_ID,
                    info.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

            case DIALOG_ALERT_ID : {
                // The alert dialog comes from DialogFactory.
                dialog = DialogFactory.create(this);
                break;
            }
            // end PLAYLIST ALERT DIALOG

            case TRACK_INFO_DIALOG_ID : {

                // custom dialog instant
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView; onPrepareDialog refills it each time
                // the dialog is shown.
                trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);

                // create the track info alert dialog instance
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
                dialog = builder
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new PodcastDialogClickListener2(
                                this))
                    .setOnCancelListener(
                            new PodcastCancelListener4(
                            this)).create();
                break;
            }
            // end TRACK_INFO_DIALOG

            case GET_TRACK_INFO_DIALOG_ID : {
                // Indeterminate progress dialog shown while metadata loads; its cancel listener is
                // PodcastCancelTaskListener.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                    .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(
                        new PodcastCancelTaskListener(this));
                break;
            }
            // end GET_TRACK_INFO_DIALOG

            default : {
                // Unknown ids go to the superclass.
                dialog = super.onCreateDialog(id);
            } // end defaultId
        } // end switch(id)

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater actionBarInflater = getSupportMenuInflater();
        actionBarInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share action stays only while shareMenuEnabled is set; otherwise it is removed from
        // the menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider =
                    (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.a(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(
            actionBarInflater, menu, true);

        // The refresh action exists only while refreshPlaylistNeeded is set; a spinner requested
        // before the menu existed is shown now.
        if (refreshPlaylistNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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

        AudioService service = audioService;

        // cancel the task
        if (activeLoader != null) {
            // A running metadata task is cancelled with interruption allowed before the references
            // are dropped.
            activeLoader.cancel(true);
            activeLoader = null;
        }

        // release the pending item
        pendingItem = null;

        // release the service
        audioService = null;

        // release background image and drawable
        if (backgroundImage != null) {

            // The background image's drawables are released along with the view reference.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Opens the episode screen for the tapped track. The playlist is handed over through the
        // manager's static and the index through TRACK_INDEX. CLEAR_TOP brings an episode screen
        // already in the task to the front.
        int index = position + listOffset;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast17074_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast17074_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.stop:
                // just stop the track
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // end R.id.stop

            case R.id.preferences: {

                Intent prefs = new Intent(this, PodcastPreferences.class);
                startActivity(prefs);
                break;
            } // end R.id.preferences

            case R.id.refresh: {
                // The scroll position is saved before the expand request, which replaces the
                // playlist and refreshes the list.
                savePlaylistState();
                expandPlaylist();
                break;
            }
            // end R.id.refresh

            case R.id.share : {
                handled = true;
                // Shares the playing or current track through createShareIntent.
                Intent share = createShareIntent();
                startActivity(share);
                break;
            }
            // Shuffle entries are left unhandled here, so ActionBarHelper.handleMenuItem and then
            // the superclass receive them.
            case R.id.shuffle_mode_on : {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off : {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            // Menu repeat choices pass a null message, so no toast appears; without a playlist,
            // the item is left unhandled.
            case R.id.repeat_mode_off : {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single : {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all : {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track : {

                // get the current track
                int currentTrack = -1;
                boolean isCurrentList = false;
                if ((audioService != null) && (playlist != null)) {
                    isCurrentList = playlist.matches(
                            audioService.getPlaylist());
                    currentTrack = playlist.getCurrentIndex();
                }
                // Only a matching service playlist with a set current index opens the episode
                // screen; onPrepareOptionsMenu uses the same test to decide whether this action is
                // visible.
                if (isCurrentList && (currentTrack != -1)) {

                    // go to the activity
                    Intent intent = new Intent(this, Podcast17074_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast17074_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);

                }
                else {
                    Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                }
                break;
            }
            default : {
                // Items not in this switch go to ActionBarHelper and then the superclass.
                handled = false;
            }
        }

        // The checks run in order and stop at the first true one: ActionBarHelper sees only items
        // this switch left unhandled, and the superclass only those ActionBarHelper also declines.
        return handled || ActionBarHelper.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pausing saves the scroll position and playlist state to preferences, and clears the
        // retainingConfig mark.
        ActivityHooks.onPause(this);
        super.onPause();

        // save the current scroll position
        savePlaylistState();

        // finished retaining configuration
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        // When preparing the TRACK_INFO dialog
        // we populate the dialog with the cached track info fields.

        if (id == TRACK_INFO_DIALOG_ID) {

            // Fills the dialog from the stored fields only when showingTrackInfo is set and the
            // view was inflated. The title falls back to track_has_no_title. Each other row hides
            // its label, divider and text when its field is null or empty.
            if (showingTrackInfo && (trackInfoView != null)) {

                // update title
                TextView titleTV = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
                if (titleTV != null) {
                    if ((trackInfoTitle != null) &&
                            (trackInfoTitle.length() > 0)) {
                        titleTV.setText(trackInfoTitle);
                    }
                    else {
                        titleTV.setText(getString(R.string.track_has_no_title));
                    }
                }

                // update artist
                View artistLabel =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistTV = (TextView)
                    trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) &&
                        (trackInfoArtist.length() > 0)) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistTV != null) {
                        artistTV.setText(trackInfoArtist);
                        artistTV.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistTV != null) {
                        artistTV.setVisibility(View.GONE);
                    }
                }

                // update album
                View albumLabel =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumDivider =
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumTV = (TextView)
                    trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) &&
                        (trackInfoAlbum.length() > 0)) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumTV != null) {
                        albumTV.setText(trackInfoAlbum);
                        albumTV.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumTV != null) {
                        albumTV.setVisibility(View.GONE);
                    }
                }

                // update year
                View yearLabel =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearDivider =
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearTV = (TextView)
                    trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) &&
                        (trackInfoYear.length() > 0)) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearTV != null) {
                        yearTV.setText(trackInfoYear);
                        yearTV.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearTV != null) {
                        yearTV.setVisibility(View.GONE);
                    }
                }

                // update shoutcast
                View shoutcastLabel =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTV = (TextView)
                    trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) &&
                       (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTV != null) {
                        shoutcastTV.setText(trackInfoShoutcast);
                        shoutcastTV.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.GONE);
                    }
                    if (shoutcastTV != null) {
                        shoutcastTV.setVisibility(View.GONE);
                    }
                }

                // update description
                View descriptionLabel =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTV = (TextView)
                    trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTV != null) {
                        descriptionTV.setText(trackInfoDescription);
                        descriptionTV.setVisibility(View.VISIBLE);

                        final ScrollView sv0 = (ScrollView)
                            trackInfoView.findViewById(
                                R.id.scrollview);
                        if (sv0 != null) {
                            // The scroll step is posted to the scroll view, after the description
                            // text is set, rather than run now.
                            sv0.post(new PodcastScrollRunnable2(this, sv0));
                        }
                    }
                }
                else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
                    }
                    if (descriptionTV != null) {
                        descriptionTV.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG_ID) {

            // Opening the progress dialog starts the request for pendingItem. For a live stream, a
            // URI that hasNewTrackInfoHtml treats as new starts a MetadataTask; any other shows
            // empty metadata at once. Assets are opened through the asset manager. Other files
            // load through StreamLoadTask from their URI.
            AudioItem item = pendingItem;

            // check if the audio item is yet to be retrieved
            if (item != null) {

                boolean isStream = item.getTrackType().isLiveStream();

                if (isStream) {
                    String uri = item.getUri();
                    if (hasNewTrackInfoHtml(uri)) {

                        // save the pending item
                        pendingItem = item;
                        PodcastAudioCallback cb =
                            new PodcastAudioCallback(
                            this, item);
                        MetadataTask task = new MetadataTask(cb);
                        activeLoader = task;
                        task.execute(uri);
                    }
                    else {
                        showTrackInfo(item,
                            StreamMetadata.empty());
                    }
                }
                // read the metadata from the file
                else {

                    // save the pending item
                    pendingItem = item;
                    PodcastTrackInfoCallback cb =
                        new PodcastTrackInfoCallback(this,
                            item);

                    boolean isInternal = item.isAsset();
                    if (isInternal) {

                        // create the task and start the task
                        MetadataLoadTask task =
                            new MetadataLoadTask(cb);
                        activeLoader = task;
                        try {
                            String fileName = item.getUri();
                            // Asset paths are prefixed with the playlist id as a folder: id "P/x"
                            // and URI "a.mp3" open "P/x/a.mp3". With a null or empty id, the URI
                            // is used alone.
                            String playlistFolder =
                                playlist != null ? playlist.getId() : null;

                            if ((playlistFolder != null) &&
                                !"".equals(playlistFolder)) {
                                fileName = playlistFolder + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e) {

                            // display stack trace, clean up and notify
                            // the UI thread
                            e.printStackTrace();
                            // A file that cannot be opened clears the request state and posts
                            // PodcastDialogRunnable for the item.
                            activeLoader = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PodcastDialogRunnable(this, item));
                            }
                        }
                    }
                    // create and execute the stream background process
                    else {

                        StreamLoadTask task = new StreamLoadTask(cb);
                        activeLoader = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {

                // A progress dialog with no pending item posts PodcastToastRunnable instead.
                if (uiHandler != null) {
                    uiHandler.post(new PodcastToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem gotoCurrentTrackAction =
            menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackAction != null) {

            // Visible only when the service plays a matching playlist whose current index is set,
            // and hidden when the playlist or the service is missing.
            if ((playlist != null) && (audioService != null)) {
                boolean goToCurrentTrackEnabled =
                    playlist.matches(audioService.getPlaylist()) &&
                    (playlist.getCurrentIndex() != -1);
                gotoCurrentTrackAction.setVisible(
                    goToCurrentTrackEnabled);
            }
            else {
                gotoCurrentTrackAction.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            ActivityHooks.onRestart();

            // After a restart, an expandable playlist follows the manager's last status. EXPANDED
            // expands again, SAVED reloads with the 24-hour max age, and any other status does
            // nothing.
            PlaylistStatus s =
                Podcast17074_PlaylistManager.readStatus(this);
            if (s == PlaylistStatus.EXPANDED) {

                // expand the list again
                expandPlaylist();

            }
            // reload the saved playlist
            else if (s == PlaylistStatus.SAVED) {

                loadPlaylist(DEFAULT_MAX_AGE);

                // the list adapter will eventually be updated when the
                // playlist broadcast is received
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it to the list view.
        listState = savedInstanceState.getParcelable(LIST_STATE_BUNDLE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then cleared, so a later resume does not apply it again.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks recreation for a configuration change; the next onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // save the instance state
        super.onSaveInstanceState(savedInstanceState);

        // save the list view state
        listState = getListView().onSaveInstanceState();
        // The list state is also kept in listState, the field onResume applies.
        savedInstanceState.putParcelable(LIST_STATE_BUNDLE_KEY, listState);

        // save the pending audio item that is needed for retrieving the
        // current track metadata
        AudioItem pendingItem0 = pendingItem;
        // The pending item is written only while a metadata request runs; onCreate treats its
        // presence as requested track info.
        if (pendingItem0 != null) {

            savedInstanceState.putParcelable(
                    PENDING_ITEM_BUNDLE_KEY, pendingItem0);
        }

        // The cached track info value is stored even when null.
        savedInstanceState.putString(
                TRACK_INFO_HTML_BUNDLE_KEY, lastTrackInfoHtml);

        // save the current toggle state
        savedInstanceState.putBoolean(
          TRACK_INFO_BUNDLE_KEY, showingTrackInfo);

        // save the scroll position of the track info
        if (showingTrackInfo && (trackInfoView != null)) {
            // The dialog's scroll offset is captured only while track info is showing and its view
            // exists. Otherwise no scroll key is written, and onCreate restores 0.
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLLY_BUNDLE_KEY,
                    trackInfoScrollY);
            }
        }
        savedInstanceState.putString(
                TRACK_INFO_TITLE_BUNDLE_KEY, trackInfoTitle);
        savedInstanceState.putString(
                TRACK_INFO_ALBUM_BUNDLE_KEY, trackInfoAlbum);
        savedInstanceState.putString(
                TRACK_INFO_ARTIST_BUNDLE_KEY, trackInfoArtist);
        savedInstanceState.putString(
                TRACK_INFO_YEAR_BUNDLE_KEY,trackInfoYear);
        savedInstanceState.putString(
                TRACK_INFO_SHOUTCAST_BUNDLE_KEY, trackInfoShoutcast);
        savedInstanceState.putString(
                TRACK_INFO_DESC_BUNDLE_KEY, trackInfoDescription);

        // Lets the new instance show the spinner once its options menu exists.
        savedInstanceState.putBoolean(
                PROGRESS_BUNDLE_KEY, progressPending);
        savedInstanceState.putBoolean(
                REFRESH_ACTION_NEEDED_BUNDLE_KEY, refreshPlaylistNeeded);
        savedInstanceState.putBoolean(
                PLAYLIST_EXPANDABLE_BUNDLE_KEY, playlistExpandable);

            savedInstanceState.putString(
                STATUS_TEXT_BUNDLE_KEY, statusText);
    }

     @Override
     protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        // Update the group offset in the action bar.
        ActionBarHelper.updateTheme(getSupportActionBar(), groupOffset);

        // get the audio source mode from the preferences
        sourceMode = PodcastPreferences.getDefaultPlayMode(this);
        // bind the audio player service
        startAudioService();

        // bind the audio cache service
        if (!audioCacheBound && !audioCacheBinding) {

            // audioCacheBinding stops a second bind while the first is pending; onStop clears it
            // after unbinding.
            audioCacheBinding = true;

            Intent startIntent = new Intent(
                    "com.stream.murotal.alquran.AudioCache.action.START",
                    null, this, AudioCacheService.class);
            bindService(startIntent, audioCacheConnection,
                    Context.BIND_AUTO_CREATE);

        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and clears the field, so repeated start and stop cycles do not register a receiver
        // twice.
        if (audioCacheServiceReceiver == null) {

            // create the intent filter for handling audio cache responses
            IntentFilter filter = new IntentFilter(
                    "com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // create and register the receiver for audio cache responses
            audioCacheServiceReceiver = new Podcast17074$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        // The audio service receiver drops all of these broadcasts while isCurrentPlaylistPlaying
        // is false.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17074$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast17074$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // The playlist manager receiver handles answers for load, expand and errors.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast17074$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // save the playlist unless it is being saved or expanded
        if (playlistExpandable &&
                !Podcast17074_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved on stop only when it is expandable and the manager is not
            // already saving or expanding.
            savePlaylist();
        }
        // cancel any task that may be running
        if (trackInfoTask != null) {
            // The cache-state task is cancelled with interruption allowed.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // unbind the audio service
        if (serviceBound) {
            // serviceBinding is cleared with serviceBound, so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter drops its cache reference before the cache service is unbound below.
        if (adapter != null) adapter.setCache((KeyValueCache) null);

        // unbind the audio cache service
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // release references
        titleView = null;
        // With seekBar null, the audio service receiver skips position updates until the field is
        // set again.
        seekBar = null;

        // remove the progress indicator from the refresh action
        hideRefreshProgress();

        // unhook from Android
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Makes position the playlist's current index, syncs the service with this playlist, and sends
     * PLAY with TRACK_INDEX plus SEEK_TO from the cache's stored position. Nothing is sent when
     * the adapter has no item at that position or the service is missing.
     */
    void playTrack(int position) {

        // update the current track in the playlist
        if (playlist != null) playlist.setCurrentIndex(position);

        // get the audio item at that position
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if ((audioItem != null) && (audioService != null)) {

            // make sure the audio service and audio list are
            // in sync.
            audioService.setPlaylist(playlist);

            audioService.syncPlaylist();
            audioService.setCacheEnabled(true);

            // start the track
            Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
            intent.putExtra(TRACK_INDEX_EXTRA,
                position);

            // resume from any saved time position
            int seekTo = -1;
            if (audioCacheService != null) {
                // A stored 0, as after rewind, sends SEEK_TO 0. A negative value, or an unbound
                // cache, sends no SEEK_TO.
                seekTo = audioCacheService.getInt(audioItem.getUri());
                if (seekTo < 0) {
                    seekTo = -1;
                }
            }
            if (seekTo >= 0) {
                intent.putExtra(SEEK_TO_EXTRA,
                    seekTo);
            }
            startService(intent);

            // reset the title view so it is retrieved again
            titleView = null;
            // If the service is not bound yet, the play intent itself is used to bind it.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
            }
        }
    }

    void setTitleText(String text) {

        // Kept in statusText so onSaveInstanceState can store it and onCreate can reapply it.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)
                findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /** Shows the elapsed time of the playing track. */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            // Nothing is shown when the layout has no time_current view.
            currentTimeView.setText(time);
        }
    }

    /** Checks the cache state of the playlist's tracks in the background. */
    void startCacheTask() {
        // The new task replaces any earlier reference in trackInfoTask, which onStop cancels.
        trackInfoTask = new PodcastCacheTask(this);
        trackInfoTask.execute();
    }

    /** Forgets the track info fetch: no task and no item are pending any more. */
    void clearTrackInfoTask() {
        activeLoader = null;
        pendingItem = null;
    }

    /** A newly filled track info dialog opens scrolled to its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Stops the blinking of the elapsed time. */
    void stopTimeBlinker() {
        timeBlinker.stop();
    }

}
