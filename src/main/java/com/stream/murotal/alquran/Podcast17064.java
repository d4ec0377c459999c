/*
 * Runs the track-list screen of the podcast: it shows the playlist in a list, binds to the player
 * service and the cache service, and turns row taps, context-menu choices, buttons and option
 * items into calls or intents for those services. An expandable playlist comes from the playlist
 * manager service, which answers through broadcasts handled by the receivers that onStart
 * registers and onStop unregisters; any other playlist is built directly from resource arrays.
 * playlist, audioService, audioCacheService, seekBar and the track-info strings are shared with
 * those receivers and with the helper classes built around this activity. Track info passes
 * through dialog 3, which fetches it, and dialog 2, which shows it.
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

public class Podcast17064 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; only its getIcon lookup is used, in onCreate.
	 */
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * -1 means not resolved yet. onCreate fills it once from ActionBarHelper, and the value then
	 * themes the action bar and supplies the title used in share text.
	 */
	int themeId = -1;
	private static boolean downloadOptionsEnabled = true;

	/**
	 * Replaced in onStart with the default play mode stored in the preferences.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	private Toast toast = null;

	/**
	 * A live stream's URI is compared with this value in isHtmlChanged. It is saved and restored
	 * across recreation under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	private boolean retainingInstance;
	/**
	 * Scroll state captured in onSaveInstanceState or onRestoreInstanceState; onResume applies it
	 * once and then clears it.
	 */
	private Parcelable listState;

	private ImageView backgroundImage;
	private View trackInfoView;
	private TextView titleView;

	/**
	 * The running cache load; startCacheLoadTask sets it and onStop cancels it.
	 */
	Podcast17064CacheLoadTask cacheLoadTask;

	private MenuItem refreshMenuItem;
	/**
	 * refreshMenuItem stays null until onCreateOptionsMenu finds the refresh item. refreshPending
	 * remembers a spinner request made before then, so the request is not lost.
	 */
	private boolean refreshPending;
	/**
	 * True when the playlist comes from the playlist manager rather than directly from resources.
	 * It decides whether onStop saves the list and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;

	private String statusText;

	/**
	 * Current playlist. It is null until onCreate builds it or the playlist receiver delivers it,
	 * so nearly every use checks it first.
	 */
	Playlist playlist;

	/**
	 * Added to list positions and menu item ids to give playlist indexes. It is private and stays
	 * 0 in this class, so positions equal indexes.
	 */
	private int listOffset = 0;

	AudioService audioService;
	/**
	 * audioService is set through playerConnection. serviceBinding stops a second bindService call
	 * while a bind is pending, and serviceBound tells onStop whether unbindService is needed.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	AudioCacheService audioCacheService;
	/**
	 * The same bound/binding pair for the cache service, driven through cacheConnection.
	 */
	boolean cacheServiceBound = false;
	private boolean cacheServiceBinding = false;

	/**
	 * Switches for the context-menu actions: onCreateContextMenu adds an item only while its
	 * switch is true, and onContextItemSelected checks the switch again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	KeyValueCache adapterListener;

	boolean blinkVisible = false;
	/**
	 * Track-info state shared with the dialogs and kept across recreation. trackInfoItem is the
	 * item being fetched, showingTrackInfo says whether dialog 2 should be filled, and the strings
	 * fill its sections.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;

	/**
	 * When true, setupListAdapter starts track 0 if the player is stopped, or paused on another
	 * playlist, and then clears the flag; onCreate sets it to false.
	 */
	boolean restoreTrackPending;

	SeekBar seekBar;
	TextView currentTimeView;

	/**
	 * Created with the activity, so the track-info result and error runnables posted through it
	 * run on the thread that created the activity.
	 */
	private final Handler handler = new Handler();

	///////////////// Broadcast Receivers ////////////////

	private Podcast17064$AudioServiceReceiver audioServiceReceiver;
	private Podcast17064$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17064$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast17064$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Rotation of the display at creation; -1 until onCreate reads it.
	 */
	private int displayRotation = -1;

	/**
	 * Each connection is created once per activity, so the same instance reaches both bindService
	 * and unbindService.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new Podcast17064CacheConnection(this);

	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17064Blinker(this));

	////////////////////////////////////////////////

	Runnable updateRunnable = new Podcast17064UpdateRunnable(this);

	/**
	 * True for any non-null URI that differs from lastBadHtml; while lastBadHtml is null, every
	 * non-null URI counts as changed. onPrepareDialog fetches live-stream metadata only in that
	 * case and otherwise shows empty metadata at once.
	 */
	boolean isHtmlChanged(String html) {
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * True only when the service and the playlist both exist and the playlist matches the
	 * service's. The receivers and the prev and next buttons use it to choose between commanding
	 * the service and moving the local index.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
	}

	// True if the cached file for the given URI exists on disk
	boolean isDownloaded(String uri) {
		// A null service or a null or empty URI gives false without any disk access.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getKeyPath(uri)).exists();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 comes from DialogFactory. Dialog 3 is the cancellable spinner shown while track
		// info is fetched. Dialog 2 is the info view that onPrepareDialog fills. Any other id goes
		// to the superclass.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new FetchCancelListener(this));
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new Podcast17064OkListener(this))
					.setOnCancelListener(new Podcast17064CancelListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// Dialog 2 copies the track-info strings into its view. Dialog 3 starts the fetch for
		// trackInfoItem, so showing it both displays the spinner and launches the work whose
		// callback later fills those strings.
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView textView;
				View headingView;
				View lineView;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional field is a heading, a divider line and a text view. All three show
				// when the value is non-empty and all three hide otherwise; an empty year, for
				// example, hides the whole year block.
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so the scroll restore runs later
							// rather than during this call.
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (dialogId == 3) {
			// Copied to a local because the error path below clears the field before posting its
			// runnable.
			AudioItem trackInfoItem2 = trackInfoItem;
			if (trackInfoItem2 != null) {
				if (trackInfoItem2.getTrackType().isLiveStream()) {
					// For live streams, metadata is fetched from the URI only when it differs from
					// lastBadHtml; otherwise empty metadata is reported straight away.
					if (isHtmlChanged(trackInfoItem2.getUri())) {
						trackInfoItem = trackInfoItem2;
						StreamInfoCallback callback = new StreamInfoCallback(this, trackInfoItem2);
						MetadataTask fetchTask = new MetadataTask(callback);
						trackInfoTask = fetchTask;
						fetchTask.execute(trackInfoItem2.getUri());
					} else {
						fetchTrackInfo(trackInfoItem2, StreamMetadata.empty());
					}
				} else {
					// Non-live items read their tags with one of two tasks: assets are opened
					// through an AssetFileDescriptor, and other URIs are read as streams.
					trackInfoItem = trackInfoItem2;
					FileInfoCallback callback = new FileInfoCallback(this, trackInfoItem2);
					if (trackInfoItem2.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						trackInfoTask = loadTask;
						try {
							String fileName = trackInfoItem2.getUri();
							// Asset tracks live under a folder named after the playlist id: id p
							// and file t.mp3 open p/t.mp3. A null or empty id opens the file at
							// the asset root.
							String assetFolder = playlist != null ? playlist.getId() : null;
							if ((assetFolder != null) && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							loadTask.execute(afd);
						} catch (IOException e) {
							// The asset could not be opened, so the task and item are cleared and
							// an error runnable is posted in place of a result.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast17064InfoErrorRunnable(this, trackInfoItem2));
							}
						}
					} else {
						StreamLoadTask loadTask = new StreamLoadTask(callback);
						trackInfoTask = loadTask;
						loadTask.execute(trackInfoItem2.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item to describe, a runnable reports that no track info is
					// available.
					handler.post(new NoTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Resolved only once for each instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, actionBarHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17064_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		// Set when the saved state shows track info was being fetched or shown. Either case makes
		// loadPlaylist pass a maximum age of 0 instead of 86400000 ms (24 hours).
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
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
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		restoreTrackPending = false;
		// While the manager is already loading or expanding, no new request is made; its broadcast
		// reaches the playlist receiver registered in onStart.
		if (!Podcast17064_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17064_track_types, R.array.Podcast17064_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A playlist that is not expandable is built directly from the resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this).setId("Podcast17064/podcast_playlist_546688_495624_17064")
						.setTracks(this, R.array.Podcast17064_track_files, R.array.Podcast17064_track_titles,
								R.array.Podcast17064_track_descriptions, R.array.Podcast17064_track_types)
						.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.stream.murotal.alquran.Podcast17064_Episode").build();
				setupListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// After a fresh start the expandable flags are computed here; after recreation
				// they come from the saved bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17064_track_types,
						R.array.Podcast17064_track_files);
			}
			if (Podcast17064_PlaylistManager.isExpanding(this)) {
				// An expansion started before recreation is still running, so the spinner is
				// shown, or deferred until the menu exists.
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		// Set action bar theme
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Binds to AudioService
		playbackSource = PodcastPreferences.getDefaultPlayMode(Podcast17064.this);
		// Binds the player with the START action unless it is already bound or binding.
		startPlayerService();

		// Binds to AudioCacheService
		if (!cacheServiceBound && !cacheServiceBinding) {
			// Guarded like the player bind, so repeated onStart calls do not bind twice.
			cacheServiceBinding = true;
			bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, Podcast17064.this, AudioCacheService.class), 
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register BroadcastReceiver to receive status from AudioCacheService
		if (cacheServiceReceiver == null) {
			// Each receiver is created and registered here, and unregistered and nulled in onStop,
			// so a start and stop pair registers at most one of each.
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast17064$AudioCacheServiceReceiver(Podcast17064.this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}

		// Register BroadcastReceiver to receive status from AudioService
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17064$AudioServiceReceiver(Podcast17064.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register BroadcastReceiver to receive status from SetRingtoneService
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17064$SetRingtoneReceiver(Podcast17064.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register BroadcastReceiver to receive status from the playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.stream.murotal.alquran.Podcast17064.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17064$PlaylistManagerReceiver(Podcast17064.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reconciled with the manager on restart. An EXPANDED status
		// expands again, a SAVED status reloads with a 24-hour maximum age, and any other status
		// leaves the list as it is.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17064_PlaylistManager.readStatus(Podcast17064.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The restored scroll state is applied once and then cleared, so later resumes keep the
		// user's current position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();		
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Stores the scroll position and player state in preferences on every pause, for
		// setupListAdapter to restore later.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService saveAudioService = audioService;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Skips the save while the manager is busy saving or expanding; an expansion started
			// by expandPlaylist saves on its own.
			if (!Podcast17064_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheLoadTask != null) { 
			// Stops the cache load so it does not keep running after the screen has stopped.
			cacheLoadTask.cancel (true); 
			cacheLoadTask = null;
		}

		// Detach Audio Player service connection
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// The adapter drops its cache reference before the cache service is unbound below;
		// setupListAdapter gives it the service again when the list is rebuilt.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache)null);
		}

		// Detach Cache Service connection
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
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

		// setStatusText looks the title view up again after a restart because it finds it null.
		titleView = null;
		seekBar = null;

		// Clears both the spinner and refreshPending, so a stopped screen keeps no pending
		// refresh.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		@SuppressWarnings("unused")
		AudioService saveAudioService = audioService;

		if (trackInfoTask != null) {
			// Cancels the metadata fetch so its result does not arrive after the activity is gone.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			// Releases the background drawables held by the view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v!=null) {
			switch(v.getId()) {

			case R.id.play: 
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					// The action and the class both come from the bound service, so the intent
					// targets that same service.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.indicator_shuffle_box:
				ShuffleMode shuffleMode;
				String label;
				// Toggles between sequential and shuffle. Only the playlist is changed, and
				// without a playlist the toast still reports the new mode.
				if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
				break;

			case R.id.indicator_repeat_box:// Changing REPEAT_MODE
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a
				// playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF://changing to REPEAT_ONE
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK: //changing to REPEAT_ALL
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS: //changing to REPEAT_OFF
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		// Each item carries its action as the group id and the list position as the item id, as
		// set in onCreateContextMenu; position plus listOffset gives the playlist index. Known
		// groups return true, while unknown groups and id -1 go to the superclass.
		boolean handled = false;
		int index = aItem.getItemId();
		if (index != -1) {
			index += listOffset;
			Intent shareIntent = null;

			switch (aItem.getGroupId()) {
			// Play (group 15) and stream (group 14) both go through playTrack.
			case 15:
				playTrack(index);
				break;
			case 14:
				playTrack(index);
				break;
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean isCurrentList = playlist.matches(audioService.getPlaylist());
						// Pause and stop act only when the chosen row is the service's current
						// track in this playlist.
						if (isCurrentList && playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean isCurrentList = playlist.matches(audioService.getPlaylist());
						if (isCurrentList && playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						// Special case: stop media player if user is rewinding current media
						boolean rewindRequested = false;
						boolean isCurrentList = playlist.matches(audioService.getPlaylist());
						if (isCurrentList && playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUri(index), 0);
							}
							rewindRequested = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(index), 0);
							rewindRequested = true;
						}
						if (rewindRequested) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 11: {

				// Download with play (group 11) and plain download (group 12) skip live streams
				// and items that cannot be downloaded. Without a bound cache service the request
				// goes out as a DOWNLOAD intent carrying the same AUTOPLAY flag that the cache
				// receiver checks on DOWNLOADED broadcasts.
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12: {

				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if ((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			case 19:
				// Deletes the cached copy directly, or through a DELETE intent when the cache
				// service is not bound; the DELETED broadcast then raises the toast.
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(item.getUri());
						} else {
							Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 1:
				// Ringtone, notification and alarm each check their switch again before calling
				// setRingtone.
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							// describeTrack builds the text; the app-title text below is the
							// fallback when it comes back empty.
							String shareText = describeTrack(item);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// Stores the item and opens dialog 3, whose onPrepareDialog starts the
						// fetch.
						trackInfoItem = item;
						showDialog(3);
					}
				}
				break;
			default:
				return super.onContextItemSelected(aItem);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(aItem);
		}
		return handled;
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position,  long id) {
		// Opens the episode screen for the tapped track. The playlist is handed over through the
		// manager's static current playlist, and CLEAR_TOP reuses an episode screen already on the
		// stack by closing the activities above it.
		int index = listOffset + position;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast17064_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast17064_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the row menu from the cache and player state. Each item stores its action as the
		// group id and the list position as the item id, which onContextItemSelected reads back.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem item = null;
		boolean isCurrentList = false;
		int index = info.position + listOffset;

		if ((playlist != null) && (playlist.isValidIndex(index))) {
			item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {

				// Only downloadable, non-asset items that are not yet cached take this branch.
				// Download options need a cache state other than queued, downloading, downloaded
				// or playing, and download-and-play is also hidden while the item is streaming.
				boolean enableDownload = (item != null) && item.isDownloadable() && !item.isAsset() && !audioCacheService.isCached(item.getUri());
				if (enableDownload) {
					if (downloadOptionsEnabled) {
						CacheState status = audioCacheService.getObject(item.getUri());
						boolean canDownload = (status != CacheState.QUEUED) && (status != CacheState.DOWNLOADING)
								&& (status != CacheState.DOWNLOADED) && (status != CacheState.PLAYING);
						if (canDownload) {
							if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, Menu.NONE, R.string.audio_context_menu_download);
						}
					}

					if (audioCacheService.getObject(item.getUri()) == CacheState.DOWNLOADING) {
						menu.add(13, info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}
					CacheState streamStatus = audioCacheService.getObject(item.getUri());
					// Stream is offered unless the item is streaming, downloading, downloaded or
					// playing.
					boolean canStream = (streamStatus != CacheState.STREAMING) && (streamStatus != CacheState.DOWNLOADING)
							&& (streamStatus != CacheState.DOWNLOADED) && (streamStatus != CacheState.PLAYING);
					if (canStream) {
						menu.add(14, info.position, Menu.NONE, R.string.audio_context_menu_stream);
					}

					isCurrentList = (audioService != null) && (playlist.matches(audioService.getPlaylist()));
					boolean isCurrentTrack = isCurrentList && playlist.isCurrentIndex(index);

					// Pause needs the current track to be playing. Stop needs it playing or
					// paused, and rewind then shows if the player position is above 0. For any
					// other track, rewind shows when a stored resume position above 0 exists.
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, info.position, Menu.NONE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, Menu.NONE, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getInt(item.getUri()) > 0) {
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					
				} else { // ! enableDownload
					// Assets, cached items and items that cannot be downloaded land here. Play is
					// offered unless this row is the current track in the Playing state, and that
					// state is read from the playlist rather than from the service.
					isCurrentList = (audioService != null) && (playlist.matches(audioService.getPlaylist()));
					boolean isCurrentTrack = isCurrentList && playlist.isCurrentIndex(index);
					PlayerState currentState = playlist.getPlayerState();

					if (!isCurrentTrack || (!(currentState == PlayerState.Playing))) {
						menu.add(15, info.position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (currentState == PlayerState.Playing || currentState == PlayerState.Preparing) {
							menu.add(16, info.position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (currentState != PlayerState.Stopped) {
							menu.add(17, info.position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getInt(item.getUri()) > 0) {
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					if ((item != null) && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}
			}

			// Info, ringtone, notification, alarm and share are added for any valid row, even
			// while the cache service is not bound.
			menu.add(6, info.position, Menu.NONE, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				menu.add(1, info.position, Menu.NONE, R.string.ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// shareActionEnabled is private and only ever false in this class, so the share item is
		// removed.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);
		// The refresh item exists only for expandable playlists. A spinner request made before the
		// menu existed, held in refreshPending, is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {		
			// Go-to-current-track is visible only while the service plays this playlist and a
			// current index is set.
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrentList = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				boolean enableCurrent = isCurrentList && (index != -1);

				item.setVisible(enableCurrent);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		ShuffleMode shuffleMode;

		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
				shuffleMode = ShuffleMode.SHUFFLE;
				handled = false;
				break;
		case R.id.shuffle_mode_off:
				shuffleMode = ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
		// Repeat items need a playlist; without one they fall through to the helpers. A null
		// message means no toast is shown.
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
		case R.id.stop:
			// Sends stop when a service is bound, and counts as handled either way.
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.preferences:
			Intent prefsIntent = new Intent(this, PodcastPreferences.class);
			startActivity(prefsIntent);
			handled = true;
			break;
		case R.id.goto_current_track:
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrentList = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();

				if (isCurrentList && (index != -1)) {
					Intent intent = new Intent(this, Podcast17064_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast17064_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position before expanding, so setupListAdapter can restore it once
			// the EXPANDED broadcast rebuilds the list.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		}
		// Unhandled items go to ActionBarHelper, then to super.
		return handled || ActionBarHelper.handleMenuItem(Podcast17064.this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation caused by a configuration change; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in listState, so onResume applies it if the activity resumes without being
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while track info is showing;
		// otherwise the key is not written and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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

		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	private String describeTrack(AudioItem item) {
		// Builds "title (album, artist, date) uri", leaving out empty parts: title T and artist A
		// with no album or date give "T (A) uri". Without a title only the URI is used. The result
		// always passes through the listening_to format.
		String desc = "";

		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String dateString = item.getDate();

				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasDate = (dateString != null) && (dateString.length() > 0);

				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasDate) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasDate) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						title += DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}

				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				desc = title;
			} else {
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					desc = item.getUri();
				}
			} 
		}

		desc = getString(R.string.listening_to, desc);

		return desc;
	}

	private void setRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// Requires mounted external storage, then a valid index and a track that is not a live
		// stream. On a device whose phone type is none, only TYPE_RINGTONE is refused; a missing
		// TelephonyManager counts as a phone.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				boolean isValid = playlist.isValidIndex(index);
				AudioItem item = null;
				if (isValid) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String typeString = getTypeLabel(ringtoneType);

						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
						boolean isGsm = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (isGsm == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeString = getTypeLabel(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
		}

	}

	void playTrack(int index) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item comes from the adapter at the same index, so adapter positions must equal
		// playlist indexes and the adapter must already be set.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getInt(item.getUri());
				if (seekTo >= 0) {
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);

			// Cleared so setStatusText looks the title view up again.
			titleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
	}

	final void startPlayerService() {
		// Allows one bind at a time: serviceBinding is set before bindService and onStop resets
		// it.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, Podcast17064.this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
	}

	void setStatusText(String status) {
		// Stores the text for onSaveInstanceState and shows it in the title view, which is looked
		// up once and cached.
		statusText = status;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(status);
		}
	}

	private String getTypeLabel(int type) {
		// Maps the three RingtoneManager types to their labels; any other value throws
		// IllegalArgumentException.
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void loadPlaylist(long maxAgeMilliSecs) {
		// Asks the manager to load the JSON playlist file, passing maxAgeMilliSecs through
		// unchanged; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17064.PlaylistManager.action.LOAD", null, this, Podcast17064_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17064_playlist.json");
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	private void showRefreshProgress() {
		// Until onCreateOptionsMenu has found the refresh item, the request is only remembered in
		// refreshPending; onCreateOptionsMenu honours it later and onSaveInstanceState keeps it.
		if ((refreshMenuItem != null)) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if ((refreshMenuItem != null)) {
			refreshMenuItem.setActionView (null);
		}
		refreshPending = false;
	}

	void setupListAdapter(ListView listView) {
		// Creates the adapter on the first call; later calls point the existing one at the current
		// playlist and at the cache service when bound. It then restores the saved scroll position
		// and, while restoreTrackPending is set, may start track 0.
		if (listView != null) {			
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17064));
			} else {
				PlaylistAdapter appAdapter = (PlaylistAdapter) getListAdapter();
				if (appAdapter != null) {
					appAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						appAdapter.setCache(audioCacheService);
					}
				}
			}

			// Restore previous list position, if there was one
			SharedPreferences uiState = getPreferences(Context.MODE_PRIVATE);
			if (uiState != null) {
				int listIndex = uiState.getInt("listIndex", 0);
				int listTop = uiState.getInt("listTop", 0);
				// With nothing saved, both values default to 0 and the list shows from the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (restoreTrackPending && (playlist != null) && (audioService != null)) {
				boolean isCurrentList = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentList)) {
					playTrack(0);
				}

				restoreTrackPending = false;
			}
		}
	}

	// Hands the loaded playlist to the audio service, keeping the current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds a different playlist object, the new list takes over the
				// service's current track only if the two lists match; otherwise the method
				// returns and the service keeps its list.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service's index is -1 or points at an item other than the one
					// playing, the index is looked up in the new list by item and then by URI. An
					// item playing at index 4 of the old list but found at index 2 of the new one
					// gives 2.
					if ((index == -1) || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(index))) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Runs whenever the service has a playlist, including when it is the same object
				// as this.playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new list is installed without
			// any index or state being copied.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	void startCacheLoadTask() {
		// Kept in cacheLoadTask so onStop can cancel it.
		cacheLoadTask = new Podcast17064CacheLoadTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	final void expandPlaylist() {
		// Publishes a playlist built without setTracks as the manager's current playlist, then
		// asks the manager to fill it from the four resource arrays and save it to the JSON file;
		// PLAYLIST_EXPANDED delivers the result. The local variable shadows the field, so
		// this.playlist stays unchanged until then.
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17064.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17064_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder.setId("Podcast17064/podcast_playlist_546688_495624_17064").setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17064_Episode").build();
		if (playlist != null) {
			Podcast17064_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17064_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17064_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17064_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17064_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17064_playlist.json");
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null, the existing list is shown again unchanged.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			setupListAdapter(listView);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17064.PlaylistManager.action.SAVE", null, this, Podcast17064_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17064_playlist.json");
		// startService only queues the request, so the static playlist is already in place when
		// the manager handles SAVE.
		Podcast17064_PlaylistManager.setCurrentPlaylist(playlist);
		startService (intent);
	}

	private void saveListState() {
		// Stores the first visible row and its pixel offset, or 0 when the list has no children.
		// While a playlist exists it also stores the player state name and the current index.
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View listItem = listView.getChildAt(0);
		int listTop = (listItem == null) ? 0 : listItem.getTop();

		SharedPreferences uiState = getPreferences(Context.MODE_PRIVATE);
		if (uiState != null) {
			SharedPreferences.Editor editor = uiState.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	void fetchTrackInfo(AudioItem item, StreamMetadata md) {
		// Clears the task and item first, so a state save made after this no longer records a
		// fetch in progress, then posts the display runnable.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Podcast17064TrackInfoRunnable(this, item, md));
		}
	}

	// Fills the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compared by identity with the shared empty instance. Real metadata puts the song title
		// under the item title after a blank line and adds a block of listener statistics; empty
		// metadata keeps only the item title. Artist, album and year are always cleared, so those
		// dialog sections hide.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Applies the mode to the service and the playlist when present and stores its name under
		// REPEAT_MODE in preferences. The message goes into one reused toast, so quick taps
		// replace the text instead of stacking new toasts.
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
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	final ShuffleMode getShuffleMode() {
		// The playlist's mode comes first, then the service's, and SEQUENTIAL otherwise.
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

	private Intent createShareIntent() {
		// While the service is active, uses its now-playing text and the URI of its current item.
		// Otherwise it describes the playlist's current item. The listening_to text with the
		// screen title is the last fallback.
		String shareText = "";
		if ((audioService != null) && (audioService.isActive())) {
			String stationName = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a station name.
			if ((stationName != null) && (stationName.length() > 0) && !stationName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, stationName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = describeTrack(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

}
