/*
 * Shows the podcast's tracks in a list and lets the user play, pause, rewind, download, delete,
 * share or set them as ringtones, mirroring a bound playback service and a bound cache service.
 * The playlist is either built straight from resource arrays or, when expandable, requested from a
 * playlist manager service that loads a saved copy or expands it, with the result delivered by
 * broadcast. onStart binds both services and registers four receivers that write back into this
 * activity's fields; onStop saves, unbinds and unregisters them, so service and receiver fields
 * are live only between those calls. Track info is fetched by background tasks started from the
 * getting-info dialog and shown in the info dialog.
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

public class Podcast17062 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Gates only the download and download-and-play context entries; this class never changes it.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Static, so every instance shares it; it supplies the action bar icon in onCreate.
	 */
	private static ActionBarHelper2 analyticsTracker = new ActionBarHelper2();
	/**
	 * -1 until onCreate resolves the theme; also selects the title used as the share fallback
	 * text.
	 */
	int currentStyle = -1;
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_INFO = 2;
	private static final int DIALOG_GETTING_INFO = 3;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * Context menu entries use these as group ids, while each entry's item id carries the list row
	 * position; onContextItemSelected switches on the group and adds listOffset to the item id to
	 * get the playlist index.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_DOWNLOAD_CANCEL = 13;
	private static final int CONTEXT_MENU_STREAMING_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	private static final int CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_SET_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GET_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_SHARE = 4;
	/**
	 * Reused by setRepeatMode, so quick repeat changes replace the text of one toast instead of
	 * queueing several.
	 */
	private Toast toast = null;
	private View trackInfoView;
	/**
	 * True while the info dialog shows fetched data; saved and restored with the trackInfo strings
	 * so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched; cleared when a fetch finishes or fails, so a non-null
	 * value in saved state means a fetch was pending.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Captured from the info dialog's scroll view in onSaveInstanceState and restored in onCreate,
	 * defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Null until built, loaded or expanded; the playlist manager receiver replaces it as a whole
	 * object.
	 */
	Playlist playlist;
	KeyValueCache playerCallbacks;
	/**
	 * Null-checked at nearly every use because binding completes asynchronously; onDestroy clears
	 * it.
	 */
	AudioService audioService;
	private Podcast17062$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast17062$AudioServiceReceiver audioServiceReceiver;
	private Podcast17062$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17062$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Together with bindingInProgress, stops bindAudioService from issuing a second bind while one
	 * is held or pending; onStop resets both after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean bindingInProgress = false;
	/**
	 * Null whenever the cache is not bound; context menu entries that need cache state are only
	 * offered while it is set.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;

	/**
	 * Feature switches for the ringtone, notification, alarm and share context entries; each is
	 * checked again when the entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item entirely.
	 */
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;
	/**
	 * When set, updateListAdapter starts track 0 if the service is stopped, or paused on another
	 * playlist, then clears it; onCreate sets it false.
	 */
	boolean needsPlaylistRefresh;

	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * Started when this podcast's cache file finishes loading and cancelled in onStop.
	 */
	EpisodeCacheTask trackInfoLoader;
	/**
	 * Metadata task currently feeding the info dialog; cancelled in onDestroy and nulled once a
	 * result or error is posted.
	 */
	TrackInfoTask2 pendingTask;
	/**
	 * Saved and restored with instance state; a live stream whose URI equals it skips the metadata
	 * fetch and gets empty metadata.
	 */
	volatile String lastBad7Html;
	/**
	 * Decides whether onCreate asks the manager or builds from resources, and whether onRestart
	 * and onStop talk to the manager at all.
	 */
	private boolean playlistExpandable;

	private boolean retainingConfiguration;
	/**
	 * List scroll state carried from onRestoreInstanceState, or from onSaveInstanceState, to
	 * onResume, where it is applied once and cleared.
	 */
	private Parcelable savedListState;
	private ImageView backgroundImage;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show it once the menu is built.
	 */
	private boolean progressWhenActionReady;
	/**
	 * Null before the menu is built and whenever the refresh item has been removed.
	 */
	private MenuItem refreshMenuItem;
	
	// Status text shown in the track title view.
	private String statusText;
	/**
	 * Looked up lazily by setStatusText and reset in onStop and playTrack so the next use finds
	 * the view again.
	 */
	private TextView trackTitleView;
	
	// Offset added to a list position to get the playlist index.
	private int listOffset;

	// Handler for posting work to the UI thread.
	private final Handler mainHandler = new Handler();

	// Display rotation seen when the activity was created.
	private int lastRotation = -1;

	// Connect to the audio service.
	private ServiceConnection audioServiceConnection = new AudioServiceConnection7(this);
	// Connect to the media cache service.
	private ServiceConnection audioCacheConnection = new Podcast17062CacheConnection(this);

	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17062Blinker(this));

	Runnable updateRunnable = new Podcast17062UpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Starts at -1, so the theme is resolved once per instance.
		if (currentStyle == -1) {
			currentStyle = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, analyticsTracker.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, currentStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage =
			(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
				backgroundImage,
				getResources(),
				R.drawable.podcast17062_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		// True if track info was showing or being fetched before a restart.
		boolean trackInfoPending = false;
    	// Keys read here must match the ones written in onSaveInstanceState.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastBad7Html = savedInstanceState.getString("LastBad7Html");
    		String message = "got mLastBad7Html: " + lastBad7Html;
    		trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
    		// A saved in-flight item or an open info dialog both count as pending, which makes the
    		// load request below use age 0.
    		trackInfoPending = trackInfoItem != null || showingTrackInfo;
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			// Reapplies the saved status text to the title view right away.
    			setStatusText(statusText);
    		}
    		progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	
    	needsPlaylistRefresh = false;
    	// While the manager is already loading, no second request is sent; the manager receiver
    	// will deliver that load's result.
    	if (!Podcast17062_PlaylistManager.isLoading(this)) {
    		playlistExpandable = Playlist.isExpandable(
    			this,
    			R.array.Podcast17062_track_types,
    			R.array.Podcast17062_track_files);
    		
	    	// Expandable playlists arrive asynchronously from the manager and keep the refresh
	    	// item in the menu; others are built synchronously here from resource arrays.
	    	if (playlistExpandable) {
	    		// Ask the playlist manager to load the playlist; a saved copy
	    		// up to a day old is accepted unless track info is pending.
	    		needRefreshAction = true;
	    		requestPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
	    	}
	    	else {
	    		// Construct the playlist from the existing resources, then.
		        playlist = new PlaylistBuilder(this)
		        	.setId("Podcast17062/podcast_playlist_546688_495624_17062")
		        	.setTracks(
		        		this,
		        		R.array.Podcast17062_track_files,
		        		R.array.Podcast17062_track_titles,
		        		R.array.Podcast17062_track_descriptions,
		        		R.array.Podcast17062_track_types)
		        	.setTrigger(PlaylistTrigger.MANUAL)
		        	.setShuffleMode(getPlaybackOrder())
		        	.setRepeatMode(RepeatMode.OFF)
		        	.setEpisodeActivity("com.stream.murotal.alquran.Podcast17062_Episode")
		        	.build();
	    		// The adapter is bound here because no manager broadcast will arrive for a
	    		// playlist built from resources.
	    		updateListAdapter(listView);
	    	}
    	}
    	else {
    		// Only a fresh start recomputes expandability; after recreation the restored flags are
    		// kept.
    		if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(
		        		this,
		        		R.array.Podcast17062_track_types,
		        		R.array.Podcast17062_track_files);
	    		needRefreshAction = playlistExpandable;
    		}
    		if (Podcast17062_PlaylistManager.isExpanding(this)) {
    			// Before the menu exists this only records progressWhenActionReady, which
    			// onCreateOptionsMenu later honours.
    			showRefreshProgress();
    		}
    	}
		
        // Makes the hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation(); 
        }
	}

	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View view,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because only the list view is registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int i = info2.position;
		// List rows map to playlist indexes by adding listOffset; with an offset of 0, row 3 is
		// playlist index 3.
		int index = listOffset + i;
		if (playlist != null &&
			playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Play, download and delete entries need cache state, so without a bound cache service
			// only track info, ringtone, notification, alarm and share are offered. Remote,
			// non-live, uncached items take the download and stream branch; the rest take the
			// play-control branch.
			if (audioCacheService != null) {
				// Remote file that is not cached yet.
				if (item != null &&
					item.isRemote() &&
					!item.getTrackType().isLiveStream() &&
					!audioCacheService.isCached(item.getUri())) {
					// The download entries are gated by downloadEnabled, but cancel, stream and
					// rewind below are not.
					if (downloadEnabled) {
						String theUri2 = item.getUri();
						boolean download;
		    			if (audioCacheService != null){
		    				CacheState cs = audioCacheService.getObject(theUri2);
		    				// Download is offered unless the item is queued, downloading,
		    				// downloaded or playing; a STREAMING item passes this test but then
		    				// loses the download-and-play entry.
		    				download =
		    					cs != CacheState.QUEUED &&
		    					cs != CacheState.DOWNLOADING &&
		    					cs != CacheState.DOWNLOADED &&
		    					cs != CacheState.PLAYING;
		    			}
		    			else {
		    				download = false;
		    			}
		    			
		    			if (download) {
		    				// Only offer download-and-play when the file is not
		    				// being streamed.
		    				if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
		    					// The group id is the action and the row position is the item id,
		    					// which onContextItemSelected reads back.
		    					menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY, info2.position, 0, R.string.audio_context_menu_download_and_play);
		    				}
		
							menu.add(CONTEXT_MENU_DOWNLOAD, info2.position, 0, R.string.audio_context_menu_download);
		    			}
					}

					String theUri = item.getUri();
	    			// Cancel is offered only while the state is DOWNLOADING.
	    			boolean cancel = audioCacheService != null && audioCacheService.getObject(theUri) == CacheState.DOWNLOADING; 
	    			if (cancel) {
						menu.add(CONTEXT_MENU_DOWNLOAD_CANCEL, info2.position, 0, R.string.audio_context_menu_cancel_download);
	    			}

					String theUri3 = item.getUri();
					boolean stream;
	    			if (audioCacheService != null){
	    				CacheState cs = audioCacheService.getObject(theUri3);
		    			// Streaming is offered unless the item is already streaming, downloading,
		    			// downloaded or playing; a QUEUED item can still be streamed.
		    			stream =
		    				cs != CacheState.STREAMING &&
		    				cs != CacheState.DOWNLOADING &&
		    				cs != CacheState.DOWNLOADED &&
		    				cs != CacheState.PLAYING;
	    			}
	    			else {
	    				stream = false;
	    			}
	    			if (stream) {
						menu.add(CONTEXT_MENU_STREAMING_PLAY, info2.position, 0, R.string.audio_context_menu_stream);
					}

					boolean enable = this.audioService != null && playlist.matches(this.audioService.getPlaylist());
					// showIt means the service holds this playlist and this row is its current
					// track.
					boolean showIt = enable && playlist.isCurrentIndex(index);
					// These controls follow the service's own playing and paused flags.
					if (showIt && this.audioService.isPlaying()) {
						menu.add(CONTEXT_MENU_PAUSE, info2.position, 0, R.string.audio_context_menu_pause);
					}
					if (showIt && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(CONTEXT_MENU_STOP, info2.position, 0, R.string.audio_context_menu_stop);
						// Rewind appears only when the service's position is past zero.
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_REWIND, info2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else {
						// There might be a saved rewind position anyway.
						if (audioCacheService.getInt(item.getUri()) > 0) {
							menu.add(CONTEXT_MENU_REWIND, info2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				}
				else {
					// This branch covers items already local or for which isCached is true. The
					// play controls here follow the playlist's player state instead of the
					// service's.
					boolean enable = this.audioService != null && playlist.matches(this.audioService.getPlaylist());
					// Same test as above, but the player state here comes from the playlist.
					boolean showIt = enable && playlist.isCurrentIndex(index);
					PlayerState state = playlist.getPlayerState();
					// Play is offered on every row except the current one while it is playing.
					if (!showIt || state != PlayerState.Playing) {
						menu.add(CONTEXT_MENU_PLAY, info2.position, 0, R.string.audio_context_menu_play);
					}
					
					if (showIt) {
						// Preparing counts as well, so a track that is still buffering can be
						// paused.
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(CONTEXT_MENU_PAUSE, info2.position, 0, R.string.audio_context_menu_pause);
						}
						// Stop is offered in every state but Stopped, Paused included.
						if (state != PlayerState.Stopped) {
							menu.add(CONTEXT_MENU_STOP, info2.position, 0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_REWIND, info2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else {
						// There might be a saved rewind position anyway.
						if (audioCacheService.getInt(item.getUri()) > 0) {
							menu.add(CONTEXT_MENU_REWIND, info2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					
					// Delete is offered when isCached is true for the URI, which is the same test
					// that routed the item to this branch.
					if (item != null && audioCacheService.isCached(item.getUri())) {
						// Deleting leads to the cache receiver's DELETED handling, which toasts
						// when the URI belongs to this playlist.
						menu.add(CONTEXT_MENU_DELETE, info2.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			// Added for every valid row whatever its cache state; the ringtone, notification,
			// alarm and share entries are each gated by their flag.
			menu.add(CONTEXT_MENU_GET_TRACK_INFO, info2.position, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				menu.add(CONTEXT_MENU_SET_RINGTONE, info2.position, 0, R.string.ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info2.position, 0, R.string.notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info2.position, 0, R.string.alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info2.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
    		case DIALOG_LOADING:
    			dialog = DialogFactory.create(this);
    			break;
    			
			case DIALOG_INFO:
				// The inflated view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset; it is inflated only when the
				// dialog is first created.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog =
					new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						// User hit OK button.
						.setPositiveButton(
							android.R.string.ok,
							new InfoOkListener3(this))
						.setOnCancelListener(new InfoCancelListener3(this))
						.create();
				break;
	
			case DIALOG_GETTING_INFO:
	            // The fetch itself is started when this dialog is prepared, not here, so each
	            // showing triggers a new request.
	            dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
	            ((ProgressDialog)dialog).setIndeterminate(true);

				((ProgressDialog)dialog).setOnCancelListener(
					new Podcast17062ProgressCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When the share action provider is enabled, the share item stays and is set up here;
        // otherwise it is removed.
        if (shareActionEnabled) {
        	MenuItem mi = menu.findItem(R.id.share);
	        if (mi != null) {
	            ShareActionProvider sap = (ShareActionProvider)mi.getActionProvider();
	            if (sap != null) {
	            	sap.a("share_history.xml");
		            sap.a(createShareIntent());
	            }
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        
		ActionBarHelper.addMenuItems(inflater, menu, true);
        
        // Keeps the refresh item only for expandable playlists and replays a spinner request made
        // before the item existed.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressWhenActionReady) {
        		showRefreshProgress();
        	}
        }
        else {
        	// With no item, later showRefreshProgress calls only record the request.
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = this.audioService;
		
        // Cancel any pending track info task.
        if (pendingTask != null) {
        	pendingTask.cancel(true);
        	pendingTask = null;
        }
		trackInfoItem = null;
		this.audioService = null;
		// Detaches both drawables so they are no longer referenced by the destroyed view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		
		// position is never negative, so with a listOffset of 0 every row passes this check.
		if (index >= 0) {
			// Show the episode screen for the selected track.
			Intent result = new Intent(this, Podcast17062_Episode.class);
			// CLEAR_TOP reuses an episode screen already in the task instead of stacking another
			// one.
			result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			result.putExtra("TRACK_INDEX", index);
			// The intent carries only the index, so the playlist is published through the
			// manager's static slot before launching.
			Podcast17062_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, result));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				// Stop is sent as a service command built from the service's own stop action and
				// class.
				if (audioService != null) {
					Intent startServiceIntent = new Intent(
			    		audioService.getStopAction(),
			    		null,
			    		this,
			    		audioService.getClass());
					startService(startServiceIntent);
				}
				handled = true;
				break;
				
			case R.id.preferences:
				Intent preferencesActivity = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesActivity);
				handled = true;
				break;
				
			case R.id.refresh:
				// Save the list position, then expand the playlist again.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
	            handled = true;
	            break;

			case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
	            break;
			}
				
			case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			}
				
			// Repeat entries act, and count as handled, only when a playlist exists; otherwise the
			// item falls through to the helper and the superclass.
			case R.id.repeat_mode_off:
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

			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					// Opens the episode screen only when the service holds this playlist and it
					// has a current track, meaning an index other than -1; otherwise a toast
					// reports that there is none.
					boolean thisOnes = playlist.matches(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (thisOnes && trackIndex != -1) {
						// Display the now-playing screen.
						Intent result = new Intent(this, Podcast17062_Episode.class);
						result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						result.putExtra("TRACK_INDEX", trackIndex);
						Podcast17062_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(result);
					}
					else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		// Unhandled items go first to the shared action bar helper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// The scroll position and playback state are written on every pause so updateListAdapter
		// can restore the scroll position later.
		savePlaybackState();
		
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_INFO) {
			// Fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
			// whatever it showed last time.
			if (showingTrackInfo &&
				trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or null title shows a placeholder string instead of a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist, album, year, shoutcast and description follow one pattern: the heading,
				// divider line and text are shown together when the value is non-empty and set to
				// GONE otherwise, so no empty heading remains.
				View artistHeadingView =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView =
					trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLineView =
					trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				View yearHeadingView =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLineView =
					trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView =
					trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView =
					trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new description text has been
							// laid out.
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_INFO) {
			// trackInfoItem is set just before showDialog, so preparing this dialog starts the
			// fetch for that item.
			if (trackInfoItem != null) {
				AudioItem at = trackInfoItem;
				// Live streams use a metadata task unless their URI equals lastBad7Html, in which
				// case empty metadata is delivered at once.
				if (at.getTrackType().isLiveStream()) {
					boolean needsRefresh = isNewHtml(at.getUri());
			        if (needsRefresh) {
						trackInfoItem = at;
						MetadataCallback2 trackInfoCallback = new MetadataCallback2(this, at);
						MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
			            pendingTask = metadataTask;
			            metadataTask.execute(at.getUri());
			        }
			        else {
			        	// requestTrackInfo clears the pending state and posts the update with
			        	// empty metadata.
			        	requestTrackInfo(at, StreamMetadata.empty());
			        }
				}
				else {
					AudioItem at2 = trackInfoItem = at;
					Podcast17062TrackInfoCallback trackInfoCallback = new Podcast17062TrackInfoCallback(this, at);
					// Assets are opened as file descriptors; any other item is read by a stream
					// task from its URI.
					if (at.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(trackInfoCallback);
			            pendingTask = loadTask;
		    			try{
		    				String assetUri = at.getUri();
		    				String assetFolder = playlist != null ? playlist.getId() : null;
		    				// Asset paths are prefixed with the playlist id as a folder: id "X"
		    				// and URI "a.mp3" open "X/a.mp3"; a null or empty id leaves the URI as
		    				// it is.
		    				if (assetFolder != null && !"".equals(assetFolder)) {
		    					assetUri = assetFolder + "/" + assetUri;
		    				}
		    				AssetFileDescriptor afd = this.getAssets().openFd(assetUri);
			    			loadTask.execute(afd);
			    		}
			    		catch (IOException e) {
			    			// Asset file does not exist.
			    			e.printStackTrace();
				            // Clearing both fields lets a new request start, and the error is
				            // reported through a runnable posted to the main handler.
				            pendingTask = null;
				    		trackInfoItem = null;
				    		if (mainHandler != null) {
				    			mainHandler.post(new ErrorPostRunnable(this, at2));
				    		}
			    		}
					}
					else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(trackInfoCallback);
			            pendingTask = streamLoadTask;
			            streamLoadTask.execute(at.getUri());
					}
				}
			} else {
	    		// With no item to fetch, a runnable is posted so it runs after this preparation
	    		// returns.
	    		if (mainHandler != null) {
	    			mainHandler.post(new Podcast17062NoTrackRunnable(this));
	    		}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visible under the same conditions that onOptionsItemSelected checks before opening the
		// episode screen.
		MenuItem thisOne = menu.findItem(R.id.goto_current_track);
		if (thisOne != null) {
			if (playlist != null && audioService != null) {
				boolean thisOnes = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (thisOnes && trackIndex != -1) {
					thisOne.setVisible(true);
				}
				else thisOne.setVisible(false);
			}
			else thisOne.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists query the manager again: EXPANDED triggers a new expansion,
		// SAVED reloads a copy up to 86400000 ms old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17062_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held for onResume, which applies it to the list view once.
		savedListState =
			savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        if (savedListState != null) {
        	// Restore list view state at rotation time.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
        
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in savedListState, so an onResume without recreation reapplies this same
		// scroll state.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

    	// Written only while a fetch is pending; onCreate treats its presence as pending track
    	// info.
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo &&
			trackInfoView != null) {
			View contentScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (contentScrollView != null) {
	        	trackInfoScrollY = contentScrollView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
        // Make sure the action bar matches the current style.
        ActionBarHelper.updateTheme(getSupportActionBar(), currentStyle);
		
		// Read again on each start so preference changes made elsewhere take effect.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Guarded by flags, so repeated starts do not stack bindings.
		bindAudioService();

    	// The cache binding uses its own pair of flags, and audioCacheBinding stays true until
    	// onStop resets it.
    	if (!audioCacheBound && !audioCacheBinding) {
    		audioCacheBinding = true;
    		bindService(
    			new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class),
    			audioCacheConnection,
    			BIND_AUTO_CREATE);
    	}
		
		// Each receiver is registered only while its field is null, and onStop nulls the field
		// after unregistering, so each start registers at most one of each.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			// Broadcasts sent without categories still match, because a filter may list categories
			// the intent does not carry.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
    		audioCacheReceiver = new Podcast17062$AudioCacheServiceReceiver(this);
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
			
    		audioServiceReceiver = new Podcast17062$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}

    	if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
    		ringtoneReceiver = new Podcast17062$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}

    	if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
    		playlistManagerReceiver = new Podcast17062$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
	}
	
    @Override
    protected void onStop() {
		super.onStop();
		
		// Only expandable playlists are saved, and not while the manager reports a save in
		// progress.
		if (playlistExpandable && !Podcast17062_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoLoader != null) {
	        trackInfoLoader.cancel(true);
	        trackInfoLoader = null;
		}
		
		// Both flags are reset so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingInProgress = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The adapter drops its cache reference because the cache service is unbound just
			// below; updateListAdapter attaches it again once it is bound.
			adapter.setCache(null);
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
		
		// Dropping the views forces fresh lookups after a restart; the null seek bar also makes
		// position broadcasts skip their update.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and any pending spinner request.
		hideRefreshProgress();
    	ActivityHooks.onStop(this);
    }
    
	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			boolean thisOnes = false;
			
			int id = view.getId();
			// Play hands this playlist to the service and starts it at the playlist's current
			// index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent startServiceIntent = 
						new Intent(
				    		audioService.getPlayAction(),
				    		null,
				    		this,
				    		audioService.getClass());
					startServiceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startServiceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(startServiceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startServiceIntent = new Intent(
			    		audioService.getPauseAction(),
			    		null,
			    		this,
			    		audioService.getClass());
					startService(startServiceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startServiceIntent = new Intent(
			    		audioService.getStopAction(),
			    		null,
			    		this,
			    		audioService.getClass());
					startService(startServiceIntent);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist; otherwise
				// only the playlist's own position moves and the list is redrawn.
				thisOnes = isPlayingThisPlaylist();
				if (thisOnes) {
					startService(new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				thisOnes = isPlayingThisPlaylist();
				if (thisOnes) {
					startService(new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// getPlaybackOrder reads the playlist, then the service, then SEQUENTIAL; with no
				// playlist the toast still shows but no mode is stored.
				ShuffleMode shuffleMode;
				String label;
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and a null playlist
				// counts as OFF.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        
        int itemId = item.getItemId();
        if (itemId != -1) {
	        // The item ID holds the list position of the selected row.
	        int index = listOffset + itemId;
	    	Intent shareIntent = null;
	        // The group id selects the action, and index is the playlist position rebuilt from the
	        // row.
	        switch (item.getGroupId()) {
	        	case CONTEXT_MENU_PLAY:
					playTrack(index);
					break;
					
	        	case CONTEXT_MENU_PAUSE:
					// Pause and stop act only on the service's current track of this playlist; for
					// any other row the entry does nothing.
					if (audioService != null &&
						playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
					
	        	case CONTEXT_MENU_STOP:
					if (audioService != null &&
						playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
					
	        	case CONTEXT_MENU_REWIND:
	        		// On the current track, rewind seeks the service to 0 and zeroes the saved
	        		// position; on any other row it only zeroes the position stored under the
	        		// track's URI. The list is redrawn whenever something changed.
	        		if (audioService != null &&
						playlist != null) {
	        			boolean changed = false;
	        			if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUri(index), 0);
							}
							changed = true;
	        			}
	        			else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(index), 0);
							changed = true;
						}
	        			if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

	            case CONTEXT_MENU_SHARE:
	            	if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String text = buildNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, currentStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
						        shareIntent.setType("text/plain");
						        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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

	        	case CONTEXT_MENU_STREAMING_PLAY:
					playTrack(index);
					break;

	        	case CONTEXT_MENU_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null &&
							audioItem.isRemote() &&
							!audioItem.getTrackType().isLiveStream()) {
							// With the cache service bound the request goes straight to it;
							// otherwise a DOWNLOAD intent starts the service with the URI and the
							// autoplay flag as extras.
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							}
							else {
				    			Intent startServiceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
				    			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				    			startService(startServiceIntent);
							}
						}
					}
					break;
					
	        	case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null &&
							audioItem.isRemote() &&
							!audioItem.getTrackType().isLiveStream()) {
							// Autoplay is true here, which the cache receiver uses to start
							// playback when the DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							}
							else {
				    			Intent startServiceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
				    			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				    			startService(startServiceIntent);
							}
						}
					}
					break;
					
	        	case CONTEXT_MENU_DOWNLOAD_CANCEL:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
					
	            case CONTEXT_MENU_SET_RINGTONE:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
	                break;
	            case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
	            	break;
	            case CONTEXT_MENU_SET_ALARM_SOUND:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
	            	break;
	            case CONTEXT_MENU_DELETE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Same split as download: call the bound cache directly, or else send
							// a DELETE intent with the URI.
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else{
								Intent startServiceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								startServiceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
								startService(startServiceIntent);
							}
						}
					}
	            	break;
	            case CONTEXT_MENU_GET_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Must be set before showDialog, because onPrepareDialog reads it to
							// start the fetch.
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_INFO);
						}
					}
	                break;
	            default:
	                // Unknown groups return the superclass result directly, bypassing handled =
	                // true.
	                return super.onContextItemSelected(item);
	        }
	        handled = true;
        }
        else {
        	handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	private void setRepeatMode(RepeatMode mode, String toastText) {
    	if (this.audioService != null) {
    		// The mode goes to the service, the playlist and preferences so later reads from any
    		// of them agree.
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		// Stored by enum name under REPEAT_MODE in a named preferences file, not the activity's
		// own getPreferences file.
		SharedPreferences settings = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
	            // commit writes synchronously on the calling thread.
	            editor.commit();
	        }
        }
        
        // A null or empty toastText, as the options menu passes, changes the mode without a toast.
        if (toastText != null && toastText.length() > 0) {
        	if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
		            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);                   
				}
				if (toast != null) {
		            toast.setText(toastText);
		            toast.show();
				}
        	}
        }
	}

	/**
	 * Prefers the playlist's mode, then the service's, then SEQUENTIAL.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } 
            else if (audioService != null) {
            	result = audioService.getShuffleMode();
            }
            else {
            	result = ShuffleMode.SEQUENTIAL;
            }
        }
		return result;
	}

	/**
	 * Builds "title (album, artist, date) uri" from whichever parts are non-empty, then wraps it
	 * in the listening_to string. For example, a title T with only an artist A gives "T (A) uri";
	 * with no title only the URI is used, and an empty string if there is no URI either.
	 */
	private String buildNowPlayingText(AudioItem nowPlaying) {
		String text = "";
		if (nowPlaying != null) {
			text = nowPlaying.getTitle();
			if (text != null && text.length() > 0) {
				String album = nowPlaying.getAlbum();
				String artist = nowPlaying.getArtist();
				String date = nowPlaying.getDate();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveDate = date != null && date.length() > 0;
				if (haveAlbum || haveArtist || haveDate) {
					text += " (";
					if (haveAlbum) {
						text += album;
						if (haveArtist) {
							text += ", " + artist;
						}
						if (haveDate) {
							java.util.Date trackDate = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveArtist) {
						text += artist;
						if (haveDate) {
							java.util.Date trackDate = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveDate) {
						java.util.Date trackDate = DateParser.parse(date);
						text += DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					text += ")";
				}
				if (text.length() > 0) {
					text += " ";
				}
				text +=
					nowPlaying.getUri();
			}
			else{
				text =
					nowPlaying.getUri();
				if (text != null && text.length() > 0) {
					text =
						nowPlaying.getUri();
				}
				else{
					text = "";
				}
			}
		}
		else{
			text = "";
		}
		
		text = getString(R.string.listening_to, text);
		return text;
	}
	
	// Clears the pending task and posts the track info update.
	void requestTrackInfo(
		AudioItem item,
		StreamMetadata info) {
        // Nulling both fields lets a new fetch start and stops onSaveInstanceState from saving a
        // finished item as pending.
        pendingTask = null;
		trackInfoItem = null;
		
		if (mainHandler != null) {
			mainHandler.post(new MetadataUpdateRunnable(this, item, info));
		}
	}

	// Fills in the track info fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity, so only that instance and null take the
		// title-only path.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title, the title becomes the item title, a blank line, then the song
				// title.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Lists online status, where a non-zero status means online, then current and unique
			// listeners, peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
		// Blanking these hides their sections in onPrepareDialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// True if the cache service holds a file for this URI on disk.
	boolean hasCachedFile(String uri) {
		// Checks for the file on disk rather than the cache's own state, so a file removed outside
		// the service reads as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getKeyPath(uri)).exists();
	}

	// Hands a new playlist to the audio service, keeping the current track
	// when the service was already playing an equivalent playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Compared by identity with the activity's current playlist field, not with newPlaylist.
				if (oldPlaylist != playlist) {
					// A service holding an unrelated playlist keeps it, and nothing is handed
					// over.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old current index is kept when the service's item matches the old
					// playlist's item at that index; otherwise the service's item is looked up in
					// the new playlist, first by item and then by URI. For example, an old index
					// of -1 with the service's item at index 6 of the new list makes 6 current.
					int currentTrack = oldPlaylist.getCurrentIndex();
					if (currentTrack == -1 ||
						!audioService.getCurrentItem().isSameAs(
							oldPlaylist.getItem(currentTrack))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrack = newPlaylist.indexOf(item);
							if (currentTrack == -1) {
								// Fall back to matching on the URI.
								currentTrack = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							currentTrack = -1;
						}
					}
					// An index that was not found, or is out of range, leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The player state is copied whenever the service had a playlist, including when
				// it is the activity's own playlist object.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	// Create the intent for accessing the share action.
	private Intent createShareIntent() {
		String text = "";
		// An active service provides its now-playing text plus the current item's URI, and the
		// no_track placeholder counts as no text.
		if (audioService != null && audioService.isActive()) {
			String status = audioService.getNowPlayingText();
			if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, status);
			}
			
			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null) {
				if (text.length() > 0) {
					text += " ";
				}
				text += nowPlaying.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Otherwise the playlist's current item is described by buildNowPlayingText.
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		// Falls back to "listening to" the screen title.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, currentStyle));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
	}
	
	final void expandPlaylist() {
		Intent expanderIntent = new Intent(
			"com.stream.murotal.alquran.Podcast17062.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Podcast17062_PlaylistManager.class);
    	// The playlist built here has only id, trigger and modes; it is published through the
    	// manager's static slot, and the resource array ids go to the manager as extras.
    	PlaylistBuilder builder = new PlaylistBuilder(this)
    		.setId("Podcast17062/podcast_playlist_546688_495624_17062")
    		.setTrigger(PlaylistTrigger.MANUAL)
    		.setShuffleMode(getPlaybackOrder())
    		.setRepeatMode(RepeatMode.OFF)
    		.setEpisodeActivity("com.stream.murotal.alquran.Podcast17062_Episode");
    	// This local hides the field; the activity's playlist is replaced only when
    	// PLAYLIST_EXPANDED arrives.
    	Playlist playlist = builder.build();
    	if (playlist != null) {
			Podcast17062_PlaylistManager.setCurrentPlaylist(playlist);
    		expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17062_track_files);
			expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17062_track_titles);
			expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17062_track_descriptions);
			expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17062_track_types);

			expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17062_playlist.json");

			// Save the playlist once it has been expanded.
			expanderIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expanderIntent);
			showRefreshProgress();
    	}
    	else{
			// If the builder returns null, the current list is bound again unchanged.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
    	}
    }
	
	/**
	 * Means the service holds a playlist matching this one, not that playback is running.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = 
			this.audioService != null &&
		    this.playlist != null &&
		    this.playlist.matches(audioService.getPlaylist());

		return result;
	}
	
	/**
	 * Null text is never new; any other text is new unless it equals lastBad7Html.
	 */
	boolean isNewHtml(String text) {
		boolean result =
			text != null &&
			!text.equals(lastBad7Html);
        return result;
	}

	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent startServiceIntent = 
				new Intent(
		    		audioService.getPlayAction(),
		    		null,
		    		this,
		    		audioService.getClass());
			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// Resume from the saved position, if any.
				int position = audioCacheService.getInt(selectedItem.getUri());
				// A stored position of 0 is still sent; only a negative stored value leaves
				// SEEK_TO out.
				if (position >= 0) {
					startServiceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
				}
			}
			startService(startServiceIntent);
			// Dropping the cached title view makes setStatusText look it up again.
			trackTitleView = null;
			// When not yet bound, binds with the same play intent.
			if (!audioServiceBound) {
				bindingInProgress = true;
				bindService(startServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	private void savePlaybackState() {
		// Stores the first visible row and its top pixel offset so setSelectionFromTop can restore
		// the exact scroll; an empty list gives an offset of 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		// Store in SharedPreferences
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// This is the activity's own preferences file, the one updateListAdapter reads.
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putInt("listIndex", listIndex);
				settingsEditor.putInt("listTop", top);
	
	        	if (playlist != null) {
	        		settingsEditor.putString("playerState", playlist.getPlayerState().name());
	        		settingsEditor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
				
				settingsEditor.commit();
			}
		}
	}
	
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // Can't write to external storage. 
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem selectedItem = playlist.isValidIndex(index) ?
				playlist.getItem(index) :
				null;
			if (selectedItem != null) {
				if (selectedItem.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}
				
				TelephonyManager mTelephonyMgr;
		        mTelephonyMgr = (TelephonyManager)
		            getSystemService(Context.TELEPHONY_SERVICE); 
		        // A device without a phone radio is refused only for the ringtone type;
		        // notification and alarm sounds still proceed.
		        boolean onWifiOnly = mTelephonyMgr != null && mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
		        if (onWifiOnly && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
		        }
		        
		        // SetRingtoneService gets the item, the playlist id as the AUDIO_FOLDER extra, and
		        // the type.
		        Intent intent = new Intent(this, SetRingtoneService.class);
		        intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", selectedItem);
				intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
				intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		        startService(intent);
			}
			else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}
	
	// Show the status text in the track title view.
	void setStatusText(String text) {
		// The text is stored even when the view is missing, so onSaveInstanceState still saves it.
		statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
				
			default:
				// Only the three RingtoneManager types used by the context menu are accepted.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void updateListAdapter(ListView listView) {
		// The UI needs to be ready.
		if (listView != null) {
			// The first call creates the adapter with whatever cache service is bound, possibly
			// null; later calls swap in the playlist and attach the cache only when it is bound.
			if (getListAdapter() == null) {
				setListAdapter(
					new PlaylistAdapter(
						Podcast17062.this,
						playlist,
						audioCacheService,
						R.layout.podcast_list_row_podcast17062));
			}
			else{
				// Replace the data in the list with the current playlist.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}
	    	
	    	// Set the list position to where the user last left off.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Restores the scroll saved by savePlaybackState; on first use 0 and 0 scroll to
				// the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean thisOnes = playlist.matches(audioService.getPlaylist());
				// Auto-start happens when the service is stopped, or paused on another playlist; a
				// playing service, or one paused on this playlist, is left alone.
				if (audioService.isStopped() ||
					(audioService.isPaused() &&
					 !thisOnes)) {
					// Start playing this playlist at the beginning.
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	private void requestPlaylistLoad(long age) {
		Intent managerIntent = new Intent(
			"com.stream.murotal.alquran.Podcast17062.PlaylistManager.action.LOAD",
			null,
			this,
			Podcast17062_PlaylistManager.class);
		managerIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17062_playlist.json");
		// Callers pass 86400000 or 0 as the maximum age.
		managerIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(managerIntent);
	}

	private void showRefreshProgress() {
		// Without the menu item, the request is remembered and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		}
		else progressWhenActionReady = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even without a menu item, so a cancelled request is not replayed
		// later.
		progressWhenActionReady = false;
	}

	final void savePlaylist() {
		Intent startServiceIntent = new Intent(
			"com.stream.murotal.alquran.Podcast17062.PlaylistManager.action.SAVE",
			null,
    		this,
    		Podcast17062_PlaylistManager.class);
		startServiceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17062_playlist.json");
    	// The playlist is published in the manager's static slot before the SAVE intent, which
    	// names only the file.
    	Podcast17062_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startServiceIntent);
	}

	final void bindAudioService() {
		// Does nothing while bound or binding; BIND_AUTO_CREATE creates the service if needed,
		// without a startService call here.
		if (!audioServiceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent startServiceIntent = new Intent(
				"com.stream.murotal.alquran.audio.action.START",
	    		null,
	    		this,
	    		AudioService.class);
			startServiceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(
				startServiceIntent,
				audioServiceConnection,
				BIND_AUTO_CREATE);
		}
	}
}
