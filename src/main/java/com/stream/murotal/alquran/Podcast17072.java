/*
 * Shows a podcast playlist and drives playback and downloads for it. onCreate either builds a
 * fixed playlist from resource arrays or, when those arrays call for expansion, asks
 * Podcast17072_PlaylistManager to load or expand one, and the result arrives through the playlist
 * receiver. onStart binds AudioService and AudioCacheService and registers four broadcast
 * receivers. onStop undoes all of this, so the receivers are live only between the two calls.
 * Context menu entries carry a group id naming the action and an item id holding the list
 * position. Track details are loaded while dialog 3 shows and are rendered in dialog 2.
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

public class Podcast17072
        extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; when false, the context menu offers no download
     * entries.
     */
    static boolean downloadMenuEnabled = true;
    /**
     * Supplies the action bar icon in onCreate.
     */
    private static ActionBarHelper2 sListHelper = new ActionBarHelper2();
    /**
     * Cache task started by startCacheTask; onStop cancels it and clears the reference.
     */
    CacheRefreshTask4 cacheLoadTask;
    /**
     * Track info layout inflated for dialog 2; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text; it is written to the bundle only while that dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * Values shown by dialog 2 and carried across recreation in the instance state bundle; a null
     * or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is set before showDialog(3) and cleared when the
     * result arrives or the lookup fails. If it is set at save time, onCreate treats the track
     * info as still in progress.
     */
    AudioItem trackInfoItem;
    /**
     * Running lookup task; onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Last live stream URI, compared by isNewHtml; volatile, so a write from any thread is visible
     * to every reader.
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays require the playlist to be expanded through the manager; it
     * enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate; refreshListAdapter plays track 0 when it finds this set and then clears
     * it.
     */
    boolean pendingAutoPlay;
    /**
     * Set when the activity hands over a non-configuration instance and cleared on every pause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state restored from the bundle and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh action item; null when the menu has no refresh entry or has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
     * honours it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps its refresh entry.
     */
    private boolean needRefreshAction;
    /**
     * Saved and restored with the instance state; dialog 2 fills its fields only while this is
     * true.
     */
    boolean showingTrackInfo;
    // Offset added to list positions to get playlist indexes.
    private int trackOffset;
    Playlist playlist;
    KeyValueCache playbackListener;
    /**
     * Seek bar moved by the service receiver; onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Time label looked up lazily by setCurrentTime.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last status text, kept so it can be saved and shown again after recreation.
     */
    private String statusText;
    AudioService audioService;
    private Podcast17072$AudioServiceReceiver audioServiceReceiver;
    /**
     * Bound flag for the cache service, cleared after unbinding in onStop; the binding flag stops
     * onStart from binding twice while a bind is pending.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast17072$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17072$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17072$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means not yet chosen. onCreate fills it from the theme id, and it then selects the action
     * bar theme and title.
     */
    int sourceType = -1;
    /**
     * Default play mode, read from the preferences in every onStart.
     */
    private PlayMode streamType = PlayMode.STREAM;
    /**
     * A single toast reused by setRepeatMode, so repeated taps replace its text instead of
     * queueing new toasts.
     */
    private Toast statusToast = null;
    /**
     * Together with serviceBinding, stops startAudioService from binding twice; onStop clears both
     * flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These switches gate the matching context menu entries and their handling; shareActionEnabled
     * gates the share action in the options menu.
     */
    private boolean setRingtoneEnabled = true;
    private boolean setNotificationEnabled = true;
    private boolean setAlarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created together with the activity, so runnables posted to it run on the thread that created
     * the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; it stays -1 if no display was returned.
     */
    private int displayRotationValue = -1;
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection5(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);
    private ProgressTimer timeBlinker = new ProgressTimer(new IndicatorToggleRunnable(this));
    Runnable pendingRunnable = new PlaybackProgressRunnable(this);



    static void setTrackInfo(Podcast17072 podcast, AudioItem audioitem, StreamMetadata streammetadata) {
        // Metadata counts only when it is present and is not the shared empty value. Otherwise
        // only the item title is used, and the shoutcast text is left empty, which hides its
        // section.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // Example: an item titled "Talk" with the song title "Verse" gives "Talk", two line
            // separators and then "Verse", so the song appears after a blank line.
            if (streammetadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = new StringBuilder()
                        .append(audioitem.getTitle())
                        .append(s)
                        .append(s)
                        .append(streammetadata.getSongTitle())
                        .toString();
            } else {
                podcast.trackInfoTitle = audioitem.getTitle();
            }
            // Five lines joined by the line separator: online or offline, current and unique
            // listeners, peak listeners, maximum listeners and bitrate. Any non-zero status counts
            // as online.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(streammetadata.getStatus() != 0
                            ? podcast
                            .getString(R.string.metadata_status_online)
                            : podcast
                            .getString(R.string.metadata_status_offline))
                    .append(s)
                    .append(podcast
                            .getString(R.string.metadata_current_listeners, Integer
                                    .valueOf(streammetadata.getCurrentListeners()), Integer
                                    .valueOf(streammetadata.getUniqueListeners())))
                    .append(s)
                    .append(podcast
                            .getString(R.string.metadata_peak_listeners, Integer
                                    .valueOf(streammetadata.getPeakListeners())))
                    .append(s)
                    .append(podcast
                            .getString(R.string.metadata_max_listeners, Integer
                                    .valueOf(streammetadata.getMaxListeners())))
                    .append(s)
                    .append(podcast
                            .getString(R.string.metadata_bitrate, Integer
                                    .valueOf(streammetadata.getBitrate())))
                    .toString();
        } else {
            podcast.trackInfoTitle = audioitem.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so dialog 2 hides those sections after any
        // metadata lookup.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = audioitem.getDescription();
    }


    static boolean hasCachedFile(Podcast17072 podcast, String s) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the service maps the URI to; every other case returns false.
        if (podcast.audioCacheService != null && s != null && s.length() > 0) {
            String s1 = podcast.audioCacheService.getFilePath(s);
            boolean flag = (new File(s1)).exists();
            if (flag) {
                return flag;
            }
        }
        return false;
    }


    // Hands the new playlist to the service, keeping its current track where possible.
    static void syncPlaylist(Podcast17072 podcast, Playlist playlist) {
        // Nothing is handed over when the service is unbound or the new playlist is null.
        if (podcast.audioService != null && playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's own playlist object, no index is
                // carried over and only the player state is copied.
                if (servicePlaylist != podcast.playlist) {
                    // A service playlist that is not the activity's and does not match the new one
                    // is left alone; the method returns before the service receives anything.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int j = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its current item is the item at
                    // that index. Otherwise the current item is searched for in the new playlist,
                    // first as the same item and then by URI. Example: the service reports index
                    // 3, but a different item is playing; that item is found by URI at 5, so j
                    // becomes 5.
                    if (j == -1 || !podcast.audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(j))) {
                        AudioItem audioitem = podcast.audioService.getCurrentItem();
                        if (audioitem != null) {
                            j = playlist.indexOf(audioitem);
                            if (j == -1) {
                                j = playlist.indexOfUri(audioitem.getUri());
                            }
                        } else {
                            j = -1;
                        }
                    }
                    // When isValidIndex rejects j, the new playlist keeps its own current index.
                    if (playlist.isValidIndex(j)) {
                        playlist.setCurrentIndex(j);
                    }
                }
                playlist.setPlayerState(podcast.audioService.getState());
            }
            // The service receives the playlist whenever it is bound and the playlist is non-null,
            // unless the early return above was taken.
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.syncPlaylist();
        }
    }









    static void setCurrentTime(Podcast17072 podcast, String s) {
        // The view is looked up once and then cached; a layout without the view turns this method
        // into a no-op.
        if (podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(s);
        }
    }


    static void startCacheTask(Podcast17072 podcast) {
        // Each call replaces the stored task with a new one and runs it; onStop cancels whichever
        // task is current.
        podcast.cacheLoadTask = new CacheRefreshTask4(podcast);
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.execute(new Void[0]);
        }
    }




    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; a null view or an unknown id does nothing.
        if (view != null) {
            int i = view.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist before PLAY so that TRACK_INDEX refers to it;
                    // with no playlist, the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra(
                            "com.stream.murotal.alquran.extra.TRACK_INDEX",
                            playlist != null ? playlist
                                    .getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                            2);
                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent intent1 = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent1);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent intent2 = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent2);
                }
            } else if (i == R.id.prev) {
                // When the service is on this playlist, it moves the track itself. Otherwise only
                // the local cursor moves and the list is redrawn, and with no playlist a toast
                // reports the problem.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent3 = new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent3);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (i == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent4 = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent4);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                    if (baseadapter1 != null) {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                ShuffleMode shufflemode;
                String label;
                // Toggles between SEQUENTIAL and SHUFFLE starting from getShuffleMode, so with no
                // playlist and no service the first tap turns shuffle on. Only the playlist
                // receives the new mode.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    shufflemode = ShuffleMode.SHUFFLE;
                    label = getString(R.string.audio_shuffle_is_on);
                } else {
                    shufflemode = ShuffleMode.SEQUENTIAL;
                    label = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shufflemode);
                }
                Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
            } else if (i == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
                // counts as OFF, so a tap sets ONE_TRACK, and setRepeatMode still stores the
                // choice.
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatmode) {
                default:
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        // Handled groups return true; unknown groups and the item id -1 are passed to super.
        boolean flag = true;
        int i = menuitem.getItemId();
        if (i != -1) {
            // Item ids hold the list position used when the menu was built. Example: position 2
            // with an offset of 0 gives playlist index 2.
            int j = i + trackOffset;
            switch (menuitem.getGroupId()) {
            default:
                flag = super.onContextItemSelected(menuitem);
                break;

            // Groups 1, 2 and 3 map to the sound type codes 1, 2 and 4, which are the codes
            // getSoundTypeName accepts.
            case 1:
                if (setRingtoneEnabled) {
                    setItemAsSound(j, 1);
                    break;
                }
                break;

            case 2:
                if (setNotificationEnabled) {
                    setItemAsSound(j, 2);
                    break;
                }
                break;

            case 3:
                if (setAlarmEnabled) {
                    setItemAsSound(j, 4);
                    break;
                }
                break;

            case 4:
                // Shares the selected item's now playing text, falling back to a listening-to line
                // with the screen title when that text is empty. A missing playlist or item shows
                // a toast and starts nothing.
                if (shareEnabled) {
                    Intent intent1 = null;
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(j);
                        if (audioitem1 != null) {
                            String s1 = buildNowPlayingText(audioitem1);
                            if (s1.length() == 0) {
                                s1 = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, sourceType));
                            }
                            intent1 = new Intent("android.intent.action.SEND");
                            intent1.setType("text/plain");
                            intent1.putExtra("android.intent.extra.TEXT", s1);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (intent1 != null) {
                        startActivity(intent1);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioitem = playlist.getItem(j);
                    if (audioitem != null) {
                        audioitem.getTrackType().isLiveStream();
                        // trackInfoItem is set before showDialog(3) because onPrepareDialog reads
                        // it to start the lookup.
                        trackInfoItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioitem2 = playlist.getItem(j);
                    // Download and play applies only to downloadable items that are not live
                    // streams. A bound cache service is asked directly; otherwise a DOWNLOAD start
                    // intent carries the URI with AUTOPLAY set to true.
                    if (audioitem2 != null && audioitem2.isDownloadable()
                            && !audioitem2.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            String s = audioitem2.getUri();
                            audioCacheService.requestDownload(s, false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                    audioitem2.getUri());
                            intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioitem3 = playlist.getItem(j);
                    // Same as group 11, but with autoplay turned off in both paths.
                    if (audioitem3 != null && audioitem3.isDownloadable()
                            && !audioitem3.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            String s2 = audioitem3.getUri();
                            audioCacheService
                                    .requestDownload(s2, false, false);
                        } else {
                            Intent intent2 = new Intent(
                                    "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                    audioitem3.getUri());
                            intent2.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if (audioitem4 != null) {
                        String s3 = audioitem4.getUri();
                        audioCacheService.cancelDownload(s3);
                    }
                }
                break;

            case 14:
                // Group 14 (stream) and group 15 (play) both start the track at this index through
                // playTrack.
                playTrack(j);
                break;

            case 15:
                playTrack(j);
                break;

            case 16:
                // Pause, like stop in group 17, acts only when the service holds a matching
                // playlist and this row is its current track.
                if (audioService != null && playlist != null) {
                    boolean flag1 = playlist.matches(audioService.getPlaylist());
                    boolean flag3 = false;
                    if (flag1) {
                        flag3 = playlist.isCurrentIndex(j);
                    }
                    if (flag3) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        Intent intent3 = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent3);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean flag2 = playlist.matches(audioService.getPlaylist());
                    boolean flag4 = false;
                    if (flag2) {
                        flag4 = playlist.isCurrentIndex(j);
                    }
                    if (flag4) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        Intent intent4 = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent4);
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean flag5 = false;
                    boolean flag6 = playlist.matches(audioService.getPlaylist());
                    boolean flag7 = false;
                    if (flag6) {
                        flag7 = playlist.isCurrentIndex(j);
                    }
                    // Rewind: for the current track, the service seeks to 0 and the saved position
                    // is reset. For any other row, only the saved position is reset. The list is
                    // redrawn when either path ran.
                    if (flag7) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            String s4 = playlist.getUri(j);
                            audioCacheService.putInt(s4, 0);
                        }
                        flag5 = true;
                    } else if (audioCacheService != null) {
                        String s5 = playlist.getUri(j);
                        audioCacheService.putInt(s5, 0);
                        flag5 = true;
                    }
                    if (flag5) {
                        BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                        if (baseadapter != null) {
                            baseadapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioitem5 = playlist.getItem(j);
                    if (audioitem5 != null) {
                        // Deletes through the bound service, or through a DELETE start intent when
                        // the service is unbound.
                        if (audioCacheService != null) {
                            String s6 = audioitem5.getUri();
                            audioCacheService.deleteCache(s6);
                        } else {
                            Intent intent5 = new Intent(
                                    "com.stream.murotal.alquran.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent5.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                    audioitem5.getUri());
                            startService(intent5);
                        }
                    }
                }
                break;
            }
        } else {
            flag = super.onContextItemSelected(menuitem);
        }

        return flag;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.audio_list);
        if (sourceType == -1) {
            sourceType = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setupActionBar(actionbar, false, sListHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, sourceType);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.podcast17072_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7f333333);
        }
        boolean flag;
        // flag becomes true when the track info dialog was showing or a lookup was in progress; it
        // decides the max age passed to loadPlaylist.
        if (bundle != null) {
            boolean flag5 = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastHtml = bundle.getString("LastBad7Html");
            (new StringBuilder()).append("got mLastBad7Html: ").append(lastHtml)
                    .toString();
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            flag = trackInfoItem != null ? true : flag5;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // Puts the saved status line back into its view.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            flag = false;
        }
        pendingAutoPlay = false;
        // When the manager is already loading or expanding, no new request is started and the
        // result is left to the playlist receiver; the spinner is shown only while expanding.
        boolean flag1 = Podcast17072_PlaylistManager.isLoadingOrExpanding(this);
        if (!flag1) {
            // Expandable playlists come from the manager. The max age is normally 86,400,000 ms
            // (24 hours), and 0 when track info state was restored.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17072_track_types,
                    R.array.Podcast17072_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !flag ? 86400000L : 0L);
            } else {
                // Otherwise the playlist is built directly from the resource arrays, with repeat
                // off and the current shuffle mode, and is shown at once.
                playlist = (new PlaylistBuilder(this)).setId(
                        "Podcast17072/podcast_playlist_546688_495624_17072")
                        .setTracks(this, R.array.Podcast17072_track_files,
                                R.array.Podcast17072_track_titles,
                                R.array.Podcast17072_track_descriptions,
                                R.array.Podcast17072_track_types).setTrigger(
                                PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17072_Episode")
                        .build();
                refreshListAdapter(listview);
            }
        } else {
            // Expandability is recomputed only on a fresh start; after recreation the bundle
            // values stand.
            if (bundle == null) {
                boolean flag4 = Playlist.isExpandable(this, R.array.Podcast17072_track_types,
                        R.array.Podcast17072_track_files);
                needRefreshAction = flag4;
                playlistExpandable = flag4;
            }
            if (Podcast17072_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        setVolumeControlStream(3);
        ActivityHooks
                .onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        // Stores the current display rotation; without a display the field keeps -1.
        Display display = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();
        if (display != null) {
            displayRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        // Assumes the menu belongs to a list row, so the menu info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int i = adaptercontextmenuinfo.position;
        int j = trackOffset + i;
        // No entries are added when there is no playlist or the position is outside it.
        if (playlist != null && playlist.isValidIndex(j)) {
            AudioItem audioitem = playlist.getItem(j);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, only the info, sound and share entries appear.
            if (audioCacheService != null) {
                // Downloadable, non-asset items that are not yet cached get the download-oriented
                // menu; every other item gets the play-oriented menu in the else branch.
                if (audioitem != null && audioitem.isDownloadable() && !audioitem.isAsset()
                        && !audioCacheService.isCached(audioitem.getUri())) {
                    if (downloadMenuEnabled) {
                        String s = audioitem.getUri();
                        CacheState cachestate;
                        boolean flag4;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing; download and play is also withheld while the item is
                        // streaming.
                        if (audioCacheService != null && (cachestate = audioCacheService.getObject(s)) != CacheState.QUEUED
                                && cachestate != CacheState.DOWNLOADING
                                && cachestate != CacheState.DOWNLOADED
                                && cachestate != CacheState.PLAYING) {
                            flag4 = true;
                        } else {
                            flag4 = false;
                        }
                        if (flag4) {
                            if (audioCacheService.getObject(audioitem.getUri()) != CacheState.STREAMING) {
                                contextmenu
                                        .add(11, adaptercontextmenuinfo.position,
                                                0,
                                                R.string.audio_context_menu_download_and_play);
                            }
                            contextmenu.add(12, adaptercontextmenuinfo.position,
                                    0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean flag5 = false;
                    if (audioCacheService != null) {
                        String s2 = audioitem.getUri();
                        flag5 = audioCacheService.getObject(s2) == CacheState.DOWNLOADING;
                    }
                    if (flag5) {
                        contextmenu.add(13, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    // Stream is offered only when the cache state is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED or PLAYING.
                    boolean flag6 = false;
                    if (audioCacheService != null) {
                        String s1 = audioitem.getUri();
                        CacheState cachestate1 = audioCacheService.getObject(s1);
                        flag6 = false;
                        if (cachestate1 != CacheState.STREAMING) {
                            boolean flag7 = cachestate1 != CacheState.DOWNLOADING;
                            flag6 = false;
                            if (flag7) {
                                boolean flag8 = cachestate1 != CacheState.DOWNLOADED;
                                flag6 = false;
                                if (flag8) {
                                    boolean flag9 = cachestate1 != CacheState.PLAYING;
                                    flag6 = false;
                                    if (flag9) {
                                        flag6 = true;
                                    }
                                }
                            }
                        }
                    }
                    if (flag6) {
                        contextmenu.add(14, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // True when the service holds a matching playlist and this row is its current
                    // index.
                    boolean flag10 = false;
                    if (audioService != null) {
                        boolean flag11 = playlist.matches(audioService.getPlaylist());
                        flag10 = false;
                        if (flag11) {
                            flag10 = playlist.isCurrentIndex(j);
                        }
                    }
                    if (flag10 && audioService.isPlaying()) {
                        contextmenu.add(16, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    // Rewind uses the live position for the current track and the position saved
                    // in the cache for any other row.
                    if (flag10 && (audioService.isPlaying() || audioService.isPaused())) {
                        contextmenu.add(17, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextmenu.add(18, adaptercontextmenuinfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getInt(audioitem.getUri()) > 0) {
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean flag = false;
                    if (audioService != null) {
                        boolean flag1 = playlist.matches(audioService.getPlaylist());
                        flag = false;
                        if (flag1) {
                            flag = playlist.isCurrentIndex(j);
                        }
                    }
                    // Uses the playlist's own player state: play unless this row is current and
                    // playing, pause while playing or preparing, and stop unless stopped.
                    PlayerState playerstate = playlist.getPlayerState();
                    if (!flag || playerstate != PlayerState.Playing) {
                        contextmenu.add(15, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (flag) {
                        if (playerstate == PlayerState.Playing
                                || playerstate == PlayerState.Preparing) {
                            contextmenu.add(16, adaptercontextmenuinfo.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerstate != PlayerState.Stopped) {
                            contextmenu.add(17, adaptercontextmenuinfo.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextmenu.add(18, adaptercontextmenuinfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getInt(audioitem.getUri()) > 0) {
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items already in the cache.
                    if (audioitem != null && audioCacheService.isCached(audioitem
                            .getUri())) {
                        contextmenu.add(19, adaptercontextmenuinfo.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            // Item ids are the raw list position; onContextItemSelected adds trackOffset back when
            // an entry is chosen.
            contextmenu.add(6, adaptercontextmenuinfo.position, 0,
                    R.string.track_info_dialog_title);
            if (setRingtoneEnabled) {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.ringtone);
            }
            if (setNotificationEnabled) {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.notification_sound);
            }
            if (setAlarmEnabled) {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.alarm_sound);
            }
            if (shareEnabled) {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog obj;
        // Id 0 comes from DialogFactory, 2 is the track info dialog and 3 is the progress dialog
        // shown while info loads; any other id goes to super.
        switch (i) {
        case 0:
            obj = DialogFactory.create(this);
            break;

        case 2:
            // The inflated view is kept so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            obj = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetOnClickListener72(this))
                    .setOnCancelListener(new ResetOnCancelListener72(this)).create();
            break;

        case 3:
            // An indeterminate spinner with no progress value; cancelling it runs
            // CancelTaskOnCancelListener72.
            ProgressDialog progressdialog = new ProgressDialog(this);
            obj = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CancelTaskOnCancelListener72(this));
            break;

        default:
            obj = super.onCreateDialog(i);
            break;
        }
        return obj;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share action is kept only when enabled. Its intent is built now, so it reflects the
        // playback state at the time the menu is created.
        if (shareActionEnabled) {
            MenuItem menuitem1 = menu.findItem(R.id.share);
            if (menuitem1 != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem1
                        .getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.a("share_history.xml");
                    Intent intent = createShareIntent();
                    shareactionprovider.a(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuinflater, menu, true);
        // The refresh item is kept for the spinner, and a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        // Cancels a running lookup, allowing interruption, and drops the lookup references.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Detaches both drawables from the background image before dropping the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int j = trackOffset + i;
        // Opens the episode screen at index j. This playlist is first published as the manager's
        // current one, and the launch goes through ActivityHooks.
        if (j >= 0) {
            Intent intent = new Intent(this,
                    Podcast17072_Episode.class);
            intent.addFlags(0x4000000);
            intent.putExtra("TRACK_INDEX", j);
            Podcast17072_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // flag1 marks items handled here; every other item goes to ActionBarHelper and then to
        // super.
        boolean flag = false;
        boolean flag1;
        switch (menuitem.getItemId()) {
        default:
            flag1 = false;
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            flag1 = true;
            break;

        case R.id.preferences:
            Intent intent2 = new Intent(this, PodcastPreferences.class);
            startActivity(intent2);
            flag1 = true;
            break;

        case R.id.refresh:
            // Saves the scroll and player state before expanding installs a new playlist.
            savePlaybackState();
            expandPlaylist();
            flag1 = true;
            break;

        case R.id.share:
            Intent intent3 = createShareIntent();
            startActivity(intent3);
            flag1 = true;
            break;

        case R.id.repeat_mode_off:
            // Repeat choices need a playlist; without one they fall through as unhandled.
            flag1 = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            }
            break;

        case R.id.repeat_mode_single:
            flag1 = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            }
            break;

        case R.id.repeat_mode_all:
            flag1 = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            }
            break;

        case R.id.goto_current_track:
            // Opens the current track only when the service holds a matching playlist and an index
            // is set; otherwise a toast reports that there is no current track.
            if (playlist != null && audioService != null) {
                boolean flag2 = playlist.matches(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                if (flag2 && i != -1) {
                    Intent intent1 = new Intent(this,
                            Podcast17072_Episode.class);
                    intent1.addFlags(0x4000000);
                    intent1.putExtra("TRACK_INDEX", i);
                    Podcast17072_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent1);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
            }
            flag1 = true;
            break;

        case R.id.shuffle_mode_on:
            ShuffleMode shufflemode = ShuffleMode.SHUFFLE;
            flag1 = false;
            break;

        case R.id.shuffle_mode_off:
            ShuffleMode shufflemode1 = ShuffleMode.SEQUENTIAL;
            flag1 = false;
            break;
        }
        if (flag1 || ActionBarHelper
                .handleMenuItem(this, menuitem) || super
                .onOptionsItemSelected(menuitem)) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll and player state are saved on every pause so that refreshListAdapter can restore
        // them later.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        // Dialog 2 is filled in the final else; dialog 3 starts the lookup for trackInfoItem and
        // posts an error runnable when there is no item.
        if (i != 2) {
            if (i == 3) {
                AudioItem audioitem = trackInfoItem;
                if (audioitem != null) {
                    if (audioitem.getTrackType().isLiveStream()) {
                        String s1 = audioitem.getUri();
                        // Live streams are queried only when the URI differs from lastHtml; a
                        // repeated URI shows the info at once with empty metadata.
                        if (isNewHtml(s1)) {
                            trackInfoItem = audioitem;
                            TrackLoadCallback2 trackloadcallback = new TrackLoadCallback2(this, audioitem);
                            MetadataTask metadatatask = new MetadataTask(trackloadcallback);
                            trackInfoTask = metadatatask;
                            metadatatask.execute(new String[]{
                                    audioitem.getUri()
                            });
                        } else {
                            showTrackInfo(audioitem, StreamMetadata.empty());
                        }
                    } else {
                        trackInfoItem = audioitem;
                        InfoLoadCallback infoloadcallback = new InfoLoadCallback(this, audioitem);
                        if (audioitem.isAsset()) {
                            MetadataLoadTask metadataloadtask = new MetadataLoadTask(infoloadcallback);
                            trackInfoTask = metadataloadtask;
                            try {
                                String s2 = audioitem.getUri();
                                String s = playlist != null ? playlist.getId() : null;
                                // Asset paths are prefixed with the playlist id when it is
                                // non-empty. Example: id "P" and URI "a.mp3" open "P/a.mp3", and a
                                // null or empty id opens "a.mp3".
                                String s3 = s != null && !"".equals(s) ? s + "/" + s2 : s2;
                                metadataloadtask.execute(new AssetFileDescriptor[]{getAssets().openFd(
                                        s3)});
                            } catch (IOException ioexception) {
                                // On failure the lookup state is cleared before the runnable is
                                // posted, so nothing counts as in progress.
                                ioexception.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoRunnable2(this, audioitem));
                                }
                            }
                        } else {
                            // Items that are not assets are read by a stream task given the URI.
                            StreamLoadTask streamloadtask = new StreamLoadTask(infoloadcallback);
                            trackInfoTask = streamloadtask;
                            streamloadtask.execute(new String[]{
                                    audioitem.getUri()
                            });
                        }
                    }
                } else if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        } else if (showingTrackInfo && trackInfoView != null) {
            // Filled only while showingTrackInfo is set and the view exists; an empty title falls
            // back to the no-title string.
            TextView textview = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            if (textview != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textview.setText(trackInfoTitle);
                } else {
                    textview.setText(getString(R.string.track_has_no_title));
                }
            }
            View view = trackInfoView
                    .findViewById(R.id.artist_heading);
            View view1 = trackInfoView
                    .findViewById(R.id.artist_line);
            TextView textview1 = (TextView) trackInfoView
                    .findViewById(R.id.artist_text);
            // Each section's heading, rule and text are shown or hidden together depending on
            // whether the value is non-empty. Artist, album, year, shoutcast and description all
            // follow this pattern.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (view != null) {
                    view.setVisibility(0);
                }
                if (view1 != null) {
                    view1.setVisibility(0);
                }
                if (textview1 != null) {
                    textview1.setText(trackInfoArtist);
                    textview1.setVisibility(0);
                }
            } else {
                if (view != null) {
                    view.setVisibility(8);
                }
                if (view1 != null) {
                    view1.setVisibility(8);
                }
                if (textview1 != null) {
                    textview1.setVisibility(8);
                }
            }
            View view2 = trackInfoView
                    .findViewById(R.id.album_heading);
            View view3 = trackInfoView
                    .findViewById(R.id.album_line);
            TextView textview2 = (TextView) trackInfoView
                    .findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (view2 != null) {
                    view2.setVisibility(0);
                }
                if (view3 != null) {
                    view3.setVisibility(0);
                }
                if (textview2 != null) {
                    textview2.setText(trackInfoAlbum);
                    textview2.setVisibility(0);
                }
            } else {
                if (view2 != null) {
                    view2.setVisibility(8);
                }
                if (view3 != null) {
                    view3.setVisibility(8);
                }
                if (textview2 != null) {
                    textview2.setVisibility(8);
                }
            }
            View view4 = trackInfoView
                    .findViewById(R.id.year_heading);
            View view5 = trackInfoView
                    .findViewById(R.id.year_line);
            TextView textview3 = (TextView) trackInfoView
                    .findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (view4 != null) {
                    view4.setVisibility(0);
                }
                if (view5 != null) {
                    view5.setVisibility(0);
                }
                if (textview3 != null) {
                    textview3.setText(trackInfoYear);
                    textview3.setVisibility(0);
                }
            } else {
                if (view4 != null) {
                    view4.setVisibility(8);
                }
                if (view5 != null) {
                    view5.setVisibility(8);
                }
                if (textview3 != null) {
                    textview3.setVisibility(8);
                }
            }
            View view6 = trackInfoView
                    .findViewById(R.id.shoutcast_heading);
            View view7 = trackInfoView
                    .findViewById(R.id.shoutcast_line);
            TextView textview4 = (TextView) trackInfoView
                    .findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (view6 != null) {
                    view6.setVisibility(0);
                }
                if (view7 != null) {
                    view7.setVisibility(0);
                }
                if (textview4 != null) {
                    textview4.setText(trackInfoShoutcast);
                    textview4.setVisibility(0);
                }
            } else {
                if (view6 != null) {
                    view6.setVisibility(8);
                }
                if (view7 != null) {
                    view7.setVisibility(8);
                }
                if (textview4 != null) {
                    textview4.setVisibility(8);
                }
            }
            View view8 = trackInfoView
                    .findViewById(R.id.description_heading);
            View view9 = trackInfoView
                    .findViewById(R.id.description_line);
            TextView textview5 = (TextView) trackInfoView
                    .findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (view8 != null) {
                    view8.setVisibility(0);
                }
                if (view9 != null) {
                    view9.setVisibility(0);
                }
                if (textview5 != null) {
                    textview5.setText(trackInfoDescription);
                    textview5.setVisibility(0);
                    ScrollView scrollview = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);
                    if (scrollview != null) {
                        // Posted to the scroll view, so it runs after this method returns and the
                        // view already holds the new text.
                        scrollview
                                .post(new ScrollToPositionRunnable72(this, scrollview));
                    }
                }
            } else {
                if (view8 != null) {
                    view8.setVisibility(8);
                }
                if (view9 != null) {
                    view9.setVisibility(8);
                }
                if (textview5 != null) {
                    textview5.setVisibility(8);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean flag = false;
        MenuItem menuitem = menu.findItem(R.id.goto_current_track);
        if (menuitem != null) {
            // Uses the same test as the goto handler, so the item is visible exactly when
            // selecting it would open a track.
            if (playlist != null && audioService != null) {
                boolean flag1 = playlist.matches(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                if (flag1 && i != -1) {
                    flag = true;
                }
                menuitem.setVisible(flag);
            } else {
                menuitem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. An EXPANDED status triggers a fresh expand, SAVED
        // triggers a load with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus playliststatus = Podcast17072_PlaylistManager
                    .readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume, which applies it once and clears it.
        listState = bundle
                .getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the dialog shows; otherwise no key is written
        // and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView
                    .findViewById(R.id.scrollview);
            if (view != null) {
                int i = view.getScrollY();
                trackInfoScrollY = i;
                bundle.putInt("TrackInfoScrollY", i);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), sourceType);
        streamType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds AudioService unless it is already bound or binding.
        startAudioService();
        // The binding flag prevents a second bind while one is pending; onStop clears both flags.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent(
                    "com.stream.murotal.alquran.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(intent, audioCacheConnection, 1);
        }
        IntentFilter intentfilter;
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and nulls the field, so onStart never registers the same receiver twice.
        if (audioCacheReceiver == null) {
            intentfilter = new IntentFilter(
                    "com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast17072$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentfilter);
            }
        }
        if (audioServiceReceiver == null) {
            intentfilter = new IntentFilter(
                    "com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast17072$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null) {
            intentfilter = new IntentFilter(
                    "com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            intentfilter
                    .addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Podcast17072$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentfilter);
            }
        }
        if (playlistManagerReceiver == null) {
            intentfilter = new IntentFilter(
                    "com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter
                    .addAction("com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Podcast17072$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentfilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast17072_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter drops its cache reference before the cache service is unbound.
        PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
        if (playlistadapter != null) {
            playlistadapter.setCache((KeyValueCache) null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Drops the title view and seek bar; setStatusText looks the title view up again when
        // needed. The spinner is cleared as well.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }

    final void savePlaylist() {
        // Publishes the playlist as the manager's current one, then starts the manager's SAVE
        // action with the playlist file name.
        Intent intent = new Intent(
                "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.SAVE", null, this,
                Podcast17072_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                "Podcast17072_playlist.json");
        Podcast17072_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void startAudioService() {
        // Only one bind is started at a time; PLAYER_TYPE 2 is the same value that every play
        // request in this class sends.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.stream.murotal.alquran.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, 1);
        }
    }

    private void setRepeatMode(RepeatMode repeatmode, String s) {
        // Applies the mode to the service and to the playlist, whichever exist, then stores its
        // name under REPEAT_MODE with a synchronous commit.
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences(
                "com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        // The options menu passes null, so its repeat choices show no toast.
        if (s != null && s.length() > 0) {
            if (s == null || s.length() <= 0) {
                return;
            }
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    void showTrackInfo(AudioItem audioitem, StreamMetadata streammetadata) {
        // Clears the lookup state before posting, so a save from this point on no longer records a
        // lookup in progress.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable(this, audioitem, streammetadata));
        }
    }

    boolean isNewHtml(String s) {
        // A null URI never counts as new.
        return s != null && !s.equals(lastHtml);
    }

    void playTrack(int i) {
        if (playlist != null) {
            // The index is set on the playlist first, so the service receives the playlist already
            // pointing at the track.
            playlist.setCurrentIndex(i);
        }
        // The item is taken from the adapter at i itself, without adding trackOffset.
        AudioItem audioitem = (AudioItem) getListAdapter().getItem(i);
        if (audioitem == null || audioService == null) {
            return;
        } else {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", i);
            if (audioCacheService != null) {
                String s1 = audioitem.getUri();
                int k = audioCacheService.getInt(s1);
                // Any saved offset of 0 or more is sent as SEEK_TO, so a rewound track starts at
                // 0.
                if (k >= 0) {
                    intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO",
                            k);
                }
            }
            startService(intent);
            trackTitleView = null;
            // If the service is not bound yet, binds it with the same PLAY intent.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, 1);
            }
            return;
        }
    }

    private String buildNowPlayingText(AudioItem audioitem) {
        String s = "";
        if (audioitem != null) {
            String s1 = audioitem.getTitle();
            // With a title, the artist, album and date are added in brackets, each present one
            // after a comma, followed by a space and the URI. Example: title "T", artist "A" and
            // album "B" with no date give "T (A, B) uri"; an album alone gives "T (B) uri".
            if (s1 != null && s1.length() > 0) {
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getAlbum();
                String s4 = audioitem.getDate();
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (s2 != null && s2.length() > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                if (s3 != null && s3.length() > 0) {
                    flag1 = true;
                } else {
                    flag1 = false;
                }
                if (s4 != null && s4.length() > 0) {
                    flag2 = true;
                } else {
                    flag2 = false;
                }
                if (flag || flag1 || flag2) {
                    s1 = (new StringBuilder()).append(s1).append(" (")
                            .toString();
                    if (flag) {
                        s1 = (new StringBuilder()).append(s1).append(s2)
                                .toString();
                        if (flag1) {
                            s1 = (new StringBuilder()).append(s1).append(", ")
                                    .append(s3).toString();
                        }
                        if (flag2) {
                            s1 = (new StringBuilder()).append(s1).append(", ")
                                    .append(DateUtils.formatDateTime(this,
                                            DateParser.parse(s4).getTime(), 524304))
                                    .toString();
                        }
                    } else if (flag1) {
                        s1 = (new StringBuilder()).append(s1).append(s3)
                                .toString();
                        if (flag2) {
                            s1 = (new StringBuilder()).append(s1).append(", ")
                                    .append(DateUtils.formatDateTime(this,
                                            DateParser.parse(s4).getTime(), 524304))
                                    .toString();
                        }
                    } else if (flag2) {
                        s1 = (new StringBuilder()).append(s1)
                                .append(DateUtils.formatDateTime(this,
                                        DateParser.parse(s4).getTime(), 524304))
                                .toString();
                    }
                    s1 = (new StringBuilder()).append(s1).append(")").toString();
                }
                s = s1;
                if (s.length() > 0) {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem.getUri())
                        .toString();

            } else {
                // Without a title only the URI is used, or nothing if the URI is empty too.
                String s6 = audioitem.getUri();
                if (s6 != null && s6.length() > 0) {
                    s = audioitem.getUri();
                } else {
                    s = "";
                }
            }
        }
        // The result is always wrapped in the listening_to string, even when it is empty.
        s = getString(R.string.listening_to, s);
        return s;
    }

    private void setItemAsSound(int i, int j) {
        // External storage must be in the mounted state; otherwise a toast names the sound type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem audioitem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(i)) {
                    audioitem = playlist.getItem(i);
                }
                if (audioitem != null) {
                    // Live streams cannot be set as sounds.
                    if (audioitem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(j)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
                        // A phone type of 0 makes flag false. Then only a ringtone, code 1, is
                        // refused, while notification and alarm sounds still go ahead.
                        boolean flag = (telephonymanager != null && telephonymanager
                                .getPhoneType() == 0) ? false : true;
                        if (!flag && j == 1) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist id as its folder, and
                            // the type code.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM",
                                    audioitem);
                            intent.putExtra(
                                    "com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            intent.putExtra(
                                    "com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE",
                                    j);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(j)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int i) {
        String s;
        // Accepts the codes 1, 2 and 4 used by setItemAsSound; any other code throws.
        switch (i) {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }
        return s;
    }

    final void hideRefreshing() {
        // Also clears a pending spinner request, so onCreateOptionsMenu will not start one later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    private void loadPlaylist(long l) {
        // Starts the manager's LOAD action for the playlist file, passing the max age in
        // milliseconds.
        Intent intent = new Intent(
                "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.LOAD", null, this,
                Podcast17072_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                "Podcast17072_playlist.json");
        intent.putExtra(
                "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
                l);
        startService(intent);
    }

    final boolean isPlayingCurrentPlaylist() {
        boolean flag = false;
        // True only when the service and the playlist both exist and the playlists match; the
        // player state is not consulted.
        if (audioService != null && playlist != null) {
            boolean flag1 = playlist.matches(audioService.getPlaylist());
            boolean flag2 = false;
            if (flag1) {
                flag2 = true;
            }
            flag = flag2;
        }
        return flag;
    }

    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast17072_PlaylistManager.class);
        // Builds a playlist with this id and these modes but no tracks, and publishes it as the
        // manager's current one. The resource array ids, the file name and the
        // save-after-expanding flag go in the intent.
        Playlist playlist1 = (new PlaylistBuilder(
                this))
                .setId("Podcast17072/podcast_playlist_546688_495624_17072")
                .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.stream.murotal.alquran.Podcast17072_Episode")
                .build();
        if (playlist1 != null) {
            Podcast17072_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra(
                    "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17072_track_files);
            intent
                    .putExtra(
                            "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Podcast17072_track_titles);
            intent
                    .putExtra(
                            "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Podcast17072_track_descriptions);
            intent
                    .putExtra(
                            "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Podcast17072_track_types);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                    "Podcast17072_playlist.json");
            intent
                    .putExtra(
                            "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);
            // Shows the spinner; the playlist receiver hides it on EXPANDED or on an expand error.
            showRefreshing();
        } else {
            // If the build fails, a toast is shown and the list is redrawn with the existing
            // playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        ShuffleMode shufflemode = null;
        // The playlist's mode wins, then the service's mode, and SEQUENTIAL when neither exists.
        if (shufflemode == null)
            if (playlist != null)
                shufflemode = playlist.getShuffleMode();
            else if (audioService != null)
                shufflemode = audioService.getShuffleMode();
            else
                shufflemode = ShuffleMode.SEQUENTIAL;
        return shufflemode;
    }

    private void savePlaybackState() {
        // Stores the first visible row and its top offset in the activity's preferences. Example:
        // row 12 scrolled 30 px above the list top stores 12 and -30, which refreshListAdapter
        // later passes to setSelectionFromTop.
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        if (view == null) {
            j = 0;
        } else {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                // Player state and current track are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private Intent createShareIntent() {
        String s = "";
        // When the service is missing or inactive, the text comes from the playlist's current item
        // and stays empty when no index is set.
        if (audioService == null || !audioService.isActive()) {
            if (playlist != null) {
                int i = playlist.getCurrentIndex();
                if (i != -1) {
                    AudioItem audioitem = playlist.getCurrentItem();
                    s = buildNowPlayingText(audioitem);
                }
            }
        } else {
            String s1 = audioService.getNowPlayingText();
            // The service's now playing text is used unless it is empty or equals the no-track
            // string; the current item's URI is then appended after a space.
            if (s1 != null && s1.length() > 0
                    && !s1.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, s1);
            }
            AudioItem audioitem1 = audioService.getCurrentItem();
            if (audioitem1 != null) {
                if (s.length() > 0) {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem1.getUri())
                        .toString();
            }
        }
        int j = s.length();
        // Empty text falls back to listening_to with the screen title.
        if (j == 0) {
            s = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, sourceType));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    void setStatusText(String s) {
        // Stores the text for onSaveInstanceState and shows it when the title view exists; the
        // view is looked up lazily.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    private void showRefreshing() {
        // If the refresh item does not exist yet, the request is remembered and
        // onCreateOptionsMenu starts the spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the current playlist and cache service.
            // Later calls update the adapter, keeping its old cache when the service is unbound.
            if (getListAdapter() == null) {
                PlaylistAdapter playlistadapter = new PlaylistAdapter(this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast17072);
                setListAdapter(playlistadapter);
            } else {
                PlaylistAdapter playlistadapter1 = (PlaylistAdapter) getListAdapter();
                if (playlistadapter1 != null) {
                    playlistadapter1.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistadapter1.setCache(audioCacheService);
                    }
                }
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                // Restores the scroll saved by savePlaybackState, defaulting to the top of the
                // list.
                int j = sharedpreferences.getInt("listIndex", 0);
                int k = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(j, k);
            }
            // A pending autoplay starts track 0 when the service is stopped, or when it is paused
            // on a different playlist. The flag is cleared once both the playlist and the service
            // exist, whether or not a track was played.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean flag = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !flag) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }
}
