/*
 * Shows one podcast episode from the current playlist and lets the user play, stream, pause, stop,
 * rewind, download or delete it. onStart picks the playlist and track, binds AudioService and
 * AudioCacheService and registers three receivers; onStop saves the cache, unbinds and unregisters
 * them. The receivers and menu handlers all funnel into shared helpers such as loadTrack,
 * updateStatusText, updateMenuItems, updateControls and refreshPlaybackUi. These read the
 * package-visible fields audioService, audioCache, playlist and currentTrackIndex, which may be
 * null or -1 outside a binding. Views are looked up lazily and kept in fields, and onStop clears
 * some of them so they are found again later.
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

public class Podcast17077_Episode extends SherlockActivity {
   /**
    * Gates the download entries in the context menu and the download, cancel and delete items in
    * onPrepareOptionsMenu.
    */
   private static boolean downloadsEnabled = true;

   /**
    * -1 means the title id has not been looked up yet; onCreate resolves it, and only values of 0
    * or more are used as a title.
    */
   int playlistTitleId = -1;
   /**
    * Index of the shown item in playlist, -1 while none is shown; it is saved as "Track" across
    * recreation and compared with the service's track index in many checks.
    */
   int currentTrackIndex = -1;
   private boolean shareEnabled = false;

   /**
    * Options menu items kept from onCreateOptionsMenu so their visibility can be changed later;
    * all are null until that menu has been created.
    */
   private MenuItem goToCurrentItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;

   /**
    * Playlist shown by this screen, taken from Podcast17077_PlaylistManager in onStart or
    * onNewIntent; many helpers skip their work while it is null.
    */
   Playlist playlist;

   /**
    * Bound service instance, null outside a binding; onStop clears it.
    */
   AudioService audioService;
   private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
   private Podcast17077_Episode$AudioServiceReceiver audioServiceReceiver;
   private Podcast17077_Episode$FileDownloaderReceiver fileDownloaderReceiver;
   boolean audioServiceBound;
   
   /**
    * Together with audioServiceBound this stops onStart and startAudioService from binding twice
    * before the binding is in place; onStop resets both.
    */
   private boolean audioServiceStarting;

   /**
    * Bound cache service; when it is null, download, delete and save fall back to sending intents
    * to AudioCacheService.
    */
   AudioCacheService audioCache;
   private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection5(this);
   boolean cacheBound;
   /** The elapsed time shows while set; EpisodeVisibilityToggle flips it. */
   boolean blinkVisible;
   private Podcast17077_Episode$AudioCacheServiceReceiver audioCacheReceiver;
   /**
    * Same guard as audioServiceStarting, for the cache binding.
    */
   private boolean cacheStarting;

   SeekBar seekBar;
   TextView currentTimeText;
   private TextView totalTimeText;
   private TextView statusText;
   /**
    * Shared with the receivers, which look it up lazily and show it only while a download reports
    * progress.
    */
   ProgressBar downloadProgress;

   /**
    * Default play mode, replaced in onStart from PodcastPreferences; the context-menu play entry
    * passes it to startPlayback.
    */
   PlayMode playerMode = PlayMode.STREAM;

   /**
    * Main-thread handler that AudioCacheServiceReceiver uses for its delayed update after a
    * delete.
    */
   final Handler handler = new Handler();

   private static ActionBarHelper2 layoutHelper = new ActionBarHelper2();
   private ImageView backgroundImage;

   private ImageButton playButton;
   private ImageButton pauseButton;

   private View buttonsView;
   /**
    * Drives EpisodeVisibilityToggle while playback is paused; startTimeBlinker and stopTimeBlinker
    * start and stop it.
    */
   private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeVisibilityToggle(this));

   /**
    * One listener per button; updateControls also puts the matching one on the whole buttons area.
    */
   private EpisodeActionClickListener7 playClickListener = new EpisodeActionClickListener7(this, (byte) 0);

   private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this, (byte) 0);

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedState) {

      super.onCreate(savedState);

      setContentView(R.layout.podcast_episode_podcast17077);

      // set status text color
      TextView statusTextView = (TextView) findViewById(R.id.status_text);
      // The fixed grey is parsed at run time; if parsing fails the layout's color stays.
      if (statusTextView != null) {
         try {
            String colorStr = "#bebebe";
            int color = android.graphics.Color.parseColor(colorStr);
            statusTextView.setTextColor(color);
         } catch (IllegalArgumentException ix) {
            // Ignore and keep default color
         }
      }

      // set up play and pause buttons
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(playClickListener);
         // The play, pause and buttons views open the context menu built in onCreateContextMenu on
         // a long press.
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

      if (playlistTitleId == -1) {
         // Looked up once per instance; a negative result makes the title fall back to the app
         // name.
         playlistTitleId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17077");
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, true, layoutHelper.getIcon(this, "list"));
         // look up the title if we have one
         if (playlistTitleId >= 0) {
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, playlistTitleId));
         } else {
            ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
         }
      }
      
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17077_background_image);
      }
      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null) {
         int frostingColor = 0x7F333333;
         frostingView.setBackgroundColor(frostingColor);
      }

      // Restores the index written by onSaveInstanceState so onStart reloads the same track.
      if (savedState != null) {
         currentTrackIndex = savedState.getInt("Track");
         if (playlist != null && currentTrackIndex != -1) {
            loadTrack(currentTrackIndex);
         }
      }

      if (playlist != null && currentTrackIndex == -1) {
         Intent intent = getIntent();
         if (intent != null) {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast17077_PlaylistManager.getCurrentPlaylist();
            loadTrack(trackIndex);
         }
      }
      
      ActivityHooks.onCreate(this);

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

   }

   /**
    * Lazy lookup. onStop and refreshPlaybackUi reset the field, so callers should go through this
    * method or check for null.
    */
   final SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      return seekBar;
   }

   /**
    * Example: with the cache bound and the URI recorded as DOWNLOADED, a Playing event shows
    * DOWNLOADED; with no cache, or NONE recorded, it shows the default passed in.
    */
   final CacheState resolveStatus(String path, CacheState defaultValue) {
      CacheState value = audioCache != null ? audioCache.getObject(path) : CacheState.NONE;
      if (value == CacheState.NONE) {
         value = defaultValue;
      }
      return value;
   }

   /**
    * Does nothing without a playlist or when the index has no item. Otherwise it makes index the
    * shown track, fills the text views, then refreshes status, seek bar, menus and controls from
    * the cache and the bound service.
    */
   void loadTrack(int index) {
      if (playlist != null) {

         AudioItem item = playlist.getItem(index);
         if (item != null) {
            String title = "";
            String description = "";
            String date = "";
            currentTrackIndex = index;
            title = item.getTitle();
            description = item.getDescription();
            // A parsable date becomes a relative span such as minutes or days ago; an unparsable
            // one is shown as the raw string, and an empty one hides the date view.
            if (item.getDate() != null && item.getDate().length() > 0) {
               Date publishDate = DateParser.parse(item.getDate());
               Date currentDate = new Date();
               if (publishDate != null) {
                  CharSequence sequence = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), currentDate
                     .getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                  date = sequence.toString();
               } else {
                  date = item.getDate();
               }
            }
            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null) {
               titleText.setText(title);
            }
            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
               // The label is one-based: shown index 2 in a 10-item playlist reads as 3 of 10
               // through the x_of_y format.
               String trackLabel = getString(R.string.x_of_y, Integer.valueOf(currentTrackIndex + 1), Integer.valueOf(playlist
                  .size()));
               if (trackText != null) {
                  trackText.setText(trackLabel);
                  trackText.setVisibility(View.VISIBLE);
               }
            } else {
               if (trackText != null) {
                  trackText.setVisibility(View.GONE);
               }
            }
            TextView dateView = (TextView) findViewById(R.id.date_text);
            if (date != null && date.length() > 0) {
               if (dateView != null) {
                  dateView.setText(date);
                  dateView.setVisibility(View.VISIBLE);
               }
            } else {
               if (dateView != null) {
                  dateView.setVisibility(View.GONE);
               }
            }
            TextView descriptionView = (TextView) findViewById(R.id.description_text);
            if (descriptionView != null) {
               // A null description shows the no_description text instead of leaving the previous
               // track's text in place.
               if (description != null) {
                  descriptionView.setText(description);
               } else {
                  descriptionView.setText(getString(R.string.no_description));
               }
            }

            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            String artistName = "";
            if (artistName.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText(artistName);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }
            // The status first comes from the cache state of the new URI; the service checks
            // further down can overwrite it.
            updateDownloadState(item.getUri());
            // Seek bar units are milliseconds, so a 90-second duration gives a max of 90000; a
            // duration of 0 leaves the previous max and total time in place.
            if (item.getDuration() > 0) {
               String totalTime = TimeFormatter.formatSeconds(item.getDuration());
               setTotalTime(totalTime);
               if (getSeekBar() != null) {
                  seekBar.setMax(item.getDuration() * 1000);
               }
            }
            // Moves the seek bar to the position last stored for this URI, or to the start.
            updateProgressFromCache(item.getUri());
            updateGotoCurrentItem();
            updateMenuItems();
            // Mirrors the state handling of AudioServiceReceiver, so a freshly loaded track shows
            // the player's current state without waiting for a broadcast.
            if (audioService != null) {
               boolean isPlaying = audioService.isPlaying();
               updateControls(isPlaying);
               PlayerState state = audioService.getState();
               if (state == PlayerState.Playing) {
                  refreshPlaybackUi();
                  stopTimeBlinker();
                  updateStatusText(resolveStatus(getCurrentUri(), CacheState.PLAYING));
               } else if (state == PlayerState.Paused) {
                  startTimeBlinker();
                  updateStatusText(CacheState.PAUSED);
               } else if (state == PlayerState.Stopped) {
                  // resetSeekBar sets the current-time view before stopTimeBlinker, which does nothing
                  // until that view has been looked up.
                  resetSeekBar();
                  stopTimeBlinker();
                  updateStatusText(resolveStatus(getCurrentUri(), CacheState.STOPPED));
               } else if (state == PlayerState.Preparing) {
                  stopTimeBlinker();
                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(currentTrackIndex);
                     if (audioItem != null) {
                        if (audioItem.isRemote()) {
                           // Buffering is shown only for streamable items that the cache does not
                           // report as cached.
                           if (audioCache == null || !audioCache.isCached(audioItem.getUri())) {
                              setStatusText(getString(R.string.buffering));
                           }
                        }
                     }
                  }
               }
            }
            String eventName = "Podcast (" + ActionBarHelper.getTitle(this, playlistTitleId) + ")";
         }
      }
   }

   @Override
   public void onBackPressed() {
      ActivityHooks.onBackPressed(this);
      finish();
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      // Ids 11 to 19 match the entries added in onCreateContextMenu; the comment on each case
      // names its entry.
      int id = item.getItemId();
      switch (id) {
         // download and play
         case 11: {
            // The third requestDownload argument follows the AUTOPLAY extra of the fallback
            // intent: true here, false for a plain download.
            if (audioCache != null) {
               audioCache.requestDownload(getCurrentUri(), false, true);
            } else {
               // start the cache service; the autoplay extra tells the receiver to play the file once it is downloaded
               Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
               intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
               startService(intent);
            }
            handled = true;
            break;
         }
         // download
         case 12: {
            if (audioCache != null) {
               audioCache.requestDownload(getCurrentUri(), false, false);
            } else {
               Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
               intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
               startService(intent);
            }
            handled = true;
            break;
         }
         // cancel download
         case 13: {
            if (audioCache != null) {
               // Without a bound cache there is nothing to cancel, but the item is still reported
               // as handled.
               audioCache.cancelDownload(getCurrentUri());
            }
            handled = true;
            break;
         }
         // stream
         case 14: {
            // Stream forces STREAM mode whatever the preference is.
            startPlayback(PlayMode.STREAM);
            handled = true;
            break;
         }
         // play
         case 15: {
            // Play uses the preference loaded in onStart.
            startPlayback(playerMode);
            handled = true;
            break;
         }
         // pause
         case 16: {
            // Pause needs the service to be on the shown track, while stop only needs it on the
            // same playlist.
            if (isServiceOnCurrentTrack()) {
               pausePlayback();
            }
            handled = true;
            break;
         }
         // stop
         case 17: {
            if (isServiceOnPlaylistTrack()) {
               Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
               startService(intent);
            }
            handled = true;
            break;
         }
         // rewind
         case 18: {
            if (isServiceOnPlaylistTrack()) {
               // Rewind resets the playlist's current item, which may differ from the shown one;
               // the shown seek bar is zeroed only when the service is on the shown track.
               audioService.seekTo(0);
               AudioItem currentItem;
               if (audioCache != null && playlist != null && (currentItem = this.playlist.getCurrentItem()) != null) {
                  audioCache.putInt(currentItem.getUri(), 0);
               }
               if (getSeekBar() != null) {
                  if (isServiceOnCurrentTrack()) {
                     seekBar.setProgress(0);
                     setCurrentTime("0:00");
                  }
               }
            }
            handled = true;
            break;
         }
         // delete
         case 19: {
            if (audioCache != null) {
               audioCache.deleteCache(getCurrentUri());
            } else {
               Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }
            handled = true;
            break;
         }
         default:
            handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   private static void addMenuItem(ContextMenu menu, int menuItem, int stringResId) {
      // Skips ids already in the menu, so an entry is never added twice.
      if (menu.findItem(menuItem) == null) {
         menu.add(0, menuItem, 0, stringResId);
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // Without a bound cache or a playlist the menu keeps only its header.
      if (menu != null) {
         menu.setHeaderTitle(R.string.audio_context_menu_title);
         if (audioCache != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrackIndex);
            // This branch covers remote items the cache does not report as cached, offering
            // download, cancel, stream, pause and stop entries.
            if (currentItem != null && currentItem.isRemote() && (audioCache == null || !audioCache.isCached(getCurrentUri()))) {
               if (downloadsEnabled) {
                  if (canDownload(getCurrentUri())) {
                     addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                     addMenuItem(menu, 12, R.string.audio_context_menu_download);
                  }
               }
               if (isQueuedOrDownloading(getCurrentUri())) {
                  addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
               }
               String uri = getCurrentUri();
               CacheState state;
               if (audioCache != null) {
                  state = audioCache.getObject(uri);
               } else {
                  state = CacheState.NONE;
               }
               // Stream is offered only when the item is not already streaming, downloading,
               // downloaded, playing or paused, for example in NONE, QUEUED or CANCELLED.
               boolean enableStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
                  && state != CacheState.PLAYING && state != CacheState.PAUSED;
               if (enableStream) {
                  addMenuItem(menu, 14, R.string.audio_context_menu_stream);
               }
               // Pause needs the service playing the shown track; stop also accepts a paused one.
               if (isServiceOnCurrentTrack()) {
                  if (audioService.isPlaying()) {
                     addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                  }
               }
               if (isServiceOnCurrentTrack()) {
                  if (audioService.isPlaying() || audioService.isPaused()) {
                     addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                  }
               }
            } else {
               // Items that are not streamable, or that the cache reports as cached, get plain
               // play, pause and stop instead of download and stream options.
               if (audioService != null) {
                  if (!isServiceOnCurrentTrack() || !audioService.isPlaying()) {
                     addMenuItem(menu, 15, R.string.audio_context_menu_play);
                  }
                  if (isServiceOnCurrentTrack()) {
                     if (audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                     }
                  }
                  if (isServiceOnCurrentTrack()) {
                     if (audioService.isPlaying() || audioService.isPaused()) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                     }
                  }
               } else {
                  // With no bound service isServiceOnCurrentTrack is false, so the condition
                  // short-circuits and play is always added without touching audioService.
                  if (!isServiceOnCurrentTrack() || !audioService.isPlaying()) {
                     addMenuItem(menu, 15, R.string.audio_context_menu_play);
                  }
               }
            }
            // Rewind is offered only when the seek bar is past the start; after onStop clears
            // seekBar it stays hidden until the bar is looked up again.
            if (seekBar != null && seekBar.getProgress() > 0) {
               addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered whenever the cache reports the URI as cached.
            if (audioCache.isCached(getCurrentUri())) {
               addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      // Dialog id 0 is built by DialogFactory; other ids go to the framework.
      Dialog couponDialog = null;
      switch (id) {
         case 0: {
            couponDialog = DialogFactory.create(this);
            break;
         }
         default:
            couponDialog = super.onCreateDialog(id);
            break;
      }
      return couponDialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      // References are kept so updateMenuItems, updateGotoCurrentItem and onPrepareOptionsMenu can
      // toggle visibility without searching the menu again.
      goToCurrentItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      // this is pointless currently because sharing has been disabled
      if (shareEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
            if (provider != null) {
               provider.a("share_history.xml");
               String msg = "";
               String title = getTitle().toString();
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(currentTrackIndex);
                  if (audioItem != null) {
                     String tempTitle = audioItem.getTitle();
                     String artist = audioItem.getArtist();
                     String pubName = audioItem.getAlbum();
                     String dateString = audioItem.getDate();
                     boolean hasArtist = artist != null && artist.length() > 0;
                     boolean hasPublisher = pubName != null && pubName.length() > 0;
                     boolean hasDate = dateString != null && dateString.length() > 0;
                     if (hasArtist || hasPublisher || hasDate) {
                        tempTitle += " (";
                        if (hasArtist) {
                           tempTitle += artist;
                           if (hasPublisher) {
                              tempTitle += ", " + pubName;
                           }
                           if (hasDate) {
                              Date date = DateParser.parse(dateString);
                              if (date != null) {
                                 tempTitle += ", " + DateUtils.formatDateTime(Podcast17077_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                              }
                           }
                        } else if (hasPublisher) {
                           tempTitle += pubName;
                           if (hasDate) {
                              Date date = DateParser.parse(dateString);
                              if (date != null) {
                                 tempTitle += ", " + DateUtils.formatDateTime(Podcast17077_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                              }
                           }
                        } else if (hasDate) {
                           Date date = DateParser.parse(dateString);
                           if (date != null) {
                              tempTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                        tempTitle += ")";
                     }
                     title = tempTitle;
                     msg = title + " " + audioItem.getUri();
                  }
               } else {
                  msg = title;
               }
               Intent shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.setType("text/plain");
               shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, msg));
               provider.a(shareIntent);
            }
         }
      } else {
         // remove the share menu if we're not using it
         menu.removeItem(R.id.share);
      }
      // ActionBarHelper adds its shared entries after this screen's own items.
      ActionBarHelper.addMenuItems(inflater, menu, true);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {

      ActivityHooks.onDestroy(this);

      super.onDestroy();

      // Releases the background drawables once the activity is destroyed so the view no longer
      // holds the image.
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
      
   }

   @Override
   protected void onNewIntent(Intent intent) {
      if (intent != null) {
         setIntent(intent);
         // A new intent reuses this activity: the playlist is replaced only when the manager has
         // one, and the track changes only when TRACK_INDEX is present.
         Playlist currentPlaylist = Podcast17077_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {
            playlist = currentPlaylist;
         }
         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         if (trackIndex != -1) {
            loadTrack(trackIndex);
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         // Handle item selection
         case R.id.stop: {
            if (isServiceOnPlaylistTrack()) {
               Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
               startService(intent);
            }
            handled = true;
            break;
         }
         case R.id.preferences: {
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
            break;
         }
         case R.id.download: {
            if (audioCache != null) {
               audioCache.requestDownload(getCurrentUri(), false, false);
            } else {
               Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
               intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
               startService(intent);
            }
            handled = true;
            break;
         }
         case R.id.cancel_download: {
            if (audioCache != null) {
               audioCache.cancelDownload(getCurrentUri());
            }
            handled = true;
            break;
         }
         case R.id.goto_current_track: {
            if (playlist != null) {
               // -1 means the playlist has no current track, which is reported with a toast
               // instead of loading.
               int currentPlaylistIndex = playlist.getCurrentIndex();
               if (currentPlaylistIndex != -1) {
                  loadTrack(currentPlaylistIndex);
               } else {
                  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
         }
         case R.id.rewind: {
            if (isServiceOnPlaylistTrack()) {
               audioService.seekTo(0);
               AudioItem currentItem;
               if (audioCache != null && playlist != null && (currentItem = playlist.getCurrentItem()) != null) {
                  audioCache.putInt(currentItem.getUri(), 0);
               }
               if (getSeekBar() != null) {
                  if (isServiceOnCurrentTrack()) {
                     seekBar.setProgress(0);
                     setCurrentTime("0:00");
                  }
               }
            }
            handled = true;
            break;
         }
         case R.id.delete: {
            if (audioCache != null) {
               audioCache.deleteCache(getCurrentUri());
            } else {
               Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }
            handled = true;
            break;
         }
         default:
            // Unhandled items go first to ActionBarHelper, then to the superclass.
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
            break;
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
      if (goToCurrentItem != null) {
         if (playlist != null && audioService != null) {
            // Go-to-current is visible only when the service plays this playlist and the current
            // index is set and differs from the shown track, for example playing 4 while showing
            // 2.
            boolean isServiceTrack = playlist.matches(audioService.getPlaylist());
            int playlistCurrentIndex = playlist.getCurrentIndex();
            boolean hasCurrentTrackIndex = playlistCurrentIndex != -1;
            boolean visible = isServiceTrack && hasCurrentTrackIndex && playlistCurrentIndex != currentTrackIndex;
            goToCurrentItem.setVisible(visible);
         } else {
            goToCurrentItem.setVisible(false);
         }
      }
      if (downloadsEnabled && audioCache != null && playlist != null) {
         String uri = getCurrentUri();
         AudioItem currentItem = playlist.getItem(currentTrackIndex);
         // True unless the item is streamable and the cache does not report it as cached. When
         // true, download and cancel are hidden.
         boolean isCached = !(currentItem != null && currentItem.isRemote() && (audioCache == null || !audioCache.isCached(uri)));
         if (downloadItem != null) {
            boolean canDownload = !isCached && canDownload(uri);
            downloadItem.setVisible(canDownload);
         }
         if (cancelDownloadItem != null) {
            // Cancel covers QUEUED as well as DOWNLOADING here, while updateMenuItems checks only
            // DOWNLOADING.
            boolean isQueuedOrDownloading = !isCached && isQueuedOrDownloading(uri);
            cancelDownloadItem.setVisible(isQueuedOrDownloading);
         }
         if (deleteItem != null) {
            // Delete needs a remote item that the cache reports as cached.
            boolean visible = currentItem != null && currentItem.isRemote() && audioCache.isCached(uri);
            deleteItem.setVisible(visible);
         }
      } else {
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
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
      // Read back in onCreate under the same "Track" key.
      outState.putInt("Track", currentTrackIndex);
   }

   @Override
   protected void onStart() {
      // Tracks load before the services are bound here, so the service-dependent parts of
      // loadTrack and refreshPlaybackUi skip their work while audioService or audioCache is still
      // null.
      super.onStart();
      
      ActivityHooks.onStart(this);
      
      // load last playlist if we don't have one
      if (playlist == null) {
         playlist = Podcast17077_PlaylistManager.getCurrentPlaylist();
      }

      if (playlist != null) {
         // A saved or previously shown index takes priority over the TRACK_INDEX of the launch
         // intent.
         if (currentTrackIndex != -1) {
            loadTrack(currentTrackIndex);
         } else {
            Intent intent = getIntent();
            if (intent != null) {
               int index = intent.getIntExtra("TRACK_INDEX", -1);
               if (index != -1) {
                  loadTrack(index);
               }
            }
         }
      }
      
      playerMode = PodcastPreferences.getDefaultPlayMode(this);
      
      // start the audio service
      if (!audioServiceBound && !audioServiceStarting) {
         audioServiceStarting = true;
         Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this.getApplicationContext(), AudioService.class);
         // Player type 2 is the value AudioServiceReceiver requires on the state changes it
         // applies.
         intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
         bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // start the audio cache service
      if (!cacheBound && !cacheStarting) {
         cacheStarting = true;
         Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
         bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created only when its field is null; onStop unregisters and clears it, so
      // registrations stay paired with onStop.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Podcast17077_Episode$AudioServiceReceiver(this);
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
         fileDownloaderReceiver = new Podcast17077_Episode$FileDownloaderReceiver(this);
         if (fileDownloaderReceiver != null) {
            registerReceiver(fileDownloaderReceiver, intentFilter);
         }
      }

      if (audioCacheReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
         intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheReceiver = new Podcast17077_Episode$AudioCacheServiceReceiver(this);
         if (audioCacheReceiver != null) {
            registerReceiver(audioCacheReceiver, intentFilter);
         }
      }
      // Runs last so the seek bar and controls reflect whatever service state is already
      // available.
      refreshPlaybackUi();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // save the cache database
      if (audioCache != null) {
         // The file name is the one AudioCacheServiceReceiver matches on LOADED; without a binding
         // the save is requested by intent.
         audioCache.saveCache("Podcast17077_cache.dat");
      } else {
         Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
         intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17077_cache.dat");
         startService(intent);
      }
      // detach from audio service
      if (audioServiceBound) {
         // The bound flag is cleared together with the starting flag so the next onStart binds
         // again.
         unbindService(audioServiceConnection);
         audioServiceBound = false;
         audioServiceStarting = false;
         audioService = null;
      }
      // detach from audio cache service
      if (cacheBound) {
         unbindService(audioCacheConnection);
         cacheBound = false;
         cacheStarting = false;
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
      // The cleared view fields are found again by setStatusText, updateStatusText, getSeekBar and
      // refreshPlaybackUi.
      statusText = null;
      seekBar = null;
      
      ActivityHooks.onStop(this);
      
   }

   final String getCurrentUri() {
      // Returns an empty string without a playlist; the receivers check incoming URIs for being
      // non-empty first, so no event matches then. With a playlist it reads the item at
      // currentTrackIndex directly.
      return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
   }

   /**
    * A saved position of 0 or less resets the seek bar to the start.
    */
   final void updateProgressFromCache(String uri) {
      if (audioCache != null) {
         int pos = audioCache.getInt(uri);
         if (pos > 0) {
            if (getSeekBar() != null) {
               seekBar.setProgress(pos);
               setCurrentTime(TimeFormatter.formatMillis(pos));
            }
         } else if (getSeekBar() != null) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
         }
      }
   }

   final void updateGotoCurrentItem() {
      if (goToCurrentItem != null) {
         boolean oldIsVisible = goToCurrentItem.isVisible();
         // Hidden without a service or a shown track; otherwise visible when the service is on
         // this playlist and the playlist's current index differs from the shown one.
         boolean newIsVisible = audioService == null || currentTrackIndex == -1 ? false : isServiceOnPlaylistTrack()
            && (playlist == null || playlist.getCurrentIndex() != currentTrackIndex);

         // The menu is rebuilt only when visibility actually changes, not on every state
         // broadcast.
         if (oldIsVisible != newIsVisible) {
            goToCurrentItem.setVisible(newIsVisible);
            invalidateOptionsMenu();
         }
      }
   }

   /**
    * True when the service's playlist matches this one, whatever track it is on;
    * isServiceOnCurrentTrack adds the track check.
    */
   private boolean isServiceOnPlaylistTrack() {
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
   }

   private boolean isServiceOnCurrentTrack() {
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
         && audioService.getTrackIndex() == currentTrackIndex;
   }

   final boolean isCurrentFile(String uri) {
      // Null and empty URIs never match.
      return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
   }

   private boolean canDownload(String uri) {
      boolean canDownload = false;
      if (audioCache != null) {
         CacheState state = audioCache.getObject(uri);
         // Download is allowed for any state other than QUEUED, DOWNLOADING, DOWNLOADED and
         // PLAYING, so NONE, PAUSED or CANCELLED qualify; without a cache it is false.
         if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
            && state != CacheState.PLAYING) {
            canDownload = true;
         }
      }
      return canDownload;
   }

   private boolean isQueuedOrDownloading(String uri) {
      boolean isQueuedOrDownloading = false;
      if (audioCache != null) {
         CacheState state = audioCache.getObject(uri);
         // Used for the cancel entries; false without a cache.
         if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
            isQueuedOrDownloading = true;
         }
      }
      return isQueuedOrDownloading;
   }

   final void stopTimeBlinker() {
      // Only acts once currentTimeText has been found, and forces the time visible so stopping the
      // blink never leaves it hidden.
      if (this.timeBlinker != null && this.currentTimeText != null) {
         this.timeBlinker.stop();

         currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   final void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      // The time text is reset even when the layout has no seek bar.
      setCurrentTime("0:00");
   }

   void startAudioService(final Intent playIntent) {
      // The play intent is always started. When no binding exists it is also used to bind; with a
      // binding the UI is refreshed at once.
      startService(playIntent);
      if (!audioServiceBound) {
         audioServiceStarting = true;
         bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
         refreshPlaybackUi();
      }
   }

   final void pausePlayback() {
      if (audioService != null) {
         if (playlist != null) {
            boolean islogingServiceTrack = playlist.matches(audioService.getPlaylist())
               && audioService.getTrackIndex() == currentTrackIndex;
            if (islogingServiceTrack) {
               // The cache is marked PAUSED before the pause request is sent; the guard is the
               // same service-on-shown-track test as isServiceOnCurrentTrack.
               if (audioCache != null) {
                  audioCache.putObject(getCurrentUri(), CacheState.PAUSED);
               }
               Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
               startService(pauseIntent);
            }
         }
      }
   }

   private int getSeekPosition() {
      // Seek bar progress in milliseconds, or 0 when the bar cannot be found.
      int seekPos = getSeekBar() != null ? seekBar.getProgress() : 0;
      return seekPos;
   }

   void updateControls(boolean isPlaying) {
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }
      View.OnClickListener clickListener;
      // While playing, the whole buttons area pauses on click; otherwise it plays.
      if (isPlaying) {
         clickListener = pauseClickListener;
      } else {
         clickListener = playClickListener;
      }
      if (buttonsView != null) {
         buttonsView.setOnClickListener(clickListener);
      }
      // Exactly one of play and pause is visible at a time.
      int playVisibility = isPlaying ? View.GONE : View.VISIBLE;
      int pauseVisibility = !isPlaying ? View.GONE : View.VISIBLE;
      if (playButton != null) {
         playButton.setVisibility(playVisibility);
      }
      if (pauseButton != null) {
         pauseButton.setVisibility(pauseVisibility);
      }
   }

   /**
    * Does nothing without a valid shown index. Downloaded or pending items play directly and live
    * items do nothing. Other streamable items play when the cache reports them as cached, stream
    * in STREAM mode, and otherwise download with autoplay.
    */
   void startPlayback(PlayMode mode) {
      if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
         // The service is handed this playlist before any play intent, so the TRACK_INDEX extra
         // refers to it.
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
         }
         AudioItem audioItem = playlist.getItem(currentTrackIndex);
         if (audioItem != null) {
            // Assets play at once from the seek bar position; for example, a bar at 30000 sends
            // SEEK_TO 30000 and stores that position for the URI.
            boolean canLocalPlay = audioItem.isAsset();
            if (canLocalPlay) {
               Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
               playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
               playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
               int seekPos = getSeekPosition();
               playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
               if (audioCache != null) {
                  audioCache.putInt(audioItem.getUri(), seekPos);
               }
               updateStatusText(CacheState.PLAYING);
               startAudioService(playIntent);
            } else if (audioItem.isDownloadable()) {
               if (audioCache != null) {
                  if (audioCache.isCached(audioItem.getUri())) {
                     Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
                     playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                     int seekPos = getSeekPosition();
                     playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
                     audioCache.putInt(audioItem.getUri(), seekPos);
                     // The label becomes STREAMING when the service is already streaming this
                     // file, otherwise PLAYING.
                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                        updateStatusText(CacheState.STREAMING);
                     } else {
                        updateStatusText(CacheState.PLAYING);
                     }
                     startAudioService(playIntent);
                  } else {
                     if (mode == PlayMode.STREAM) {
                        Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
                        playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                        int seekPos = getSeekPosition();
                        playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
                        audioCache.putInt(audioItem.getUri(), seekPos);
                        // If the service is already playing this file the label stays PLAYING.
                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlaying()) {
                           updateStatusText(CacheState.PLAYING);
                        } else {
                           updateStatusText(CacheState.STREAMING);
                        }
                        startAudioService(playIntent);
                     } else {
                        // Download with autoplay needs a state canDownload accepts, a non-empty
                        // URI and writable external storage. A failed storage check or a refused
                        // request ends in a toast, while the first two checks fail silently.
                        if (canDownload(audioItem.getUri())) {
                           String downloadUri = audioItem.getUri();
                           if (downloadUri != null && downloadUri.length() > 0) {
                              if (StorageUtils.isExternalStorageWritable()) {
                                 int seekPos = getSeekPosition();
                                 audioCache.putInt(audioItem.getUri(), seekPos);
                                 if (!audioCache.requestDownload(downloadUri, false, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                 }
                              } else {
                                 Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                              }
                           }
                        }
                     }
                  }
               } else {
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * Lazy lookup shared with the receivers; does nothing if the layout lacks the view.
    */
   final void setCurrentTime(String val) {
      if (currentTimeText == null) {
         currentTimeText = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeText != null) {
         currentTimeText.setText(val);
      }
   }

   private void setTotalTime(String val) {
      if (totalTimeText == null) {
         totalTimeText = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeText != null) {
         totalTimeText.setText(val);
      }
   }

   /**
    * statusText is cleared in onStop, so the view is found again on the next call.
    */
   final void setStatusText(String val) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         statusText.setText(val);
      }
   }

   void updateStatusText(CacheState state) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         String statusValue;
         // STOPPED and READY clear the line; every other state shows its label.
         if (state == CacheState.STOPPED || state == CacheState.READY) {
            statusValue = "";
         } else {
            statusValue = state.getLabel(this);
         }
         statusText.setText(statusValue);
      }
   }

   final void updateDownloadState(String uri) {
      // Without a bound cache the status line is left unchanged.
      if (audioCache != null) {
         CacheState downloadState = audioCache.getObject(uri);
         updateStatusText(downloadState);
      }
   }

   final void updateMenuItems() {
      // Unlike onPrepareOptionsMenu, this compares each item's visibility before changing it and
      // invalidates the menu once if any item changed.
      boolean needMenuInvalidate = false;
      if (audioCache != null && playlist != null) {
         String uri = getCurrentUri();
         AudioItem currentItem = playlist.getItem(currentTrackIndex);
         // Remote and not reported as cached; download and cancel are shown only in that case.
         boolean isStreamable = currentItem != null && currentItem.isRemote() && (audioCache == null || !audioCache.isCached(uri));
         if (downloadItem != null) {
            boolean oldIsVisible = downloadItem.isVisible();
            boolean newIsVisible = isStreamable && canDownload(uri);
            if (oldIsVisible != newIsVisible) {
               downloadItem.setVisible(newIsVisible);
               needMenuInvalidate = true;
            }
         }
         if (cancelDownloadItem != null) {
            boolean oldIsVisible = cancelDownloadItem.isVisible();
            boolean newIsVisible = isStreamable && audioCache != null && audioCache.getObject(uri) == CacheState.DOWNLOADING;
            if (oldIsVisible != newIsVisible) {
               cancelDownloadItem.setVisible(newIsVisible);
               needMenuInvalidate = true;
            }
         }
         if (deleteItem != null) {
            boolean oldIsVisible = deleteItem.isVisible();
            boolean newIsVisible = currentItem != null && currentItem.isRemote() && audioCache.isCached(uri);
            if (oldIsVisible != newIsVisible) {
               deleteItem.setVisible(newIsVisible);
               needMenuInvalidate = true;
            }
         }
      } else {
         // With no cache or no playlist every download-related item is hidden.
         if (downloadItem != null) {
            if (downloadItem.isVisible()) {
               downloadItem.setVisible(false);
               needMenuInvalidate = true;
            }
         }
         if (cancelDownloadItem != null) {
            if (cancelDownloadItem.isVisible()) {
               cancelDownloadItem.setVisible(false);
               needMenuInvalidate = true;
            }
         }
         if (deleteItem != null) {
            if (deleteItem.isVisible()) {
               deleteItem.setVisible(false);
               needMenuInvalidate = true;
            }
         }
      }
      if (needMenuInvalidate) {
         invalidateOptionsMenu();
      }
   }

   final void refreshPlaybackUi() {
      // Always looked up again, since onStop clears the field; without a seek bar or a bound
      // service nothing changes.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null) {
         boolean isServiceTrack = playlist != null && playlist.matches(audioService.getPlaylist());
         boolean isCorrectTrack = isServiceTrack && audioService.getTrackIndex() == currentTrackIndex;
         // Prepared counts only for the shown track; then duration and position come from the
         // service, otherwise the position stored in the cache is used.
         boolean isPrepared = audioService.isPrepared() && isCorrectTrack;
         if (isPrepared) {
            seekBar.setMax(audioService.getDuration());
            int currentTime = audioService.getPosition();

            if (currentTime > 0) {
               seekBar.setProgress(currentTime);
               setCurrentTime(TimeFormatter.formatMillis(currentTime));
            } else {
               seekBar.setProgress(0);
               setCurrentTime("0:00");
            }
            int maxTime = audioService.getDuration();
            if (maxTime > 0) {
               setTotalTime(TimeFormatter.formatMillis(maxTime));
            } else {
               setTotalTime("0:00");
            }
            if (audioService.isPlaying()) {
               // While playing, progressUpdater is posted after one second.
               seekBar.postDelayed(progressUpdater, 1000);
            }
         } else {
            AudioItem currentItem = playlist != null ? playlist.getItem(currentTrackIndex) : null;
            if (audioCache != null && currentItem != null) {
               int currentTime = audioCache.getInt(currentItem.getUri());
               if (currentTime > 0) {
                  seekBar.setProgress(currentTime);
                  setCurrentTime(TimeFormatter.formatMillis(currentTime));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            } else {
               // Without a cache or an item only the bar is reset; the time text keeps its value.
               seekBar.setProgress(0);
            }
         }
         // A new listener is attached on each refresh.
         seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
         // Playing counts only when the service is playing the shown track of this playlist.
         boolean isPlaying = audioService.isPlaying() ? isServiceTrack && audioService.getTrackIndex() == currentTrackIndex : false;
         updateControls(isPlaying);
      }
   }

   final void startTimeBlinker() {
      if (this.timeBlinker != null) {
         // The paused branches of the state handlers call this to start the blink.
         this.timeBlinker.start();
      }
   }

   /**
    * Posted on the seek bar by refreshPlaybackUi while playback runs.
    */
   Runnable progressUpdater = new EpisodeProgressUpdater6(this);

}
