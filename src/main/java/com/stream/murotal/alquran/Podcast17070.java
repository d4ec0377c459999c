/*
 * Shows one podcast playlist as a list with transport buttons, a per-track context menu and an
 * options menu. The context menu offers play, pause, stop, rewind, cache download or delete,
 * ringtone, share and track info. A playlist whose track resources need expanding is loaded or
 * built asynchronously by Podcast17070_PlaylistManager and arrives through its receiver; any other
 * playlist is built at once in onCreate. onStart binds AudioService and AudioCacheService and
 * registers four receivers, and onStop unbinds and unregisters them, so audioService,
 * audioCacheService and the receivers are only dependable between those two calls. Playback
 * commands are intents to the audio service, usually preceded by setPlaylist and syncPlaylist so
 * the service plays this screen's playlist. Package-private fields are read and written by the
 * receivers, which hold this activity.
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

public class Podcast17070 extends SherlockListActivity implements View.OnClickListener {

	private TextView trackTitleView;
	/**
	 * Last status text. The view is recreated with the activity, so the text is saved in
	 * onSaveInstanceState and reapplied in onCreate.
	 */
	private String statusText;
	/**
	 * setCurrentTime looks timeCurrentView up on first use. seekBar is read by the audio receiver
	 * and cleared in onStop.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * Each flag both adds its context menu entry and guards the matching handler in
	 * onContextItemSelected.
	 */
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = true;
	private ImageView backgroundImage;
	/**
	 * True when the playlist comes from the manager service rather than directly from the resource
	 * arrays. onStop then saves it, and onRestart may reload or re-expand it. The flag is kept
	 * across recreation.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Consumed by updateListAdapter, which plays track 0 and clears it; onCreate always starts it
	 * as false.
	 */
	boolean autoPlayPending;
	
	/**
	 * serviceBinding is raised before each bindService call so startAudioService does not bind
	 * twice, and onStop clears both flags when it unbinds. The cache pair works the same way for
	 * audioCacheConnection.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	boolean audioCacheBound;	
	private boolean audioCacheBinding;
	
	/**
	 * Contents of track info dialog 2. All of these are saved in onSaveInstanceState and read back
	 * in onCreate, so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	/**
	 * The running track info fetch. onDestroy cancels it, and loadTrackInfo and clearTrackInfoTask
	 * drop it.
	 */
	TrackInfoTask2 loadTask;
	/**
	 * volatile makes a write made on one thread visible to reads on other threads, such as
	 * hasNewHtml on the UI thread.
	 */
	volatile	String	lastHtml;
	
	/**
	 * refreshMenuItem exists only when needRefreshAction kept the refresh item.
	 * startProgressWhenReady remembers a showProgress call made before the menu was built.
	 */
	private	MenuItem refreshMenuItem;
	private	boolean	needRefreshAction;
	private	boolean	startProgressWhenReady;
	
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper for it once.
     */
    int themeId = -1;
	/**
	 * One toast is reused by setRepeatMode, so repeated taps replace its text instead of queuing
	 * new toasts.
	 */
	private Toast toast = null;
    boolean	blinkVisible = false;

    private boolean	retainingInstance; 
    private int	positionOffset;
    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable	listState;
    
	/**
	 * Static, so every instance of the activity shares one helper.
	 */
	private static	ActionBarHelper2	actionBarHelper = new ActionBarHelper2();

    AudioService audioService;
    
    Playlist	playlist;
    KeyValueCache	playbackListener;
    /**
     * Refreshed from preferences in each onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;
    
    AudioCacheService	audioCacheService;
    /**
     * Created on the thread that builds the activity, which is the main thread, so work posted to
     * it runs on the UI thread after the current callback returns.
     */
    private final Handler	handler = new Handler();    
    /**
     * Static switch for the download entries in the context menu.
     */
    static	boolean	showCacheOptions = true;

    private int displayRotation = -1;

	private ServiceConnection serviceConnection = new PlaylistServiceConnection3(this);
	
	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);
	
	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkTask2(this));

	Runnable	deferredRunnable = new PodcastProgressTask(this);

	// Broadcast receivers
	private Podcast17070$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Receivers are created and registered in onStart only while null, and are unregistered and
	 * nulled in onStop, so each is registered at most once at a time.
	 */
	private Podcast17070$AudioServiceReceiver audioServiceReceiver;
	private Podcast17070$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast17070$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Builds the "listening to" text for one item: the title, then artist, album and formatted
     * date in parentheses joined by commas, then the URI. For example, title T with artist A and
     * no album or date gives "T (A) " followed by the URI. An item without a title gives only its
     * URI and a null item an empty name, but both are still wrapped in the listening_to string.
     */
    private String describeItem(AudioItem audioItem)
    {
    	String displayName = "";

        if (audioItem != null)
        {
            final String title = audioItem.getTitle();
            boolean hasTitle = (title != null && title.length() > 0);
            if (hasTitle)
            {
                String trackName;
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String date = audioItem.getDate();
    
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                trackName = title;
                // The parentheses appear only when at least one of artist, album and date is
                // present; for example, title T with only album B gives "T (B)".
                if (hasArtist || hasAlbum || hasDate)
                {
                    trackName += " (";
                    if (hasArtist)
                    {
                        trackName += artist;
                        
                        if (hasAlbum)
                        {
                            trackName += ", " + album;
                        }
                        if (hasDate)
                        {
                            // The parsed date is formatted as an abbreviated date without the time
                            // of day.
                            trackName += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum)
                    {
                        trackName += album;
                        if (hasDate)
                        {
                            trackName += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate)
                    {
                        trackName += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    trackName += ")";
                }

                // A space separates the description from the URI.
                displayName = (trackName.length() > 0 ? trackName + " " : trackName) + audioItem.getUri();
            }
            else
            {
                final String filepath = audioItem.getUri();
                if (filepath != null && filepath.length() > 0)
                {
                    displayName = audioItem.getUri();
                }
                else
                {
                    displayName = "";
                }
            }
        }

        return getString(R.string.listening_to, displayName);
    }
    
    /**
     * Hands one track to SetRingtoneService as the ringtone, notification or alarm sound;
     * SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts. It refuses with a
     * toast when external storage is not mounted, when there is no playlist or no item at the
     * index, and when the item is a live stream.
     */
    private void setAsSound(int index, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index))
                {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null)
                {
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A device whose phone type is NONE has no telephony radio. On such a
                        // device only the ringtone is refused: TYPE_NOTIFICATION passes, while
                        // TYPE_RINGTONE shows the wifi toast.
                        boolean is_cell_network = (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (is_cell_network || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioItem);
                            // The playlist id goes along as the folder of the item.
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to read the saved playlist JSON, passing maxAge as its age limit in
     * milliseconds. The playlist manager receiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge)
    {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.LOAD", null, this, Podcast17070_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17070_playlist.json");
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Shows the current playlist by creating the adapter on first use and otherwise swapping its
     * playlist. The cache is only set here when it is bound, so an unbound moment does not clear
     * it; onStop clears it itself. Nothing happens when listView is null.
     */
    void updateListAdapter(ListView listView)
    {
    	if (listView != null)
    	{
	        if (getListAdapter() == null)
	        {
	            // The new adapter gets audioCacheService even while it is still null; later calls
	            // set it once bound.
	            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17070));
	        }
	        else
	        {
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
	
	        // Restores the scroll position that savePosition wrote on the last pause or refresh.
	        // With no saved values the list starts at row 0, offset 0.
	        SharedPreferences settings = getPreferences(0);
	        if (settings != null)
	        {
	            int listIndex = settings.getInt("listIndex", 0);
	            int listTop = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }
	
	        // A pending autoplay is cleared only once both the playlist and the service exist;
	        // until then it waits for a later call.
	        if (autoPlayPending && playlist != null && audioService != null)
	        {
                boolean playing = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||. Playback therefore starts when the service is stopped,
                // or when it is paused on another playlist; a pause on this playlist is left
                // alone.
                if (audioService.isStopped() || audioService.isPaused() && !playing)
	            {
	                playTrack(0);
	            }
	
	            autoPlayPending = false;
	        }
    	}
    }

    /**
     * Clears the fetch state first, then posts the result to the main thread's queue instead of
     * handling it inside the caller.
     */
    void loadTrackInfo(AudioItem item,  StreamMetadata md)
    {
    	loadTask = null;
    	trackInfoItem = null;
    	
        if (handler != null)
        {
        	handler.post(new PlayTrackTask(this, item, md));
        }
    }

    /**
     * Fills the dialog fields from the item and, when real stream metadata arrived, adds the song
     * title and a listener summary. Artist, album and year are always cleared, so onPrepareDialog
     * hides those rows.
     */
    void setTrackInfo(AudioItem item, StreamMetadata md)
    {
        // The empty metadata is recognised by identity, not by content.
        if (md != null && md != StreamMetadata.empty())
        {
            String separator = System.getProperty("line.separator");
            if (md.getSongTitle().length() > 0)
            {
                // The song title follows the item title after a blank line.
                trackInfoTitle = item.getTitle() + separator + separator + md.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // One line each: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(md.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(md.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(md.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(md.getBitrate()))).toString();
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

    /** Forgets the track info fetch: no task and no item are pending any more. */
    void clearTrackInfoTask()
    {
    	loadTask = null;
    	trackInfoItem = null;
    }

    /** A newly filled track info dialog opens scrolled to its top. */
    void resetTrackInfoScrollY()
    {
    	trackInfoScrollY = 0;
    }

    /** Stops the blinking of the elapsed time. */
    void stopTimeBlinker()
    {
    	timeBlinker.stop();
    }

    /**
     * True only when the cache service is bound and the file it maps the URI to exists on disk. A
     * null or empty URI returns false without asking the cache.
     */
    boolean hasCachedFile(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to the service and the playlist when present and stores its name under
     * REPEAT_MODE; commit writes synchronously. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
    	if (audioService != null)
    	{
    		audioService.setRepeatMode(repeatMode);
    	}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		// Repeat mode lives in a named shared preferences file, separate from the getPreferences
		// file used for the list position.
		SharedPreferences settings = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
    	if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
   			}
		}

    	if (message != null && message.length() > 0)
    	{
	    	if (message != null && message.length() > 0)
	        {
		    	if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
	        }
    	}
    }

    /**
     * A null string never counts as new; any other string that differs from lastHtml does.
     */
    boolean hasNewHtml(String html)
    {
    	return html != null && !html.equals(lastHtml);
    }

    /**
     * Starts the track at position: it makes the track current in the playlist, hands the playlist
     * to the service and sends the PLAY action with the index. Nothing reaches the service while
     * audioService is null.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
        	playlist.setCurrentIndex(position);
        }
        // The adapter position is used as the playlist index here.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();

            audioService.setUserInitiated(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
            if (audioCacheService != null)
            {
            	// A saved resume position of zero or more is sent as SEEK_TO, so 90000 goes out as
            	// 90000. A negative value adds no seek extra.
            	int seekPosition = audioCacheService.getInt(item.getUri()); 
            	if (seekPosition >= 0)
            	{
            		intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
            	}
            }
            startService(intent);

            // Forgets the cached title view so the next setStatusText looks it up again.
            trackTitleView = null;

            // When not yet bound, the same PLAY intent is used to bind through serviceConnection.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Gives attachedPlaylist to the audio service, first carrying over the service's current track
     * and player state. If the service holds a different playlist object that matches, the current
     * index is taken from it, or else found by item and then by URI. A service playlist that does
     * not match is left untouched and the method returns. With no audio service or a null
     * argument, nothing happens.
     */
    void attachPlaylist(Playlist attachedPlaylist)
    {
        if (audioService != null && attachedPlaylist != null)
        {
        	Playlist servicePlaylist = audioService.getPlaylist();
        	if (servicePlaylist != null)
        	{
        		// The identity check is against the field, which the playlist receiver has already
        		// set to attachedPlaylist. A service already holding that object therefore skips
        		// the index search.
        		if (servicePlaylist != playlist)
        		{
	        		if (servicePlaylist.matches(attachedPlaylist))
	        		{
	            		int trackIndex = servicePlaylist.getCurrentIndex();
	            		// An index of -1, or an item at that index that differs from what the
	            		// service is playing, means the stored index cannot be relied on.
	            		if (trackIndex == -1 || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(trackIndex)))
	            		{
	            			AudioItem currentItem = audioService.getCurrentItem();
	            			if (currentItem != null)
	            			{
	            				trackIndex = attachedPlaylist.indexOf(currentItem);
	            				if (trackIndex == -1)
	            				{
	            					trackIndex = attachedPlaylist.indexOfUri(currentItem.getUri());
	            	        	}
	            			}
	            			else
	            			{
	            				trackIndex = -1;
	            			}
	            		}
	            		// An index not valid for attachedPlaylist, such as -1 when the item is not
	            		// found, leaves its current index unchanged.
	            		if (attachedPlaylist.isValidIndex(trackIndex))
	            		{
	            			attachedPlaylist.setCurrentIndex(trackIndex);
	            		}
	        		}
	        		else
	        		{
	        			return;
	        		}
        		}
        		// The service's player state is copied onto attachedPlaylist; onCreateContextMenu
        		// later reads it through getPlayerState.
        		attachedPlaylist.setPlayerState(audioService.getState());
        	}
            audioService.setPlaylist(attachedPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Stores the text for instance state and writes it to the title view, which is looked up on
     * first use after playTrack or onStop cleared it.
     */
    void setStatusText(String text)
    {
		statusText = text;
		if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
		if (trackTitleView != null)
		{
		    trackTitleView.setText(text);
		}
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws. setAsSound is only called
     * with the three types the context menu sends.
     */
    private String getRingtoneLabel(int type)
    {
        String label = null;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                label = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                label = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                label = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return label;
    }

    /**
     * Builds an empty playlist shell with this screen's id and modes and stores it as the
     * manager's current playlist. It then asks the service to fill it from the resource arrays and
     * save it. The receiver hides the spinner shown here on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status. If the builder returns null, a toast appears and the list keeps
     * showing the existing playlist.
     */
    final void expandPlaylist()
    {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17070_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
        .setId("Podcast17070/podcast_playlist_546688_495624_17070")
        .setTrigger(PlaylistTrigger.MANUAL)
        .setShuffleMode(getShuffleMode())
        .setRepeatMode(RepeatMode.OFF)
        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17070_Episode")
        .build()
        ;
        if (playlist != null)
        {
        	Podcast17070_PlaylistManager.setCurrentPlaylist(playlist);

        	// The four resource arrays are passed by id, for files, titles, descriptions and track
        	// types.
        	intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17070_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17070_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17070_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17070_track_types);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17070_playlist.json");
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    		startService(intent);

            showProgress();
        }
        else
        {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	updateListAdapter(getListView());
        }

    }

    /**
     * Prefers the shown playlist's mode, then the audio service's, then SEQUENTIAL when neither
     * exists.
     */
    final ShuffleMode getShuffleMode()
    {
    	ShuffleMode shuffleMode = null;
    	if (shuffleMode == null)
    	{
			if (playlist != null)
			{
			    shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
			    shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
    	}

    	return shuffleMode;
    }

    /**
     * Stores the first visible row and its top pixel offset so updateListAdapter can restore them
     * with setSelectionFromTop; row 5 scrolled 20 pixels up is saved as 5 and -20. The playlist's
     * player state and current track are stored too. getPreferences(0) uses mode 0, which is
     * MODE_PRIVATE.
     */
    private void savePosition()
	{
	    int listIndex = getListView().getFirstVisiblePosition();
	    View item = getListView().getChildAt(0);
	    // With no child views the offset is 0.
	    int listTop = (item == null) ? 0 : item.getTop();
	
	    SharedPreferences settings = getPreferences(0);
	
	    if (settings != null)
	    {
	        SharedPreferences.Editor editor = settings.edit();
	
	        if (editor != null)
	        {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);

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
     * Uses matches rather than identity, so the service may hold a different Playlist object and
     * still count.
     */
    final boolean isPlayingPlaylist()
    {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

	/**
	 * Builds plain-text share content. While the service is active, this is the now-playing text
	 * (unless it equals no_track) followed by the current item's URI; otherwise it is the
	 * description of the playlist's current item. When both give nothing, the screen title is
	 * shared.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
    	if (audioService != null && audioService.isActive())
		{
    		String shareTitle = audioService.getNowPlayingText();
    		if (shareTitle != null && shareTitle.length() > 0 && !shareTitle.equals(getString(R.string.no_track)))
    		{
    			shareText = getString(R.string.listening_to, shareTitle);
    		}
    		AudioItem shareItem = audioService.getCurrentItem();
    		if (shareItem != null)
    		{
	    		if (shareText.length() > 0)
	    		{
	    			shareText += " ";
	    		}
	    		shareText += shareItem.getUri();
    		}
		}
    	else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
    		shareText = describeItem(playlist.getCurrentItem());
		}

		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    
		return shareIntent;
	}

	/**
	 * Writes the elapsed time, looking the view up on first use.
	 */
	void setCurrentTime(String value)
	{
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
        	timeCurrentView.setText(value);
        }
	}

    /**
     * Puts the spinner into the refresh item. When the menu is not built yet, the request is
     * remembered and onCreateOptionsMenu replays it.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

	/**
	 * Starts a fresh CacheStateUpdateTask with this activity; onStop cancels the one held in
	 * cacheTask.
	 */
	void startCacheLoad()
	{
    	cacheTask = new CacheStateUpdateTask(this);
    	if (cacheTask != null)
    	{
    		cacheTask.execute();
    	}
	}

	CacheStateUpdateTask cacheTask;
    /**
     * Removes the spinner and drops any pending request, even when the menu item is absent.
     */
    final void hideProgress()
	{
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * The static current playlist is set before the service starts, so the save request finds the
     * shown playlist.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.SAVE", null, this, Podcast17070_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17070_playlist.json");

        Podcast17070_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	/**
	 * From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of
	 * these receivers; older releases lack that overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Binds to the audio service unless it is bound or already binding, and BIND_AUTO_CREATE
	 * creates the service if needed. serviceBinding is raised first, so onStart and the cache
	 * receiver cannot bind twice.
	 */
	final void startAudioService()
	{
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The hooks run before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat boxes. Play, pause and stop do
     * nothing until the audio service is connected.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;

        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();

                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // With no playlist, track 0 is requested.
                        intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                        startService(intent);
                    }
                    break;
                }
                case R.id.pause:
                {
                    if (audioService != null)
                    {
                    	intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.prev:
                {
                    // When the service plays this playlist, previous and next go to the service.
                    // Otherwise only the playlist's cursor moves and the list is redrawn, without
                    // starting playback.
                    if (isPlayingPlaylist())
                    {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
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
                    break;
                }
                case R.id.next:
                {
                    if (isPlayingPlaylist())
                    {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle_box:
                {
                    // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL; the toast
                    // shows whether or not a playlist exists.
                    ShuffleMode playlistMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;

                    String message = (playlistMode == ShuffleMode.SHUFFLE ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off));
                    if (playlist != null)
                    {
                        playlist.setShuffleMode(playlistMode);
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    break;
                }
                case R.id.indicator_repeat_box:
                {
                    RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                    // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist
                    // the cycle starts from OFF.
                    switch (repeatMode)
                    {
                        case OFF:
                        {
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK:
                        {
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS:
                        {
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * The group id picks the action, and the item id carries the row position given in
     * onCreateContextMenu. positionOffset is added back to get the playlist index, so row 3 with
     * offset 0 acts on playlist item 3. An item id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        final int index = item.getItemId();
        if (index != -1)
        {
            AudioItem audioItem = null;
            Intent intent = null;
            final int listIndex = index + positionOffset;
            switch (item.getGroupId())
            {
                case 1:
                {
                    if (canSetRingtone)
                    {
                        setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2:
                {
                    if (canSetNotification)
                    {
                        setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3:
                {
                    if (canSetAlarm)
                    {
                        setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4:
                {
                    if (canShare)
                    {
                        String shareText = "";

                        // Sharing a row uses describeItem for that item, not the now-playing text
                        // that the options menu share uses.
                        if (playlist != null)
                        {
                            audioItem = playlist.getItem(listIndex);
                            if (audioItem != null)
                            {
                                shareText = describeItem(audioItem);

                                if (shareText.length() == 0)
                                {
                                       shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                                intent = shareIntent;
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
                    break;
                }
                case 6:
                {
                	if (playlist != null)
                	{
	                	audioItem = playlist.getItem(listIndex);
                        if (audioItem != null)
	                    {
	                        audioItem.getTrackType().isLiveStream();
	                        
	                        // Save the currently displayed item
	                        trackInfoItem = audioItem;
                            // Dialog 3 is a progress dialog; its onPrepareDialog starts the fetch
                            // for trackInfoItem.
                            showDialog(3);
	                    }
                	}
                    
                    break;
                }

                case 11:
                {
                	if (playlist != null)
                	{
	                	audioItem = playlist.getItem(listIndex);
	            		// Only remote items that are not live streams can be downloaded.
	            		if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
	            		{
	            	        String filepath = audioItem.getUri();
            	        	// A bound cache takes the request directly. Otherwise an intent starts
            	        	// the cache service with the URI and an AUTOPLAY flag, and the cache
            	        	// receiver plays the track when a DOWNLOADED or ALREADY_IN_CACHE
            	        	// broadcast carries AUTOPLAY true.
            	        	if (audioCacheService != null)
            	        	{
            	        		audioCacheService.requestDownload(filepath, false, true);
            	        	}
            	        	else
            	        	{
            	                intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            	                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", filepath);
            	                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
            	                startService(intent);
            	        	}
	                	}
               		}

                    break;
                }
                case 12:
                {
                	if (playlist != null)
                	{
	                	audioItem = playlist.getItem(listIndex);
	            		if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
	            		{
	            	        String filepath = audioItem.getUri();
            	        	if (audioCacheService != null)
            	        	{
    		                	audioCacheService.requestDownload(filepath, false, false);
            	        	}
            	        	else
            	        	{
            	                intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            	                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", filepath);
            	                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
            	                startService(intent);
            	        	}
	                	}
              		}

                    break;
                }
                case 13:
                {
                	// Cancelling needs a bound cache; otherwise nothing happens.
                	if (playlist != null && audioCacheService != null)
                	{
	                	audioItem = playlist.getItem(listIndex);
	                	if (audioItem != null)
	                	{	                	
		            		String filepath = audioItem.getUri();
		        			audioCacheService.cancelDownload(filepath);
	                	}
                	}

                    break;
                }
                case 14:
                {
                	// Stream and play both start the row through playTrack, which also binds the
                	// service if needed.
                	playTrack(listIndex);

                    break;
                }
                case 15:
                {
               		playTrack(listIndex);

                    break;
                }
                case 16:
                {
                    boolean playingThisPlaylist = (audioService != null
                        	&& playlist != null
                        	&& playlist.matches(audioService.getPlaylist())
                        	&& playlist.isCurrentIndex(listIndex));

                    // Pause and stop act only when the row is the service's current track in this
                    // playlist.
                    if (playingThisPlaylist)
                    {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);

                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17:
                {
                    boolean playingThisPlaylist = (audioService != null
                        	&& playlist != null
                        	&& playlist.matches(audioService.getPlaylist())
                        	&& playlist.isCurrentIndex(listIndex));

                    if (playingThisPlaylist)
                    {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);

                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 18:
                {
                	boolean changed = false;

                	// For rewind, the current track is sought to 0 in the service, while any other
                	// row only has its saved position reset to 0, which playTrack then sends as
                	// SEEK_TO 0. Without both service and playlist nothing changes.
                	if (audioService != null && playlist != null)
                	{
                        boolean playingThisPlaylist = (playlist.matches(audioService.getPlaylist())
                        		&& playlist.isCurrentIndex(listIndex));

                        if (playingThisPlaylist)
                        {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);

                            audioService.seekTo(0);

                            if (audioCacheService != null)
                            {
                                String listUri = playlist.getUri(listIndex);
                                audioCacheService.putInt(listUri, 0);
                            }
                        	changed = true;
                        }
                        else if (audioCacheService != null)
                        {
                        	String listUri = playlist.getUri(listIndex);
                        	audioCacheService.putInt(listUri, 0);
                        	changed = true;
                        }
                    	if (changed)
                    	{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
                    	}
                	}

                    break;
                }
                case 19:
                {
                	if (playlist != null)
                	{
	                	audioItem = playlist.getItem(listIndex);
	            		if (audioItem != null)
	            		{
		        	        String filepath = audioItem.getUri();
		        	        if (audioCacheService != null)
		        	        {
		        	        	// A DELETED broadcast for a file in the shown playlist raises a
		        	        	// toast in the cache receiver.
		        	        	audioCacheService.deleteCache(filepath);
		        	        }
		        	        else
		        	        {
		        	        	intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        	        	intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", filepath);
		        	        	startService(intent);
		        	        }
	        	        }
               		}

                    break;
                }
                default:
                {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

    	// themeId is resolved only once per instance.
    	if (themeId == -1)
    	{
    		themeId = ActionBarHelper.getThemeId(this);
    	}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17070_background_image);
        }

        View background = (View) findViewById(R.id.background_frosting);
        if (background != null)
        {
            // ARGB color with alpha 0x7F, so the frosting is about half transparent.
            background.setBackgroundColor(0x7F333333);
        }

        // Restores what onSaveInstanceState wrote; setStatusText reapplies the status to the new
        // view.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastHtml;
        	
       		trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
       		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

    		statusText = savedInstanceState.getString("StatusText");
   			if (statusText != null)
            {
				setStatusText(statusText);
            }

    		startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A new instance starts with no autoplay pending.
        autoPlayPending = false;

		// Unless the manager is already loading or expanding, an expandable playlist is loaded
		// asynchronously and gets a refresh action. A non-expandable one is built at once from the
		// resource arrays. Otherwise expandability is recomputed only on a fresh start; a restore
		// keeps the saved flag. Progress is shown if an expansion is still running.
		boolean playlistSaved = Podcast17070_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistSaved)
        {
        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17070_track_types, R.array.Podcast17070_track_files);
        	if (playlistIsExpandable)
        	{
        		// Playlist can be generated, so don't load empty playlist
        		needRefreshAction = true;
        		// While a track info dialog is open or pending, the age limit is 0; otherwise it
        		// is 86400000 ms, which is 24 hours.
        		loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : 86400000L);
        	}
			else
			{
				// Create playlist
				playlist = new PlaylistBuilder(this)
				.setId("Podcast17070/podcast_playlist_546688_495624_17070")
				.setTracks(this, R.array.Podcast17070_track_files, R.array.Podcast17070_track_titles, R.array.Podcast17070_track_descriptions, R.array.Podcast17070_track_types)
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17070_Episode")
				.build()
				;

				// Update the adapter
				updateListAdapter(listView);
			}
        }
        else
        {
        	if (savedInstanceState == null)
        	{
        		// Update playlist status
        		needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17070_track_types, R.array.Podcast17070_track_files);
        	}
    		if (Podcast17070_PlaylistManager.isExpanding(this))
    		{
    			showProgress();
    		}
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Remember the display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
          // The rotation at creation time is kept in displayRotation.
          displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu. The playlist index is the row position plus positionOffset, while
     * every entry keeps the unshifted row position as its item id, so onContextItemSelected adds
     * the offset exactly once. Rows outside the playlist get no entries.
     */
    @Override
    public	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the context menu is registered only for the list view in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        AudioItem audioItem = null;

        position += positionOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            audioItem = playlist.getItem(position);

        	if (audioItem != null)
        	{
        		menu.setHeaderTitle(audioItem.getTitle());
        	}
        	else
        	{
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	if (audioCacheService != null)
        	{
        		// Download, stream and rewind options appear only for a cacheable, non-local,
        		// uncached item while the cache service is bound. Other items take the simpler
        		// play/pause/stop branch, driven by the playlist's recorded player state.
        		if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream() && !audioCacheService.isCached(audioItem.getUri()))
	        	{
	        		if (showCacheOptions)
	        		{
			        	boolean added;
	
			        	String audioUri = audioItem.getUri();

			        	added = false;
		        		if (audioCacheService != null)
			            {
		        			CacheState cacheState = audioCacheService.getObject(audioUri);
			            	// Download entries are offered unless the file is queued, downloading,
			            	// downloaded or playing. Download-and-play is also hidden while the
			            	// item streams, so a streaming item offers download only.
			            	if (!(cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING || cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING))
			            	{
			            		added = true;
			            	}
			            }
			        	if (added)
			        	{
		        			if (audioCacheService.getObject(audioItem.getUri()) != CacheState.STREAMING)
		        			{
		        				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		        			}
		        			menu.add(12, info.position, 0, R.string.audio_context_menu_download);
			        	}
	        		}
	
	        		boolean added = false;
		        	String audioUri = audioItem.getUri();
        			if (audioCacheService != null && audioCacheService.getObject(audioUri) == CacheState.DOWNLOADING)
        			{
        				added = true;
        			}
		        	if (added)
		        	{
		        		menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		        	}
	
		        	added = false;
		        	audioUri = audioItem.getUri();
	        		if (audioCacheService != null)
		            {
		            	CacheState cacheState = audioCacheService.getObject(audioUri);
		            	// Stream is offered unless the item already streams, downloads, is
		            	// downloaded or plays.
		            	if (!(cacheState == CacheState.STREAMING || cacheState == CacheState.DOWNLOADING|| cacheState == CacheState.DOWNLOADED|| cacheState == CacheState.PLAYING))
		            	{
		            		added = true;
		            	}
		            }
	            	if (added)
		        	{
	            		menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
		        	}

		        	boolean playingThisPlaylist = ((audioService != null && playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(position));
		        	if (playingThisPlaylist && audioService.isPlaying())
		        	{
		        		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		        	}
		        	// Rewind appears when the service is past position 0 on this row. When this
		        	// row is not active, it appears when the cache holds a saved position above 0.
		        	if (playingThisPlaylist && (audioService.isPlaying() || audioService.isPaused()))
		        	{
		        		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		        		if (audioService != null && audioService.getPosition() > 0)
		        		{
		        			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		        		}
		        	}
		        	else if (audioCacheService.getInt(audioItem.getUri()) > 0)
		        	{
		        		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		        	}
        		}
        		else
        		{
		        	boolean playingThisPlaylist = ((audioService != null && playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(position));
	            	// Here the player state recorded on the playlist, not a service query, decides
	            	// play, pause and stop. For example, Preparing on the current row offers play,
	            	// pause and stop.
	            	PlayerState playerState = playlist.getPlayerState();
	            	if (!(playingThisPlaylist && playerState == PlayerState.Playing))
		        	{
	            		menu.add(15, info.position, 0, R.string.audio_context_menu_play);
		        	}
	            	if (playingThisPlaylist)
	            	{
	            		if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
		            	{
		            		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		            	}
	            		if (playerState != PlayerState.Stopped)
		            	{
		            		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		            	}
	            		if (audioService != null && audioService.getPosition() > 0)
	            		{
	            			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	            		}
	            	}
	        		else if (audioCacheService.getInt(audioItem.getUri()) > 0)
	        		{
	        			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        		}
	        		// Delete is offered only for cached entries.
	        		if (audioItem != null && audioCacheService.isCached(audioItem.getUri()))
	        		{
	        			menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
	        		}
        		}
	        }
	        
	        // These entries appear for every valid row, whether or not the cache is bound.
	        menu.add(6, info.position, 0, R.string.track_info_dialog_title);
	        if (canSetRingtone)
	        {
	            menu.add(1, info.position, 0, R.string.ringtone);
	        }
	        if (canSetNotification)
	        {
	            menu.add(2, info.position, 0, R.string.notification_sound);
	        }
	        if (canSetAlarm)
	        {
	            menu.add(3, info.position, 0, R.string.alarm_sound);
	        }

	        if (canShare)
	        {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

    /**
     * Creates the managed dialogs, once per id. Dialog 0 comes from DialogFactory, dialog 2 is the
     * track info view, and dialog 3 is an indeterminate progress dialog shown while the info
     * loads.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Dialog dialog;

        switch (id)
        {
            case 0:
            {
                dialog = DialogFactory.create(this);
            	break;
            }

            case 2:
            {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its rows and scroll view.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PlaybackClickListener(this))
                .setOnCancelListener(new PlaybackCancelListener(this));

                dialog = dialogBuilder.create();
                break;
            }

            case 3:
            {
                final ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                
	            d.setMessage(getString(R.string.getting_track_info));
	            d.setIndeterminate(true);
	            d.setOnCancelListener(new CancelTaskListener3(this));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction)
        {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null)
        	{
        		ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        		if (shareActionProvider != null)
        		{
        			shareActionProvider.a("share_history.xml");
        			shareActionProvider.a(createShareIntent());
        		}
        	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

    	// The refresh item exists only when needRefreshAction is set; a spinner requested before
    	// the menu existed is applied now.
    	if (needRefreshAction)
        {
    		refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady)
	        {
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

    /**
     * Cancels the track info fetch and clears the background image's drawables so the view no
     * longer references them.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        
        AudioService audioService = this.audioService;

    	// Cancel track info task
    	if (loadTask != null)
    	{
			loadTask.cancel(true);
			loadTask = null;    		
    	}

    	trackInfoItem = null;

    	this.audioService = null;
    	
        // Clean up background image
        if (backgroundImage != null)
        {
        	backgroundImage.setImageDrawable(null);
           	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The intent carries only the index, so the
     * playlist is handed over through the manager's static current playlist. With CLEAR_TOP, any
     * screens above an episode screen already in the task are closed first.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = null;

        // A negative index opens nothing, but the superclass still receives the click.
        int listIndex = position + positionOffset;

        if (listIndex >= 0)
        {
        	intent = new Intent(this, Podcast17070_Episode.class);
       		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            intent.putExtra("TRACK_INDEX", listIndex);
	        Podcast17070_PlaylistManager.setCurrentPlaylist(playlist);
         	ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here return true. A false result passes the item to ActionBarHelper and then
     * to the superclass, as happens for the shuffle entries and for a repeat change without a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        Intent intent = null;

        switch (item.getItemId())
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.preferences:
            {
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.refresh:
            {
            	// The list position is saved first so the rebuilt list can restore it.
            	savePosition();
            	expandPlaylist();
            	break;
            }
            case R.id.share:
            {
            	Intent shareIntent = createShareIntent();
			    startActivity(shareIntent);
			    break;
            }
            case R.id.shuffle_mode_on:
            {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                result = false;
            	break;
            }
            case R.id.shuffle_mode_off:
            {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                result = false;
            	break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
            	    result = false;
                }
            	break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
            	    result = false;
                }
            	break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    result = false;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                boolean playingThisPlaylist = (playlist != null
                    && audioService != null
                    && playlist.matches(audioService.getPlaylist()));
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : -1;
                // Needs the service to play this playlist and the playlist to have a current
                // index; otherwise a toast says there is no current track.
                if (playingThisPlaylist && trackIndex != -1)
                {
                	intent = new Intent(this, Podcast17070_Episode.class);
	           		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);
	    	        Podcast17070_PlaylistManager.setCurrentPlaylist(playlist);
		            startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                }

                break;
            }

            default:
            {
                result = false;
                break;
            }
        }

        return result ? true : ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();

        // Saving on every pause gives updateListAdapter a position to restore.
        savePosition();

        retainingInstance = false;
    }

    /**
     * Called each time a managed dialog is shown. For dialog 2, each of the five rows (heading,
     * divider line and text) is visible only when its field is non-empty and gone otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
        	// The rows are filled only while showingTrackInfo is set and the view exists.
        	if (showingTrackInfo && trackInfoView != null)
        	{
                TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (v != null)
				{
	        		// A missing title shows the track_has_no_title text instead.
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
	        		{
	        			v.setText(trackInfoTitle);
	            	}
	        		else
	        		{
	        			v.setText(getString(R.string.track_has_no_title));
	            	}
	        	}

                View textView = trackInfoView.findViewById(R.id.artist_heading);
                View textLine = trackInfoView.findViewById(R.id.artist_line);
                TextView textRow = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        		{
        			if (textView != null)
        			{
        				textView.setVisibility(View.VISIBLE);
        			}

        			if (textLine != null)
        			{
        				textLine.setVisibility(View.VISIBLE);
        			}

        			if (textRow != null)
        			{
        				textRow.setText(trackInfoArtist);
            			textRow.setVisibility(View.VISIBLE);
        			}
            	}
            	else
            	{
            		if (textView != null)
            		{
            			textView.setVisibility(View.GONE);
            		}

            		if (textLine != null)
            		{
            			textLine.setVisibility(View.GONE);
            		}

            		if (textRow != null)
            		{
            			textRow.setVisibility(View.GONE);
            		}
            	}

                textView = trackInfoView.findViewById(R.id.album_heading);
                textLine = trackInfoView.findViewById(R.id.album_line);
                textRow = (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        		{
        			if (textView != null)
        			{
        				textView.setVisibility(View.VISIBLE);
        			}

        			if (textLine != null)
        			{
        				textLine.setVisibility(View.VISIBLE);
        			}

        			if (textRow != null)
        			{
        				textRow.setText(trackInfoAlbum);
            			textRow.setVisibility(View.VISIBLE);
        			}
            	}
            	else
            	{
            		if (textView != null)
            		{
            			textView.setVisibility(View.GONE);
            		}

            		if (textLine != null)
            		{
            			textLine.setVisibility(View.GONE);
            		}

            		if (textRow != null)
            		{
            			textRow.setVisibility(View.GONE);
            		}
            	}

                textView = trackInfoView.findViewById(R.id.year_heading);
                textLine = trackInfoView.findViewById(R.id.year_line);
                textRow = (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0)
        		{
        			if (textView != null)
        			{
        				textView.setVisibility(View.VISIBLE);
        			}

        			if (textLine != null)
        			{
        				textLine.setVisibility(View.VISIBLE);
        			}

        			if (textRow != null)
        			{
        				textRow.setText(trackInfoYear);
            			textRow.setVisibility(View.VISIBLE);
        			}
            	}
            	else
            	{
            		if (textView != null)
            		{
            			textView.setVisibility(View.GONE);
            		}

            		if (textLine != null)
            		{
            			textLine.setVisibility(View.GONE);
            		}

            		if (textRow != null)
            		{
            			textRow.setVisibility(View.GONE);
            		}
            	}

                textView = trackInfoView.findViewById(R.id.shoutcast_heading);
                textLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textRow = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        		{
        			if (textView != null)
        			{
        				textView.setVisibility(View.VISIBLE);
        			}

        			if (textLine != null)
        			{
        				textLine.setVisibility(View.VISIBLE);
        			}

        			if (textRow != null)
        			{
        				textRow.setText(trackInfoShoutcast);
            			textRow.setVisibility(View.VISIBLE);
        			}
            	}
            	else
            	{
            		if (textView != null)
            		{
            			textView.setVisibility(View.GONE);
            		}

            		if (textLine != null)
            		{
            			textLine.setVisibility(View.GONE);
            		}

            		if (textRow != null)
            		{
            			textRow.setVisibility(View.GONE);
            		}
            	}

                textView = trackInfoView.findViewById(R.id.description_heading);
                textLine = trackInfoView.findViewById(R.id.description_line);
                textRow = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        		{
        			if (textView != null)
        			{
        				textView.setVisibility(View.VISIBLE);
        			}

        			if (textLine != null)
        			{
        				textLine.setVisibility(View.VISIBLE);
        			}

        			if (textRow != null)
        			{
        				textRow.setText(trackInfoDescription);
            			textRow.setVisibility(View.VISIBLE);

                        ScrollView scrollText = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollText != null)
                        {
        			    	// Posting to the ScrollView runs the scroll runnable on a later pass
        			    	// of the UI queue, after this method has filled the views.
        			    	scrollText.post(new ScrollToPositionRunnable2(this, scrollText));
                        }
        			}
            	}
            	else
            	{
            		if (textView != null)
            		{
            			textView.setVisibility(View.GONE);
            		}

            		if (textLine != null)
            		{
            			textLine.setVisibility(View.GONE);
            		}

            		if (textRow != null)
            		{
            			textRow.setVisibility(View.GONE);
            		}
            	}
        	}
        }
        else if (id == 3)
        {
        	// Start loading the track info
        	AudioItem item = trackInfoItem;
        	if (item != null)
        	{
	            // Live streams fetch stream metadata only when the URI differs from lastHtml;
	            // otherwise the empty metadata is used at once.
	            if (item.getTrackType().isLiveStream())
	            {
	            	if (hasNewHtml(item.getUri()))
	            	{
		    			// trackInfoItem is kept while the fetch runs, so onSaveInstanceState can
		    			// save it.
		    			trackInfoItem = item;
		            	PlaybackTrackListener	listener = new PlaybackTrackListener(this, item);
	            		MetadataTask mt = new MetadataTask(listener);
	                	loadTask = mt;

	                	mt.execute(item.getUri());
	            	}
	            	else
	            	{
	            		loadTrackInfo(item, StreamMetadata.empty());
	            	}
	        	}
	            else
	            {
	            	trackInfoItem = item;
	            	TrackInfoCallback3	trackInfoCallback = new TrackInfoCallback3(this, item);
	            	// Assets are read through a file descriptor; other items that are not live
	            	// streams are fetched from their URI by StreamLoadTask.
	            	if (item.isAsset())
                	{
    	    			MetadataLoadTask mt = new MetadataLoadTask(trackInfoCallback);
    	            	loadTask = mt;

    	            	try
	                	{
	                		String name = item.getUri();
	                		String folder = playlist != null ? playlist.getId() : null;
	                		// Asset names are prefixed with the playlist id as a folder, so id F
	                		// and URI a.mp3 open F/a.mp3.
	                		if (folder != null && !"".equals(folder))
	                		{
	                			name = folder + "/" + name;
	                		}
	                    	mt.execute(getAssets().openFd(name));
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable for the item is posted to the handler.
							e.printStackTrace();

							// Abort the task
	                    	loadTask = null;
	                    	
	                    	trackInfoItem = null;
	                    	if (handler != null)
	                    	{
		                    	handler.post(new PlayTrackRunnable(this, item));
	                    	}
						}
                	}
	            	else
	            	{
		            	StreamLoadTask mt = new StreamLoadTask(trackInfoCallback);
		            	loadTask = mt;

		            	mt.execute(item.getUri());
	            	}
	            }
        	}
        	else if (handler != null)
        	{
            	// With no item to describe, an error runnable is posted.
            	handler.post(new ShowTrackInfoErrorRunnable(this));
        	}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
          // Visible only when the service plays this playlist and the playlist has a current
          // track.
          boolean visible = (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()))
          	&& (playlist != null && playlist.getCurrentIndex() != -1);
          item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. A manager status of EXPANDED
        // re-expands, SAVED reloads with the 24-hour age limit, and any other status leaves the
        // playlist as it is.
        if (playlistIsExpandable)
        {
            ActivityHooks.onRestart();

    		PlaylistStatus status = Podcast17070_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED)
    		{
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED)
    		{
    	    	loadPlaylist(86400000L);
    		}
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list once.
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
        // Raised when the system asks for state to carry across a configuration change; onPause
        // clears it.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is also kept in listState, which onResume applies if it is still set.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // The item being described is saved only while set. onCreate reads it back, and a non-null
        // value makes loadPlaylist use age 0.
        if (trackInfoItem != null)
        {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
       	outState.putString("LastBad7Html", lastHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read from the live view only while the track info is
        // showing; otherwise no offset is stored and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollText = trackInfoView.findViewById(R.id.scrollview);
            if (scrollText != null)
            {
            	trackInfoScrollY = scrollText.getScrollY();
            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);

    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Rebinds both services and registers the four receivers each time the screen becomes visible,
     * undoing what onStop did.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityHooks.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // The cache service is bound with a START intent only when it is neither bound nor
        // binding.
        if (!audioCacheBound && !audioCacheBinding)
        {
        	audioCacheBinding = true;
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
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
            // An intent with no categories still matches a filter that lists DEFAULT.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17070$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
            {
                registerAppReceiver(audioCacheReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Podcast17070$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        {
	            registerAppReceiver(audioServiceReceiver, intentFilter);
	        }
        }

        if (setRingtoneReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Podcast17070$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null)
	        {
	            registerAppReceiver(setRingtoneReceiver, intentFilter);
	        }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast17070$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
            	registerAppReceiver(playlistManagerReceiver, intentFilter);
            }
        }

	}

	@Override
	protected void onStop()
	{
	    super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistIsExpandable)
	    {
	        if (!Podcast17070_PlaylistManager.isSavingOrExpanding(this))
	        {
	        	savePlaylist();
	        }
	    }

	    // The cache state task is cancelled; startCacheLoad makes a new one when the cache reports
	    // its file loaded.
	    if (cacheTask != null)
	    {
	        cacheTask.cancel(true);
	        cacheTask = null;
	    }
	    
	    // Unbinding clears both flags, so the next onStart binds again.
	    if (serviceBound)
	    {
	        unbindService(serviceConnection);
	        serviceBound = false;
	        serviceBinding = false;
	    }
	
	    // The adapter drops its cache before the cache service is unbound below.
	    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
		{
	        adapter.setCache((KeyValueCache) null);
		}

	    if (audioCacheBound)
	    {
	        unbindService(audioCacheConnection);
	        audioCacheBound = false;
	        audioCacheBinding = false;
	    }

	    // Each receiver is unregistered and nulled, so onStart registers a fresh one.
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
		
	    if (setRingtoneReceiver != null)
	    {
	        unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
	    }
		
	    if (playlistManagerReceiver != null)
	    {
	        unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
	    }
		
		// setStatusText looks trackTitleView up again, and a null seekBar stops the receiver's
		// position updates.
		trackTitleView = null;
		seekBar = null;

	    // Clears the spinner and any pending progress request.
	    hideProgress();
	
	    ActivityHooks.onStop(this);
	}

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

}
