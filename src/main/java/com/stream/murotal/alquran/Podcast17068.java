/*
 * Shows one playlist of audio tracks in a list and drives playback through AudioService, downloads
 * through AudioCacheService, and playlist loading, expansion and saving through
 * Podcast17068_PlaylistManager. onCreate either builds a static playlist from resource arrays or
 * asks the manager to load or expand a saved one; results arrive as broadcasts at the four
 * receivers that onStart registers and onStop unregisters, alongside binding and unbinding both
 * services. Context menu, button and action bar choices become service intents whose TRACK_INDEX
 * is a playlist position (listOffset plus list row). The current Playlist reaches the manager and
 * the episode screen through the static Podcast17068_PlaylistManager.setCurrentPlaylist, not
 * through intent extras.
 */
package com.stream.murotal.alquran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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
import java.util.Date;

/**
 * onClick dispatches by view id for the transport controls and the shuffle and repeat indicators.
 */
public class Podcast17068 extends SherlockListActivity implements View.OnClickListener {
    /** Whether to enable the "Download" context menu */
    private static boolean enableDownload = true;
    /**
     * Static, so shared by every instance; onCreate only asks it for the "list" icon of the action
     * bar.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();


    /**
     * Set the ringtone/notification/alarm using the selected item as the sound
     *
     * @param position Position of the item to use
     * @param bitmask Whether to select the item for ringtone, notification or alarm.
     *                Valid values (using the RingtoneManager constants) are:
     *                RingtoneManager.TYPE_RINGTONE (1)
     *                RingtoneManager.TYPE_NOTIFICATION  (2)
     *                RingtoneManager.TYPE_ALARM (4)
     */
    private void setRingtone(final int position, final int bitmask) {
        /** Check for external storage availability */
        String state = Environment.getExternalStorageState();
        // Without mounted external storage no request is sent; the toast text calls
        // ringtoneTypeName, which throws for any bitmask other than 1, 2 or 4.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;

                // An out-of-range position leaves item null and leads to the "could not get
                // selected item" toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    /** Streams cannot be used as ringtones */
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(bitmask)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        /** A ringtone can only be set on a device with telephony */
                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as cellular, so only a device that
                        // reports PHONE_TYPE_NONE is treated as having no telephony.
                        boolean isCellular =
                                (telephonyManager == null) ||
                                        (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

                        // Devices without telephony may still set notification and alarm sounds;
                        // only TYPE_RINGTONE is refused. Example: a tablet reporting
                        // PHONE_TYPE_NONE with bitmask 2 starts the service, with bitmask 1 it
                        // gets the Wi-Fi toast.
                        if (isCellular || (bitmask != RingtoneManager.TYPE_RINGTONE)) {
                            // The item itself, the playlist id as folder and the type go in the
                            // intent; the screen's SetRingtoneReceiver listens for the
                            // RINGTONE_SET and ERROR actions.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", bitmask);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(bitmask)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Display name of ringtone type, e.g. "Ringtone", "Notification Sound", etc.
     *
     * @param type Ringtone type Valid values (using the RingtoneManager constants) are:
     *             RingtoneManager.TYPE_RINGTONE (1)
     *             RingtoneManager.TYPE_NOTIFICATION  (2)
     *             RingtoneManager.TYPE_ALARM (4)
     */
    private String ringtoneTypeName(final int type) {
        String typeName;

        // Accepts only the three single RingtoneManager constants; a combined mask such as 3 falls
        // to the default branch and throws.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }


    /**
     * Ask the playlist manager service to expand the playlist from the track
     * resources and save it afterwards.
     */
    final void expandPlaylist() {
        // Built with the application context and addressed to the manager service class by its
        // EXPAND action.
        final Intent expandPlaylistIntent =
                new Intent("com.stream.murotal.alquran.Podcast17068.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Podcast17068_PlaylistManager.class);
        // The playlist gets the same id, trigger, modes and episode activity as the static one in
        // onCreate but no tracks; the resource ids of the track files, titles, descriptions and
        // types go to the service in the intent extras below.
        final Playlist playlist =
                (new PlaylistBuilder(this))
                        .setId("Podcast17068/podcast_playlist_546688_495624_17068")
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17068_Episode")
                        .build();

        if (playlist != null) {
            // The playlist reaches the manager through this static setter rather than the intent,
            // so it is set before startService.
            Podcast17068_PlaylistManager.setCurrentPlaylist(playlist);
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17068_track_files);
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17068_track_titles);
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17068_track_descriptions);
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17068_track_types);
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                    "Podcast17068_playlist.json");
            // Asks the manager to write the expanded result to the JSON file named just above.
            expandPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandPlaylistIntent);
            // The spinner stays until PlaylistManagerReceiver calls hideRefreshProgress on
            // PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // On a failed build the user sees a toast and the list is redrawn with whatever
            // playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


    /**
     * Current shuffle mode.
     *
     * @return Current shuffle mode, always ShuffleMode.SEQUENTIAL here.
     */
    final ShuffleMode currentShuffleMode() {
        // The local starts as null, so the inner branch always runs; precedence is the screen's
        // playlist, then the service, then SEQUENTIAL when neither exists.
        ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }


    /**
     * Save list position and player state
     */
    private void savePreferences() {
        // Records the first visible row and its pixel offset, which refreshList passes to
        // setSelectionFromTop; for example row 12 scrolled up 30 px stores listIndex 12 and
        // listTop -30.
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        final int top = (v == null) ? 0 : v.getTop();
        // getPreferences gives this activity's private preference file, the same one refreshList
        // reads from.
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // Player state is stored by enum name and the current track by playlist index,
                    // only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }


    /**
     * Check whether the playlist set in the audio service is the one shown here.
     *
     * @return True if the service plays from this playlist, otherwise false.
     */
    final boolean isPlayingPlaylist() {
        /** Playing from the current playlist? */
        boolean isPlaylistPlaying = false;

        // False whenever either the service or the playlist is missing; otherwise Playlist.matches
        // decides whether the service's playlist is this one.
        if (audioService != null && playlist != null) {
            final Playlist playingPlaylist = audioService.getPlaylist();
            isPlaylistPlaying = playlist.matches(playingPlaylist);
        }

        return isPlaylistPlaying;
    }


    /**
     * Build Android intent for sharing the current track, or the app name
     * if no track is playing or shown.
     *
     * @return Sharing intent
     */
    private Intent buildShareIntent() {
        // The text is built in priority order: the service's now-playing text plus item URI when
        // it is active, else the playlist's current item through buildTitle, else the app name.
        String title = "";

        if (audioService != null && audioService.isActive()) {
            final String track = audioService.getNowPlayingText();

            // The "no track" placeholder is not shared as if it were a title.
            if ((track != null) &&
                    (track.length() > 0) &&
                    (!track.equals(getString(R.string.no_track)))) {
                title = getString(R.string.listening_to, track);
            }

            final AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                // A space separates the now-playing text from the URI, e.g. "Listening to X"
                // followed by " " and the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // buildTitle already wraps its text in the listening_to wording.
            title = buildTitle(playlist.getCurrentItem());
        }

        // Fallback: "listening to" with the app title from ActionBarHelper.
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);

        return shareIntent;
    }


    /** Currently showing track info */
    boolean showingTrackInfo;

    /** Track info data that can be passed between configuration changes */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line stream summary built in applyTrackInfo; it is empty when no metadata was fetched,
     * which hides the Shoutcast rows in the dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;

    /** Position of scrollable text view showing track description */
    int trackInfoScrollY;

    /** The view to use when viewing track info */
    private View trackInfoView;

    /** Handler for posting work to the UI thread */
    final private Handler handler = new Handler();

    /** Display rotation at creation */
    private int displayRotation = -1;

    /** Object state that may be passed between configuration changes */
    private String statusText;
    /**
     * Compared by hasNewHtml against a live stream's URI and saved and restored under the key
     * LastBad7Html; volatile makes writes from another thread visible to the UI thread.
     */
    volatile String lastHtml;

    /** Background image */
    private ImageView backgroundImage;

    /** Where the current playlist originates from */
    private PlayMode playbackSource = PlayMode.STREAM;

    /** Current "toast" view */
    private Toast toast = null;

    /** Theme ID */
    int themeId = -1;

    @Override
    protected void onDestroy() {
        // ActivityHooks is notified before the framework's onDestroy runs.
        ActivityHooks.onDestroy(this);

        super.onDestroy();
        final AudioService audioService = this.audioService;

        // Stops a pending track info fetch started in onPrepareDialog and drops the reference.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackItem = null;
        this.audioService = null;

        // Clearing both drawables lets the background image and its bitmap be released with the
        // activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // -1 means the theme id has not been resolved yet; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        /**
         * Background image and frosting (the colored "glass" in front of the image).
         * The frosting color is in ARGB format.
         */
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            final Resources resources = getResources();

            ImageLoader.loadImage(
                    backgroundImage,
                    resources,
                    R.drawable.podcast17068_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB with alpha 0x7F of 0xFF, so the frosting is about half opaque over the
            // background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        /** Status information preserved across configuration changes */
        boolean isShowingTrackInfo = false;

        // A bundle exists only when the activity is recreated, e.g. after rotation, and restores
        // the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            /** Track info */
            isShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String m = "got mLastBad7Html: " + lastHtml;
            // Non-null only if a fetch was still in progress when the state was saved.
            trackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackItem != null) {
                isShowingTrackInfo = true;
            }

            /** Strings */
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            /** Status text */
            statusText = savedInstanceState.getString("StatusText");
            // Re-applies the saved text to the track title view.
            if (statusText != null) {
                setStatusText(statusText);
            }

            /**
             * Whether to show and start the refresh animation once the action is ready.
             */
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            /** Whether the refresh action is needed */
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            /** Whether expanding the playlist is the correct operation on refresh */
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every creation; refreshList only auto-plays when this flag is true.
        needsPlaylistSync = false;

        /** Load the saved playlist, or create a new one */
        if (!Podcast17068_PlaylistManager.isExpanding(this)) {
            /** Set or reset flag */
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Podcast17068_track_types, R.array.Podcast17068_track_files);

            /** There is an expandable playlist, so load the saved one */
            if (playlistExpandable) {
                // Expandable playlists get the refresh action in the options menu.
                needRefreshAction = true;

                // 86400000 ms is 24 hours; a fresh start passes 24 h, while a restore with the
                // track info dialog showing or pending passes 0.
                loadPlaylist(!showingTrackInfo && !isShowingTrackInfo ? 86400000L : 0L);
            } else {
                /**
                 * Static playlist. Use resource IDs to construct the initial playlist.
                 * These will be our primary data source for the ListView
                 */
                final Playlist playlist = (new PlaylistBuilder(this))
                        .setId("Podcast17068/podcast_playlist_546688_495624_17068")
                        .setTracks(this,
                                R.array.Podcast17068_track_files,
                                R.array.Podcast17068_track_titles,
                                R.array.Podcast17068_track_descriptions,
                                R.array.Podcast17068_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17068_Episode")
                        .build();

                // A static playlist is assigned directly with no manager round trip, and
                // refreshList then builds the adapter for it.
                Podcast17068.this.playlist = playlist;
                refreshList(listView);
            }
        } else {
            // While the manager is still expanding, nothing is loaded here; the PLAYLIST_EXPANDED
            // broadcast delivers the playlist later. A fresh start recomputes the flags, a restore
            // keeps those from the bundle.
            if (savedInstanceState == null) {
                /** Set or reset flag */
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Podcast17068_track_types, R.array.Podcast17068_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast17068_PlaylistManager.isExpanding(this)) {
                // showRefreshProgress defers the spinner when the menu, and so refreshItem, does
                // not exist yet.
                showRefreshProgress();
            }
        }

        /** Volume control should always apply to streaming content. */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /** Inflate audio info section */
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        /** Set up theme */
        ThemeHelper.apply(this);

        final Display display =
                ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // Rotation of the default display at creation time.
            displayRotation = display.getRotation();
        }
    }
    /**
     * The displayed playlist; it may stay null until a PLAYLIST_LOADED or PLAYLIST_EXPANDED
     * broadcast sets it, and PlaylistManagerReceiver replaces it.
     */
    Playlist playlist;

    /** Cache used by the list adapter */
    KeyValueCache keyValueCache;

    /**
     * Dialog ids passed to showDialog: 0 for errors, 2 for track info and 3 for the loading
     * progress dialog.
     */
    private final static int DIALOG_ERROR = 0;

    /** Track info dialog */
    private final static int DIALOG_TRACK_INFO = 2;

    /** The current track info, or null if none. */
    AudioItem trackItem;

    /** Show "loading..." dialog */
    private final static int DIALOG_LOADING = 3;

    /** Current task */
    CacheRefreshTask3 trackInfoTask;
    /**
     * trackInfoTask holds the CacheRefreshTask3 started by startCacheRefreshTask and is cancelled
     * in onStop; currentTask holds the metadata fetch from onPrepareDialog and is cancelled in
     * onDestroy.
     */
    TrackInfoTask2 currentTask;

    /** Audio service related stuff */
    AudioService audioService;

    /** Offset of list positions within the playlist */
    private int listOffset;

    /** File containing information on audio cache (downloading) */
    final static String CACHE_FILENAME = "Podcast17068_cache.dat";

    /** Whether "set as ringtone" is allowed */
    private boolean ringtoneEnabled = true;

    /** Whether "set as notification" is allowed */
    private boolean notificationEnabled = true;

    /** Whether "set as alarm" is allowed */
    private boolean alarmEnabled = true;

    /** Whether to share a link to the current track */
    private boolean shareEnabled = true;

    /** Whether to show the share icon at the top of the screen. */
    private boolean shareMenuEnabled = false;

    /** Audio cache service state */
    AudioCacheService audioCacheService;
    /**
     * Set in onStart just before bindService and cleared in onStop; together with audioCacheBound
     * it prevents a second bind.
     */
    private boolean audioCacheBinding;

    /** Service connections */
    private ServiceConnection audioConnection = new PodcastServiceConnection(this);
    /**
     * Both connections hold this activity, and onStop passes the same objects to unbindService.
     */
    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection(this);

    /**
     * Whether we're currently connected to the AudioService  (and can send
     * messages to it).
     */
    boolean  serviceBound = false;
    /**
     * True from the bind request until onStop clears it along with serviceBound, so
     * bindAudioService and playTrack do not bind twice.
     */
    private boolean  bindPending = false;

    /** Timer for updating the track playback position */
    private ProgressTimer metadataListener = new ProgressTimer(new ProgressTicker2(this));

    /** This runnable may be called whether seek bar is currently visible or not */
    Runnable updateRunnable = new PodcastVisibilityToggleRunnable(this);

    /**
     * Dialogs are created once in onCreateDialog and then filled in here each
     * time they are shown.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // onCreateDialog creates each dialog once, so the track info fields are refilled here
        // every time the dialog is shown.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and onCreateDialog has inflated
            // trackInfoView.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView;
                View headingView;
                View rowView;

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing or empty title shows the "track has no title" string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                headingView = trackInfoView.findViewById(R.id.artist_heading);
                rowView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // The same pattern repeats for artist, album, year, Shoutcast and description: a
                // null or empty value hides the heading, line and text views, otherwise all three
                // are shown and the text set.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                rowView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                rowView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                rowView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                rowView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollview =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollview != null) {
                            // Posted to the scroll view's queue so it runs after the new
                            // description has been laid out.
                            scrollview.post(new ScrollToPositionTask2(Podcast17068.this, scrollview));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (rowView != null) {
                        rowView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_LOADING) {
            // The progress dialog's appearance itself starts the fetch for trackItem, which
            // onContextItemSelected set just before showDialog.
            AudioItem item = trackItem;

            if (item != null) {
                // Live streams fetch metadata only when their URI differs from lastHtml; the same
                // URI shows the dialog with empty metadata at once.
                if (item.getTrackType().isLiveStream()) {
                    final String html = item.getUri();

                    if (hasNewHtml(html)) {
                        /** New foreground task */
                        trackItem = item;
                        final EpisodeLoadListener episodeTrackLoadListener =
                                new EpisodeLoadListener(Podcast17068.this, item);
                        final MetadataTask episodeTask =
                                new MetadataTask(episodeTrackLoadListener);
                        // Kept in currentTask so onDestroy can cancel it and loadTrackInfo can
                        // clear it.
                        currentTask = episodeTask;

                        episodeTask.execute(item.getUri());
                    } else {
                        /** Same stream as last time, so show it without metadata */
                        loadTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    /** Foreground task */
                    trackItem = item;
                    final EpisodeTrackInfoCallback trackInfoCallback =
                            new EpisodeTrackInfoCallback(Podcast17068.this, item);

                    // Assets are opened from the APK by path: playlist id plus "/" plus item URI,
                    // or the URI alone when the id is null or empty; for example id P and URI
                    // t.mp3 give P/t.mp3.
                    if (item.isAsset()) {
                        final MetadataLoadTask asyncTask =
                                new MetadataLoadTask(trackInfoCallback);
                        currentTask = asyncTask;

                        try {
                            final String fileUri = item.getUri();
                            String path = playlist != null ? playlist.getId() : null;

                            if (path != null && !"".equals(path)) {
                                path += "/" + fileUri;
                            } else {
                                path = fileUri;
                            }

                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a descriptor, which leads to the catch below.
                            final AssetFileDescriptor afd = getAssets().openFd(path);

                            asyncTask.execute(afd);
                        } catch (final IOException e) {
                            e.printStackTrace();

                            // On failure the task and item are forgotten and EpisodeTrackInfoTask
                            // is posted for the item instead.
                            currentTask = null;
                            trackItem = null;

                            if (handler != null) {
                                handler.post(new EpisodeTrackInfoTask(Podcast17068.this, item));
                            }
                        }
                    } else {
                        // Remote non-stream tracks load their information from the URI through
                        // StreamLoadTask.
                        final StreamLoadTask streamTask =
                                new StreamLoadTask(trackInfoCallback);

                        currentTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // A null trackItem posts TrackInfoErrorToast3 instead of starting any fetch.
                    handler.post(new TrackInfoErrorToast3(Podcast17068.this));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // Runs once per id; the views created here are reused on later shows, which is why
        // onPrepareDialog refills them.
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                /** Inflate the layout */
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // trackInfoView is kept in a field so onPrepareDialog and onSaveInstanceState can
                // reach its child views.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(Podcast17068.this))
                        .setOnCancelListener(new DialogCancelListener3(Podcast17068.this))
                        .create();
                break;

            case DIALOG_LOADING:
                final ProgressDialog progressDialog =
                        new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes through LoadingCancelListener.
                progressDialog.setOnCancelListener(new LoadingCancelListener(this));
                break;

            default:
                // Unknown ids fall back to the framework, whose default returns null.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position;
        // Menu items carry the list row (info.position) as item id, and onContextItemSelected adds
        // listOffset again; with listOffset 0, row 5 is playlist position 5.
        final int playlistPosition = listOffset + position;
        final Playlist playlist = this.playlist;

        if (playlist != null) {
            /** Check if this item is in the playlist and valid */
            final boolean valid = playlist.isValidIndex(playlistPosition);

            if (valid) {
                final AudioItem selectedItem =
                        playlist.getItem(playlistPosition);

                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Download, playback and delete options all need the bound cache service; without
                // it only track info, ringtone, notification, alarm and share are offered.
                if (audioCacheService != null) {
                    // Remote, non-asset tracks that are not cached get download-related options;
                    // everything else takes the else branch.
                    if ((selectedItem != null) &&
                            (selectedItem.isRemote()) &&
                            (!selectedItem.isAsset()) &&
                            (!audioCacheService.isCached(selectedItem.getUri()))) {
                        if (enableDownload) {
                            final String selectedUrl = selectedItem.getUri();
                            final CacheState state =
                                    (audioCacheService != null) ?
                                            audioCacheService.getObject(selectedUrl) : null;

                            // After the negation below, isDownloading means "no download queued,
                            // running, finished or playing"; e.g. state null gives true and offers
                            // download, state QUEUED gives false.
                            boolean isDownloading =
                                    (state == CacheState.QUEUED) ||
                                            (state == CacheState.DOWNLOADING) ||
                                            (state == CacheState.DOWNLOADED) ||
                                            (state == CacheState.PLAYING);

                            isDownloading = !isDownloading;

                            /** Add a "download + play" option if it's not streaming */
                            if (isDownloading) {
                                final boolean isStreaming;
                                {
                                    final String url = selectedItem.getUri();
                                    final CacheState cacheState =
                                            (audioCacheService != null) ?
                                                    audioCacheService.getObject(url) : null;
                                    // "Download and play" is hidden while the track is in the
                                    // STREAMING state; plain download stays.
                                    isStreaming = cacheState == CacheState.STREAMING;
                                }

                                if (!isStreaming) {
                                    menu.add(AUDIO_DOWNLOAD_GROUP_ID,
                                            info.position, 0,
                                            R.string.audio_context_menu_download_and_play);
                                }

                                menu.add(DOWNLOAD_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_download);
                            }
                        }

                        /** Add option to cancel download in progress */
                        boolean isDownloading;
                        {
                            final String selectedUrl = selectedItem.getUri();
                            final CacheState state =
                                    (audioCacheService != null) ?
                                            audioCacheService.getObject(selectedUrl) : null;
                            // Cancel is only offered while actively DOWNLOADING, not while QUEUED.
                            isDownloading = state == CacheState.DOWNLOADING;
                        }

                        if (isDownloading) {
                            menu.add(CANCEL_DOWNLOAD_GROUP_ID,
                                    info.position, 0, R.string.audio_context_menu_cancel_download);
                        }

                        boolean isPlayingFromCache = false;
                        boolean isStreamingOnly = false;

                        {
                            final String selectedUrl = selectedItem.getUri();
                            final CacheState state =
                                    (audioCacheService != null) ?
                                            audioCacheService.getObject(selectedUrl) : null;

                            // "Stream only" appears when the state is none of STREAMING,
                            // DOWNLOADING, DOWNLOADED or PLAYING, e.g. null or QUEUED.
                            isPlayingFromCache =
                                    (state == CacheState.STREAMING) ||
                                            (state == CacheState.DOWNLOADING) ||
                                            (state == CacheState.DOWNLOADED) ||
                                            (state == CacheState.PLAYING);

                            isStreamingOnly = !isPlayingFromCache;
                        }

                        if (isStreamingOnly) {
                            /** Allow "stream only" option */
                            menu.add(STREAM_GROUP_ID,
                                    info.position, 0, R.string.audio_context_menu_stream);
                        }

                        /** Is the currently selected item playing from this playlist? */
                        boolean isPlaylistPlaying = false;
                        if (audioService != null && playlist != null) {
                            final Playlist playingPlaylist = audioService.getPlaylist();
                            // True only for the row that is the current track of the playlist the
                            // service is playing.
                            isPlaylistPlaying =
                                    playlist.matches(playingPlaylist)  &&
                                            playlist.isCurrentIndex(playlistPosition);
                        }

                        // audioService cannot be null here, because isPlaylistPlaying can only be
                        // true when it was non-null.
                        if (isPlaylistPlaying && audioService.isPlaying()) {
                            menu.add(PAUSE_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (isPlaylistPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);

                            // Rewind is offered once the service's playback position is past 0.
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(REWIND_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            /** See if there is a saved position to rewind */
                            if (audioCacheService.getInt(selectedItem.getUri()) > 0) {
                                // For rows not playing now, a saved position above 0 in the cache,
                                // keyed by URI, allows rewinding.
                                menu.add(REWIND_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        /** Track is already cached or cannot be cached */
                        /** Is the currently selected item playing from this playlist? */
                        boolean isPlaylistPlaying = false;
                        if (audioService != null && playlist != null) {
                            final Playlist playingPlaylist = audioService.getPlaylist();
                            isPlaylistPlaying =
                                    playlist.matches(playingPlaylist) &&
                                            playlist.isCurrentIndex(playlistPosition);
                        }

                        // This branch reads the playlist's own player state, while the uncached
                        // branch asks the service's isPlaying and isPaused.
                        final PlayerState playerState = playlist.getPlayerState();

                        // Play is offered unless this row is current and Playing; e.g. a paused
                        // current row gets Play and Stop.
                        if (!isPlaylistPlaying || playerState != PlayerState.Playing) {
                            menu.add(PLAY_GROUP_ID,
                                    info.position, 0, R.string.audio_context_menu_play);
                        }

                        if (isPlaylistPlaying) {
                            // Pause is also offered while Preparing.
                            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                                menu.add(PAUSE_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_pause);
                            }

                            if (playerState != PlayerState.Stopped) {
                                menu.add(STOP_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_stop);
                            }

                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(REWIND_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            /** See if there is a saved position to rewind */
                            if (audioCacheService.getInt(selectedItem.getUri()) > 0) {
                                menu.add(REWIND_GROUP_ID,
                                        info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }

                        if (selectedItem != null) {
                            // Delete is only offered for tracks the cache service reports as
                            // cached.
                            final boolean hasOption = audioCacheService.isCached(selectedItem.getUri());
                            if (hasOption) {
                                menu.add(DELETE_GROUP_ID, info.position, 0, R.string.audio_context_menu_delete);
                            }
                        }
                    }
                }

                // These options appear for every valid row, subject to their enable flags.
                menu.add(TRACK_INFO_GROUP_ID, info.position, 0, R.string.track_info_dialog_title);
                if (ringtoneEnabled) {
                    menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.ringtone);
                }
                if (notificationEnabled) {
                    menu.add(NOTIFICATION_GROUP_ID, info.position, 0, R.string.notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(ALARM_GROUP_ID, info.position, 0, R.string.alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled;

        // The item id is the list row stored by onCreateContextMenu; -1 goes to the framework
        // unchanged.
        final int selectedIndex = item.getItemId();

        if (selectedIndex != -1) {
            final int position = listOffset + selectedIndex;
            final Playlist playlist = this.playlist;

            // Each group id stands for one action, so group ids have to stay distinct.
            switch (item.getGroupId()) {
                /** Set as ringtone */
                case RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                /** Set as notification sound */
                case NOTIFICATION_GROUP_ID:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                /** Set as alarm sound */
                case ALARM_GROUP_ID:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                /** Share this item */
                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            final AudioItem selectedItem = playlist.getItem(position);

                            if (selectedItem != null) {
                                String title = buildTitle(selectedItem);

                                /** Fall back to the app name */
                                if (title.length() == 0) {
                                    final String appName =
                                            ActionBarHelper.getTitle(this, themeId);
                                    // Same app-name fallback as buildShareIntent.
                                    title = getString(R.string.listening_to, appName);
                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                /** Show track info */
                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            trackItem = selectedItem;
                            // trackItem must be set first, because onPrepareDialog for
                            // DIALOG_LOADING starts the fetch from it.
                            showDialog(DIALOG_LOADING);
                        }
                    }
                    break;

                /** Download track to cache and play it */
                case AUDIO_DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        // Live streams are never downloaded.
                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument is true here and false in the plain download
                                // case, matching the AUTOPLAY extra sent when the service is not
                                // bound.
                                audioCacheService.requestDownload(selectedItem.getUri(), false, true);
                                // This break leaves the whole switch, skipping the intent
                                // fallback.
                                break;
                            }

                            // Without a bound cache service the request goes as an intent;
                            // AudioCacheServiceReceiver plays a track only when the DOWNLOADED or
                            // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                            final Intent intent =
                                    new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;

                /** Download track to cache */
                case DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(selectedItem.getUri(), false, false);
                                break;
                            }

                            final Intent intent =
                                    new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;

                /** Cancel download in progress */
                case CANCEL_DOWNLOAD_GROUP_ID:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                /** Stream only */
                case STREAM_GROUP_ID:
                    // "Stream only" and "Play" both go through playTrack; the difference lies only
                    // in which menu offered them.
                    playTrack(position);
                    break;

                /** Play track */
                case PLAY_GROUP_ID:
                    playTrack(position);
                    break;

                /** Pause a track playing from this playlist */
                case PAUSE_GROUP_ID:
                    boolean isPlaylistPlayingForRow = false;

                    if (audioService != null && playlist != null) {
                        final Playlist playingPlaylist = audioService.getPlaylist();

                        // Re-checked at selection time, since playback may have moved on after the
                        // menu was built.
                        isPlaylistPlayingForRow =
                                playlist.matches(playingPlaylist) &&
                                        playlist.isCurrentIndex(position);
                    }

                    if (audioService != null && playlist != null && isPlaylistPlayingForRow) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);

                        // The pause action name comes from the service, and the intent targets the
                        // service's own class.
                        Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                null, this,
                                audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;

                /** Stop a track playing from this playlist */
                case STOP_GROUP_ID:
                    boolean isPlaylistPlayingForRow2 = false;

                    if (audioService != null && playlist != null) {
                        final Playlist playingPlaylist = audioService.getPlaylist();

                        isPlaylistPlayingForRow2 =
                                playlist.matches(playingPlaylist) &&
                                        playlist.isCurrentIndex(position);
                    }

                    if (audioService != null && playlist != null && isPlaylistPlayingForRow2) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);

                        Intent serviceIntent = new Intent(audioService.getStopAction(),
                                null, Podcast17068.this,
                                audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;

                /** Rewind the currently playing or last played track to the beginning */
                case REWIND_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean dataChanged = false;

                        final Playlist playingPlaylist = audioService.getPlaylist();

                        final boolean isPlaylistPlayingForRow3 =
                                playlist.matches(playingPlaylist) &&
                                        playlist.isCurrentIndex(position);

                        // For the current track the service seeks to 0 and the saved position is
                        // reset; for other tracks only the saved position is reset. Either way the
                        // adapter redraws the row.
                        if (isPlaylistPlayingForRow3) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);

                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUri(position), 0);
                            }

                            dataChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUri(position), 0);
                            dataChanged = true;
                        }

                        if (dataChanged) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                /** Delete track from cache directory */
                case DELETE_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                // A bound cache service deletes directly; otherwise a DELETE
                                // intent is sent, and AudioCacheServiceReceiver shows a toast on
                                // the DELETED broadcast.
                                audioCacheService.deleteCache(selectedItem.getUri());
                                break;
                            }

                            final Intent intent =
                                    new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                    break;

                default:
                    // Unknown groups return the framework's answer directly, skipping handled =
                    // true.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


    /**
     * Check if we need to refresh the track info
     *
     * @param html URI
     * @return true if we have a new URI, otherwise false
     */
    private boolean hasNewHtml(final String html) {
        boolean hasTrackHtml = false;

        // A null URI counts as not new, so no fetch starts; e.g. lastHtml null and html "x"
        // returns true.
        if (html != null && !html.equals(lastHtml)) {
            hasTrackHtml = true;
        } else {
            hasTrackHtml = false;
        }

        return hasTrackHtml;
    }


    /**
     * The repeat mode goes to the service, the playlist and the preferences; a non-empty mode text
     * is also shown in a toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String mode) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // A named preference file separate from the getPreferences file used by savePreferences.
        final SharedPreferences settings =
                getSharedPreferences(
                        "com.stream.murotal.alquran.SoundBoardActivity",
                        Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // The menu paths pass null, so they change the mode without a toast.
        if (mode != null && mode.length() > 0) {
            if (mode != null && mode.length() > 0) {
                // One toast is created and reused, so quick taps replace its text instead of
                // queueing new toasts.
                if (toast == null) {
                    toast =
                            Toast.makeText(Podcast17068.this,
                                    "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(mode);
                    toast.show();
                }
            }
        }
    }


    /** Set up the UI with a new track info */
    void loadTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Cleared before posting, so a following showDialog can start a new fetch;
        // PodcastLoadRunnable runs on the UI thread through the handler.
        currentTask = null;
        trackItem = null;

        /** Post this to the UI thread */
        if (handler != null) {
            handler.post(new PodcastLoadRunnable(this, item, metadata));
        }
    }


    /** Stops the blinking of the elapsed time. */
    void stopTimeBlinker() {
        // Delegates to the ProgressTimer created with a ProgressTicker2 for this activity.
        metadataListener.stop();
    }

    /** The PLAYER_TYPE this screen's PLAY intents carry. */
    final int getPlaybackSource() {
        return 2;
    }

    /** Forgets the track info fetch: no task and no item are pending any more. */
    void clearTrackInfoTask() {
        currentTask = null;
        trackItem = null;
    }

    /** A newly filled track info dialog opens scrolled to its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Fill in the track info fields from the item and the stream metadata */
    void applyTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Compared by reference, so only the exact instance returned by StreamMetadata.empty()
        // counts as "no metadata".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Item title, two line breaks, then the song; e.g. "Radio" and "Song" give
                // "Radio", an empty line, "Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Five lines: online when status is non-zero, otherwise offline; then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always emptied here, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }


    /** Whether the given URI has a cached file */
    boolean isFileCached(final String uri) {
        // The checks short-circuit, so getFilePath is only called with a non-empty URI and a bound
        // cache service.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getFilePath(uri)).exists();
    }


    /** Start playing the track at the given position */
    private void playTrack(final int position) {
        final Playlist playlist = this.playlist;

        if (playlist != null) {
            // The playlist's current index moves even when no service is bound and nothing is
            // sent.
            playlist.setCurrentIndex(position);
        }

        final AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);

        // Without a bound service nothing is played; the service is given the playlist before the
        // PLAY intent.
        if ((selectedItem != null) && (audioService != null)) {
            audioService.setPlaylist(this.playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);

            final Intent playTrackIntent =
                    new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());

            playTrackIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);

            /** Check if the cache service has a position to resume playback */
            if (audioCacheService != null) {
                final int cachePosition =
                        audioCacheService.getInt(selectedItem.getUri());

                // A saved position of 0 or more is sent as SEEK_TO so playback resumes; a negative
                // value adds nothing.
                if (cachePosition >= 0) {
                    playTrackIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", cachePosition);
                }
            }

            startService(playTrackIntent);

            /** Look up the track title view again on next use */
            trackTitleView = null;

            /** Bind the service if not bound yet */
            if (!serviceBound) {
                bindPending = true;
                // Binding uses the PLAY intent; bindPending keeps bindAudioService from binding a
                // second time.
                bindService(playTrackIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }


    /**
     * Binds the Audio service unless it is bound or being bound.
     */
    final void bindAudioService()
    {
        // Binds only when neither bound nor pending; the START intent carries PLAYER_TYPE 2, as
        // the PLAY intents do.
        if  (!serviceBound && !bindPending) {
            bindPending = true;
            Intent audioIntent =
                    new Intent("com.stream.murotal.alquran.audio.action.START",
                            null, this,
                            AudioService.class);
            audioIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /** Whether to start the refresh progress once the action item is available */
    private boolean refreshInProgress = false;

    /** Whether the refresh action is shown in the menu */
    private boolean needRefreshAction;

    /** Save the scroll position */
    private Parcelable listState;

    private boolean retainingConfig;

    /** Whether the playlist is expanded from the track resources */
    private boolean playlistExpandable;
    boolean needsPlaylistSync;
    /**
     * Refresh action item, used to show progress
     */
    private MenuItem refreshItem;

    private void showRefreshProgress() {
        // Before the menu exists, refreshInProgress is set instead, and onCreateOptionsMenu calls
        // back here once it finds refreshItem.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            /** Start the progress once the menu is created */
            refreshInProgress = true;
        }
    }


    /**
     * Restore the regular action
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Also clears a pending request, so a spinner that never appeared will not start later.
        refreshInProgress = false;
    }


    /**
     * Save the current playlist via the playlist manager service.
     */
    final void savePlaylist() {
        final Intent savePlaylistIntent =
                new Intent("com.stream.murotal.alquran.Podcast17068.PlaylistManager.action.SAVE", null, this,
                        Podcast17068_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                "Podcast17068_playlist.json");
        // The manager takes the playlist from this static hand-off, so it is set before the
        // service is started.
        Podcast17068_PlaylistManager.setCurrentPlaylist(playlist);

        startService(savePlaylistIntent);
    }


    /** Group IDs used for the context menu */
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    /**
     * The group ids must stay distinct because onContextItemSelected switches on them; 5 and 7 to
     * 10 are not used.
     */
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int AUDIO_DOWNLOAD_GROUP_ID = 11;
    private static final int DOWNLOAD_GROUP_ID = 12;
    private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int STREAM_GROUP_ID = 14;
    private static final int PLAY_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int REWIND_GROUP_ID = 18;
    private static final int DELETE_GROUP_ID = 19;


    @Override
    public void onClick(final View v) {
        // A null view is ignored.
        if (v == null) {
            return;
        }

        final int id = v.getId();

        // Play gives the service this playlist and plays its current index, or 0 when there is no
        // playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.syncPlaylist();

                final Intent playIntent =
                        new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());

                playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);

                playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                startService(playIntent);
            }
        } else if (id == R.id.pause) {
            // Pause and stop need a bound service; otherwise the click does nothing.
            if (audioService != null) {
                final Intent pauseIntent =
                        new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent =
                        new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist it handles previous and next; otherwise only
            // the list's current index moves and the rows redraw.
            if (isPlayingPlaylist()) {
                final Intent prevIntent =
                        new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                final Intent nextIntent =
                        new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE on the playlist only; the service is not told
            // here.
            final ShuffleMode mode = currentShuffleMode() == ShuffleMode.SEQUENTIAL ?
                    ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
            final String message = mode == ShuffleMode.SHUFFLE ?
                    getString(R.string.audio_shuffle_is_on) :
                    getString(R.string.audio_shuffle_is_off);
            if (playlist != null) {
                playlist.setShuffleMode(mode);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; without a playlist it
            // starts from OFF, so the first tap sets ONE_TRACK.
            final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (mode) {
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


    /** Shows the status text */
    private TextView trackTitleView;


    /** Show the track title with artist, album and date, followed by its URI */
    private String buildTitle(final AudioItem item) {
        // Example: title "T", artist "A" and a parsable date give "T (A, <date>) " plus the URI,
        // then wrapped in the listening_to string.
        String title = "";

        if (item != null) {
            final String name = item.getTitle();

            if (name != null && name.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String date = item.getDate();

                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasDate = (date != null) && (date.length() > 0);
                title = name;

                // The parentheses are added only when at least one of artist, album or date is
                // present.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";

                    if (hasArtist) {
                        /** Album and date are optional */
                        title += artist;

                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasDate) {
                            // The date string is parsed and formatted as an abbreviated date.
                            final Date publicationDate = DateParser.parse(date);
                            title += ", " +
                                    DateUtils.formatDateTime(this,
                                            publicationDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        /** Date is optional */
                        title += album;

                        if (hasDate) {
                            final Date publicationDate = DateParser.parse(date);
                            title += ", " +
                                    DateUtils.formatDateTime(this,
                                            publicationDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        final Date publicationDate = DateParser.parse(date);
                        title +=
                                DateUtils.formatDateTime(this,
                                        publicationDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                if (title.length() > 0) {
                    // title already holds the name here, so a space always separates it from the
                    // URI.
                    title += " ";
                }
                title += item.getUri();
            } else {
                /** At the very least, we show the file or URI */
                final String uri = item.getUri();

                // With no title, only the URI is used; a null or empty URI leaves the title empty.
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                }
            }
        }

        // Every path goes through listening_to, including a null item, which passes an empty
        // title.
        return getString(R.string.listening_to, title);
    }


    /** Monitors Audio Cache Service state */
    private Podcast17068$AudioCacheServiceReceiver audioCacheReceiver;

    /** Monitors Audio Service state */
    private Podcast17068$AudioServiceReceiver audioServiceReceiver;

    /** Monitors Set Ringtone Service state */
    private Podcast17068$SetRingtoneReceiver ringtoneReceiver;

    /** Monitors the playlist manager */
    private Podcast17068$PlaylistManagerReceiver playlistReceiver;

    boolean hasTrackHtml = false;


    /**
     * Register various broadcast listeners.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // ActivityHooks is notified after the framework's onStart.
        ActivityHooks.onStart(this);

        /** Apply the theme to the action bar */
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Reads the default play mode from the podcast preferences on every start.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // Runs on every start, because onStop unbinds; bindAudioService itself avoids duplicate
        // binds.
        bindAudioService();

        // The cache service is bound once per start; onStop unbinds it and clears both flags.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;

            bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
                            this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so the next start registers it again.
        if (audioCacheReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            // An intent with no categories still matches a filter that lists CATEGORY_DEFAULT, so
            // plain broadcasts reach the receiver.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17068$AudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null) {
                registerAppReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");

            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17068$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17068$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter(
                            "com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17068.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast17068$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, filter);
            }
        }
    }


    /** Register a receiver for broadcasts sent from within this app */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // From API 33 (TIRAMISU) an export flag can be passed; RECEIVER_NOT_EXPORTED stops other
        // apps' broadcasts from reaching these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /** Bound to Audio cache service */
    boolean audioCacheBound;

    /**
     * Found lazily by setTimeText and kept afterwards.
     */
    TextView timeCurrentView;
    /**
     * AudioServiceReceiver only updates it when non-null, and onStop sets it back to null.
     */
    SeekBar seekBar;

    /**
     * Ask the playlist manager service to load the saved playlist.
     */
    private void loadPlaylist(final long maxAge) {
        // The manager's reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; on the latter
        // PlaylistManagerReceiver calls expandPlaylist.
        Intent loadPlaylistIntent =
                new Intent("com.stream.murotal.alquran.Podcast17068.PlaylistManager.action.LOAD",
                        null, this,
                        Podcast17068_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                "Podcast17068_playlist.json");
        // Passed in milliseconds, e.g. 86400000 for 24 hours or 0.
        loadPlaylistIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(loadPlaylistIntent);
    }


    /**
     * Set up or update the list adapter and restore the list position.
     *
     * @param listView Target ListView
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the current playlist and cache service,
            // either of which may be null; later calls update it, and a null cache service never
            // overwrites the adapter's cache.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast17068));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }

            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                final int index = settings.getInt("listIndex", 0);
                final int top = settings.getInt("listTop", 0);

                // Restores the scroll position written by savePreferences, with row 0 at offset 0
                // by default.
                getListView().setSelectionFromTop(index, top);
            }

            /** Sync up with the service once it is connected */
            if ((needsPlaylistSync) && (playlist != null) && (audioService != null)) {
                /** Is the playlist being played the one shown here? */
                final boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());

                // Plays track 0 when the service is active, or when it is paused on another
                // playlist.
                if (audioService.isActive() || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(0);
                }

                // Cleared so the auto-play happens at most once per sync request.
                needsPlaylistSync = false;
            }
        }
    }


    /** Give the playlist to the service, keeping the track it is playing */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                // When the service already holds the screen's current playlist object, no index
                // search is done and only the repeat mode is copied.
                if (servicePlaylist != playlist) {
                    // A service playing a different playlist keeps it; the method returns without
                    // calling setPlaylist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int newPos = servicePlaylist.getCurrentIndex();

                    // A service index of -1, or one that no longer points at the playing item,
                    // triggers a search in the new playlist first by item and then by URI.
                    if (newPos == -1 ||
                            !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(newPos))) {
                        /** Find the playing item in the new playlist */
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            newPos = newPlaylist.indexOf(currentItem);

                            if (newPos == -1) {
                                /** Contents may have changed, get by URI */
                                newPos = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newPos = -1;
                        }
                    }

                    // A position that is not valid, such as -1, leaves the new playlist's current
                    // index unchanged; e.g. the playing item found at index 3 makes 3 current.
                    if (newPlaylist.isValidIndex(newPos)) {
                        newPlaylist.setCurrentIndex(newPos);
                    }
                }

                // The new playlist takes the service's repeat mode before the service is given it.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // shareMenuEnabled starts false, in which case the share item is removed from the menu.
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        /** Keep a reference to show progress on the refresh item */
        if (needRefreshAction) {
            // refreshItem is kept so showRefreshProgress can swap its action view, and a spinner
            // requested earlier is applied now.
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            // Non-expandable playlists get no refresh item, and refreshItem stays null.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     *
     * @param menu Activity menu
     * @return Value returned by SherlockListActivity class
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);

        if (gotoItem != null) {
            boolean isGotoTrackVisible = false;

            if ((playlist != null) && (audioService != null)) {
                /** Is this playlist currently playing? */
                final Playlist playingPlaylist = audioService.getPlaylist();
                final boolean isCurrentPlaylist = playlist.matches(playingPlaylist);

                /** Has a current track? */
                final int currentTrack = playlist.getCurrentIndex();

                // Visible only when the service plays this playlist and the playlist has a current
                // track.
                isGotoTrackVisible  = isCurrentPlaylist && currentTrack != -1;
            }

            gotoItem.setVisible(isGotoTrackVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Handle action-bar item clicks here.
     *
     * @param item Menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.share:
                handled = true;
                startActivity(buildShareIntent());
                break;

            case R.id.goto_current_track:
                /** Open the episode screen at the current track */
                if (playlist != null && audioService != null) {
                    final Playlist audioPlaylist = audioService.getPlaylist();
                    final boolean isCurrentPlaylist = playlist.matches(audioPlaylist);
                    final int currentTrack = playlist.getCurrentIndex();

                    // The same check as onPrepareOptionsMenu; FLAG_ACTIVITY_CLEAR_TOP brings back
                    // an existing episode screen and finishes any activities above it.
                    if (isCurrentPlaylist && (currentTrack != -1)) {
                        final Intent loadEpisodeIntent =
                                new Intent(Podcast17068.this,
                                        Podcast17068_Episode.class);

                        loadEpisodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loadEpisodeIntent.putExtra("TRACK_INDEX", currentTrack);

                        /** Set up the playlist for the episode activity */
                        Podcast17068_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(loadEpisodeIntent);
                    } else {
                        Toast.makeText(Podcast17068.this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast17068.this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                final ShuffleMode shuffleModeOn = ShuffleMode.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                final ShuffleMode shuffleModeOff = ShuffleMode.SEQUENTIAL;
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only with a playlist; otherwise they fall
                // through to ActionBarHelper.handleMenuItem. A null text means no toast.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.stop:
                final AudioService audioService = this.audioService;
                if (audioService != null) {
                    final Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());

                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it after the
                // expansion.
                savePreferences();

                expandPlaylist();
                handled = true;
                break;

            default:
                break;
        }

        // Items this switch did not handle go to ActionBarHelper, and only then to the framework.
        if ((!handled) && (ActionBarHelper.handleMenuItem(this, item))) {
            handled = true;
        }

        return (handled) || (super.onOptionsItemSelected(item));
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int playlistPosition = listOffset + position;

        // The episode screen gets the playlist position as TRACK_INDEX and the playlist through
        // the static hand-off; ActivityHooks.launch decides when the StartActivityRunnable runs.
        if (playlistPosition >= 0) {
            final Intent episodeIntent = new Intent(this, Podcast17068_Episode.class);
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", playlistPosition);
            Podcast17068_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, episodeIntent));
        }

        super.onListItemClick(listView, view, position, id);
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists the stored manager status decides: EXPANDED expands again,
        // SAVED reloads with a 24-hour max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            final PlaylistStatus status = Podcast17068_PlaylistManager.readStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }


    @Override
    protected void onResume() {
        super.onResume();

        /** Restore the scroll position */
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a track info fetch is pending, which onCreate uses to treat the dialog
        // as showing.
        if (trackItem != null) {
            outState.putParcelable("GettingTrackInfo", trackItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The description's scroll offset is read from the live view, so a recreated dialog can
        // return to it.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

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
        // These keys must match the ones onCreate reads back.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }


    /**
     * Save the list position and player state
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // ActivityHooks is notified before the framework's onPause.
        ActivityHooks.onPause(this);
        super.onPause();

        // Saving on every pause gives refreshList a recent scroll position.
        savePreferences();

        retainingConfig = false;
    }



    /**
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService a = audioService;
    }

    /**
     * Shutdown various broadcast listeners and unbind the services.
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saves the playlist unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Podcast17068_PlaylistManager.isSavingOrExpanding(this)) {
                /** Save the current playlist */
                savePlaylist();
            }
        }

        // Stops the cache refresh task started by startCacheRefreshTask.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        /** Unbind from the service */
        if (serviceBound) {
            // Clears bindPending too, so the next onStart can bind again.
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference because the cache service is unbound just
            // below.
            adapter.setCache((KeyValueCache)null);
        }

        /** Unbind from the cache service */
        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Unregistering and nulling every receiver lets onStart register fresh ones.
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

        trackTitleView = null;
        // Cleared so POSITION_CHANGED handling skips the seek bar until it is set again.
        seekBar = null;

        // Any refresh spinner is removed, including one still pending.
        hideRefreshProgress();

        // ActivityHooks is notified last, after the teardown above.
        ActivityHooks.onStop(this);
    }

    /** Update the status text view */
    void setStatusText(final String text) {
        // statusText is kept for onSaveInstanceState; the view is looked up again after playTrack
        // or onStop clear the cached reference.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /** Update the current time view */
    void setTimeText(final String text) {
        // The view is looked up once and cached in timeCurrentView.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /** Start a task that refreshes the list from the cache */
    void startCacheRefreshTask() {
        // The field keeps only the latest task, and that one is what onStop cancels.
        trackInfoTask = new CacheRefreshTask3(this);
        if (trackInfoTask != null) {
            trackInfoTask.execute();
        }
    }


    @Override
    public void onBackPressed() {
        // ActivityHooks sees the back press before the framework handles it.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }


}
