/*
 * Shows one podcast playlist as a list and drives it through three services: playback through a
 * bound AudioService, downloads through a bound AudioCacheService, and loading, expansion and
 * saving through Podcast17060_PlaylistManager. onStart binds both services and registers four
 * broadcast receivers that read and write this activity's package-private fields; onStop saves an
 * expandable playlist, unbinds the services and unregisters the receivers. The playlist comes
 * either straight from resource arrays or, when some tracks are expandable, from the manager,
 * whose broadcasts later install it and call bindListAdapter. List taps open the episode screen,
 * and context-menu groups map to actions on the touched track. The track info dialogs are filled
 * by background lookups started in onPrepareDialog.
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
 * List screen for one podcast playlist that also handles clicks for the play, pause, stop, prev,
 * next, shuffle box and repeat box ids.
 */
public class Podcast17060 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Lets onCreateContextMenu offer the download entries; it is assigned only here.
    */
   private static boolean showDownloadOptions = true;
   /**
    * Supplies the action bar icon in onCreate.
    */
   private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
   
   /**
    * -1 until onCreate reads the theme from ActionBarHelper; also used for the share fallback
    * title.
    */
   int themeId = -1;

   /**
    * Null when no audio service is available, including after onDestroy, so callers test it,
    * directly or through isPlayingPlaylist, before use.
    */
   AudioService audioService;
   boolean serviceBound = false;
   /**
    * Set while a bind request is outstanding so bindAudioService does not bind twice; onStop
    * clears it together with serviceBound.
    */
   private boolean bindPending = false;
   /**
    * Read from the preferences on every onStart.
    */
   private PlayMode playMode = PlayMode.STREAM;
   SeekBar seekBar;
   /**
    * Looked up lazily from R.id.time_current and cached.
    */
   TextView timeCurrentView;
   private TextView trackTitleView;
   /**
    * Last text given to showTrackTitle, saved and shown again after recreation.
    */
   private String statusText;
   
   /**
    * Inflated when dialog 2 is created and filled in onPrepareDialog.
    */
   private View trackInfoView;
   /**
    * Track whose info is being fetched: set by the Get Track Info choice, cleared by
    * onTrackInfoLoaded, resetTrackInfo and onDestroy, and saved across recreation.
    */
   AudioItem infoItem;
   /**
    * The running info lookup; onDestroy cancels it.
    */
   TrackInfoTask2 currentTask;
   /**
    * Compared by isNewHtml and saved across recreation; volatile, so a value written on one thread
    * is seen on others.
    */
   volatile String lastInfoHtml;
   
   /**
    * True when the declared track types need expansion by the playlist manager. It chooses the
    * load path in onCreate and enables the reload in onRestart and the save in onStop.
    */
   private boolean playlistExpandable;
   /**
    * These flags gate the matching context-menu entries and their actions; they are assigned only
    * at declaration.
    */
   private boolean canSetRingtone = true;
   private boolean canSetNotification = true;
   private boolean canSetAlarm = true;
   private boolean canShare = true;
   private boolean showShareMenu = true;
   
   KeyValueCache playbackInfo;
   Playlist playlist;
   /**
    * Remembers a request for the refresh spinner made before the Refresh menu item existed;
    * onCreateOptionsMenu applies it.
    */
   private boolean showProgressPending;
   /**
    * Keeps the Refresh action in the options menu; set when the playlist is expandable.
    */
   private boolean needRefreshAction;
   /**
    * Null unless the menu kept the Refresh item; the spinner is set as its action view.
    */
   private MenuItem refreshMenuItem;
   private ImageView backgroundImage;

   boolean audioCacheBound;
   /**
    * Set while the cache bind is outstanding, so onStart does not bind twice.
    */
   private boolean audioCacheBinding;
   AudioCacheService audioCacheService;

   /**
    * Added to a list position to give the playlist index.
    */
   private int playlistOffset;
   /**
    * When true, bindListAdapter starts track 0 once, if the service is stopped or paused on
    * another playlist.
    */
   boolean pendingAutoStart;
   /**
    * List scroll state from the saved instance, applied in the next onResume.
    */
   private Parcelable listState;
   private boolean retainingConfig;

   /**
    * Whether the track info dialog is up; saved and restored with the trackInfo fields below,
    * which fill the dialog's sections.
    */
   boolean showingTrackInfo;
   /**
    * Scroll offset of the info dialog; reset to 0 for newly loaded info.
    */
   int trackInfoScrollY;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoTitle;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Cache refresh task; onStop cancels it.
    */
   CacheRefreshTask infoTask;

   boolean blinkVisible = false;

   /**
    * Created on the main thread with the activity, so runnables posted to it run on that thread.
    */
   private final Handler handler = new Handler();
   private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkRunnable(this));
   private int displayRotation = -1;
   /**
    * One toast is reused, so quick repeat-mode changes replace its text instead of queueing
    * toasts.
    */
   private Toast toast = null;
   
   /**
    * Non-null only between onStart and onStop; the null checks in onStart keep each one from being
    * registered twice.
    */
   private Podcast17060$AudioServiceReceiver audioServiceReceiver;
   private Podcast17060$AudioCacheServiceReceiver audioCacheReceiver;
   private Podcast17060$SetRingtoneReceiver ringtoneReceiver;
   private Podcast17060$PlaylistManagerReceiver playlistReceiver;

   private ServiceConnection audioConnection = new PodcastPlaybackConnection(this);
   private ServiceConnection cacheConnection = new PodcastCacheConnection2(this);
   
   Runnable uiRunnable = new PodcastProgressRunnable(this);

   /**
    * Builds the share text for one track and puts it into the listening_to string. It takes the
    * title, then in parentheses the non-empty album, artist and date in that order, separated by
    * commas, then a space and the URI. Trace: title "T", artist "A", no album and a date give "T
    * (A, <short date>) <uri>". An item with no title gives the URI alone, and a null item or one
    * with neither gives an empty description.
    */
   private String describeItem(AudioItem item)
   {
      String description = "";

      if (item != null)
      {
         String text = item.getTitle();

         if ((text != null) && (text.length() > 0))
         {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String date = item.getDate();
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasDate = ((date != null) && (date.length() > 0));

            if (hasAlbum || hasArtist || hasDate)
            {
               text += " (";

               if (hasAlbum)
               {
                  text += album;

                  if (hasArtist)
                     text += ", " + artist;

                  // The date goes through DateParser and DateUtils as a date with an abbreviated
                  // month; the two flags are distinct bits, so adding them equals or-ing them.
                  if (hasDate)
                     text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                           DateUtils.FORMAT_SHOW_DATE + DateUtils.FORMAT_ABBREV_MONTH);
               }
               else if (hasArtist)
               {
                  text += artist;

                  if (hasDate)
                     text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                           DateUtils.FORMAT_SHOW_DATE + DateUtils.FORMAT_ABBREV_MONTH);
               }
               else if (hasDate)
               {
                  text += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE
                        + DateUtils.FORMAT_ABBREV_MONTH);
               }

               text += ")";
            }

            if (text.length() > 0)
               text += " ";

            description = text + item.getUri();
         }
         else
         {
            String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0))
               description = item.getUri();
         }
      }

      return getString(R.string.listening_to, description);
   }

   /**
    * Hands one playlist track to SetRingtoneService as the ringtone, notification or alarm sound.
    * Each failed check shows a toast and returns: external storage mounted, a playlist present, a
    * valid index with an item, not a live stream, and for TYPE_RINGTONE a device with a phone
    * type. The service's outcome arrives as a broadcast for ringtoneReceiver.
    */
   private void setAsRingtone(int trackIndex, int ringtoneType)
   {
      String externalStorage = Environment.getExternalStorageState();

      if (!Environment.MEDIA_MOUNTED.equals(externalStorage))
      {
         // getRingtoneTypeName throws for any other type; the callers pass only the three
         // RingtoneManager types.
         String type = getRingtoneTypeName(ringtoneType);
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();
         return;
      }

      if (playlist == null)
      {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }

      AudioItem item = null;

      if (playlist.isValidIndex(trackIndex))
         item = playlist.getItem(trackIndex);

      if (item == null)
      {
         Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         return;
      }

      if (item.getTrackType().isLiveStream())
      {
         String type = getRingtoneTypeName(ringtoneType);
         Toast.makeText(this, getString(R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
         return;
      }

      if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
      {
         TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         // PHONE_TYPE_NONE marks a device with no phone radio.
         boolean onPhone = (manager != null) && (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

         if (!onPhone)
         {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
         }
      }

      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
      // The playlist id is sent as the item's folder.
      intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
      intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

      startService(intent);
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its
    * MAX_AGE_MILLISECS extra. Callers pass 24 * 60 * 60 * 1000 = 86,400,000 (one day) or 0.
    * playlistReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis)
   {
      Intent intent = new Intent("com.stream.murotal.alquran.Podcast17060.PlaylistManager.action.LOAD", null, this, Podcast17060_PlaylistManager.class);
      intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17060_playlist.json");
      intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

      startService(intent);
   }

   /**
    * Shows the current playlist in the list. The first call creates a PlaylistAdapter; later calls
    * swap the playlist and, when connected, the cache into the existing adapter. It then scrolls
    * back to the row and pixel offset saved by saveListPosition and finally runs a pending auto
    * start. Does nothing when listView is null.
    */
   void bindListAdapter(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17060));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null)
            {
               adapter.setPlaylist(playlist);

               // Without a connected cache the adapter keeps the cache it had; onStop sets it to
               // null.
               if (audioCacheService != null)
                  adapter.setCache(audioCacheService);
            }
         }

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null)
         {
            int scrollToIndex = prefs.getInt("listIndex", 0);
            // Defaults of 0 put a first-time list at its top.
            int scrollPixelOffset = prefs.getInt("listTop", 0);

            getListView().setSelectionFromTop(scrollToIndex, scrollPixelOffset);
         }

         if (pendingAutoStart && (playlist != null) && (audioService != null))
         {
            boolean samePlaylistPlaying = playlist.matches(audioService.getPlaylist());

            // Trace: a stopped service plays track 0; a service paused on another playlist plays
            // track 0; a service paused on this playlist or playing does nothing. The flag is
            // cleared either way, so the start is tried once.
            if (audioService.isStopped() || ((audioService.isPaused()) && !samePlaylistPlaying))
               playTrack(0);

            pendingAutoStart = false;
         }
      }
   }


   /**
    * Called with the fetched metadata; clears the lookup state, then posts PodcastPlayRunnable to
    * the main-thread handler so the dialog work runs there after this call returns.
    */
   void onTrackInfoLoaded(AudioItem item, StreamMetadata metadata)
   {
      currentTask = null;
      infoItem = null;

      if (handler != null)
         handler.post(new PodcastPlayRunnable(this, item, metadata));
   }

   /** Forgets the track info lookup: no task and no item are pending any more. */
   void resetTrackInfo()
   {
      currentTask = null;
      infoItem = null;
   }

   /** A newly filled track info dialog opens scrolled to its top. */
   void updateTrackInfoView()
   {
      trackInfoScrollY = 0;
   }

   /** Stops the blinking of the elapsed time. */
   void stopTimeBlinker()
   {
      timeBlinker.stop();
   }

   /** Shows the elapsed time of the player bar. */
   void setCurrentTime(String time)
   {
      if (timeCurrentView == null)
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      if (timeCurrentView != null)
         timeCurrentView.setText(time);
   }

   /** Brings the cache states of this list's tracks up to date with the cache and the player. */
   void startCacheTask()
   {
      infoTask = new CacheRefreshTask(this);
      infoTask.execute();
   }

   /**
    * Fills the track info fields that onPrepareDialog shows. With real metadata the title gains
    * the stream's song title after two line separators. The Shoutcast section then lists online
    * status, current and unique listeners, peak, maximum and bitrate on separate lines. Otherwise
    * only the track title is kept and the Shoutcast section stays empty. Artist, album and year
    * are emptied, so their sections are hidden.
    */
   void setTrackInfo(AudioItem item, StreamMetadata metadata)
   {
      // The empty metadata is compared by reference; onPrepareDialog passes exactly that instance
      // when it skips a lookup.
      if ((metadata != null) && (metadata != StreamMetadata.empty()))
      {
         String newline = System.getProperty("line.separator");

         if (metadata.getSongTitle().length() > 0)
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         else
            trackInfoTitle = item.getTitle();

         trackInfoShoutcast = new StringBuilder()
               .append((metadata.getStatus() != 0)
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(metadata.getPeakListeners()))).append(newline)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(metadata.getMaxListeners()))).append(newline)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(metadata.getBitrate()))).toString();
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }

      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Applies the repeat mode to the service and the playlist, stores its enum name under
    * REPEAT_MODE in the SoundBoardActivity preferences, and shows message in the shared toast. A
    * null or empty message, which the options menu passes, shows nothing.
    */
   private void setRepeatMode(RepeatMode mode, String message)
   {
      if (audioService != null)
         audioService.setRepeatMode(mode);

      if (playlist != null)
         playlist.setRepeatMode(mode);

      SharedPreferences sharedPreferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
      if (sharedPreferences != null)
      {
         SharedPreferences.Editor editor = sharedPreferences.edit();

         if (editor != null)
         {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if ((message != null) && (message.length() > 0))
      {
         if ((message != null) && (message.length() > 0))
         {
            if (toast == null)
               toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
               toast.setText(message);
               toast.show();
            }
         }
      }
   }

   /**
    * True only when the cache is connected, the URI is non-empty and the cache's file for it
    * exists on disk; the order of the tests keeps getFilePath from being called without a URI.
    */
   boolean isCachedFileAvailable(String uri)
   {
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * True for a non-null value that differs from lastInfoHtml; null gives false. onPrepareDialog
    * passes a stream URI, and false there skips the network lookup.
    */
   boolean isNewHtml(String html)
   {
      boolean result = false;

      if ((html != null) && (!html.equals(lastInfoHtml)))
         result = true;

      return result;
   }

   /**
    * Plays one playlist track through the service. It marks the track current, hands the playlist
    * over, flags the request as user-initiated and sends the play action with TRACK_INDEX. SEEK_TO
    * is added from the cache's stored position when that is not negative. When the item or the
    * service is missing, only the index is set. The service is bound if it is not bound yet.
    */
   private void playTrack(int trackIndex)
   {
      if (playlist != null)
         playlist.setCurrentIndex(trackIndex);

      // The item comes from the adapter, which bindListAdapter must already have set.
      AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

      if ((item != null) && (audioService != null))
      {
         audioService.setPlaylist(playlist);
         audioService.syncPlaylist();
         audioService.setUserInitiated(true);

         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);

         if (audioCacheService != null)
         {
            // Position stored per URI in the cache; Rewind stores 0 there, so the next play sends
            // SEEK_TO 0.
            int seekToCached = audioCacheService.getInt(item.getUri());

            if (seekToCached >= 0)
               intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekToCached);
         }

         startService(intent);

         // Forces showTrackTitle to look the view up again.
         trackTitleView = null;

         if (!serviceBound)
         {
            bindPending = true;
            // Binds with the same play intent; bindPending keeps bindAudioService from adding a
            // second bind.
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
         }
      }
   }

   /**
    * Shows statusText in the track title view, looked up lazily, and keeps the text for the saved
    * instance state even when the view is missing.
    */
   void showTrackTitle(String statusText)
   {
      this.statusText = statusText;

      if (trackTitleView == null)
         trackTitleView = (TextView) findViewById(R.id.track_title);

      if (trackTitleView != null)
         trackTitleView.setText(statusText);
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts; any other type throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType)
   {
      String type = null;

      switch (ringtoneType)
      {
         case RingtoneManager.TYPE_RINGTONE:
         {
            type = getString(R.string.ringtone);
            break;
         }

         case RingtoneManager.TYPE_NOTIFICATION:
         {
            type = getString(R.string.notification_sound);
            break;
         }

         case RingtoneManager.TYPE_ALARM:
         {
            type = getString(R.string.alarm_sound);
            break;
         }

         default:
         {
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
         }
      }

      return type;
   }

   /**
    * Starts a rebuild of the playlist from the resource arrays by the playlist manager. A playlist
    * built with the fixed id, manual trigger, current shuffle mode, repeat off and the episode
    * activity becomes the manager's current playlist. The EXPAND request names the track arrays
    * and the JSON file and asks for a save afterwards. The refresh spinner shows until
    * playlistReceiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING, or onStop hides it. When the
    * builder returns null, a toast appears and the list is bound with the playlist already held.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("com.stream.murotal.alquran.Podcast17060.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast17060_PlaylistManager.class);

      // This local shadows the field, which this method leaves unchanged.
      Playlist playlist = new PlaylistBuilder(this)//
      .setId("Podcast17060/podcast_playlist_546688_495624_17060")
      .setTrigger(PlaylistTrigger.MANUAL)
      .setShuffleMode(getShuffleMode())//
      .setRepeatMode(RepeatMode.OFF)//
      .setEpisodeActivity("com.stream.murotal.alquran.Podcast17060_Episode")//
      .build();

      if (playlist != null)
      {
         Podcast17060_PlaylistManager.setCurrentPlaylist(playlist);

         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17060_track_files);
         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17060_track_titles);
         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17060_track_descriptions);
         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17060_track_types);
         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17060_playlist.json");
         intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(intent);

         showRefreshProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         bindListAdapter(getListView());
      }
   }

   /**
    * Prefers the playlist's shuffle mode, then the connected service's, and falls back to
    * SEQUENTIAL.
    */
   final ShuffleMode getShuffleMode()
   {
      ShuffleMode shuffleMode = null;

      if (shuffleMode == null)
      {
         if (playlist != null)
            shuffleMode = playlist.getShuffleMode();
         else if (audioService != null)
            shuffleMode = audioService.getShuffleMode();
         else
            shuffleMode = ShuffleMode.SEQUENTIAL;
      }

      return shuffleMode;
   }

   /**
    * Stores the first visible row and its top pixel offset for bindListAdapter to restore, plus
    * the playlist's player state name and current index. An empty list has no child, so the offset
    * is 0.
    */
   private void saveListPosition()
   {
      int listIndex = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      int scrollPixelOffset = (v == null) ? 0 : v.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", scrollPixelOffset);

            if (playlist != null)
            {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * True when a service is connected and its playlist matches this activity's; the audio service
    * receiver and the prev and next buttons use it to tell whether the service is playing this
    * list.
    */
   final boolean isPlayingPlaylist()
   {
      boolean playingPlaylist = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());

      return playingPlaylist;
   }

   /**
    * Builds a plain-text ACTION_SEND intent describing what is playing. An active service
    * contributes its now-playing text wrapped in listening_to, unless that text is empty or the
    * no_track text, plus a space and its current item's URI. Otherwise the playlist's current item
    * goes through describeItem. When the text is still empty, listening_to with ActionBarHelper's
    * title is used.
    */
   private Intent buildShareIntent()
   {
      String describeWhatsPlaying = "";

      if ((audioService != null) && (audioService.isActive()))
      {
         String trackTitle = audioService.getNowPlayingText();

         if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track))))
            describeWhatsPlaying = getString(R.string.listening_to, trackTitle);

         AudioItem currentItem = audioService.getCurrentItem();

         if (currentItem != null)
         {
            if (describeWhatsPlaying.length() > 0)
               describeWhatsPlaying += " ";

            describeWhatsPlaying += currentItem.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
         AudioItem currentItem = playlist.getCurrentItem();
         describeWhatsPlaying = describeItem(currentItem);
      }

      String text = describeWhatsPlaying;

      if (text.length() == 0)
         text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

      Intent result = new Intent(Intent.ACTION_SEND);
      result.setType("text/plain");
      result.putExtra(Intent.EXTRA_TEXT, text);

      return result;
   }

   /**
    * Puts the indeterminate progress view on the Refresh item; before the menu exists it sets
    * showProgressPending instead, so onCreateOptionsMenu calls this again.
    */
   private void showRefreshProgress()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         showProgressPending = false;
      }
      else
      {
         showProgressPending = true;
      }
   }

   /**
    * Removes the spinner and drops any pending request, so a menu created later starts without it.
    */
   final void hideRefreshProgress()
   {
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);

      showProgressPending = false;
   }

   /**
    * Asks the manager to save the playlist to the JSON file, publishing it as the manager's
    * current playlist first, the same handoff used before EXPAND.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent("com.stream.murotal.alquran.Podcast17060.PlaylistManager.action.SAVE", null, this, Podcast17060_PlaylistManager.class);
      intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17060_playlist.json");

      Podcast17060_PlaylistManager.setCurrentPlaylist(playlist);

      startService(intent);
   }

   /**
    * Binds the audio service with its START action and player type 2 unless it is already bound or
    * a bind is pending; onStop resets both flags after unbinding.
    */
   final void bindAudioService()
   {
      if ((!serviceBound) && (!bindPending))
      {
         bindPending = true;

         Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

         bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * ActivityHooks sees the back press before the default handling finishes the activity.
    */
   @Override
   public void onBackPressed()
   {
      ActivityHooks.onBackPressed(this);

      super.onBackPressed();
   }

   /**
    * Handles the player buttons. Play hands the playlist to the service and plays its current
    * index, or 0 without a playlist. Previous and next go to the service when it plays this
    * playlist. Otherwise they only move the playlist's current track and redraw the rows, or show
    * a toast when there is no playlist. The shuffle box toggles between SEQUENTIAL and SHUFFLE on
    * the playlist, and the repeat box cycles the repeat mode.
    */
   @Override
   public void onClick(View v)
   {
      if (v != null)
      {
         int id = v.getId();

         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.syncPlaylist();

               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

               startService(intent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev)
         {
            if (isPlayingPlaylist())
            {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();

               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();

               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

            String message = null;

            // Toggles against getShuffleMode, so with no playlist the service's mode decides the
            // direction, though only the toast follows.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
            {
               message = getString(R.string.audio_shuffle_is_on);
               shuffleMode = ShuffleMode.SHUFFLE;
            }
            else
            {
               message = getString(R.string.audio_shuffle_is_off);
               shuffleMode = ShuffleMode.SEQUENTIAL;
            }
            if (playlist != null)
               playlist.setShuffleMode(shuffleMode);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
         }
         else if (id == R.id.indicator_repeat_box)
         {
            RepeatMode nextMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            String message = null;

            // Trace: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS to OFF, each
            // with its own toast; without a playlist the cycle starts from OFF.
            switch (nextMode)
            {
               case OFF:
               {
                  nextMode = RepeatMode.ONE_TRACK;
                  message = getString(R.string.repeating_current_song);
                  break;
               }

               case ONE_TRACK:
               {
                  nextMode = RepeatMode.ALL_TRACKS;
                  message = getString(R.string.repeating_all_songs);
                  break;
               }

               case ALL_TRACKS:
               {
                  nextMode = RepeatMode.OFF;
                  message = getString(R.string.repeat_is_off);
                  break;
               }
            }

            if (message != null)
            {
               setRepeatMode(nextMode, message);
            }
         }
      }
   }

   /**
    * Runs the context-menu choice for one track. onCreateContextMenu stored the list position as
    * the item id and the action as the group id, so the position plus playlistOffset gives the
    * playlist index. Every known group returns true even when its guard skipped the action;
    * unknown groups go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean handled = false;

      int id = item.getItemId();

      if (id != -1)
      {
         int groupId = item.getGroupId();
         int position = id + playlistOffset;
         AudioItem trackItem;

         switch (groupId)
         {

            case 1: // Set Ringtone
            {
               if (canSetRingtone)
                  setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);

               handled = true;
               break;
            }

            case 2: // Set Notification
            {
               if (canSetNotification)
                  setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);

               handled = true;
               break;
            }

            case 3: // Set Alarm
            {
               if (canSetAlarm)
                  setAsRingtone(position, RingtoneManager.TYPE_ALARM);

               handled = true;
               break;
            }

            case 4:
            {
               if (canShare)
               {
                  Intent intent = null;

                  if (playlist != null)
                  {
                     AudioItem currentItem = playlist.getItem(position);

                     if (currentItem != null)
                     {
                        String describeWhatsPlaying = describeItem(currentItem);
                        String text = describeWhatsPlaying;

                        if (text.length() == 0)
                           text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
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
                     startActivity(intent);
               }

               handled = true;
               break;
            }

            case 6: // Get Track Info
            {
               if (playlist != null)
               {
                  trackItem = playlist.getItem(position);

                  if (trackItem != null)
                  {
                     boolean isLive = trackItem.getTrackType().isLiveStream();

                     infoItem = trackItem;
                     // Dialog 3 is the progress dialog; its onPrepareDialog starts the lookup for
                     // infoItem.
                     showDialog(3);
                  }
               }

               handled = true;
               break;
            }

            case 11: // Download
            {
               if (playlist != null)
               {
                  trackItem = playlist.getItem(position);

                  if ((trackItem != null) && (trackItem.isDownloadable()) && (!trackItem.getTrackType().isLiveStream()))
                  {
                     if (audioCacheService != null)
                     {
                        // The last argument matches the fallback's AUTOPLAY extra: true here,
                        // false for Download Only.
                        audioCacheService.requestDownload(trackItem.getUri(), false, true);
                     }
                     else
                     {
                        // Without a connected cache the request goes as a started-service intent;
                        // the cache receiver reads AUTOPLAY from the DOWNLOADED or
                        // ALREADY_IN_CACHE broadcast to decide on playback.
                        Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());
                        intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);

                        startService(intent);
                     }
                  }
               }

               handled = true;
               break;
            }

            case 12: // Download Only
            {
               if (playlist != null)
               {
                  trackItem = playlist.getItem(position);

                  if ((trackItem != null) && (trackItem.isDownloadable()) && (!trackItem.getTrackType().isLiveStream()))
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.requestDownload(trackItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());
                        intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

                        startService(intent);
                     }
                  }
               }

               handled = true;
               break;
            }

            case 13: // Cancel Download
            {
               // Cancel needs a connected cache; there is no intent fallback.
               if ((playlist != null) && (audioCacheService != null))
               {
                  trackItem = playlist.getItem(position);

                  if (trackItem != null)
                     audioCacheService.cancelDownload(trackItem.getUri());
               }

               handled = true;
               break;
            }

            case 14: // Stream
            {
               playTrack(position);

               handled = true;
               break;
            }

            case 15: // Play
            {
               playTrack(position);

               handled = true;
               break;
            }

            case 16: // Pause
            {
               // Acts only when the service plays this playlist and the chosen row is its current
               // track.
               boolean isPlaylist = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));

               if (isPlaylist)
               {
                  audioService.syncPlaylist();
                  audioService.setUserInitiated(true);
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }

               handled = true;
               break;
            }

            case 17: // Stop
            {
               boolean isPlaylist = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));

               if (isPlaylist)
               {
                  audioService.syncPlaylist();
                  audioService.setUserInitiated(true);
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }

               handled = true;
               break;
            }

            case 18: // Rewind
            {
               // The active track is sought back to 0 in the service and its stored position is
               // reset. Any other track only has its stored position set to 0, so the next
               // playTrack sends SEEK_TO 0. The rows redraw only when something changed.
               if ((audioService != null) && (playlist != null))
               {
                  boolean foundOffset = false;
                  boolean isPlaylist = (audioService != null) && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));

                  if (isPlaylist)
                  {
                     audioService.syncPlaylist();
                     audioService.setUserInitiated(true);
                     audioService.seekTo(0);
                     foundOffset = true;

                     if (audioCacheService != null)
                        audioCacheService.putInt(playlist.getUri(position), 0);
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.putInt(playlist.getUri(position), 0);
                     foundOffset = true;
                  }

                  if (foundOffset)
                  {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();

                     if (adapter != null)
                        adapter.notifyDataSetChanged();
                  }
               }

               handled = true;
               break;
            }

            case 19: // Delete
            {
               if (playlist != null)
               {
                  trackItem = playlist.getItem(position);

                  if (trackItem != null)
                  {
                     // Deletes directly or by intent; the DELETED broadcast later shows a toast
                     // for tracks of this playlist.
                     if (audioCacheService != null)
                     {
                        audioCacheService.deleteCache(trackItem.getUri());
                     }
                     else
                     {
                        Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());

                        startService(intent);
                     }
                  }
               }

               handled = true;
               break;
            }

            default:
            {
               return super.onContextItemSelected(item);
            }
         }
      }
      else
      {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Sets up the layout, theme, action bar, context menu and background, restores the dialog and
    * status fields from savedInstanceState, and picks where the playlist comes from. When the
    * playlist manager is idle, an expandable playlist is loaded through the manager, while a plain
    * one is built from the resource arrays and bound at once. While the manager is busy, its later
    * broadcast installs the result.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Keeps a theme id already set; -1 marks it unset.
      if (themeId == -1)
         themeId = ActionBarHelper.getThemeId(this);

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null)
      {
         boolean isOverlay = false;
         ActionBarHelper.setupActionBar(actionBar, isOverlay, actionBarHelper.getIcon(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView listView = getListView();

      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);

      if (backgroundImage != null)
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17060_background_image);

      View background = findViewById(R.id.background_frosting);

      if (background != null)
         background.setBackgroundColor(0x7f333333);

      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastInfoHtml = savedInstanceState.getString("LastBad7Html");
         String debugMessage = "got mLastBad7Html: " + lastInfoHtml;
         infoItem = savedInstanceState.getParcelable("GettingTrackInfo");

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");

         // Puts the restored status line back on screen.
         if (statusText != null)
            showTrackTitle(statusText);

         showProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // No auto start on creation; bindListAdapter only starts a track when this is true.
      pendingAutoStart = false;

      if (!Podcast17060_PlaylistManager.isLoadingOrExpanding(this))
      {
         // The PlaylistManager is idle, so check the declared tracks for
         // expandable ones.
         playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17060_track_types, R.array.Podcast17060_track_files);

         if (playlistExpandable)
         {
            // Makes onCreateOptionsMenu keep the 'Refresh' action.
            needRefreshAction = true;

            // Trace: a fresh start with no info lookup passes 86,400,000 ms (one day); while a
            // track info dialog or lookup is being restored it passes 0.
            boolean alsoLoadFirst = (!showingTrackInfo) && (infoItem == null);
            loadPlaylist(alsoLoadFirst ? 24 * 60 * 60 * 1000 : 0);
         }
         else
         {
            // Plain playlists skip the manager: built from the four resource arrays and bound at
            // once.
            playlist = new PlaylistBuilder(this)
            .setId("Podcast17060/podcast_playlist_546688_495624_17060")
            .setTracks(this, R.array.Podcast17060_track_files, R.array.Podcast17060_track_titles, R.array.Podcast17060_track_descriptions, R.array.Podcast17060_track_types)
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.stream.murotal.alquran.Podcast17060_Episode")
            .build();

            bindListAdapter(listView);
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            // No saved instance while the PlaylistManager is still working:
            // check for declared expandable tracks to decide whether the
            // 'Refresh' action is shown.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17060_track_types, R.array.Podcast17060_track_files);
            needRefreshAction = playlistExpandable;
         }

         // Keeps the spinner for an expansion still running, for instance after a rotation.
         if (Podcast17060_PlaylistManager.isExpanding(this))
            showRefreshProgress();
      }

      // Volume keys adjust the music stream on this screen.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
      ActivityHooks.onCreate(this, contentLayout);
      ThemeHelper.apply(this);

      WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null)
         displayRotation = display.getRotation();
   }

   /**
    * Builds the per-track context menu. Each entry's group id names the action, and its item id
    * carries the list position for onContextItemSelected. With a connected cache, a downloadable,
    * uncached, non-live track gets download, cancel, stream and transport entries by state. Other
    * tracks get play, pause, stop, rewind and, when cached, delete. The info entry and the enabled
    * ringtone, notification, alarm and share entries follow. Nothing is added without a playlist
    * or for an invalid index.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, view, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int index = info.position + playlistOffset;

      if ((playlist != null) && (playlist.isValidIndex(index)))
      {
         AudioItem item = playlist.getItem(index);

         if (item != null)
            menu.setHeaderTitle(item.getTitle());
         else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

         if (audioCacheService != null)
         {
            // This branch handles a downloadable item that is not cached. The else
            // branch handles cached or non-downloadable items and offers the plain play controls.
            if ((item != null) &&
                  (item.isDownloadable()) && // Downloadable.
                  (!item.getTrackType().isLiveStream()) && // Not a live stream.
                  (!audioCacheService.isCached(item.getUri())) // Not cached.
            )
            {
               if (showDownloadOptions)
               {
                  boolean canDownload = true;
                  String uri = item.getUri();

                  if (audioCacheService != null)
                  {
                     // Trace: QUEUED, DOWNLOADING, DOWNLOADED and PLAYING hide both download
                     // entries; STREAMING keeps Download but hides Download and Play.
                     CacheState state = audioCacheService.getObject(uri);

                     if (state == CacheState.QUEUED)
                        canDownload = false;
                     if (state == CacheState.DOWNLOADING)
                        canDownload = false;
                     if (state == CacheState.DOWNLOADED)
                        canDownload = false;
                     if (state == CacheState.PLAYING)
                        canDownload = false;
                  }

                  if (canDownload)
                  {
                     if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING)
                        menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                     menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                  }
               }

               String uri = item.getUri();
               boolean canCancel = false;

               if (audioCacheService != null)
               {
                  CacheState state = audioCacheService.getObject(uri);

                  // Cancel is offered only while the download is running, not while it is queued.
                  if (state == CacheState.DOWNLOADING)
                     canCancel = true;
               }

               if (canCancel)
                  menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);

               boolean canStream = true;
               uri = item.getUri();

               if (audioCacheService != null)
               {
                  // Stream is hidden while the track is streaming, downloading, downloaded or
                  // playing.
                  CacheState state = audioCacheService.getObject(uri);

                  if (state == CacheState.STREAMING)
                     canStream = false;
                  if (state == CacheState.DOWNLOADING)
                     canStream = false;
                  if (state == CacheState.DOWNLOADED)
                     canStream = false;
                  if (state == CacheState.PLAYING)
                     canStream = false;
               }

               if (canStream)
                  menu.add(14, info.position, 0, R.string.audio_context_menu_stream);

               // playlist is non-null here by the outer check.
               boolean isPlaylist = (audioService != null) && (playlist.matches(audioService.getPlaylist()));
               boolean isActiveTrack = (isPlaylist) && (playlist.isCurrentIndex(index));

               if (isActiveTrack && (audioService.isPlaying()))
                  menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

               if (isActiveTrack && ((audioService.isPlaying()) || (audioService.isPaused())))
               {
                  menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                  if ((audioService != null) && (audioService.getPosition() > 0))
                     menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }
               else if (audioCacheService.getInt(item.getUri()) > 0)
               {
                  menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }
            }
            else
            {
               boolean isPlaylist = (audioService != null) && (playlist.matches(audioService.getPlaylist()));
               boolean isActiveTrack = (isPlaylist) && (playlist.isCurrentIndex(index));
               PlayerState state = playlist.getPlayerState();

               // Play is offered unless this row is the active track and the player state is
               // Playing.
               if ((!isActiveTrack) || (state != PlayerState.Playing))
                  menu.add(15, info.position, 0, R.string.audio_context_menu_play);

               if (isActiveTrack)
               {
                  if ((state == PlayerState.Playing) || (state == PlayerState.Preparing))
                     menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

                  // Stop appears in every state but Stopped, so it covers paused and preparing
                  // tracks.
                  if (state != PlayerState.Stopped)
                     menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                  if ((audioService != null) && (audioService.getPosition() > 0))
                     menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }
               else if (audioCacheService.getInt(item.getUri()) > 0)
               {
                  menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
               }

               // Delete is offered only for items the cache service reports as cached.
               if ((item != null) && (audioCacheService.isCached(item.getUri())))
                  menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
            }
         }

         // Info, ringtone, notification, alarm and share entries come last, after the
         // cache-dependent ones.
         menu.add(6, info.position, 0, R.string.track_info_dialog_title);
         if (canSetRingtone)
            menu.add(1, info.position, 0, R.string.ringtone);
         if (canSetNotification)
            menu.add(2, info.position, 0, R.string.notification_sound);
         if (canSetAlarm)
            menu.add(3, info.position, 0, R.string.alarm_sound);
         if (canShare)
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
   }

   /**
    * Creates the dialogs for showDialog: 0 from DialogFactory, 2 the track info view with OK and
    * cancel listeners, and 3 an indeterminate progress shown while info loads. The platform keeps
    * each created dialog, and onPrepareDialog refreshes it before each showing.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;

      switch (id)
      {
         case 0:
         {
            dialog = DialogFactory.create(this);
            break;
         }

         case 2:
         {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the sections
            // and the scroll view.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this) //
            .setTitle(R.string.track_info_dialog_title) //
            .setView(trackInfoView) //
            .setPositiveButton(android.R.string.ok, new PodcastOkListener2(this))//
            .setOnCancelListener(new PodcastCancelListener2(this))//
            .create();
            break;
         }

         case 3:
         {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new PodcastDialogCancelListener2(this));
            break;
         }

         default:
         {
            dialog = super.onCreateDialog(id);
            break;
         }
      }

      return dialog;
   }

   /**
    * Inflates the options menu, sets up the share action and keeps Refresh only when
    * needRefreshAction is set. The share intent is built here, so it describes what was playing
    * when the menu was last created; invalidateOptionsMenu from playlistReceiver rebuilds it.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_list_options_menu, menu);

      if (showShareMenu)
      {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null)
         {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

            if (shareProvider != null)
            {
               shareProvider.a("share_history.xml");
               shareProvider.a(buildShareIntent());
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      // Adds the common action bar items.
      ActionBarHelper.addMenuItems(inflater, menu, true);

      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         // A spinner requested before the menu existed is applied now.
         if (showProgressPending)
            showRefreshProgress();
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a running info lookup and drops the references to the info item, the service and the
    * background drawables.
    */
   @Override
   protected void onDestroy()
   {
      ActivityHooks.onDestroy(this);
      super.onDestroy();

      AudioService savedService = audioService;

      if (currentTask != null)
      {
         currentTask.cancel(true);
         currentTask = null;
      }

      infoItem = null;

      audioService = null;

      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * Opens the episode screen for the tapped track, passing its playlist index as TRACK_INDEX and
    * first publishing this playlist as the manager's current one. FLAG_ACTIVITY_CLEAR_TOP removes
    * activities above an episode screen already in the task.
    */
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      int index = position + playlistOffset;

      if (index >= 0)
      {
         Intent intent = new Intent(this, Podcast17060_Episode.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("TRACK_INDEX", index);

         Podcast17060_PlaylistManager.setCurrentPlaylist(playlist);

         ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Handles the options menu. The repeat items set the mode without a toast, and only when a
    * playlist exists. Refresh saves the list position before expanding. Go to current track opens
    * the episode screen when the service plays this playlist and it has a current index; otherwise
    * it shows a toast. Anything left unhandled goes to ActionBarHelper, then the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;

      switch (item.getItemId())
      {
         case R.id.shuffle_mode_on: // Turn on Shuffle menu item.
         {
            ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            break;
         }

         case R.id.shuffle_mode_off: // Turn off Shuffle menu item.
         {
            ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            break;
         }

         case R.id.repeat_mode_off: // Repeat is Off menu item.
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
         }

         case R.id.repeat_mode_single: // Repeat One Song menu item.
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         }

         case R.id.repeat_mode_all: // Repeat All Songs menu item.
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         }

         case R.id.preferences:
         {
            startActivity(new Intent(this, PodcastPreferences.class));

            handled = true;
            break;
         }

         case R.id.refresh:
         {
            // Saved first so the rebuilt list can return to the same row.
            saveListPosition();
            expandPlaylist();

            handled = true;
            break;
         }

         case R.id.stop:
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }

            handled = true;
            break;
         }

         case R.id.share:
         {
            Intent intent = buildShareIntent();
            startActivity(intent);

            handled = true;
            break;
         }

         case R.id.goto_current_track:
         {
            boolean toastPending = true;

            if ((playlist != null) && (audioService != null))
            {
               boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
               int index = playlist.getCurrentIndex();

               if ((isPlayingPlaylist) && (index != -1))
               {
                  Intent intent = new Intent(this, Podcast17060_Episode.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.putExtra("TRACK_INDEX", index);

                  Podcast17060_PlaylistManager.setCurrentPlaylist(playlist);

                  startActivity(intent);
                  toastPending = false;
               }
            }

            if (toastPending)
               Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
            break;
         }
      }

      if (!handled)
         handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);

      return handled;
   }

   /**
    * Saves the list position on every pause so bindListAdapter can restore it later, and clears
    * retainingConfig.
    */
   @Override
   protected void onPause()
   {
      ActivityHooks.onPause(this);

      super.onPause();

      saveListPosition();

      retainingConfig = false;
   }

   /**
    * Refreshes a dialog each time it is shown. For dialog 2, each section (artist, album, year,
    * Shoutcast, description) shows its heading, rule and text when its field is non-empty and
    * hides all three otherwise; an empty title shows track_has_no_title. For dialog 3 it starts
    * the lookup that fills them: metadata for a live stream, an asset read for a packaged track,
    * and a stream read otherwise.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      if (id == 2) // Track Info
      {
         // Filled only while the info dialog is meant to be visible and its view exists.
         if ((showingTrackInfo) && (trackInfoView != null))
         {

            TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);

            if (text != null)
            {
               if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0))
                  text.setText(getString(R.string.track_has_no_title));
               else
                  text.setText(trackInfoTitle);
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

            if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0))
            {

               if (artistHeading != null)
                  artistHeading.setVisibility(View.GONE);

               if (artistLine != null)
                  artistLine.setVisibility(View.GONE);

               if (artistText != null)
                  artistText.setVisibility(View.GONE);
            }
            else
            {

               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);

               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);

               if (artistText != null)
               {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

            if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0))
            {

               if (albumHeading != null)
                  albumHeading.setVisibility(View.GONE);

               if (albumLine != null)
                  albumLine.setVisibility(View.GONE);

               if (albumText != null)
                  albumText.setVisibility(View.GONE);
            }
            else
            {

               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);

               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);

               if (albumText != null)
               {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

            if ((trackInfoYear == null) || (trackInfoYear.length() == 0))
            {

               if (yearHeading != null)
                  yearHeading.setVisibility(View.GONE);

               if (yearLine != null)
                  yearLine.setVisibility(View.GONE);

               if (yearText != null)
                  yearText.setVisibility(View.GONE);
            }
            else
            {

               if (yearHeading != null)
                  yearHeading.setVisibility(View.VISIBLE);

               if (yearLine != null)
                  yearLine.setVisibility(View.VISIBLE);

               if (yearText != null)
               {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

            if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0))
            {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.GONE);

               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.GONE);

               if (shoutcastText != null)
                  shoutcastText.setVisibility(View.GONE);
            }
            else
            {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.VISIBLE);

               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.VISIBLE);

               if (shoutcastText != null)
               {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

            if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0))
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);

               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);

               if (descriptionText != null)
                  descriptionText.setVisibility(View.GONE);
            }
            else
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);

               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);

               if (descriptionText != null)
               {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);

                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null)
                  {
                     // Posted so the scroll runs after the text has been laid out.
                     scrollView.post(new PodcastScrollRunnable(this, scrollView));
                  }
               }
            }
         }
      }
      else if (id == 3) // Loading Track Info
      {
         AudioItem infoItem = this.infoItem;

         if (infoItem != null)
         {
            boolean isLive = infoItem.getTrackType().isLiveStream();

            if (isLive)
            {
               // An unchanged value skips the network task and finishes at once with empty
               // metadata.
               if (isNewHtml(infoItem.getUri()))
               {
                  this.infoItem = infoItem;
                  PodcastLoadCallback callback = new PodcastLoadCallback(this, infoItem);
                  MetadataTask task = new MetadataTask(callback);
                  currentTask = task;
                  task.execute(new String[]
                  {
                     infoItem.getUri()
                  });
               }
               else
               {
                  onTrackInfoLoaded(infoItem, StreamMetadata.empty());
               }
            }
            else
            {
               this.infoItem = infoItem;
               PodcastMetadataCallback callback = new PodcastMetadataCallback(this, infoItem);
               boolean isLocal = infoItem.isAsset();

               if (isLocal)
               {
                  MetadataLoadTask task = new MetadataLoadTask(callback);
                  currentTask = task;

                  try
                  {
                     String uri = infoItem.getUri();

                     String folder = playlist != null ? playlist.getId() : null;
                     String filePath = uri;

                     // Asset paths are resolved relative to the playlist folder when one is set.
                     if ((folder != null) && (!"".equals(folder)))
                        filePath = folder + "/" + uri;

                     // openFd needs an asset stored uncompressed in the package; a missing or
                     // compressed one throws and is handled below.
                     AssetFileDescriptor assetFd = getAssets().openFd(filePath);
                     task.execute(new AssetFileDescriptor[] { assetFd });
                  }
                  catch (IOException e)
                  {
                     // A failed asset open clears the lookup and posts PodcastPrepareRunnable with
                     // the item the local still holds.
                     e.printStackTrace();
                     currentTask = null;
                     this.infoItem = null;

                     if (handler != null)
                        handler.post(new PodcastPrepareRunnable(this, infoItem));
                  }
               }
               else
               {
                  StreamLoadTask task = new StreamLoadTask(callback);
                  currentTask = task;
                  task.execute(new String[] { infoItem.getUri() });
               }
            }
         }
         else
         {
            // When the progress dialog is shown without a track to look up, it gets the error
            // runnable instead.
            if (handler != null)
               handler.post(new PodcastTrackErrorRunnable(this));
         }
      }
   }

   /**
    * Shows Go to current track only under the same test its handler uses: the service plays this
    * playlist and the playlist has a current index.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      boolean showGotoCurrent = false;
      MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);

      if (gotoCurrent != null)
      {
         if ((playlist != null) && (audioService != null))
         {
            boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
            int index = playlist.getCurrentIndex();

            if ((isPlayingPlaylist) && (index != -1))
               showGotoCurrent = true;
         }

         gotoCurrent.setVisible(showGotoCurrent);
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * For expandable playlists, rereads the manager's stored status: EXPANDED triggers a new
    * expansion and SAVED a reload with a one-day maximum age; any other status does nothing.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();

      if (playlistExpandable)
      {
         ActivityHooks.onRestart();

         PlaylistStatus status = Podcast17060_PlaylistManager.readStoredStatus(this);

         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
            return;
         }

         if (status == PlaylistStatus.SAVED)
         {
            loadPlaylist(24 * 60 * 60 * 1000);
            return;
         }
      }
   }

   /**
    * The platform calls this after onStart; the list state is held until onResume applies it.
    */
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

      // Restores the scroll state once and drops it, so later resumes keep the live position.
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityHooks.onResume(this);
   }

   /**
    * Set true here and cleared again by the next onPause.
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      Object result = super.onRetainNonConfigurationInstance();

      retainingConfig = true;

      return result;
   }

   /**
    * Saves the list scroll state and the keys onCreate reads back: the info lookup item, the info
    * dialog state and texts, the spinner and refresh flags, and the status line.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (infoItem != null)
         outState.putParcelable("GettingTrackInfo", infoItem);

      outState.putString("LastBad7Html", lastInfoHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // The scroll offset is written only while the info dialog shows; otherwise onCreate falls
      // back to 0.
      if ((showingTrackInfo) && (trackInfoView != null))
      {
         View view = trackInfoView.findViewById(R.id.scrollview);

         if (view != null)
         {
            trackInfoScrollY = view.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", showProgressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   /**
    * Binds the audio and cache services and registers the four broadcast receivers; onStop undoes
    * each step. The bound and binding flags and the null receiver fields keep a repeated onStart
    * from binding or registering twice.
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      ActivityHooks.onStart(this);
      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

      playMode = PodcastPreferences.getDefaultPlayMode(this);

      bindAudioService();

      // Binds the cache only when it is neither bound nor already binding.
      if (!audioCacheBound)
      {
         if (!audioCacheBinding)
         {
            audioCacheBinding = true;

            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
         }
      }

      if (audioCacheReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioCacheReceiver = new Podcast17060$AudioCacheServiceReceiver(this);

         if (audioCacheReceiver != null)
            registerReceiver(audioCacheReceiver, intentFilter);
      }

      if (audioServiceReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new Podcast17060$AudioServiceReceiver(this);

         if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, intentFilter);
      }

      if (ringtoneReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new Podcast17060$SetRingtoneReceiver(this);

         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, intentFilter);
      }

      if (playlistReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.stream.murotal.alquran.Podcast17060.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new Podcast17060$PlaylistManagerReceiver(this);

         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, intentFilter);
      }
   }

   /**
    * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
    * expanding, cancels the cache refresh task, unbinds both services, unregisters the receivers
    * and hides the spinner.
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      if ((playlistExpandable) && (!Podcast17060_PlaylistManager.isSavingOrExpanding(this)))
         savePlaylist();

      if (infoTask != null)
      {
         infoTask.cancel(true);
         infoTask = null;
      }

      if (serviceBound)
      {
         unbindService(audioConnection);
         serviceBound = false;
         bindPending = false;
      }

      // The adapter lets go of the cache before the cache service is unbound.
      PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

      if (adapter != null)
         adapter.setCache((KeyValueCache) null);

      if (audioCacheBound)
      {
         unbindService(cacheConnection);
         audioCacheBound = false;
         audioCacheBinding = false;
      }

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

      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cleared with the receivers gone; the title view is looked up again on the next
      // showTrackTitle.
      trackTitleView = null;
      seekBar = null;

      hideRefreshProgress();

      ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService serviceBeforeHome = audioService;
   }

}
