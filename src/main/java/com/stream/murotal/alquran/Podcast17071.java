/*
 * Shows this audio collection's playlist as a list and lets the user play, download, share or set
 * tracks as ringtones through AudioService, AudioCacheService and SetRingtoneService. onCreate
 * either builds the playlist from resource arrays or asks Podcast17071_PlaylistManager to load or
 * expand it, and a broadcast receiver then adopts the finished list. onStart binds both services
 * and registers four receivers, and onStop releases them again. The group ids that
 * onCreateContextMenu adds are the numbers onContextItemSelected switches on, and each item id
 * carries the row position. Background tasks fetch track info into the trackInfo fields, which
 * onPrepareDialog shows and the instance state preserves.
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
 * Takes the user to an activity which contains a list of audio assets from which the user
 * may select one or more items which will then be played by the audio player service.
 */
public class Podcast17071 extends SherlockListActivity implements View.OnClickListener 
{

    /**
     * Inflated in onCreateDialog for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    
    /**
     * Scroll offset of the track info dialog's scroll view, carried through the saved instance
     * state.
     */
    int trackInfoScrollY;
    /**
     * Track info dialog texts, filled by setTrackInfo and saved in the instance state so the
     * dialog can be refilled after recreation; an empty string hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * When false, the download entries are left out of the context menu; being static, it is
     * shared by every instance.
     */
    static boolean showDownloadOptions = true;
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    
    /**
     * Last text given to showTitle; onCreate shows it again so the title survives recreation.
     */
    private String statusText;
    /**
     * Whether the track arrays describe a playlist the manager must expand; it decides between
     * loading and building in onCreate, and whether onStop and onRestart save or reload.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListAdapter with a bound service starts track 0 if the service is
     * stopped, or paused on another playlist; it is cleared after that one use.
     */
    boolean needsSync;
    /**
     * URI of the last live stream whose metadata was requested; a request for the same URI skips
     * the fetch. volatile makes a write from one thread visible to the others.
     */
    volatile String lastHtml;
    /**
     * Item whose track info is being fetched; it is saved as GettingTrackInfo, and when it is
     * present after recreation onCreate loads the playlist with a max age of 0.
     */
    AudioItem pendingItem;

	/**
	 * -1 until onCreate reads the theme through ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Running track info task; onDestroy cancels it.
	 */
	TrackInfoTask2 metadataTask;
	/**
	 * Running cache check; onStop cancels and drops it.
	 */
	CacheCheckTask2 loadTask;
	/**
	 * The list on screen; the playlist manager receiver replaces it, and it is handed to
	 * AudioService whenever playback starts from here.
	 */
	Playlist playlist;
	KeyValueCache keyValueCache;
	/**
	 * Bound player service, or null while unbound; most actions check it before use.
	 */
	AudioService audioService;
	private ImageView backgroundImage;
	private TextView titleView;
	/**
	 * Default play mode from the preferences, read again in each onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;
	TextView currentTimeView;

	/**
	 * One reused toast for repeat mode messages, so quick repeat changes replace its text instead
	 * of queueing new toasts.
	 */
	private Toast toast = null;
	SeekBar seekBar;
	/**
	 * bound and bindRequested together keep bindAudioService from binding twice; onStop clears
	 * both after unbinding.
	 */
	boolean bound = false;
	private boolean bindRequested = false;

    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then shows the spinner.
	 */
	private boolean refreshPending;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in both the context
	 * menu and its handler.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	boolean blinkVisible = false;

	/**
	 * Created with the activity, so the runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareMenuEnabled = true;
	
    /**
     * Builds a plain text ACTION_SEND intent. While the service is active, the text is the
     * now-playing line (unless it equals the no_track string) followed by a space and the current
     * item's URI. Otherwise, with a selected playlist track, the text comes from buildItemTitle.
     * For example, now playing X with item URI u gives listening_to(X) + " u".
     */
    private Intent buildShareIntent() 
    {
    	Intent shareIntent = null;
    	String textBody = "";
    	if ((audioService != null) && audioService.isActive()) 
    	{
    		String nowPlaying = audioService.getNowPlayingText();
    		if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) 
    		{
    			textBody = getString(R.string.listening_to, nowPlaying);
    		}
    		AudioItem selectedItem = audioService.getCurrentItem();
    		if (selectedItem != null) 
    		{
    			if (textBody.length() > 0) 
    			{
    				textBody += " ";
    			}
    			textBody += selectedItem.getUri();
    		}
    	} 
    	else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) 
    	{
			AudioItem item = playlist.getCurrentItem();
			textBody = buildItemTitle(item);
    	}
    	// Fallback when neither the service nor the playlist gave any text: the action bar title
    	// inside listening_to.
    	if (textBody.length() == 0) 
    	{
    		textBody = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    	}
    	shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, textBody);
		return shareIntent;
	}

    /**
     * Builds share text for one item: the title, then in parentheses whichever of album, artist
     * and date are present, comma separated, then the URI, all inside listening_to. For example,
     * title T, artist A, no album and a date d give "T (A, formatted d) uri". With no title the
     * text is just the URI, and a null item gives listening_to of an empty string.
     */
    private String buildItemTitle(AudioItem item) 
    {
		String title = "";
		String track = "";
		if (item != null) 
		{
			track = item.getTitle();
			if ((track != null) && (track.length() > 0)) 
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String timestamp = item.getDate();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasTimestamp = (timestamp != null) && (timestamp.length() > 0);
				if (hasAlbum || hasArtist || hasTimestamp)
				{
					track += " (";
					if (hasAlbum) 
					{
						track += album;
						if (hasArtist) 
						{
							track += ", " + artist;
						}
						if (hasTimestamp) 
						{
							// The date string is parsed by DateParser and shown as an abbreviated
							// date without time.
							track += ", " + DateUtils.formatDateTime(this, DateParser.parse(timestamp).getTime(), 
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} 
					else if (hasArtist) 
					{
						track += artist;
						if (hasTimestamp) 
						{
							track += ", " + DateUtils.formatDateTime(this, DateParser.parse(timestamp).getTime(), 
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} 
					else if (hasTimestamp) 
					{
						track += DateUtils.formatDateTime(this, DateParser.parse(timestamp).getTime(), 
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					track += ")";
				}
				// track is never empty here because it starts with the non-empty title, so a space
				// always separates it from the URI.
				title = (track.length() > 0 ? track + " " : track) + item.getUri();
			} 
			else 
			{
				track = item.getUri();
				if ((track == null) || (track.length() == 0)) 
				{
					title = "";
				} 
				else 
				{
					title = item.getUri();
				}
			}
		}
		title = getString(R.string.listening_to, title);
		return title;
	}

	/**
	 * Asks the playlist manager to expand this screen's playlist from the track resource arrays.
	 * The list built here has its id and settings but no tracks. It is published through
	 * setCurrentPlaylist for the manager, and the result comes back as a PLAYLIST_EXPANDED
	 * broadcast, which also hides the spinner started here.
	 */
	final void expandPlaylist() 
	{
		// start the expander service and listen for broadcast messages to 
		// refresh the playlist, if needed.
		Intent expandIntent = new Intent("com.stream.murotal.alquran.Podcast17071.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Podcast17071_PlaylistManager.class);
		// This local shadows the playlist field; the field changes only when the receiver adopts
		// the expanded list.
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Podcast17071/podcast_playlist_546688_495624_17071")
			.setTrigger(PlaylistTrigger.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setEpisodeActivity("com.stream.murotal.alquran.Podcast17071_Episode")
			.build();
		if (playlist != null) 
		{
			Podcast17071_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Podcast17071_track_files);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Podcast17071_track_titles);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Podcast17071_track_descriptions);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Podcast17071_track_types);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", 
					"Podcast17071_playlist.json");
			// The manager saves the expanded list to the same file that loadPlaylist and
			// savePlaylist use.
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			
			startService(expandIntent);
			showRefreshProgress();
		} 
		else 
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			// When no list could be built, the list view is redrawn from the current field.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Saves the screen's playlist to Podcast17071_playlist.json through the manager. The intent
	 * carries only the file name; the list itself goes through setCurrentPlaylist, which is set
	 * before the service is started.
	 */
	final void savePlaylist()
	{
		// save the playlist
		Intent saveIntent = new Intent("com.stream.murotal.alquran.Podcast17071.PlaylistManager.action.SAVE", null, this, 
				Podcast17071_PlaylistManager.class);
		saveIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", 
				"Podcast17071_playlist.json");
		Podcast17071_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Binds to AudioService with BIND_AUTO_CREATE, which creates the service if needed. A call
	 * while bound or while a bind is pending does nothing; onStop resets both flags after
	 * unbinding.
	 */
	final void bindAudioService() 
	{
		// bind to the audio service
		if (!bound) 
		{
			if (!bindRequested) 
			{
				bindRequested = true;
				Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
		    	startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Restores the refresh item's normal icon and drops any deferred spinner request; it also
	 * works before the menu exists, when refreshMenuItem is null.
	 */
	final void hideRefreshProgress() 
	{
		// Hide the refresh action button.
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAge as
	 * MAX_AGE_MILLISECS: 86400000 (24 hours) from onRestart and usually from onCreate, but 0 when
	 * onCreate follows a track info dialog. The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) 
	{
		// Start the PlaylistManager service to load the list.
		Intent loadIntent = new Intent("com.stream.murotal.alquran.Podcast17071.PlaylistManager.action.LOAD", null, this, Podcast17071_PlaylistManager.class);
		loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17071_playlist.json");
		loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Installs a PlaylistAdapter on the first call and afterwards only swaps its playlist and,
	 * when the cache is bound, its cache. It then restores the scroll position that savePosition
	 * stored: listIndex 5 with listTop -20 puts row 5 twenty pixels above the top edge. A null
	 * list view skips everything.
	 */
	void updateListAdapter(ListView list) 
	{
		// Create or update the list adapter.
		if (list != null) 
		{
			if (getListAdapter() == null) 
			{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCache, 
						R.layout.podcast_list_row_podcast17071));
			} 
			else 
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) 
				{
					playlistAdapter.setPlaylist(playlist);
					if (audioCache != null) 
					{
						// A null cache leaves the adapter's current cache in place.
						playlistAdapter.setCache(audioCache);
					}
				}
			}
			
			// Set the position to what it was earlier (if available).
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) 
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}

			// needsSync is used up once: track 0 starts when the service is stopped, or paused on
			// a different playlist; a paused matching playlist is left alone.
			if (needsSync && (playlist != null) && (audioService != null)) 
			{
				boolean isSynched = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSynched)) 
				{
					int startIndex = 0;
					playTrack(startIndex);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * onStop must pass these same connection objects to unbindService that were passed to
	 * bindService.
	 */
	private ServiceConnection playerConnection = new PlaylistServiceConnection4(this);
	
	private ServiceConnection cacheConnection = new ListCacheServiceConnection2(this);
	
	/**
	 * Bind flags for AudioCacheService, kept like bound and bindRequested and cleared in onStop.
	 */
	boolean audioCacheBound;
	
	private boolean audioCacheBindRequested;
	
	/**
	 * Bound cache service, or null; several menu actions fall back to intents for
	 * AudioCacheService when it is null.
	 */
	AudioCacheService audioCache;
	
	/**
	 * Runs IndicatorBlinkRunnable on a timer; stopTimeBlinker stops it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new IndicatorBlinkRunnable(this));

	/**
	 * Hands the item at index to SetRingtoneService to become the ringtone, notification or alarm
	 * sound given by type. Each failed precondition gets its own toast: no mounted external
	 * storage, no playlist, no item at index, a live stream, or TYPE_RINGTONE on a device whose
	 * phone type is NONE. Notification and alarm sounds are still allowed on such a device.
	 */
	private void setRingtone(int index, int type)
	{
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) 
		{
			if (playlist != null) 
			{
				AudioItem audioItem = null;
				boolean hasSelectedItem = playlist.isValidIndex(index);
				if (hasSelectedItem) 
				{
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) 
				{
					if (audioItem.getTrackType().isLiveStream()) 
					{
						String errorMessage = getString(R.string.unable_to_set_live_stream, 
								getRingtoneLabel(type));
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					} 
					else 
					{
						TelephonyManager tm = (TelephonyManager) 
								getSystemService(Context.TELEPHONY_SERVICE);
						boolean canSetRingtone = true;
						if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) 
						{
							canSetRingtone = false;
						}
						if (!canSetRingtone && (type == RingtoneManager.TYPE_RINGTONE)) 
						{
							String errorMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						} 
						else 
						{
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioItem);
							// The playlist id goes along as the audio folder.
							ringtoneIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							ringtoneIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						}
					}
				} 
				else 
				{
					String errorMessage = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
			} 
			else 
			{
				String errorMessage = getString(R.string.error_no_playlist);
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			String errorMessage = getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneLabel(type));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() 
	{
		// ActivityHooks sees the back press before the default handling runs.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Each receiver is created and registered in onStart and unregistered and set to null in
	 * onStop; null means not registered.
	 */
	private Podcast17071$AudioServiceReceiver audioServiceReceiver;
	private Podcast17071$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17071$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast17071$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Handles the transport and mode buttons. Play pushes this playlist into the service and plays
	 * the playlist's current index. Prev and next go to the service while it holds this playlist;
	 * otherwise they only move the playlist's selection and redraw. The shuffle box toggles
	 * SEQUENTIAL and SHUFFLE on the playlist only, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view != null) 
		{
			int id = view.getId();
			if (id == R.id.play) 
			{
				if (audioService != null) 
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
			} 
			else if (id == R.id.pause) 
			{
				if (audioService != null) 
				{
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} 
			else if (id == R.id.stop) 
			{
				if (audioService != null) 
				{
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} 
			else if (id == R.id.prev) 
			{
				if (isPlayingPlaylist()) 
				{
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} 
				else 
				{
					if (playlist != null) 
					{
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) 
						{
							listAdapter.notifyDataSetChanged();
						}
					} 
					else 
					{
						String errorMessage = getString(R.string.error_no_playlist);
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} 
			else if (id == R.id.next) 
			{
				if (isPlayingPlaylist()) 
				{
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} 
				else 
				{
					if (playlist != null) 
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) 
						{
							listAdapter.notifyDataSetChanged();
						}
					} 
					else 
					{
						String errorMessage = getString(R.string.error_no_playlist);
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} 
			else if (id == R.id.indicator_shuffle_box) 
			{
				ShuffleMode shuffle;
				String label;
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) 
				{
					shuffle = ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				} 
				else 
				{
					shuffle = ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) 
				{
					playlist.setShuffleMode(shuffle);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
			} 
			else if (id == R.id.indicator_repeat_box) 
			{
				// Without a playlist the cycle starts from OFF, so the next mode is ONE_TRACK.
				RepeatMode repeatSetting = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatSetting) 
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, 
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, 
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, 
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * True when the service is bound and holds a playlist matching this one, whatever its play
	 * state; false when either side is missing.
	 */
	final boolean isPlayingPlaylist() 
	{
		boolean isPlaying = false;
		if ((audioService != null) && (playlist != null)) 
		{
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
			if (samePlaylist) 
			{
				isPlaying = true;
			} 
			else 
			{
				isPlaying = false;
			}
		}
		return isPlaying;
	}

	/**
	 * Runs the context menu action picked for a row. The item id is the row position from
	 * onCreateContextMenu and becomes a playlist index by adding listOffset. The group id selects
	 * the action: 1 to 3 ringtone types, 4 share, 6 track info, 11 download and play, 12 download,
	 * 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19 delete the cached file.
	 * Unknown groups and INVALID_POSITION go to the default handler.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean result = true;
		int id = item.getItemId();
		if (id != AdapterView.INVALID_POSITION) 
		{
			id += listOffset;
			Intent intent = null;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				} 
				case 2: {
					if (notificationEnabled) {
						setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				} 
				case 3: {
					if (alarmEnabled) {
						setRingtone(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				} 
				case 4: {
					if (shareEnabled) 
					{
						if (playlist != null) 
						{
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) 
							{
								String textBody = buildItemTitle(audioItem);
						    	if (textBody.length() == 0) 
						    	{
						    		textBody = getString(R.string.listening_to, 
						    				ActionBarHelper.getTitle(this, themeId));
						    	}
						    	intent = new Intent(Intent.ACTION_SEND);
						    	intent.setType("text/plain");
						    	intent.putExtra(Intent.EXTRA_TEXT, textBody);
							} 
							else 
							{
								String errorMessage = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
							}
						} 
						else 
						{
							String errorMessage = getString(R.string.error_no_playlist);
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						}
						if (intent != null) 
						{
							startActivity(intent);
						}
					}
					break;
				} 
				case 6: {
					if (playlist != null) 
					{
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) 
			        	{
			        		audioItem.getTrackType().isLiveStream();
			        		// onPrepareDialog reads pendingItem for DIALOG_GETTING_METADATA, so it
			        		// must be set before showDialog.
			        		pendingItem = audioItem;
			        		showDialog(DIALOG_GETTING_METADATA);
			        	} 
					}
					break;
				} 
				case 11: {
					if (playlist != null) 
					{
						AudioItem item2 = playlist.getItem(id);
		            	if ((item2 != null) && item2.isDownloadable() && 
		            			!item2.getTrackType().isLiveStream()) 
		            	{
		            		if (audioCache != null) 
		            		{
		            			// With the cache bound, the request goes straight to it; otherwise
		            			// a DOWNLOAD intent with AUTOPLAY true starts the service, and its
		            			// DOWNLOADED broadcast makes the cache receiver play the track.
		            			audioCache.requestDownload(
									item2.getUri(), false, true);
		            		} 
		            		else 
		            		{
		            			Intent downloadIntent = new Intent(
		            					"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, 
		            					getApplicationContext(), AudioCacheService.class);
		        				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", 
		        						item2.getUri());
		        				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
		        				startService(downloadIntent);
		            		}
		            	}
					}
					break;
				} 
				case 12: 
				{
					if (playlist != null) 
					{
						AudioItem item2 = playlist.getItem(id);
		            	if ((item2 != null) && item2.isDownloadable() && 
		            			!item2.getTrackType().isLiveStream()) 
		            	{
		        			boolean autoplay = false;
		            		if (audioCache != null) 
		            		{
		            			audioCache.requestDownload(
	        						item2.getUri(), false, autoplay);
		            		} 
		            		else 
		            		{
		            			Intent downloadIntent = new Intent(
		            					"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, 
		            					getApplicationContext(), AudioCacheService.class);
		        				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", 
		        						item2.getUri());
		        				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", autoplay);
		        				startService(downloadIntent);
		            		}
		            	}
					}
					break;
				} 
				case 13: 
				{
					if ((playlist != null) && (audioCache != null)) 
					{
						AudioItem item2 = playlist.getItem(id);
						if (item2 != null) 
						{
							String uri = item2.getUri();
							audioCache.cancelDownload(uri);
						}
					}
					break;
				} 
				case 14: 
				{
					playTrack(id);
					break;
				}
				case 15: 
				{
					playTrack(id);
					break;
				}
				case 16: 
				{
					boolean doPause = false;
					if ((audioService != null) && (playlist != null)) 
					{
						// Pause and stop act only when the row is the service's current track in
						// this playlist; for any other row nothing is sent.
						doPause = playlist.matches(audioService.getPlaylist());
						if (doPause) 
						{
							doPause = playlist.isCurrentIndex(id);
						}
					}
					if (doPause) 
					{
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				} 
				case 17: 
				{
					boolean doPause = false;
					if ((audioService != null) && (playlist != null)) 
					{
						doPause = playlist.matches(audioService.getPlaylist());
						if (doPause) 
						{
							doPause = playlist.isCurrentIndex(id);
						}
					}
					if (doPause) 
					{
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				} 
				case 18: 
				{
					// Rewind: for the current track it seeks the service to 0 and clears the
					// stored position; for any other row only the stored position is reset to 0,
					// which needs the cache. The list is redrawn whenever something changed.
					boolean doProgressUpdate = false;
					if ((audioService != null) && (playlist != null)) 
					{
						boolean doResetCurrentTrack = playlist.matches(audioService.getPlaylist());
						if (doResetCurrentTrack) 
						{
							doResetCurrentTrack = playlist.isCurrentIndex(id);
						}
						if (doResetCurrentTrack) 
						{
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							doProgressUpdate = true;
							if (audioCache != null) 
							{
								String uri = playlist.getUri(id);
								// audioCache keeps each track's resume position keyed by URI;
								// playTrack sends it as SEEK_TO.
								audioCache.putInt(uri, 0);
							}
						} 
						else if (audioCache != null) 
						{
							String uri = playlist.getUri(id);
							audioCache.putInt(uri, 0);
							doProgressUpdate = true;
						}
					}
					if (doProgressUpdate) 
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) 
						{
							adapter.notifyDataSetChanged();
						}
					}
					break;
				} 
				case 19: 
				{
					if (playlist != null) 
					{
						// Delete the download cache file.
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) 
						{
		            		if (audioCache != null) 
		            		{
		            			audioCache.deleteCache(audioItem.getUri());
		            		} 
		            		else 
		            		{
		            			Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, 
		            					getApplicationContext(), AudioCacheService.class);
		            			cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", 
		            					audioItem.getUri());
		            			startService(cacheIntent);
		            		}
						}
					}
					break;
				} 
				default: {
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

    /**
     * Dialog ids for showDialog; onCreateDialog builds these dialogs and onPrepareDialog fills
     * them.
     */
    private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_METADATA = 3;
	
	/**
	 * Sets up the list screen and restores the state that onSaveInstanceState saved under the same
	 * keys. It then picks the playlist's source. If the manager is already loading or expanding,
	 * it waits for its broadcast. If the track arrays need expanding, it asks the manager to load
	 * the saved file. Otherwise it builds the playlist straight from the resource arrays and fills
	 * the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeId == -1) 
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			ActionBarHelper.setupActionBar(actionBar, false, 
					actionBarHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) 
		{
			ImageLoader.loadImage(backgroundImage, 
					getResources(), 
					R.drawable.podcast17071_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) 
		{
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		// True when a track info dialog was open or being fetched before recreation; the saved
		// playlist is then loaded with a max age of 0.
		boolean saveShowingTrackInfo = false;
		if (savedInstanceState != null) 
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			saveShowingTrackInfo = (pendingItem != null) || showingTrackInfo;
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
				// Shows again the status text from before recreation.
				showTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Recreation never carries over a pending sync request.
		needsSync = false;

		if (Podcast17071_PlaylistManager.isLoadingOrExpanding(this)) 
    	{
    		if (savedInstanceState == null) 
        	{
        		// On a fresh start these flags come from the resource arrays; after recreation
        		// they were restored from the bundle above.
        		playlistExpandable = Playlist.isExpandable(this, 
        				R.array.Podcast17071_track_types, 
        				R.array.Podcast17071_track_files);
        		needRefreshAction = playlistExpandable;
        	}
    		
    		// Check to see if the manager is currently fetching the playlist.
    		if (Podcast17071_PlaylistManager.isExpanding(this)) 
    		{
    			// The options menu may not exist yet; showRefreshProgress then defers the spinner.
    			showRefreshProgress();
    		}
    	} 
    	else 
		{
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Podcast17071_track_types, 
					R.array.Podcast17071_track_files);
			if (playlistExpandable) 
			{
				needRefreshAction = true;
				// Load the playlist.
				long maxAgeMs = 0;
				if (!showingTrackInfo && !saveShowingTrackInfo) 
				{
					// 86400000 ms is 24 hours.
					maxAgeMs = 86400000L;
				}
				loadPlaylist(maxAgeMs);
			}
			else 
			{
				// Not expandable: the tracks come straight from the four parallel resource arrays,
				// with no manager round trip.
				playlist = new PlaylistBuilder(this)
					.setId("Podcast17071/podcast_playlist_546688_495624_17071")
					.setTracks(this, R.array.Podcast17071_track_files, 
						R.array.Podcast17071_track_titles, 
						R.array.Podcast17071_track_descriptions, 
						R.array.Podcast17071_track_types)
					.setTrigger(PlaylistTrigger.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setEpisodeActivity("com.stream.murotal.alquran.Podcast17071_Episode")
					.build();
				updateListAdapter(list);
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) 
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the row menu from the item's cache and playback state. Group ids must stay in step
	 * with onContextItemSelected, and the item id is the row position. Without a bound cache only
	 * track info, ringtone, notification, alarm and share appear. A downloadable, non-live,
	 * uncached item gets download, cancel, stream, pause, stop and rewind entries; any other item
	 * gets play, pause, stop, rewind and delete entries. Rows outside the playlist get no entries
	 * from this method.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position;
		int itemIndex = pos + listOffset;
		if ((playlist != null) && playlist.isValidIndex(itemIndex)) 
		{
	    	AudioItem audioItem = playlist.getItem(itemIndex);
	    	if (audioItem != null) 
	    	{
	    		menu.setHeaderTitle(audioItem.getTitle());
	    	} 
	    	else 
	    	{
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	
	    	if (audioCache != null) 
			{
				if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() && 
						!audioCache.isCached(audioItem.getUri())) 
				{
					if (showDownloadOptions)
					{
						boolean enableDownload = false;
						String uri = audioItem.getUri();
						if (audioCache != null) 
						{
							CacheState cacheState = audioCache.getObject(uri);
							// Download is offered unless the item is queued, downloading,
							// downloaded or playing; a null or STREAMING state still allows it.
							if ((cacheState != CacheState.QUEUED) && 
									(cacheState != CacheState.DOWNLOADING) && 
									(cacheState != CacheState.DOWNLOADED) &&
									(cacheState != CacheState.PLAYING)) 
							{
								enableDownload = true;
							}
						}
						if (enableDownload) 
						{
							// While the item is streaming, only plain download is offered, not
							// download and play.
							if (audioCache.getObject(audioItem.getUri()) != CacheState.STREAMING) 
							{
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String uri = audioItem.getUri();
					boolean enableCancelDownload = false;
					if (audioCache != null) 
					{
						CacheState cacheState = audioCache.getObject(uri);
						if (cacheState == CacheState.DOWNLOADING) 
						{
							enableCancelDownload = true;
						}
					}
					if (enableCancelDownload) 
					{
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					boolean enablePlay = false;
					uri = audioItem.getUri();
					if (audioCache != null) 
					{
						CacheState cacheState = audioCache.getObject(uri);
						// Stream is offered only when the item is not STREAMING, DOWNLOADING,
						// DOWNLOADED or PLAYING.
						if ((cacheState != CacheState.STREAMING) && 
								(cacheState != CacheState.DOWNLOADING) && 
								(cacheState != CacheState.DOWNLOADED) &&
								(cacheState != CacheState.PLAYING)) 
						{
							enablePlay = true;
						}
					}
					if (enablePlay) 
					{
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					// isSynched means the service holds this playlist and this row is its current
					// track; only then do pause and stop apply.
					boolean isSynched = false;
					if (audioService != null) 
					{
						isSynched = playlist.matches(audioService.getPlaylist());
						if (isSynched) 
						{
							isSynched = playlist.isCurrentIndex(itemIndex);
						}
					}
					if (isSynched && audioService.isPlaying()) 
					{
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Stop and rewind need the current track playing or paused; for other rows,
					// rewind appears only when the cache stores a resume position above 0.
					if (isSynched && (audioService.isPlaying() || audioService.isPaused())) 
					{
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && audioService.getPosition() > 0) 
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} 
					else if (audioCache.getInt(audioItem.getUri()) > 0) 
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} 
				else 
				{
					// Cached, non-downloadable or live items get the same current-track check, but
					// the entries follow the playlist's player state.
					boolean doPause = false;
					if (audioService != null) 
					{
						doPause = playlist.matches(audioService.getPlaylist());
						if (doPause) 
						{
							doPause = playlist.isCurrentIndex(itemIndex);
						}
					}

			        PlayerState state = playlist.getPlayerState();
			        
			        // Play is hidden only for the current track while it is Playing; Preparing
			        // still shows it.
			        if (!doPause || (state != PlayerState.Playing)) 
			        {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}

					if (doPause) 
					{
						if ((state == PlayerState.Playing) || (state == PlayerState.Preparing)) 
						{
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) 
						{
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && audioService.getPosition() > 0) 
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} 
					else if (audioCache.getInt(audioItem.getUri()) > 0) 
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					if ((audioItem != null) && audioCache.isCached(audioItem.getUri())) 
					{
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			// These entries appear for every valid row, with or without the cache.
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled)
			{
				menu.add(1, info.position, 0, R.string.ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Creates each dialog once, and onPrepareDialog refills it on every show. Both the OK button
	 * and cancelling of the track info dialog go through reset listeners, and cancelling the
	 * progress dialog goes through CancelTaskOnCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR: 
		{
			dialog = DialogFactory.create(this);
			break;
		}
		case DIALOG_TRACK_INFO :
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
	        .setPositiveButton(
	        		android.R.string.ok, 
	        		new ResetOnClickListener(this))
	        .setOnCancelListener(
	        		new ResetOnCancelListener(this));
			dialog = builder.create();
			break;
		}
		case DIALOG_GETTING_METADATA: 
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private MenuItem refreshMenuItem;
	
	/**
	 * Inflates the menu and hands the share provider the current share text. The refresh item
	 * stays only when needRefreshAction is set, and a spinner requested earlier is shown now that
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled) 
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) 
			{
	            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null) 
	            {
	            	shareActionProvider.a("share_history.xml");
	            	shareActionProvider.a(buildShareIntent());
	            }
			}
		} 
		else 
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu, true);
		if (needRefreshAction) 
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) 
			{
				showRefreshProgress();
			}
		}
		else 
		{
			refreshMenuItem = null;
			// Without expansion there is nothing to refresh.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() 
	{
		// Cancels any running track info task and drops the service reference and the background
		// image's drawables.
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		
		AudioService audioService = this.audioService;
		if (metadataTask != null) 
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		// Opens the episode screen for the clicked track. The playlist reaches it through
		// setCurrentPlaylist rather than the intent. FLAG_ACTIVITY_CLEAR_TOP clears any screens
		// above an existing episode screen in the task.
		int pos = listOffset + position;
		if (pos >= 0) 
		{
			Intent intent = new Intent(this, Podcast17071_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", pos);
			Podcast17071_PlaylistManager.setCurrentPlaylist(playlist);
			StartActivityRunnable runnable = new StartActivityRunnable(this, intent);
			ActivityHooks.launch(this, runnable);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handles the screen's own items and returns false for the rest, which go on to
	 * ActionBarHelper and then the default handler. Shuffle items are always passed on, and repeat
	 * items are passed on when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.stop) 
		{
			if (audioService != null) 
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		} 
		else if (id == R.id.preferences) 
		{
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
		} 
		else if (id == R.id.refresh) 
		{
			// The scroll position is saved first so updateListAdapter can restore it when the
			// expanded list arrives.
			savePosition();
			expandPlaylist();
		} 
		else if (id == R.id.share) 
		{
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
		} 
		else if (id == R.id.shuffle_mode_on) 
		{
			result = false;
		} 
		else if (id == R.id.shuffle_mode_off) 
		{
			result = false;
		} 
		else if (id == R.id.repeat_mode_off) 
		{
			if (playlist != null) 
			{
				setRepeatMode(RepeatMode.OFF, null);
			} 
			else 
			{
				result = false;
			}
		} 
		else if (id == R.id.repeat_mode_single) 
		{
			if (playlist != null) 
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} 
			else 
			{
				result = false;
			}
		} 
		else if (id == R.id.repeat_mode_all) 
		{
			if (playlist != null) 
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} 
			else 
			{
				result = false;
			}
		} 
		else if (id == R.id.goto_current_track) 
		{
			boolean doTrackChage = false;
			if ((playlist != null) && (audioService != null)) 
			{
				// The same test onPrepareOptionsMenu uses for the item's visibility.
				doTrackChage = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (doTrackChage && (currentIndex != -1)) 
				{
					Intent intent = new Intent(this, Podcast17071_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast17071_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} 
				else 
				{
					String errorMessage = getString(R.string.no_current_track);
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
			else 
			{
				String errorMessage = getString(R.string.no_current_track);
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			result = false;
		}
		if (!result) 
		{
			result = ActionBarHelper.handleMenuItem(this, item) ||
					super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() 
	{
		// The list position is saved each time the screen leaves the foreground.
		ActivityHooks.onPause(this);
		
		super.onPause();
		savePosition();
		// retainingConfig is true only from onRetainNonConfigurationInstance until the next
		// onPause.
		retainingConfig = false;
	}
	
	/**
	 * Fills the track info dialog from the trackInfo fields, or starts the fetch behind the
	 * metadata progress dialog. Each optional row (artist, album, year, stream status,
	 * description) shows its heading, separator and text when its string is non-empty and hides
	 * all three otherwise, so setTrackInfo clearing a field to an empty string removes that row.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) 
		{
			// The view is filled only while showingTrackInfo is set; otherwise the dialog keeps
			// its previous contents.
			if (showingTrackInfo) 
			{
				if (trackInfoView != null) 
				{
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) 
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) 
						{
							title.setText(trackInfoTitle);
						} 
						else 
						{
							String noTitle = getString(R.string.track_has_no_title);
							title.setText(noTitle);
						}
					}

					View line = null;
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) 
					{
						TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
						line = trackInfoView.findViewById(R.id.artist_heading);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						line = trackInfoView.findViewById(R.id.artist_line);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						if (artist != null) 
						{
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						line = trackInfoView.findViewById(R.id.artist_heading);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						line = trackInfoView.findViewById(R.id.artist_line);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (artist != null) 
						{
							artist.setVisibility(View.GONE);
						}
					}

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) 
					{
						TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
						line = trackInfoView.findViewById(R.id.album_heading);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						line = trackInfoView.findViewById(R.id.album_line);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						if (album != null) 
						{
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						line = trackInfoView.findViewById(R.id.album_heading);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						line = trackInfoView.findViewById(R.id.album_line);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (album != null) 
						{
							album.setVisibility(View.GONE);
						}
					}

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) 
					{
						TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
						line = trackInfoView.findViewById(R.id.year_heading);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						line = trackInfoView.findViewById(R.id.year_line);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						if (year != null) 
						{
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						line = trackInfoView.findViewById(R.id.year_heading);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						line = trackInfoView.findViewById(R.id.year_line);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (year != null) 
						{
							year.setVisibility(View.GONE);
						}
					}

					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) 
					{
						TextView shoutcast = (TextView) trackInfoView
								.findViewById(R.id.shoutcast_text);
						line = trackInfoView.findViewById(R.id.shoutcast_heading);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) 
						{
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						line = trackInfoView.findViewById(R.id.shoutcast_heading);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						TextView shoutcast = (TextView) trackInfoView
								.findViewById(R.id.shoutcast_text);
						if (shoutcast != null) 
						{
							shoutcast.setVisibility(View.GONE);
						}
					}

					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) 
					{
						TextView description = (TextView) trackInfoView
								.findViewById(R.id.description_text);
						line = trackInfoView.findViewById(R.id.description_heading);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						line = trackInfoView.findViewById(R.id.description_line);
						if (line != null) 
						{
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) 
						{
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted to the scroll view so the saved offset is applied after
								// the new text has been laid out.
								ScrollToPositionRunnable3 runnable = new ScrollToPositionRunnable3(this, scrollView);
								scrollView.post(runnable);
							}
						}
					} 
					else 
					{
						line = trackInfoView.findViewById(R.id.description_heading);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						line = trackInfoView.findViewById(R.id.description_line);
						if (line != null) 
						{
							line.setVisibility(View.GONE);
						}
						TextView description = (TextView) trackInfoView
								.findViewById(R.id.description_text);
						if (description != null) 
						{
							description.setVisibility(View.GONE);
						}
					}
				}
			}
		} 
		else if (id == DIALOG_GETTING_METADATA) 
		{
			// Metadata dialog: a live stream with a new URI starts MetadataTask. A live stream
			// with the same URI as lastHtml shows empty metadata. Assets go to MetadataLoadTask,
			// and other items to StreamLoadTask. With no pending item, the error runnable
			// is posted.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) 
			{
				if (audioItem.getTrackType().isLiveStream()) 
				{
					String html = audioItem.getUri();
					if (isNewHtml(html)) 
					{
						pendingItem = audioItem;
						MetadataTask task = new MetadataTask(
								new PlaybackListener(this, audioItem));
						metadataTask = task;
						task.execute(new String[] { html });
					}
					else 
					{
						startMetadataFetch(audioItem, StreamMetadata.empty());
					}
				}
				else 
				{
					pendingItem = audioItem;
					ListTrackInfoCallback2 callback = new ListTrackInfoCallback2(this, audioItem);
					if (audioItem.isAsset()) 
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						metadataTask = task;
						try 
						{
							String fileName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getId() : null;
							// Assets sit under a folder named after the playlist id: id p and URI
							// a.mp3 open p/a.mp3; with no id the URI is used as it is.
							if ((folderName != null) && !"".equals(folderName)) 
							{
								fileName = folderName + "/" + fileName;
							}
							AssetFileDescriptor file = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { file });
						} 
						catch (IOException e) 
						{
							// If the asset cannot be opened, no info task runs and the item goes
							// to ListPlayTrackRunnable on the main thread instead.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) 
							{
								ListPlayTrackRunnable runnable = new ListPlayTrackRunnable(this, audioItem);
								handler.post(runnable);
							}
						}
					}
					else 
					{
						StreamLoadTask task = new StreamLoadTask(callback);
						metadataTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else 
			{
				if (handler != null) 
				{
					ListTrackInfoErrorRunnable runnable = new ListTrackInfoErrorRunnable(this);
					handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Shows "go to current track" only when the service holds this playlist and a current
		// index is set.
		MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentItem != null) 
		{
			boolean canBeVisible = (playlist != null) && (audioService != null);
			if (canBeVisible) 
			{
				canBeVisible = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				canBeVisible = canBeVisible && (currentIndex != -1);
			}
			gotoCurrentItem.setVisible(canBeVisible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Added to a row position to get a playlist index, in menus and clicks alike.
	 */
	private int listOffset;
	
	@Override
	protected void onRestart() 
	{
		// When the user returns to an expandable screen, it reads the manager's last status. After
		// an expansion the list is expanded again; after a save it is reloaded with a 24 hour max
		// age. Other statuses change nothing.
		super.onRestart();
		if (playlistExpandable) 
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17071_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) 
			{
	    		expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
		    	long maxAgeMs = 86400000L;
		    	loadPlaylist(maxAgeMs);
		    }
		}
	}
	
	/**
	 * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		// Restore the state of the list view.
		Bundle listBundle = state;
		listState = listBundle.getParcelable("listState");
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
	
	private boolean retainingConfig;
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the first visible row and its pixel offset from the top in the activity's
	 * preferences, where updateListAdapter reads them back. It also stores the playlist's player
	 * state and current index. commit writes them synchronously.
	 */
	private void savePosition() 
	{
		ListView list = getListView();
		int listIndex = list.getFirstVisiblePosition();
		int listTop = 0;
		View view = list.getChildAt(0);
		if (view == null) 
		{
			listTop = 0;
		} 
		else 
		{
			// A partly scrolled first row has a negative top, such as -20, which
			// setSelectionFromTop reproduces.
			listTop = view.getTop();
		}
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
					PlayerState state = playlist.getPlayerState();
					String name = state.name();
					editor.putString("playerState", name);
					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Saves the list state and each field onCreate reads back, under the same keys; renaming a key
	 * on one side loses that value on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Save the state of the ListView.
		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) 
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is saved.
		if (showingTrackInfo && (trackInfoView != null)) 
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) 
			{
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers; each step is skipped
	 * when already done, and onStop undoes them all. The play mode preference is read again here,
	 * so a change made on the preferences screen applies on return.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		bindAudioService();
		if (!audioCacheBound) 
		{
			if (!audioCacheBindRequested) 
			{
				audioCacheBindRequested = true;
				// BIND_AUTO_CREATE creates the cache service if it is not running.
				Intent startCacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
				bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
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
			// Broadcasts with no categories still match this filter; ones with other categories do
			// not.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17071$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) 
			{
				registerReceiver(audioCacheReceiver, intentFilter);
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
			audioServiceReceiver = new Podcast17071$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) 
		{
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast17071$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) 
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) 
		{
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17071.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17071$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) 
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() 
	{
		// Undoes onStart. An expandable playlist is saved unless the manager is already saving or
		// expanding. The cache check is cancelled, both services are unbound without being
		// stopped, the receivers are unregistered and cached views are dropped.
		super.onStop();
		
		if (playlistExpandable) 
		{
			// Save the contents of the playlist.
			if (!Podcast17071_PlaylistManager.isSavingOrExpanding(this)) 
			{
				savePlaylist();
			}
		}
		
		if (loadTask != null) 
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if (bound) 
		{
			// Unregister listeners, but do not stop the service.
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) 
		{
			// The adapter's cache is detached before the cache service is unbound.
			listAdapter.setCache((KeyValueCache) null);
		}
		if (audioCacheBound) 
		{
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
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
		// showTitle looks the title view up again when it is next needed.
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService audioService = this.audioService;
	}

	/**
	 * Shows the spinner in the refresh item; if the menu is not built yet, it records the request
	 * in refreshPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() 
	{
		// Set the refresh action button to show an indeterminate progress bar.
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} 
		else 
		{
			refreshPending = true;
		}
	}

	/**
	 * Shuffle mode taken from the playlist, else from the service, else SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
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
	 * Applies a repeat mode to the service and the playlist and stores its name as REPEAT_MODE in
	 * the SoundBoardActivity preferences file. A non-empty message is shown in the reused toast;
	 * menu callers pass null to show none.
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
		SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) 
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) 
		{
			if (message != null && (message.length() > 0)) 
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
	 * Shows text in the track title view, looking the view up when needed, and keeps the text in
	 * statusText for recreation.
	 */
	void showTitle(String title) 
	{
		statusText = title;
		if (titleView == null) 
		{
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) 
		{
			titleView.setText(title);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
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
				throw new IllegalArgumentException("Invalid type: "+type);
			}
		}
		return label;
	}

	/**
	 * Selects index in the playlist and asks the service to play it from the stored resume
	 * position. The item is read from the list adapter, so an adapter must already be installed.
	 * Without a bound service only the selection changes. The service gets the playlist before the
	 * PLAY intent, and a bind is started if none exists.
	 */
	void playTrack(int index) 
	{
		if (playlist != null) 
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem newItem = 
				(AudioItem) getListAdapter().getItem(index);
		if ((newItem != null) && (audioService != null)) 
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent playIntent = 
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", 
					index);
			if (audioCache != null) 
			{
				String uri = newItem.getUri();
				int position = audioCache.getInt(uri);
				// Only non-negative positions are sent as SEEK_TO; 0 restarts the track from the
				// beginning.
				if (position >= 0) 
				{
					playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
				}
			}
			startService(playIntent);
			// titleView is dropped so showTitle looks it up again.
			titleView = null;
			if (!bound) 
			{
				bindRequested = true;
				// The play intent also serves as the bind intent.
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	Runnable updateRunnable = new ListProgressRunnable(this);
	
	/**
	 * True for a non-null URI that differs from lastHtml; a null URI never counts as new.
	 */
	private boolean isNewHtml(String html) 
	{
		return (html != null) && !html.equals(lastHtml);
	}
	
	/**
	 * Ends a track info request: clears the pending task and item, then posts ShowTrackRunnable
	 * with the given metadata to the main thread.
	 */
	void startMetadataFetch(AudioItem audioItem, StreamMetadata metadata) 
	{
		metadataTask = null;
		pendingItem = null;
		if (handler != null) 
		{
			ShowTrackRunnable runnable = 
					new ShowTrackRunnable(this, audioItem, metadata);
			handler.post(runnable);
		}
	}

	// Fills the track info fields from the item and, when available, the stream metadata.
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) 
	{
		// Metadata other than StreamMetadata.empty() adds the song title below the item title
		// after a blank line. It also builds the stream status text, one line each: online or
		// offline, listeners, peak, maximum and bitrate. Artist, album and year are always
		// cleared, so their rows are hidden.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) 
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) 
			{
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} 
			else 
			{
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 
							? getString(R.string.metadata_status_online) 
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, 
							Integer.valueOf(metadata.getCurrentListeners()), 
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, 
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, 
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, 
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} 
		else 
		{
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/** Forgets the track info fetch: no task and no item are pending any more. */
	void clearTrackInfoTask()
	{
		metadataTask = null;
		pendingItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void resetTrackInfoScrollY()
	{
		trackInfoScrollY = 0;
	}

	/** Each call starts a new check of the cache states; onStop cancels the current one. */
	void startCacheTask()
	{
		loadTask = new CacheCheckTask2(this);
		loadTask.execute();
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker()
	{
		timeBlinker.stop();
	}

	void setCurrentTime(String value)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(value);
		}
	}

	/**
	 * True only when the cache is bound, the URI is non-empty and the file at its cache path
	 * exists on disk.
	 */
	boolean isDownloaded(String uri) 
	{
		return (audioCache != null) && (uri != null) && (uri.length() > 0) 
				&& new File(audioCache.getFilePath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping the current track selected if it is still present.
	void syncPlaylist(Playlist newPlaylist) 
	{
		if ((audioService != null) && (newPlaylist != null)) 
		{
			Playlist playerList = audioService.getPlaylist();
			// With no list in the service, the new list is handed over as it is.
			if (playerList != null) 
			{
				// When the service already holds the screen's own list object, only its player
				// state is copied; a different list object is replaced only if it matches the new
				// one.
				if (playerList != playlist) 
				{
					if (!playerList.matches(newPlaylist)) 
					{
						return;
					}
					// The service's index is kept only while it still points at the service's
					// current item. Otherwise the item is searched for in the new list, first as
					// an item and then by URI: an item that moved from index 3 to 5 is found at 5.
					int currentTrackIndex = playerList.getCurrentIndex();
					if ((currentTrackIndex == -1) || 
							!audioService.getCurrentItem().isSameAs(playerList.getItem(currentTrackIndex))) 
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null) 
						{
							currentTrackIndex = newPlaylist.indexOf(item);
							if (currentTrackIndex == -1) 
							{
								currentTrackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} 
						else 
						{
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) 
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new list takes over the service's player state, so its rows show the right
				// state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

}
