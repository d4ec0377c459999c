/*
 * Drives the list screen for one podcast's tracks. It builds or loads the playlist, shows it
 * through a PlaylistAdapter, and turns taps, long-press choices and action bar items into intents
 * for the audio service, the audio cache service, the playlist manager and the set-ringtone
 * service. onStart binds the two services and registers four broadcast receivers that change this
 * activity's package-private fields; onStop saves the playlist, cancels the cache task, unbinds
 * and unregisters, so the receivers run only between the two. An expandable playlist arrives
 * asynchronously through the playlist manager's broadcasts, while a fixed one is built directly in
 * onCreate. Track info is fetched by tasks started when dialog 3 is prepared, dialog 2 displays
 * the track info fields, and those fields survive rotation through the saved instance state.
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

public class Podcast17061 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * -1 means not yet resolved; onCreate replaces it with ActionBarHelper.getThemeId.
	 */
	int playerType = -1;

    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private PlayMode streamType = PlayMode.STREAM;
    
    /**
     * A single Toast reused by setRepeatMode, so that quick repeat changes replace the shown text
     * instead of queueing new toasts.
     */
    private Toast toast = null;

    /**
     * Added to list positions to get playlist indices in onListItemClick, onCreateContextMenu and
     * onContextItemSelected. It is private and never assigned, so it stays 0 and positions equal
     * indices.
     */
    private int indexOffset;

    /**
     * The view inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the track info text. It is saved across rotation, and
     * resetTrackInfoScroll sets it back to 0 for a newly filled dialog.
     */
    int trackInfoScrollY;

    /**
     * These six strings are the track info dialog's sections. setTrackInfo fills them, the
     * instance state saves and restores them, and onPrepareDialog hides any section whose text is
     * null or empty.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The track whose info is being fetched. Non-null means a request is pending, and
     * onSaveInstanceState stores it so that onCreate can tell track info was requested.
     */
    AudioItem trackInfoItem;

    /**
     * The running metadata task. onDestroy cancels it, and clearTrackInfoTask and requestTrackInfo
     * forget it.
     */
    TrackInfoTask2 trackInfoTask;

    /**
     * The last status line, kept so that onCreate can put it back into the title view after
     * rotation.
     */
    private String statusText;

    /**
     * Static, so every instance shares it. onCreateContextMenu offers the two download items only
     * while it is true.
     */
    static boolean downloadAllowed = true;

    /**
     * The list that is shown and handed to the audio service. It is null until onCreate builds it
     * or the playlist manager's broadcast delivers one.
     */
    Playlist playlist;

    boolean audioBound = false;

    /**
     * Blocks a second bind request while one is still outstanding; onStop resets it together with
     * audioBound after unbinding.
     */
    private boolean bindPending = false;

    boolean audioCacheBound;

    /**
     * Same role as bindPending, for the cache service; onStart sets it and onStop clears it.
     */
    private boolean audioCacheBindPending;

    /**
     * True when the track resources must be expanded by the playlist manager. It decides whether
     * onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;

    /**
     * Keeps the refresh item in the options menu. It follows playlistExpandable, so a fixed
     * playlist has no refresh item.
     */
    private boolean refreshNeeded;

    /**
     * Remembers a progress request made before the menu's refresh item existed, so that
     * onCreateOptionsMenu can show it later.
     */
    private boolean progressPending;

    /**
     * Switches for the long-press sound and share items and for the share action. All start true,
     * and none is assigned again in this class.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = true;

    /**
     * The refresh item whose action view shows progress. It is null before the menu exists and
     * when the menu has no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Shared by all instances; onCreate takes the action bar's "list" icon from it.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    
    /**
     * True while the track info dialog is meant to be up. It is saved across rotation and makes
     * onCreate load the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    
    boolean blinkVisible = false;
    
    /**
     * Set when a configuration change retains this instance, and cleared again in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * The list's scroll state, carried from onRestoreInstanceState to onResume, which applies it
     * once and clears it.
     */
    private Parcelable listState;

    /**
     * onDestroy releases it by clearing both of its drawables.
     */
    private ImageView backgroundImage;

    KeyValueCache playbackListener;

    /**
     * The cache check task. startCacheTask and the cache receiver's LOADED branch each replace it,
     * and onStop cancels whichever is held.
     */
    CacheLoadTask cacheLoadTask;
    
    /**
     * Created on the main thread when the activity is built, so the runnables posted to it run on
     * the UI thread.
     */
    private final Handler handler = new Handler();
	
	/**
	 * Null until the service connection delivers the service, and cleared in onDestroy. Because
	 * binding is asynchronous, callers check it before use.
	 */
	AudioService audioService;

    /**
     * Null until the cache connection delivers it. Without it, downloads and deletes go through
     * start intents instead of direct calls.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so at most one of each is registered.
     */
    private Podcast17061$AudioServiceReceiver audioServiceReceiver;
 
    private Podcast17061$AudioCacheServiceReceiver audioCacheReceiver;
    
    private Podcast17061$SetRingtoneReceiver ringtoneReceiver;
    
    private Podcast17061$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Looked up lazily by setStatusText, and cleared by playTrack and onStop so that the next
     * update finds the view again.
     */
    private TextView trackTitleView;

    /**
     * Looked up lazily by setCurrentTimeText and then kept.
     */
    TextView timeView;
    
    /**
     * The last HTML source whose metadata could not be read. It is not requested again.
     */
    volatile String lastBadHtml;

	/**
	 * Runs PlaylistBlinkRunnable on a timer; stopTimeBlinker halts it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new PlaylistBlinkRunnable(this));

	Runnable updateRunnable = new PlaylistProgressUpdater2(this);

	/**
	 * The display rotation, read at the end of onCreate; -1 until then.
	 */
	private int rotationValue = -1;

	/**
	 * When set, the next refreshListAdapter that has a playlist and a bound service may start
	 * track 0, and then clears the flag. onCreate resets it to false.
	 */
	boolean refreshingList;

    /**
     * Moved by the audio receiver's position broadcasts, and set to null in onStop.
     */
    SeekBar seekBar;
	
	/**
     * Creates a status string that details everything we know about a track.
     * @param track
     * @return The track description.
     */
    private String describeTrack(AudioItem track)
    {
        // The text takes the form "title (artist, album, date) uri", leaving out empty parts. For
        // example, title "Track 1", artist "A", no album and no date, with URI "u", gives "Track 1
        // (A) u".
        String describedTrack = "";
        if (track != null)
        {
            String trackTitle = track.getTitle();
            if (trackTitle != null && trackTitle.length() > 0)
            {
                describedTrack = trackTitle;

                String artist = track.getArtist();
                String album = track.getAlbum();
                String date = track.getDate();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);

                // The parentheses are added only when at least one of artist, album and date has
                // text, so an empty "()" never appears.
                if (hasArtist || hasAlbum || hasDate)
                {
                    describedTrack += " (";

                    if (hasArtist)
                    {
                        describedTrack += artist;

                        if (hasAlbum)
                        {
                            describedTrack += ", " + album;
                        }

                        if (hasDate)
                        {
                            // The date string is parsed by DateParser and formatted as a date with
                            // abbreviated names, in the device's locale.
                            describedTrack += ", "
                                    + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum)
                    {
                        describedTrack += album;

                        if (hasDate)
                        {
                            describedTrack += ", "
                                    + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate)
                    {
                        describedTrack += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    describedTrack += ")";
                }

                // In this branch the text already holds a non-empty title, so the space before the
                // URI is always added.
                if (describedTrack.length() > 0)
                {
                    describedTrack += " ";
                }

                describedTrack += track.getUri();
            }
            else
            {
                // Without a title only the URI is used, and with neither the text stays empty.
                String uri = track.getUri();
                if (uri != null && uri.length() > 0)
                {
                    describedTrack = track.getUri();
                }
            }
        }
        // The description, possibly empty, is always inserted into the listening_to string
        // resource.
        return getString(R.string.listening_to, describedTrack);
    }

    /**
     * Sends a track to SetRingtoneService as a ringtone, notification or alarm sound. It first
     * checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the track is not a live stream, and for ringtones that the device has telephony; each
     * failed check shows its own toast. SetRingtoneReceiver receives the outcome.
     */
    private void setAsRingtone(int trackIndex, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            AudioItem selectedItem = null;

            if (playlist != null)
            {
                boolean isValid = playlist.isValidIndex(trackIndex);

                if (isValid)
                {
                    selectedItem = playlist.getItem(trackIndex);
                }

                if (selectedItem != null)
                {
                    // A live stream cannot become a sound, and the toast names the sound type that
                    // was chosen.
                    if (selectedItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks
                        // a device without one. Such a device may still set notification and alarm
                        // sounds, but not a ringtone.
                        boolean phone = !(phoneManager != null && phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!phone && type == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager ones,
            // and the callers here pass only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON, passing how old the saved
     * copy may be. The answer reaches PlaylistManagerReceiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMilliseconds)
    {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17061.PlaylistManager.action.LOAD", null, this,
                Podcast17061_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17061_playlist.json");
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Notifies the list adapter to refresh.
     *
     * @param listView The list being refreshed.
     */
    void refreshListAdapter(ListView listView)
    {
        if (listView != null)
        {
            // The first call creates the adapter. Later calls reuse it and only swap in the
            // current playlist and, once the cache service is bound, the cache.
            if (getListAdapter() == null)
            {
                // The cache passed here may still be null; a later call supplies it once it is
                // bound.
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17061);
                setListAdapter(listAdapter);
            }
            else
            {
                // The adapter is assumed to be the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                    {
                        adapter.setCache(audioCacheService);
                    }
                }
            }

            // Scroll back to where we were before the orientation change.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Restores the first visible row and its pixel offset written by saveListPosition.
                // Both default to 0, the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Track 0 plays if the service is stopped, or paused on another playlist; a service
            // paused on this playlist is left alone so it can resume. The flag is cleared after
            // the check, so this fires once per setting.
            if (refreshingList && playlist != null && audioService != null)
            {
                boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlaylistPlaying))
                {
                    playTrack(0);
                }

                refreshingList = false;
            }
        }
    }

    /**
     * Clearing the task and item first means that from here on a rotation no longer saves a
     * pending request. The result is then posted as a PlaylistLoadRunnable to run on the handler's
     * thread.
     */
    void requestTrackInfo(AudioItem forTrack, StreamMetadata metadata)
    {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(new PlaylistLoadRunnable(this, forTrack, metadata));
        }
    }

    /**
     * Fills the track info fields from a track and the stream metadata read for it.
     *
     * @param track The track.
     * @param metadata The stream metadata. May be {@code null}.
     */
    void setTrackInfo(AudioItem track, StreamMetadata metadata)
    {
        // StreamMetadata.empty() is compared by identity, so only that shared instance or null
        // selects the plain branch.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
            {
                // Two line separators put a blank line between the track title and the song title
                // read from the stream.
                trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = track.getTitle();
            }

            // A non-zero status reads as online. The listener counts, peak, maximum and bitrate
            // then follow, one per line.
            trackInfoShoutcast = (metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    + lineSeparator
                    + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator
                    + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator
                    + getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always emptied, so onPrepareDialog hides those sections and
        // only the title, the stream block and the description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the track in both branches and may be null, which
        // onPrepareDialog treats as empty.
        trackInfoDescription = track.getDescription();
    }

	/**
     * Hands the given playlist to the audio service. If the service already holds a matching
     * playlist, the track it is on is carried over to the given playlist.
     * 
     * @param currentPlaylist The current playlist. May be {@code null}.
     */
    void attachPlaylistToService(Playlist currentPlaylist)
    {
        if (audioService != null && currentPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {

                // When the service holds the very object in the playlist field, the current index
                // is already shared and no search is needed.
                if (servicePlaylist != playlist)
                {
                    // A non-matching list in the service is left as it is: the method returns
                    // before setPlaylist, so that list keeps playing.
                    if (!servicePlaylist.matches(currentPlaylist))
                    {
                        return;
                    }

                    // The service playlist's index is trusted only if the service's current item
                    // is the same track at that index. Otherwise the track is looked up in the
                    // given list, first as an item and then by URI.
                    int currentIndex = servicePlaylist.getCurrentIndex();

                    // Is the service's current track where the service playlist thinks it is?
                    if (currentIndex == -1 || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(currentIndex)))
                    {
                        // Look for the service's current track in the current playlist.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null)
                        {
                            currentIndex = currentPlaylist.indexOf(currentTrack);
                            if (currentIndex == -1)
                            {
                                currentIndex = currentPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }

                    // An index that was not found (-1) leaves the given list's own current index
                    // unchanged.
                    if (currentPlaylist.isValidIndex(currentIndex))
                    {
                        currentPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Whenever the service held any playlist, its repeat mode overrides the given
                // list's.
                currentPlaylist.setRepeatMode(audioService.getRepeatMode());
            }

            // Reached when the service held no playlist, this same object, or a matching list;
            // syncPlaylist follows setPlaylist here as it does at every hand-over in this class.
            audioService.setPlaylist(currentPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Stores the text for the saved state and shows it in the title view, which is looked up on
     * first use and again after playTrack or onStop clear the reference.
     */
    void setStatusText(String text)
    {
        this.statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Only the single URI remembered as failing is treated as not new, so onPrepareDialog skips
     * the request for that source alone. A null source is never new.
     */
    boolean isNewHtml(String htmlSource)
    {
        return htmlSource != null && !htmlSource.equals(lastBadHtml);
    }

    /**
     * Checks the disk directly: a file must exist at the path the cache service gives for the URI.
     * The result is false while the cache is unbound and for a null or empty URI.
     */
    boolean isFileCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to whichever of the service and the playlist exist, then stores its name
     * under REPEAT_MODE in shared preferences. A toast is shown only when text is given, and the
     * options menu passes null so that its changes stay silent.
     */
    private void setRepeatMode(RepeatMode mode, String text)
    {
        if (this.audioService != null) this.audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);

        // Let's remember the repeat mode between executions.
        SharedPreferences settings = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }

        // Let the user know we changed it.
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Sets the index as the playlist's current track, pushes the playlist to the service, and
     * sends the service's own play action with the index. When the cache holds a position of 0 or
     * more for the URI, a SEEK_TO extra is added, so playback resumes where the cache says it
     * stopped.
     */
    void playTrack(int trackIndex)
    {
        if (playlist != null) playlist.setCurrentIndex(trackIndex);

        // Precondition: the list adapter exists (refreshListAdapter creates it) and maps the same
        // indices as the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        // Nothing is sent while the audio service is unbound, although the playlist's current
        // index has already moved.
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null)
            {
                // A negative stored position adds no SEEK_TO extra, while 0 is sent, so a rewound
                // track starts from its beginning.
                int position = audioCacheService.getInt(item.getUri());
                if (position >= 0)
                {
                    intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
                }
            }

            startService(intent);

            // Dropping the view makes the next setStatusText look it up again.
            trackTitleView = null;

            // Binds with the same intent that started the service. bindPending keeps
            // bindAudioService from starting a second bind in the meantime.
            if (!audioBound)
            {
                bindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Returns the ringtone type name given an integer type.
     * 
     * @param ringtoneType One of:
     *            <ul>
     *            <li>{@code RingtoneManager.TYPE_ALARM}
     *            <li>{@code RingtoneManager.TYPE_NOTIFICATION}
     *            <li>{@code RingtoneManager.TYPE_RINGTONE}
     *            </ul>
     * @return A value from one of these resource IDs:
     *         <ul>
     *         <li>{@code R.string.alarm_sound}
     *         <li>{@code R.string.notification_sound}
     *         <li>{@code R.string.ringtone}
     *         </ul>
     * 
     * @throws IllegalArgumentException if {@code ringtoneType} is not one of:
     *             <ul>
     *             <li>{@code RingtoneManager.TYPE_ALARM}
     *             <li>{@code RingtoneManager.TYPE_NOTIFICATION}
     *             <li>{@code RingtoneManager.TYPE_RINGTONE}
     *             </ul>
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName = "";

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }
	
	/**
     * Expands the playlist
     */
    final void expandPlaylist()
    {
        // Builds an empty playlist with the fixed id, the current play order and repeat off, and
        // makes it the manager's current playlist. It then asks the manager to fill it from the
        // four track resource arrays and save it. The result returns to PlaylistManagerReceiver as
        // PLAYLIST_EXPANDED or ERROR, and both of those hide the progress shown here.
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17061.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast17061_PlaylistManager.class);

        Playlist currentPlaylist = new PlaylistBuilder(this).
                setId("Podcast17061/podcast_playlist_546688_495624_17061").
                setTrigger(PlaylistTrigger.MANUAL).
                setShuffleMode(getPlayOrder()).
                setRepeatMode(RepeatMode.OFF).
                setEpisodeActivity("com.stream.murotal.alquran.Podcast17061_Episode").
                build();

        // If the builder returns nothing, the list is redrawn with the old playlist and no
        // progress is shown.
        if (currentPlaylist != null)
        {
            Podcast17061_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17061_track_files);

            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17061_track_titles);

            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17061_track_descriptions);

            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17061_track_types);

            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17061_playlist.json");
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }
	
	/**
	 * Takes the play order from the activity's playlist, otherwise from the bound service,
	 * otherwise SEQUENTIAL. A fresh screen with neither a playlist nor a service therefore starts
	 * in order.
	 */
	final ShuffleMode getPlayOrder()
    {
        ShuffleMode tempPlayOrder = null;

        if (tempPlayOrder == null)
        {
            if (playlist != null)
            {
                tempPlayOrder = playlist.getShuffleMode();
            }
            else
            {
                if (audioService != null)
                {
                    tempPlayOrder = audioService.getShuffleMode();
                }
                else
                {
                    tempPlayOrder = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return tempPlayOrder;
    }
	
	/**
	 * True only when the service is bound and its playlist matches this one. The audio receiver
	 * and the previous and next buttons use it to choose between driving the service and moving
	 * the local list.
	 */
	final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
	
	/**
	 * Writes the first visible row, its top offset and, when there is a playlist, the player state
	 * name and current index to this activity's private preferences. For example, if row 5 is
	 * scrolled 30 px above the top, this stores listIndex 5 and listTop -30, which
	 * refreshListAdapter restores exactly.
	 */
	private void saveListPosition()
    {
        // Save for orientation change.
        int listIndex = getListView().getFirstVisiblePosition();
        // Save the vertical position
        View v = getListView().getChildAt(0);
        // With no rows on screen the offset is 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null)
                {
                    // The player state is stored by its enum name, so renaming a constant makes
                    // older saved values unreadable.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
	
	/**
	 * Builds a plain-text share from three sources in turn. While the service is active it uses
	 * the service's now-playing text and current URI; otherwise the description of the playlist's
	 * current track; and if both give nothing, the screen title.
	 */
	private Intent createShareIntent()
    {
        String trackName = "";

        if (this.audioService != null && this.audioService.isActive())
        {
            String extraMeta = this.audioService.getNowPlayingText();
            // The no_track placeholder is not shared as though it were a title.
            if (extraMeta != null && extraMeta.length() > 0 && !extraMeta.equals(getString(R.string.no_track)))
            {
                trackName = getString(R.string.listening_to, extraMeta);
            }

            AudioItem track = this.audioService.getCurrentItem();
            if (track != null)
            {
                if (trackName.length() > 0)
                {
                    // A space separates the now-playing text from the URI, and without text only
                    // the URI is shared.
                    trackName += " ";
                }
                trackName += track.getUri();
            }
        }
        else
        {
            if (playlist != null)
            {
                int trackIndex = playlist.getCurrentIndex();
                // -1 means no current track, which leaves the text empty for the fallback below.
                if (trackIndex != -1)
                {
                    AudioItem track = playlist.getCurrentItem();
                    trackName = describeTrack(track);
                }
            }
        }

        // For example, with no active service and no current track, this shares listening_to
        // filled with the title ActionBarHelper gives for this player type.
        if (trackName.length() == 0)
        {
            trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);

        return intent;
    }

    /**
     * Called from the audio receiver's position updates; the label is looked up once and then
     * cached.
     */
    void setCurrentTimeText(String text)
    {
        if (timeView == null) timeView = (TextView) findViewById(R.id.time_current);

        // The label may not have been created up to this point.
        if (timeView != null)
        {
            timeView.setText(text);
        }
    }

    /**
     * Puts an indeterminate progress view into the refresh item. Before the menu exists the
     * request is only remembered, and onCreateOptionsMenu replays it.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }
    
    /**
     * Restores the refresh item and drops any pending request, so progress asked for before the
     * menu existed is not shown later.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Checks the cache state of the playlist's tracks in the background; onStop cancels it.
     */
    void startCacheTask()
    {
        cacheLoadTask = new CacheLoadTask(this);
        cacheLoadTask.execute();
    }

    /**
     * Forgets the track info fetch: no task and no item are pending any more.
     */
    void clearTrackInfoTask()
    {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /**
     * A newly filled track info dialog opens scrolled to its top.
     */
    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Stops the blinking of the elapsed time.
     */
    void stopTimeBlinker()
    {
        timeBlinker.stop();
    }
	
	/**
	 * The playlist reaches the manager through its static current playlist, set just before the
	 * SAVE intent, rather than as an extra.
	 */
	final void savePlaylist()
    {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17061.PlaylistManager.action.SAVE", null, this,
                Podcast17061_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17061_playlist.json");
        Podcast17061_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }
    
    /**
     * Skipped while bound or while a bind is pending. BIND_AUTO_CREATE creates the service if it
     * is not running, and the START intent carries player type 2.
     */
    final void bindAudioService()
    {
        if (!audioBound && !bindPending)
        {
            bindPending = true;
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Connection to the audio cache service.
     */
    private ServiceConnection cacheServiceConnection = new PlaylistCacheServiceConnection(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityHooks sees the back press before the default handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player bar. Play, pause and stop reach the service only while it is bound.
     * Previous and next drive the service when it plays this playlist, and otherwise only move the
     * local current index. The shuffle and repeat boxes change the play order or cycle the repeat
     * mode.
     */
    @Override
    public void onClick(View clickedView)
    {
        if (clickedView != null)
        {
            int viewId = clickedView.getId();

            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The playlist is pushed first so that the TRACK_INDEX sent below refers to
                    // this list.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Track 0 is sent when there is no playlist; otherwise the playlist's current
                    // index is sent as it is.
                    int currentTrack = 0;
                    if (playlist != null)
                    {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause and stop send the service's own action names and act on whatever the
                    // service is playing, not only this playlist.
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // isPlayingPlaylist has already checked that audioService is not null.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        // No audio starts here: only the current index moves, and the redraw shows
                        // the new one.
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // The playlist's play order is switched and the user told.
                ShuffleMode shuffleMode;
                String message;
                // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL. Only the
                // playlist is changed, not the service.
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL)
                {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null)
                {
                    playlist.setShuffleMode(shuffleMode);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, so the first tap sets ONE_TRACK on the service and in
                // preferences only.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
                {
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

    /**
     * The item ID is the list position and the group ID is the action code set in
     * onCreateContextMenu. Codes 1 to 3 set sounds, 4 shares, 6 opens track info, 11 and 12
     * download with or without playing, 13 cancels a download, 14 and 15 play, 16 to 18 pause,
     * stop or rewind, and 19 deletes the cached file.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;

        int index = item.getItemId();

        // -1 is treated as no position and passed to the superclass.
        if (index != -1)
        {
            // Adjust index so that it correctly represents our page.
            index = index + indexOffset;

            switch (item.getGroupId())
            {
                case 1:
                    // Each feature switch is checked again, and the item counts as handled even
                    // when its switch is off.
                    if (this.ringtoneEnabled)
                    {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                break;
                case 2:
                    if (this.notificationEnabled)
                    {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                break;
                case 3:
                    if (this.alarmEnabled)
                    {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                break;
                case 4:
                    if (this.shareEnabled)
                    {
                        // This shares the long-pressed row's track, not the one playing, unlike
                        // the share in the options menu.
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem track = playlist.getItem(index);
                            if (track != null)
                            {
                                String trackDescription = describeTrack(track);

                                if (trackDescription.length() == 0)
                                {
                                    trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                break;
                case 6:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        if (track != null)
                        {
                            track.getTrackType().isLiveStream();
                            // The track is stored first because onPrepareDialog for dialog 3 reads
                            // it to start the metadata task.
                            trackInfoItem = track;
                            showDialog(3);
                        }
                    }
                    handled = true;
                break;
                case 11:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        // Only downloadable, non-live tracks are downloaded. A bound cache service
                        // gets the request directly; otherwise a DOWNLOAD intent starts the
                        // service, and the cache receiver plays the track when a DOWNLOADED or
                        // ALREADY_IN_CACHE broadcast arrives with AUTOPLAY true.
                        if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.requestDownload(track.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.requestDownload(track.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                break;
                case 13:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        if (track != null)
                        {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    handled = true;
                break;
                case 14:
                    // Code 14 (stream) and code 15 (play) both go through playTrack.
                    playTrack(index);
                    handled = true;
                break;
                case 15:
                    playTrack(index);
                    handled = true;
                break;
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop act only when the service plays this playlist and the
                        // chosen row is its current track; any other row is ignored.
                        boolean isSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isSelected)
                        {
                            // syncPlaylist and setUserInitiated run before the pause intent, in
                            // the same order as in playTrack.
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                break;
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        boolean isSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isSelected)
                        {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                break;
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean isSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean rewound = false;

                        if (isSelected)
                        {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            // A selected track is sought back to 0 and its cached position
                            // cleared. For any other row only the cached position is set to 0, so
                            // a later playTrack sends SEEK_TO 0.
                            audioService.seekTo(0);

                            if (audioCacheService != null)
                            {
                                audioCacheService.putInt(playlist.getUri(index), 0);
                            }
                            rewound = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.putInt(playlist.getUri(index), 0);

                            rewound = true;
                        }

                        if (rewound)
                        {
                            // Force the display of the progress bar to update.
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                break;
                case 19:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        if (track != null)
                        {
                            if (audioCacheService != null)
                            {
                                // Deletion goes to the bound cache service, or through a DELETE
                                // intent when it is unbound. The cache receiver then shows a toast
                                // on DELETED if the URI is in this playlist.
                                audioCacheService.deleteCache(track.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                break;
                default:
                    // Group codes not listed above go to the superclass.
                    handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState If the activity is being re-initialized after
     *            previously being shut down then this Bundle contains the data
     *            it most recently supplied in onSaveInstanceState(Bundle). Note:
     *            Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
		
		if (this.playerType == -1)
        {
            this.playerType = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.playerType);
        }
		
		// Register the onCreateContextMenu() for long-press
        ListView listView = getListView();
        registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17061_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            // A grey at about half opacity (alpha 0x7F of 0xFF) laid over the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Set when the restored state shows track info was being fetched or shown, either a
        // pending item or the open dialog. It makes the playlist load below use a maximum age of
        // 0.
        boolean trackInfoRequested;
		
		if (savedInstanceState != null)
        {
            // Looks like our activity is being restored after previously being shut down.
            // Probably the screen was rotated.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// The key is spelled LastBad7Html, and onSaveInstanceState writes the same key, so the
			// two must change together.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoRequested = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // setStatusText shows the restored text again and stores it back into statusText.
            if (statusText != null) setStatusText(statusText);

            // Restoring these before the menu exists lets onCreateOptionsMenu bring back the
            // refresh item and any pending progress after rotation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoRequested = false;
        }
        
        // Cleared on every create, so refreshListAdapter does not start track 0 unless the flag is
        // set again later.
        refreshingList = false;
		
		// When the manager is not loading, the playlist is either requested from it or built here.
		// When it is loading, its broadcast will deliver the playlist, and only the flags are set.
		if (!Podcast17061_PlaylistManager.isLoading(this))
        {
            // Expandability is decided from the track type and file resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17061_track_types, R.array.Podcast17061_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;
                long maxAge;

                if (showingTrackInfo || trackInfoRequested)
                {
                    // Give precedence to showing the track info.
                    maxAge = 0;
                }
                else
                {
                    // How long before we go get a new saved playlist, if we can.
                    maxAge = 1000 * 60 * 60 * 24;
                }

                // For example, a first start with no track info pending asks for at most
                // 86,400,000 ms (24 hours), while a rotation during a track info fetch asks for 0.
                loadPlaylist(maxAge);
            }
            else
            {
                // Built from the four resource arrays, with the same id, play order and repeat
                // mode that expandPlaylist uses. Neither a playlist nor a service exists yet at
                // this point, so getPlayOrder gives SEQUENTIAL.
                playlist = new PlaylistBuilder(this).
                		setId("Podcast17061/podcast_playlist_546688_495624_17061").
                        setTracks(this, R.array.Podcast17061_track_files, R.array.Podcast17061_track_titles, R.array.Podcast17061_track_descriptions, R.array.Podcast17061_track_types).
                        setTrigger(PlaylistTrigger.MANUAL).
                        setShuffleMode(getPlayOrder()).
                        setRepeatMode(RepeatMode.OFF).
                        setEpisodeActivity("com.stream.murotal.alquran.Podcast17061_Episode").
                        build();

                refreshListAdapter(listView);
            }
        }
        else
        {
            // After rotation the restored flags are kept; on a fresh start they are worked out
            // again.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17061_track_types, R.array.Podcast17061_track_files);
                // The refresh item exists only for expandable playlists.
                refreshNeeded = playlistExpandable;
            }

            if (Podcast17061_PlaylistManager.isExpanding(this))
            {
                // Show the user that something is happening.
                showProgress();
            }
        }
		
		// Volume keys control playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
        // The default display gives the screen rotation at creation time.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotationValue = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu. Every item uses the list position as its item ID and an action
     * code as its group ID; onContextItemSelected reads both back. Nothing is added for an invalid
     * index, and without a bound cache service only track info, the sounds and share are offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The raw position becomes every item's ID, and onContextItemSelected adds indexOffset to
        // it again.
        int listIndex = info.position;

        int index = listIndex + indexOffset;

        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem track = playlist.getItem(index);
            if (track != null)
            {
                menu.setHeaderTitle(track.getTitle());
            }
            else
            {
                // Just a default title.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null)
            {
                // A downloadable, non-live track that is not yet cached gets the download, cancel,
                // stream, pause, stop and rewind items, chosen by cache state. Any other track
                // gets play, pause, stop, rewind and delete, chosen by player state.
                if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream() && !audioCacheService.isCached(track.getUri()))
                {
                    // This track can be downloaded, but is not yet in our cache directory. Therefore we offer
                    // options to download and play now (where supported) and download without playing now.

                    if (downloadAllowed)
                    {
                        String fromUri = track.getUri();

                        // The download items appear only when the track is not queued,
                        // downloading, downloaded or playing, and download-and-play is also
                        // withheld while it is streaming. So a STREAMING track gets only
                        // "download".
                        CacheState status = audioCacheService.getObject(fromUri);
                        if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING)
                        {
                            status = audioCacheService.getObject(track.getUri());
                            if (status != CacheState.STREAMING)
                            {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String fromUri = track.getUri();
                    // Cancel is offered only while DOWNLOADING, whatever downloadAllowed says.
                    if (audioCacheService != null && audioCacheService.getObject(fromUri) == CacheState.DOWNLOADING)
                    {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String fromUri1 = track.getUri();
                    if (audioCacheService != null)
                    {
                        CacheState status = audioCacheService.getObject(fromUri1);
                        // Stream is offered unless the track is streaming, downloading, downloaded
                        // or playing, so a QUEUED track can still be streamed.
                        if ( (status != CacheState.STREAMING) && (status != CacheState.DOWNLOADING) &&
                        		(status != CacheState.DOWNLOADED) && (status != CacheState.PLAYING) )
                        {
                            menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                        }
                    }

                    // Selected means the service plays this playlist and the row is its current
                    // track.
                    boolean isSelected = this.audioService != null && playlist.matches(this.audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (isSelected && this.audioService.isPlaying())
                    {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    // A selected track that is playing or paused gets stop, and gets rewind once
                    // the service position is past 0. Any other row gets rewind when the cache
                    // holds a position above 0 for it.
                    if (isSelected && (this.audioService.isPlaying() || this.audioService.isPaused()))
                    {
                        // Stop a playing track or stream.
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if (this.audioService != null)
                        {
                            if (this.audioService.getPosition() > 0)
                            {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    }
                    else
                    {
                        if (audioCacheService.getInt(track.getUri()) > 0)
                        {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else
                {
                    boolean isSelected = this.audioService != null && playlist.matches(this.audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    
                    // This branch uses the playlist's own player state rather than asking the
                    // service.
                    PlayerState playState = playlist.getPlayerState();
                    
                    // Play is offered unless this row is the one playing, so a paused or stopped
                    // current row can be started again.
                    if (!isSelected || playState != PlayerState.Playing)
                    {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isSelected)
                    {
                        // Pause also covers Preparing, and stop is offered in every state except
                        // Stopped.
                        if (playState == PlayerState.Playing || playState == PlayerState.Preparing)
                        {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        
                        if (playState != PlayerState.Stopped)
                        {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        
                        if (this.audioService != null)
                        {
                            if (this.audioService.getPosition() > 0)
                            {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    }
                    else
                    {
                        if (audioCacheService.getInt(track.getUri()) > 0)
                        {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete appears only for a track that has a cached file.
                    if (track != null && audioCacheService.isCached(track.getUri()))
                    {
                        // Yes, we have this one in our cache, so let's offer to delete it.
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
			
			// Track info, the sounds and share are offered for every valid row, whatever the cache
			// state.
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			if (this.ringtoneEnabled)
			{
				menu.add(1, info.position, 0, R.string.ringtone);
			}
			if (this.notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.notification_sound);
			}
			if (this.alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.alarm_sound);
			}
			if (this.shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
		}
	}

    /**
     * Dialog 0 comes from DialogFactory, dialog 2 is the track info view with OK and cancel
     * listeners, and dialog 3 is an indeterminate progress dialog with a cancel listener.
     * showDialog builds each id once, and onPrepareDialog refills it every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
            break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView because onPrepareDialog and onSaveInstanceState reach into
                // it later.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogOkClickListener(this));
                builder.setOnCancelListener(new DialogDismissCancelListener(this));
                dialog = builder.create();
            break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new LoadTaskCancelListener(this));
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
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share intent is built once, from createShareIntent, when the menu is created.
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null)
            {
                ShareActionProvider actionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.a("share_history.xml");
                    actionProvider.a(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        // The refresh item is kept only when refreshNeeded is set. Otherwise it is removed and
        // refreshMenuItem is cleared, so showProgress only records progressPending.
        if (refreshNeeded)
        {
            // Load this now so that later on we can search for it in the menu.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                // Progress was requested before the menu was created.
                showProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService localAudioService = this.audioService;

        // A running track info task is cancelled with interruption and forgotten, and the service
        // reference is dropped; unbinding already happened in onStop.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            // Clearing both drawables drops the view's image references before the field is
            // released.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A tap opens the episode screen for the track. The playlist travels through the manager's
        // static current playlist, and CLEAR_TOP brings back an episode screen already in the
        // task, closing any screens above it.
        int index = position + indexOffset;

        if (index >= 0)
        {
            // Show details in another activity.
            Intent intent = new Intent(this, Podcast17061_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast17061_PlaylistManager.setCurrentPlaylist(playlist);

            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items not handled here, including both shuffle items and the repeat items when there is
        // no playlist, fall through to ActionBarHelper and then the superclass.
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
            break;
            case R.id.refresh:
                // The scroll position is saved first so that refreshListAdapter can restore it
                // when the re-expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
            break;
            // Builds a new intent from the current state, so it can differ from the one built when
            // the menu was created.
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
            break;
            case R.id.shuffle_mode_on:
                // Shuffle is switched from the player bar's indicator.
            break;
            case R.id.shuffle_mode_off:
            break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            break;
            case R.id.goto_current_track:
                // Opens the episode screen only when the service plays this playlist and a current
                // index is set; otherwise a toast says there is no current track.
                if (playlist != null && audioService != null)
                {
                    boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();

                    if (isCurrentPlaylist && trackIndex != -1)
                    {
                        Intent intent = new Intent(this, Podcast17061_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast17061_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
            break;
            default:
            break;
        }

        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);

        super.onPause();

        // Saved on every pause, not only before rotation, so the next refreshListAdapter restores
        // it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled every time it is shown. Each section's heading, rule and text are
        // shown when its field has text and hidden otherwise, so the dialog shrinks to the
        // sections that apply.
        if (id == 2)
        {
            // Nothing is refilled unless the track info flag is set and the view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView content = null;

                View labelView = null;
                View lineView = null;

                content = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (content != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        content.setText(trackInfoTitle);
                    }
                    else
                    {
                        // An empty title shows the track_has_no_title text instead of a blank
                        // line.
                        content.setText(getString(R.string.track_has_no_title));
                    }
                }

                labelView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                content = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (content != null)
                    {
                        content.setText(trackInfoArtist);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                content = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (content != null)
                    {
                        content.setText(trackInfoAlbum);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                content = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (content != null)
                    {
                        content.setText(trackInfoYear);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (content != null)
                    {
                        content.setText(trackInfoShoutcast);
                        content.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                content = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (content != null)
                    {
                        content.setText(trackInfoDescription);
                        content.setVisibility(View.VISIBLE);

                        // The scroll is posted, so it runs after this pass has set the new text,
                        // and ScrollToPositionRunnable receives the scroll view.
                        final ScrollView scrollV = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollV != null)
                        {
                            scrollV.post(new ScrollToPositionRunnable(this, scrollV));
                        }
                    }
                }
                else
                {
                    if (labelView != null)
                    {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                    }
                    if (content != null)
                    {
                        content.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Dialog 3 starts the fetch. Live streams read server metadata unless their URI failed
            // last time, assets are read through a file descriptor, and other tracks are read by
            // URI; each task reports to a callback that holds this activity and the track.
            AudioItem item = trackInfoItem;

            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    // Live streams: read the server status unless this source failed before.
                    if (isNewHtml(item.getUri()))
                    {
                        // Stored again so that a rotation during the fetch saves it as
                        // GettingTrackInfo.
                        trackInfoItem = item;
                        String url = item.getUri();
                        TrackLoadCallback callback = new TrackLoadCallback(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        // Held in trackInfoTask so that onDestroy can cancel it.
                        trackInfoTask = task;
                        task.execute(url);
                    }
                    else
                    {
                        // A source that failed last time skips the request and goes straight to
                        // requestTrackInfo with the empty metadata.
                        requestTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    // This is not a live stream.
                    trackInfoItem = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    if (item.isAsset())
                    {
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        trackInfoTask = assetTask;

                        try
                        {
                            String trackName = item.getUri();

                            String playlistFolder = playlist != null ? playlist.getId() : null;
                            String assetName;
                            // The asset path is the playlist id folder plus the track URI. For
                            // example, id "P/list" with URI "a.mp3" gives "P/list/a.mp3", and a
                            // missing or empty id uses the URI alone.
                            if (playlistFolder != null && !"".equals(playlistFolder))
                            {
                                assetName = playlistFolder + "/" + trackName;
                            }
                            else
                            {
                                assetName = trackName;
                            }
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor.
                            assetTask.execute(getAssets().openFd(assetName));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();

                            // The task did not run, so reset the request.
                            trackInfoTask = null;

                            trackInfoItem = null;

                            if (handler != null)
                            {
                                handler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Tracks that are neither live streams nor assets are read from their URI.
                        StreamLoadTask remoteTask = new StreamLoadTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no stored track, an error toast is posted instead of starting a fetch.
                if (handler != null) handler.post(new TrackInfoErrorToastRunnable(this));
            }
        }
    }

    /**
     * Shows go-to-current-track under the same condition that onOptionsItemSelected checks, so the
     * item is hidden whenever it would only give the no-current-track toast.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                menuItem.setVisible(isCurrentPlaylist && trackIndex != -1);
            }
            else
            {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart, by the status the manager last
        // recorded. EXPANDED re-expands, SAVED reloads the saved copy with a 24-hour maximum age,
        // and any other status does nothing.
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();

            PlaylistStatus status = Podcast17061_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // Grab the playlist we saved before.
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state goes both into the bundle and into listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a fetch is pending; onCreate takes its presence as a track info
        // request.
        if (trackInfoItem != null)
        {
            // We are in the middle of getting info about a track.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            // The dialog's scroll is read only while it is showing. Otherwise the key is left out,
            // and onCreate restores 0.
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // These keys must match the ones onCreate reads.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }
	
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), this.playerType);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Both services are bound on every start, to match the unbinds in onStop. The flags
        // prevent a second bind if onStart runs again before a connection completes.
        bindAudioService();

        if (!audioCacheBound && !audioCacheBindPending)
        {
            audioCacheBindPending = true;

            Intent serviceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null)
        {
            // The filter takes all seven cache broadcasts, CANCELLED among them, although its
            // branch in the receiver does nothing.
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioCacheReceiver = new Podcast17061$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null)
            {
                registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are in the filter, but
            // AudioServiceReceiver acts only on state, position and error.
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Podcast17061$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
            {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new Podcast17061$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null)
            {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is in the filter, but the receiver has no branch for it.
            filter.addAction("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17061.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new Podcast17061$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null)
            {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
    }
	
    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable && !Podcast17061_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (cacheLoadTask != null)
        {
            // cancel(true) may interrupt the thread running the cache check.
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioBound)
        {
            unbindService(audioServiceConnection);
            audioBound = false;
            bindPending = false;
        }

        // The adapter gives up the cache before the cache service is unbound, so it holds no
        // reference to the service afterwards.
        PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
        if (pa != null) pa.setCache(null);

        if (audioCacheBound)
        {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            audioCacheBindPending = false;
        }

        // Each receiver is unregistered and nulled so that the next onStart registers a fresh one.
        if (audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        // Progress is cleared on stop, including any pending request.
        hideProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService localAudioService = this.audioService;
    }

    /**
     * playTrack and bindAudioService bind with this connection, and onStop unbinds it.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);
	
}
