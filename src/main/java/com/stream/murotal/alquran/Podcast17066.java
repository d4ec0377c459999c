/*
 * Shows a podcast playlist as a list screen and controls its playback through a bound
 * AudioService, with downloads, deletions and resume positions handled through a bound
 * AudioCacheService. In onCreate the playlist is either built straight from resource arrays or,
 * when those arrays are expandable, requested from a playlist manager service whose broadcasts
 * later fill in the playlist field. onStart binds both services and registers four receivers;
 * onStop undoes all of that and saves an expandable playlist. Clicks and menu items mostly hand
 * this playlist to the audio service and then send it intents, while the receivers write back into
 * playlist, seekBar and the list adapter. A Track Info dialog is filled by background tasks whose
 * results pass through setTrackInfo and are kept across recreation in the saved state.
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

public class Podcast17066 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Bundle keys for the state onSaveInstanceState writes and onCreate reads back; a key changed
	 * in one place must change in the other as well.
	 */
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String GETTING_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String GETTING_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String GETTING_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String GETTING_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String GETTING_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String GETTING_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String GETTING_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATUS_TEXT = "StatusText";
	private static final String LIST_STATE = "listState";

	/**
	 * Group ids of the context menu items. onContextItemSelected dispatches on the group, while
	 * each item's id carries the list row it was opened on.
	 */
	private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_MENU_ALARM_GROUP = 3;
	private static final int CONTEXT_MENU_SHARE_GROUP = 4;
	private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_TRACK_AND_PLAY_GROUP = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_TRACK_GROUP = 12;
	private static final int CONTEXT_MENU_CANCEL_TRACK_DOWNLOAD_GROUP = 13;
	private static final int CONTEXT_MENU_STREAM_TRACK_GROUP = 14;
	private static final int CONTEXT_MENU_PLAY_TRACK_GROUP = 15;
	private static final int CONTEXT_MENU_PAUSE_TRACK_GROUP = 16;
	private static final int CONTEXT_MENU_STOP_TRACK_GROUP = 17;
	private static final int CONTEXT_MENU_REWIND_TRACK_GROUP = 18;
	private static final int CONTEXT_MENU_DELETE_CACHED_TRACK_GROUP = 19;

	/**
	 * Static, so it applies to every instance; onCreateContextMenu offers the Download items only
	 * while it is true.
	 */
	static boolean downloadEnabled = true;

	/**
	 * Supplies the action bar icon in onCreate; being static, one instance serves every activity
	 * of this class.
	 */
	private static ActionBarHelper2 screenTracker = new ActionBarHelper2();

	// The cache sync background task.
	CacheSyncTask2 cacheLoadTask;

	// The view shown in the Track Info dialog.
	private View trackInfoView;
	// Saved so that the scroll position can be restored after rotation.
	int trackInfoScrollY;

	// Copies of the metadata values displayed in the Track Info dialog so we
	// can restore them whenever the dialog is recreated.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// The item we're getting track info for, or null if we're not.
	AudioItem trackInfoItem;
	// The current track info task, or null if none is running.
	TrackInfoTask2 trackInfoTask;
	// The last failed response.
	volatile String lastBadHtml;

	// Set to true when the playlist is known to be dynamically expandable.
	private boolean playlistExpandable;

	// Set to true when playback should be synced once the list is refreshed.
	boolean needsPlaybackSync;

	// True between onRetainNonConfigurationInstance() and the next onPause().
	private boolean retainingInstance;

	// The listview state saved by onSaveInstanceState().
	private Parcelable listState;

	// The refresh menu item, or null if it's not shown.
	private MenuItem refreshMenuItem;
	// Whether the refresh progress indicator should be shown once the refresh
	// menu item exists.
	private boolean refreshProgressPending;
	// True if the current playlist type can be refreshed.
	private boolean needRefreshAction;

	/**
	 * True while the Track Info dialog shows filled values; onPrepareDialog only fills dialog 2
	 * when it is set, and it survives recreation through the bundle.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to a list row to get a playlist index; it is zero, so row n is track n.
	 */
	private final int listOffset = 0;

	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it after a load or expand,
	 * and most methods treat null as no playlist yet.
	 */
	Playlist playlist;
	KeyValueCache playbackListener;

	// Used to keep track of how much of the current track has played.
	SeekBar seekBar;
	// The TextView that we display the amount played in.
	TextView currentTimeView;
	// Used to display status text in the list activity.
	private TextView trackTitleView;
	// The background image view.
	private ImageView backgroundImage;

	// The text to display in trackTitleView.
	private String statusText;

	/**
	 * Cleared in onDestroy; reads guard against null directly or through isCurrentPlaylistPlaying.
	 */
	AudioService audioService;

	// Receivers for broadcasts sent by the various services we use.
	private Podcast17066$AudioServiceReceiver audioServiceReceiver;
	/**
	 * cacheServiceBinding marks a bind request still in flight so onStart doesn't bind twice;
	 * onStop clears both flags after unbinding.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private Podcast17066$AudioCacheServiceReceiver cacheReceiver;
	private Podcast17066$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17066$PlaylistManagerReceiver playlistReceiver;

	/**
	 * -1 means no theme is known yet, and onCreate then asks ActionBarHelper once.
	 */
	int themeId = -1;

	/**
	 * Overwritten from the preferences on each onStart.
	 */
	private PlayMode sourceMode = PlayMode.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound says the player connection is up and bindPending that a bind was requested;
	 * startAudioService binds only when both are false, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	// Context menu controls so that we can enable or disable visible items.
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean contextShareEnabled = true;

	// Options menu controls so that we can enable or disable visible items.
	private boolean optionsShareEnabled = false;

	boolean blinkVisible = false;

	// The ui thread handler.
	private final Handler uiHandler = new Handler();

	// The display rotation seen in onCreate().
	private int lastRotation = -1;

	/**
	 * The same connection objects must be passed to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	/**
	 * Runs BlinkRunnable2 on a timer; stopTimeBlinker stops it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable2(this));

	Runnable refreshRunnable = new ProgressRunnable(this);

	/**
	 * Builds the screen and decides how the playlist arrives. If the manager is already loading or
	 * expanding, nothing new is requested and the running request's broadcast fills the playlist
	 * later; otherwise an expandable playlist is requested from the saved file, and a fixed one is
	 * built from resources and shown at once. Saved state is read before that choice because the
	 * allowed age of the saved file depends on the Track Info flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Get the theme in use from the launching Activity.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					screenTracker.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set the background image.
		backgroundImage =
				(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast17066_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// True if the Track Info dialog was showing or being prepared.
		boolean trackInfoPending;

		// Restore saved state
		if (savedInstanceState != null) {

			showingTrackInfo =
					savedInstanceState
							.getBoolean(Podcast17066.SHOWING_TRACK_INFO);
			lastBadHtml =
					savedInstanceState.getString(Podcast17066.LAST_BAD_HTML);
			String lastBad = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem =
					(AudioItem) savedInstanceState
							.getParcelable(Podcast17066.GETTING_TRACK_INFO_ITEM);
			// A saved item means the info progress dialog was up, which counts as Track Info being
			// involved even if the filled dialog wasn't showing.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_TITLE);
			trackInfoAlbum =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_ALBUM);
			trackInfoArtist =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_ARTIST);
			trackInfoYear =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_YEAR);
			trackInfoShoutcast =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_SHOUTCAST);
			trackInfoDescription =
					savedInstanceState
							.getString(Podcast17066.GETTING_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY =
					savedInstanceState.getInt(
							Podcast17066.GETTING_TRACK_INFO_SCROLLY, 0);

			statusText =
					savedInstanceState.getString(Podcast17066.STATUS_TEXT);
			if (statusText != null) {
				// setStatusText also finds the title view, so the restored text shows without
				// waiting for a broadcast.
				setStatusText(statusText);
			}

			refreshProgressPending =
					savedInstanceState
							.getBoolean(Podcast17066.START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction =
					savedInstanceState
							.getBoolean(Podcast17066.NEED_REFRESH_ACTION);
			playlistExpandable =
					savedInstanceState
							.getBoolean(Podcast17066.PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}

		needsPlaybackSync = false;

		// When the manager is busy no second request is sent; the running request's broadcast
		// reaches PlaylistManagerReceiver, which sets playlist.
		if (!Podcast17066_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable =
					Playlist
							.isExpandable(
									this,
									R.array.Podcast17066_track_types,
									R.array.Podcast17066_track_files);
			if (this.playlistExpandable) {
				needRefreshAction = true;
				// Accept a cached playlist up to a day old unless the Track
				// Info dialog is involved.
				final long milliSeconds =
						!this.showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L
								: 0L;
				// The maximum age is 86,400,000 ms (24 × 60 × 60 × 1000) normally, and 0 ms when
				// Track Info is involved.
				loadPlaylist(milliSeconds);
			} else {
				// The fixed playlist is built from the four resource arrays. Repeat always starts
				// off, and shuffle follows getShuffleMode, which falls back to SEQUENTIAL when
				// neither a playlist nor a service exists yet.
				playlist =
						new PlaylistBuilder(this)
								.setId("Podcast17066/podcast_playlist_546688_495624_17066")
								.setTracks(
										this,
										R.array.Podcast17066_track_files,
										R.array.Podcast17066_track_titles,
										R.array.Podcast17066_track_descriptions,
										R.array.Podcast17066_track_types)
								.setTrigger(PlaylistTrigger.MANUAL)
								.setShuffleMode(getShuffleMode()).setRepeatMode(
										RepeatMode.OFF)
								.setEpisodeActivity("com.stream.murotal.alquran.Podcast17066_Episode").build();
				refreshList(listView);
			}
		} else {
			// After recreation these flags come from the bundle; only a fresh start works them out
			// again.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17066_track_types, R.array.Podcast17066_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			// The options menu doesn't exist yet, so showRefreshProgress only marks the spinner as
			// pending until onCreateOptionsMenu attaches it.
			if (Podcast17066_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);

		// Remember the rotation the screen had when we were created.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

	}

	/**
	 * Id 0 comes from DialogFactory, id 2 is the filled Track Info dialog and id 3 the
	 * indeterminate progress dialog shown while track info is fetched; cancelling it goes to
	 * TaskCancelListener. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// Set the View we're going to use for the dialog.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it on each showing and
			// onSaveInstanceState reads its scroll position.
			trackInfoView =
					inflater.inflate(R.layout.audio_track_info, null);
			dialog =
					new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView).setPositiveButton(
									android.R.string.ok, new DialogOkListener(
											this)).setOnCancelListener(
									new DialogCancelListener2(
											this)).create();
			break;
		case 3:
			ProgressDialog trackInfoDialog = new ProgressDialog(this);
			dialog = trackInfoDialog;
			// Set up the ProgressDialog.
			trackInfoDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoDialog.setIndeterminate(true);
			trackInfoDialog
					.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * For dialog 2 the stored trackInfo strings are copied into the view, and each section is
	 * hidden when its value is null or empty. For dialog 3 the fetch starts here: a live stream
	 * gets a metadata task, an asset a file descriptor task and anything else a stream task, each
	 * reporting back through a callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Fill in the values, but make sure we can get the dialog.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView =
							(TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						// An empty title still shows a placeholder, unlike the other sections,
						// which disappear.
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView
									.setText(getString(R.string.track_has_no_title));
						}
					}
					// The heading, line, and text views are hidden if the
					// metadata value is empty or null. Otherwise, they're made
					// visible.
					View heading =
							trackInfoView
									.findViewById(R.id.artist_heading);
					View line =
							trackInfoView.findViewById(R.id.artist_line);
					TextView textView =
							(TextView) trackInfoView
									.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading =
							trackInfoView
									.findViewById(R.id.album_heading);
					line =
							trackInfoView.findViewById(R.id.album_line);
					textView =
							(TextView) trackInfoView
									.findViewById(R.id.album_text);
					if (trackInfoAlbum != null
							&& trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading =
							trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView =
							(TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading =
							trackInfoView
									.findViewById(R.id.shoutcast_heading);
					line =
							trackInfoView.findViewById(R.id.shoutcast_line);
					textView =
							(TextView) trackInfoView
									.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading =
							trackInfoView
									.findViewById(R.id.description_heading);
					line =
							trackInfoView
									.findViewById(R.id.description_line);
					textView =
							(TextView) trackInfoView
									.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scroller =
									(ScrollView) trackInfoView
											.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Posted rather than run now, so the scroll happens on a later
								// pass of the UI thread, after this change to the layout.
								scroller.post(new ScrollRunnable4(this,
										scroller));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Launch the stream metadata task for a live stream,
			// or the local track info task if it isn't one.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// isNewHtml is false for the uri whose last fetch failed, so a stream already
					// known to fail shows empty metadata at once instead of fetching again.
					if (isNewHtml(item.getUri())) {

						trackInfoItem = item;
						ItemCallback updater =
								new ItemCallback(
										this, item);
						MetadataTask task =
								new MetadataTask(
										updater);

						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item,
								StreamMetadata
										.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallbackImpl infoUpdater = new TrackInfoCallbackImpl(this, item);

					// Assets are read through a file descriptor, everything
					// else by its uri.
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(infoUpdater);
						this.trackInfoTask = metadataTask;
						try {
							String url = item.getUri();
							// Asset paths are relative to a folder named by the playlist id: id
							// "P" and uri "a.mp3" give "P/a.mp3". A null or empty id leaves the
							// uri unchanged.
							String folder = playlist != null ? playlist.getId() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);
							metadataTask.execute(afd);
						} catch (IOException e) {
							// The pending task and item are cleared before TrackSetupRunnable is
							// posted, so a later showing of dialog 3 doesn't find the failed task.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (uiHandler != null) {
								final Runnable runnable = new TrackSetupRunnable(this, item);
								uiHandler.post(runnable);
							}
						}
					} else {
						StreamLoadTask streamTask = new StreamLoadTask(infoUpdater);
						this.trackInfoTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// With no item to describe, no task starts and UnableToGetInfoRunnable is posted
				// instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * The share item is set up only when optionsShareEnabled is true; it starts false, in which
	 * case the item is removed. The refresh item is kept only for refreshable playlists, and a
	 * spinner requested before the menu existed is attached now.
	 */
	@Override
	public boolean onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (optionsShareEnabled) {
			// Locate MenuItem with Share Action Provider
			com.actionbarsherlock.view.MenuItem item =
					menu.findItem(R.id.share);
			if (item != null) {

				// Get its ShareActionProvider
				ShareActionProvider provider =
						(ShareActionProvider) item
								.getActionProvider();
				if (provider != null) {

					provider.a("share_history.xml");

					final Intent intent = createShareIntent();
					provider.a(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			// Clearing the field makes later showRefreshProgress calls only mark the spinner as
			// pending.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		// The goto current track item is only visible if
		// it makes sense for it to be visible.
		final com.actionbarsherlock.view.MenuItem item =
				menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				final boolean nowPlaying =
						playlist.matches(audioService.getPlaylist());
				final int currentTrack = playlist.getCurrentIndex();
				// Visible only when the service plays this same playlist and that playlist has a
				// current track; -1 means it has none.
				item.setVisible(nowPlaying && currentTrack != -1);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Cases that handle the item set result; anything not handled falls through to ActionBarHelper
	 * and then to the superclass, in that order.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				final Intent intent =
						new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		}
		case R.id.preferences: {
			final Intent startingIntent =
					new Intent(this, PodcastPreferences.class);
			startActivity(startingIntent);
			result = true;
			break;
		}
		case R.id.refresh: {
			// The list position is saved first so refreshList can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		}
		case R.id.share: {
			final Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			final ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				// The repeat items are ignored until a playlist exists, leaving result false.
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null && audioService != null) {
				final boolean nowPlaying =
						playlist.matches(audioService.getPlaylist());
				final int currentTrack = playlist.getCurrentIndex();
				if (nowPlaying && currentTrack != -1) {

					// CLEAR_TOP returns to an episode screen already in the task and closes the
					// screens above it. The intent carries only the index; the playlist goes
					// through the manager's static field.
					final Intent storyIntent =
							new Intent(this, Podcast17066_Episode.class);
					storyIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					storyIntent.putExtra(
							"TRACK_INDEX", currentTrack);
					Podcast17066_PlaylistManager
							.setCurrentPlaylist(playlist);
					startActivity(storyIntent);
				} else {
					Toast.makeText(this,
							R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
			}
			result = true;
			break;
		}
		}
		return result || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the episode screen for the tapped row, whose index is the position plus listOffset.
	 * The launch goes through ActivityHooks.launch, which is handed a runnable that starts the
	 * activity.
	 */
	@Override
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		final int trackOffset = position + Podcast17066.this.listOffset;
		if (trackOffset >= 0) {
			final Intent storyIntent =
					new Intent(this, Podcast17066_Episode.class);
			storyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			storyIntent.putExtra("TRACK_INDEX", trackOffset);
			Podcast17066_PlaylistManager.setCurrentPlaylist(playlist);

			final Runnable startupRunnable =
					new StartActivityRunnable(this, storyIntent);
			ActivityHooks.launch(this, startupRunnable);

		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Everything onCreate needs to rebuild the Track Info dialog and the refresh state goes into
	 * the bundle; the playlist itself is not saved and is loaded or built again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);

		// Written only when set, so onCreate reads null otherwise.
		if (trackInfoItem != null) {
			outState.putParcelable(
					Podcast17066.GETTING_TRACK_INFO_ITEM, trackInfoItem);
		}
		outState.putString(Podcast17066.LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(Podcast17066.SHOWING_TRACK_INFO,
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// Capture the scroll position while the dialog's views still
			// exist.
			View scroller =
					trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(
						Podcast17066.GETTING_TRACK_INFO_SCROLLY,
						trackInfoScrollY);
			}
		}

		outState.putString(Podcast17066.GETTING_TRACK_INFO_TITLE,
				trackInfoTitle);
		outState.putString(Podcast17066.GETTING_TRACK_INFO_ALBUM,
				trackInfoAlbum);
		outState.putString(Podcast17066.GETTING_TRACK_INFO_ARTIST,
				trackInfoArtist);
		outState.putString(Podcast17066.GETTING_TRACK_INFO_YEAR,
				trackInfoYear);
		outState.putString(Podcast17066.GETTING_TRACK_INFO_SHOUTCAST,
				trackInfoShoutcast);
		outState.putString(
				Podcast17066.GETTING_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);

		// Don't save the progress indicator state directly - show the indicator
		// when the refresh menu item is showing again.
		outState.putBoolean(Podcast17066.START_PROGRESS_WHEN_ACTION_READY,
				refreshProgressPending);

		outState.putBoolean(Podcast17066.NEED_REFRESH_ACTION,
				needRefreshAction);
		outState.putBoolean(Podcast17066.PLAYLIST_IS_EXPANDABLE,
				playlistExpandable);

		outState.putString(Podcast17066.STATUS_TEXT, statusText);
	}

	/**
	 * True for a non-null uri other than the one whose last fetch failed; null never counts as
	 * new.
	 */
	private boolean isNewHtml(String description) {
		return description != null && !description.equals(lastBadHtml);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied in onResume, once the list can take it, and then dropped so a later
		// resume doesn't jump back.
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The position is saved on every pause, so refreshList can restore it the next time it
		// runs.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * For an expandable playlist, a stored EXPANDED status starts a fresh expand and a SAVED one a
	 * reload accepting a file up to 86,400,000 ms (one day) old; any other status leaves the
	 * playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// If we had an expanded playlist cached, it might have been
		// stale. Check now.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			final PlaylistStatus status =
					Podcast17066_PlaylistManager
							.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	/**
	 * Binds both services and registers the four receivers. Each step is guarded by a flag or a
	 * null check, so a second onStart without an onStop neither binds nor registers twice; onStop
	 * reverses every step.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// Read on each start, so a default changed in PodcastPreferences applies on return.
		sourceMode = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent(
					"com.stream.murotal.alquran.AudioCache.action.START",
					null, this, AudioCacheService.class),
					cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (cacheReceiver == null) {
			final IntentFilter cacheFilter =
					new IntentFilter(
							"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			// With CATEGORY_DEFAULT in the filter, broadcasts that carry no category or only that
			// one still match.
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17066$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			final IntentFilter serviceFilter =
					new IntentFilter(
							"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			serviceFilter
					.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter
					.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			serviceFilter
					.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			serviceFilter
					.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17066$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter =
					new IntentFilter(
							"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17066$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter =
					new IntentFilter(
							"com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
					.addAction("com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17066$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * bindPending prevents a second bind request while the first is still connecting; onStop
	 * clears it after unbinding.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent intent =
					new Intent(
							"com.stream.murotal.alquran.audio.action.START",
							null, this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Undoes what onStart set up, after saving an expandable playlist and cancelling the cache
	 * sync task.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, since those paths write the playlist
		// file themselves.
		if (playlistExpandable && !Podcast17066_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			// cancel(true) also interrupts the task's thread if it is already running.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		// The adapter must not keep a reference to the cache once we're
		// invisible.
		PlaylistAdapter adapter =
				(PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache) null);
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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
		// Null out the view references now that we're invisible.
		trackTitleView = null;
		seekBar = null;

		// Also clears refreshProgressPending, so no stale spinner is attached when the menu is
		// built again.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	/**
	 * Cancels a running track info task and drops the item, the service and the background image
	 * drawables so none of them is held after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Play hands this playlist to the service and plays its current index, or 0 without a
	 * playlist; pause and stop go to the service whatever playlist it holds. Previous and next go
	 * to the service only while it plays this playlist, and otherwise just move the local playlist
	 * and redraw. The shuffle and repeat boxes cycle the modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					final Intent intent =
							new Intent(audioService.getPlayAction(),
									null, this, audioService
											.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
							playlist != null ? playlist
									.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent =
							new Intent(audioService.getPauseAction(),
									null, this, audioService
											.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent =
							new Intent(audioService.getStopAction(),
									null, this, audioService
											.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					final Intent intent =
							new Intent(audioService.getPreviousAction(),
									null, this, audioService
											.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					final Intent intent =
							new Intent(audioService.getNextAction(),
									null, this, audioService
											.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL toggles to SHUFFLE, and any other mode to SEQUENTIAL.
				final ShuffleMode shuffleMode = getShuffleMode();
				final ShuffleMode newShuffleMode;
				final String label;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					newShuffleMode =
							ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				} else {
					newShuffleMode =
							ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newShuffleMode);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
				// mode counts as OFF, so the first tap picks ONE_TRACK.
				final RepeatMode newMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (newMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Takes a task's result: the pending state is cleared at once and TrackInfoReadyRunnable is
	 * posted so the dialog work runs on the UI thread.
	 */
	void showTrackInfo(AudioItem item,
			StreamMetadata metadata) {
		// Clear the task so that showing the dialog again doesn't restart it.
		trackInfoTask = null;

		trackInfoItem = null;

		if (uiHandler != null) {

			final Runnable runnable =
					new TrackInfoReadyRunnable(this,
							item, metadata);
			uiHandler.post(runnable);
		}
	}

	/** Forgets the track info fetch: no task and no item are pending any more. */
	void clearTrackInfoTask() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/**
	 * Fills the Track Info values from an item and the stream metadata read
	 * for it, if any.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The comparison with StreamMetadata.empty() is by identity (!=), so only that returned
		// object counts as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title, "News" and "Song" give "News", two line separators, then
				// "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current and unique listeners,
			// peak, maximum and bitrate.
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
		// Artist, album and year are always emptied, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if the audio cache has a downloaded file for the uri.
	 */
	boolean isDownloaded(String uri) {
		// Asks the cache service for the uri's file path and checks that the file exists; false
		// while the cache service isn't connected, or for a null or empty uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The item id carries the list row and the group id the action, both set in
	 * onCreateContextMenu. An unknown group goes to the superclass, and every handled group
	 * returns true even when its guard stopped it from acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int position = item.getItemId();
		if (position != -1) {
			position = position + Podcast17066.this.listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE_GROUP:
				if (ringtoneMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_GROUP:
				if (notificationMenuEnabled) {
					setAsSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM_GROUP:
				if (alarmMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE_GROUP:
				if (contextShareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem =
								playlist.getItem(position);
						if (audioItem != null) {
							String message =
									describeItem(audioItem);
							if (message.length() == 0) {
								message =
										getString(
												R.string.listening_to,
												ActionBarHelper
														.getTitle(
																this,
																themeId));
							}
							shareIntent =
									new Intent(
											Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(
									this,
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
			case CONTEXT_MENU_TRACK_INFO_GROUP:
				if (playlist != null) {
					AudioItem audioItem =
							playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_TRACK_AND_PLAY_GROUP:
				if (playlist != null) {
					AudioItem audioItem =
							playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getTrackType()
									.isLiveStream()) {
						// With the cache service connected the request goes straight to it;
						// otherwise a DOWNLOAD intent starts the service. The AUTOPLAY extra is
						// read back by AudioCacheServiceReceiver to play the finished download.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(
									audioItem.getUri(), false, true);
						} else {
							final Intent intent =
									new Intent(
											"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
							startService(intent);
						}
					}

				}
				break;
			case CONTEXT_MENU_DOWNLOAD_TRACK_GROUP:
				if (playlist != null) {
					AudioItem audioItem =
							playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getTrackType()
									.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(
									audioItem.getUri(), false, false);
						} else {
							final Intent intent =
									new Intent(
											"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
							startService(intent);
						}
					}

				}
				break;
			case CONTEXT_MENU_CANCEL_TRACK_DOWNLOAD_GROUP:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem =
							playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_STREAM_TRACK_GROUP:
				startPlaying(position);
				break;
			case CONTEXT_MENU_PLAY_TRACK_GROUP:
				startPlaying(position);
				break;
			case CONTEXT_MENU_PAUSE_TRACK_GROUP:
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind only reach the service when it holds this playlist
					// and the chosen row is its current track.
					final boolean useThisPlaylist =
							playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(position);
					if (useThisPlaylist) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						final Intent intent =
								new Intent(
										audioService.getPauseAction(),
										null, this,
										audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_STOP_TRACK_GROUP:
				if (audioService != null && playlist != null) {
					final boolean useThisPlaylist =
							playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(position);
					if (useThisPlaylist) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						final Intent intent =
								new Intent(audioService.getStopAction(),
										null, this, audioService
												.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_REWIND_TRACK_GROUP:
				if (audioService != null && playlist != null) {
					boolean rewound;
					final boolean useThisPlaylist =
							playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(position);
					if (useThisPlaylist) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						// The player seeks to 0 and the stored offset is reset to 0 as well, so
						// startPlaying won't resume from the old spot.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(
									playlist.getUri(position),
									0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(
								playlist.getUri(position),
								0);
						rewound = true;
					} else {
						rewound = false;
					}
					if (rewound) {
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE_CACHED_TRACK_GROUP:
				if (playlist != null) {
					final AudioItem audioItem =
							playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService
									.deleteCache(audioItem
											.getUri());
						} else {
							final Intent intent = new Intent(
											"com.stream.murotal.alquran.AudioCache.action.DELETE",
											null, getApplicationContext(),
											AudioCacheService.class);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the row's menu from its cache state and player state. Items get the raw row as their
	 * id, and onContextItemSelected adds listOffset back. Track Info, the sound items and Share
	 * are added for any valid row; the playback and cache items only while the cache service is
	 * connected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because onCreate registers the list view for context menus.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuPosition =
				adapterMenuInfo.position + Podcast17066.this.listOffset;
		if (playlist != null && playlist.isValidIndex(menuPosition)) {
			AudioItem audioItem = playlist.getItem(menuPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// This branch covers a downloadable, non-live track not yet cached, which gets
				// download and stream items; the else branch covers cached, live or
				// non-downloadable tracks, which get play and delete items.
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getTrackType().isLiveStream()
						&& !audioCacheService.isCached(audioItem.getUri())) {
					if (downloadEnabled) {
						// Offer downloading unless it's already queued,
						// downloading, downloaded or playing.
						CacheState state =
								audioCacheService
										.getObject(audioItem.getUri());
						boolean notLoading =
								state != CacheState.QUEUED
										&& state != CacheState.DOWNLOADING
										&& state != CacheState.DOWNLOADED
										&& state != CacheState.PLAYING;
						if (notLoading) {
							// A track being streamed only offers the Download
							// option.
							if (audioCacheService
									.getObject(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(
										CONTEXT_MENU_DOWNLOAD_TRACK_AND_PLAY_GROUP,
										adapterMenuInfo.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(CONTEXT_MENU_DOWNLOAD_TRACK_GROUP,
									adapterMenuInfo.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService
							.getObject(audioItem.getUri()) == CacheState.DOWNLOADING) {
						menu.add(
								CONTEXT_MENU_CANCEL_TRACK_DOWNLOAD_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					// The Stream item isn't offered while the track is
					// streaming, downloading, downloaded or playing.
					CacheState streamState =
							audioCacheService.getObject(audioItem
									.getUri());
					boolean notLoadingOrPlaying =
							streamState != CacheState.STREAMING
									&& streamState != CacheState.DOWNLOADING
									&& streamState != CacheState.DOWNLOADED
									&& streamState != CacheState.PLAYING;
					if (notLoadingOrPlaying) {
						menu.add(CONTEXT_MENU_STREAM_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_stream);
					}
					boolean servicePlaying =
							audioService != null
									&& playlist
											.matches(audioService
													.getPlaylist());
					boolean thisPlaying =
							servicePlaying
									&& playlist
											.isCurrentIndex(menuPosition);
					// thisPlaying implies servicePlaying, which already checked that audioService
					// is not null.
					if (thisPlaying && audioService.isPlaying()) {
						menu.add(CONTEXT_MENU_PAUSE_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (thisPlaying
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						menu.add(CONTEXT_MENU_STOP_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_stop);
						// Rewind appears only once playback has moved past position 0.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(
									CONTEXT_MENU_REWIND_TRACK_GROUP,
									adapterMenuInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(audioItem
							.getUri()) > 0) {
						// The track isn't at its start, so offer to rewind
						// it.
						menu.add(
								CONTEXT_MENU_REWIND_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean servicePlaying =
							audioService != null
									&& playlist
											.matches(audioService
													.getPlaylist());
					boolean thisPlaying =
							servicePlaying
									&& playlist
											.isCurrentIndex(menuPosition);
					final PlayerState state = playlist.getPlayerState();
					// Play is offered unless this row is the current track of the service's
					// playlist and that playlist's state is Playing.
					if (!thisPlaying || state != PlayerState.Playing) {
						menu.add(CONTEXT_MENU_PLAY_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_play);
					}
					if (thisPlaying) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(CONTEXT_MENU_PAUSE_TRACK_GROUP,
									adapterMenuInfo.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(CONTEXT_MENU_STOP_TRACK_GROUP,
									adapterMenuInfo.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(
									CONTEXT_MENU_REWIND_TRACK_GROUP,
									adapterMenuInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(audioItem
							.getUri()) > 0) {
						// The track isn't at its start, so offer to rewind
						// it.
						menu.add(
								CONTEXT_MENU_REWIND_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
					if (audioItem != null
							&& audioCacheService
									.isCached(audioItem.getUri())) {
						menu.add(
								CONTEXT_MENU_DELETE_CACHED_TRACK_GROUP,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, adapterMenuInfo.position, 0, R.string.track_info_dialog_title);
			if (ringtoneMenuEnabled) {
				menu.add(CONTEXT_MENU_RINGTONE_GROUP, adapterMenuInfo.position, 0, R.string.ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_GROUP, adapterMenuInfo.position, 0, R.string.notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(CONTEXT_MENU_ALARM_GROUP, adapterMenuInfo.position, 0, R.string.alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(CONTEXT_MENU_SHARE_GROUP,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Sends the selected track to the SetRingtoneService so that it can be
	 * set as the requested alert type.
	 * 
	 * @param position
	 *            The track's position within the playlist.
	 * @param type
	 *            The requested alert type: ringtone, notification, alarm.
	 */
	private void setAsSound(final int position, final int type) {
		// Setting a sound needs mounted external storage; otherwise a toast names the requested
		// type.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						// A live stream can't be used as a sound.
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Ringtones can only be set on devices with a phone.
						boolean hasVoiceCall = true;
						TelephonyManager manager =
								(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Without a telephony manager the device counts as having a phone. Only
						// ringtones are refused on devices of type PHONE_TYPE_NONE; notification
						// and alarm sounds still go through.
						if (manager != null) {
							hasVoiceCall =
									manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (hasVoiceCall
								|| type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent =
									new Intent(this, SetRingtoneService.class);
							// The service receives the item, the playlist id as its folder and the
							// RingtoneManager type; its result broadcasts go to
							// SetRingtoneReceiver.
							intent.putExtra(
									"com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM",
									track);
							intent.putExtra(
									"com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
									playlist.getId());
							intent.putExtra(
									"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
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
			Toast.makeText(
					this,
					this.getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, so callers must pass one of the three types the context menu uses.
	 */
	private String ringtoneTypeName(final int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int result,
			final Intent data) {
		super.onActivityResult(requestCode, result, data);
	}

	/**
	 * Displays a status message.
	 * 
	 * @param status
	 *            The status message.
	 */
	void setStatusText(final String status) {
		statusText = status;
		// The view is looked up lazily and cached; onStop and startPlaying null it so that it is
		// looked up again.
		if (trackTitleView == null) {
			trackTitleView =
					(TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Displays the current playback time.
	 */
	void setCurrentTime(final String time) {
		// Found once and cached; unlike trackTitleView, it is not cleared in onStop.
		if (currentTimeView == null) {
			currentTimeView =
					(TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param milliseconds
	 *            The maximum age of a saved playlist that may be used.
	 */
	private void loadPlaylist(long milliseconds) {
		final Intent launchIntent =
				new Intent(
						"com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.LOAD", null, this,
						Podcast17066_PlaylistManager.class);
		launchIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17066_playlist.json");
		launchIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
				milliseconds);
		// The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
		// PlaylistManagerReceiver, which falls back to expanding in the second case.
		startService(launchIntent);
	}

	/**
	 * Creates the adapter on the first call, and afterwards swaps in the current playlist and,
	 * when connected, the cache. A null cache service doesn't clear the adapter's cache here;
	 * onStop does that.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist, audioCacheService,
						R.layout.podcast_list_row_podcast17066));
			} else {
				PlaylistAdapter adapter =
						(PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}

			// Restore the list position.
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Restores the row and pixel offset written by saveListPosition: index 5 with top
				// -12 puts row 5 twelve pixels above the top of the list.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Bring the audio service back in sync with the list if asked to.
			if (needsPlaybackSync && playlist != null && audioService != null) {
				final boolean servicePlaying =
						playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is stopped, or when
				// it is paused on a different playlist.
				if (audioService.isStopped()
						|| audioService.isPaused() && !servicePlaying) {
					startPlaying(0);
				}
				// onCreate clears the flag, and it is cleared again here after one use.
				needsPlaybackSync = false;
			}
		}

	}

	/**
	 * Hands a new playlist to the audio service, keeping the service's current
	 * track selected when the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's current playlist object, the
				// index matching below is skipped and only the player state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// A service playing an unrelated playlist is left untouched, and the new
						// playlist is not handed to it.
						return;
					}
					int currentPosition = servicePlaylist.getCurrentIndex();
					// If the service's index doesn't point at its current item, the item is looked
					// up in the new playlist with indexOf and then by uri. An index of -1
					// short-circuits before getItem, and an invalid result leaves the new
					// playlist's current index unchanged.
					if (currentPosition == -1
							|| !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(currentPosition))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentPosition = newPlaylist.indexOf(item);
							if (currentPosition == -1) {
								currentPosition = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentPosition = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Builds "Title (album, artist, date) uri" and wraps it in the listening_to string, leaving
	 * out missing parts. Without a title only the uri is used. Example: title "Ep" and artist "A"
	 * with no album or date give "Ep (A) " followed by the uri.
	 */
	private String describeItem(final AudioItem item) {
		String result;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();
				boolean showingAlbum =
						album != null && album.length() > 0;
				boolean showingArtist =
						artist != null && artist.length() > 0;
				boolean showingDate =
						date != null && date.length() > 0;
				if (showingAlbum || showingArtist || showingDate) {
					int flags =
							DateUtils.FORMAT_ABBREV_ALL
									| DateUtils.FORMAT_SHOW_DATE;
					String details = title + " (";
					if (showingAlbum) {
						// Album, artist and date.
						details += album;
						if (showingArtist) {
							details += ", " + artist;
						}
						if (showingDate) {
							// The date string is parsed by DateParser and shown with abbreviated
							// date-only formatting.
							details += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(), flags);
						}
					} else if (showingArtist) {
						// Artist and date.
						details += artist;
						if (showingDate) {
							details += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(), flags);
						}
					} else if (showingDate) {
						// Just the date.
						details += DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(), flags);
					}
					title = details + ")";
				}
				// The title was checked to be non-empty above, so a space always separates it from
				// the uri here.
				result = (title.length() > 0 ? title + " " : title) + item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		} else {
			result = "";
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Starts the audio cache sync task.
	 */
	void startCacheSync() {
		// Kept in cacheLoadTask so that onStop can cancel it.
		cacheLoadTask = new CacheSyncTask2(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute(new Void[0]);
		}
	}

	// Starts playing the track at the given position of our playlist.
	void startPlaying(final int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		// The track is read from the adapter rather than the playlist, so the list adapter must
		// exist before this is called.
		final AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.syncPlaylist();
			this.audioService.setUserInitiated(true);
			final Intent playIntent =
					new Intent(this.audioService.getPlayAction(),
							null, this, this.audioService.getClass());
			playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
			// Resume from the position the cache remembers, if any.
			if (this.audioCacheService != null) {
				final int offset =
						this.audioCacheService
								.getInt(track.getUri());
				// An offset of 0 is still sent and starts from the beginning; only a negative
				// value is left out.
				if (offset >= 0) {
					playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", offset);
				}
			}
			this.startService(playIntent);
			// Nulled so that setStatusText looks the view up again.
			this.trackTitleView = null;
			// When the service isn't bound yet, the play intent also serves as the bind intent.
			if (!serviceBound) {
				bindPending = true;
				bindService(playIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * True only when the service and playlist both exist and the service's playlist matches this
	 * one; AudioServiceReceiver and the previous and next buttons use it as their gate.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its top pixel offset for refreshList, plus the playlist's
	 * player state and current index. commit writes synchronously before returning.
	 */
	private void saveListPosition() {
		// Save the visible list position.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View topChild = getListView().getChildAt(0);
		int topPixel = 0;
		if (topChild != null) {
			topPixel = topChild.getTop();
		}
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", topPixel);
				if (this.playlist != null) {
					editor.putString("playerState",
							this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Prefers the service's now-playing text plus its current item's uri, skipping the no_track
	 * placeholder; otherwise it describes the playlist's current item. If the text is still empty,
	 * the app title is used.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, trackTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMessage = describeItem(playlist.getCurrentItem());
		}
		if (shareMessage.length() == 0) {
			shareMessage =
					getString(R.string.listening_to, ActionBarHelper
							.getTitle(this, themeId));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return i;
	}

	final void savePlaylist() {
		final Intent intent =
				new Intent(
						"com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.SAVE", null, this,
						Podcast17066_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17066_playlist.json");
		// The playlist reaches the manager through its static current playlist; the intent only
		// names the file.
		Podcast17066_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			// Show it once the menu item exists.
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	// Asks the playlist manager to build and save a freshly expanded
	// playlist.
	final void expandPlaylist() {
		// The template carries only the id, trigger, modes and episode activity; the manager reads
		// the tracks from the four resource arrays named in the extras and saves the result after
		// expanding.
		final Intent launchIntent =
				new Intent(
						"com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.EXPAND", null,
						getApplicationContext(),
						Podcast17066_PlaylistManager.class);
		ShuffleMode shuffleMode = getShuffleMode();
		final Playlist templatePlaylist =
				new PlaylistBuilder(this)
						.setId("Podcast17066/podcast_playlist_546688_495624_17066")
						.setTrigger(PlaylistTrigger.MANUAL)
						.setShuffleMode(shuffleMode).setRepeatMode(
								RepeatMode.OFF)
						.setEpisodeActivity("com.stream.murotal.alquran.Podcast17066_Episode").build();
		if (templatePlaylist != null) {
			Podcast17066_PlaylistManager
					.setCurrentPlaylist(templatePlaylist);
			launchIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast17066_track_files);
			launchIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast17066_track_titles);
			launchIntent
					.putExtra(
							"com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Podcast17066_track_descriptions);
			launchIntent
					.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Podcast17066_track_types);
			launchIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
					"Podcast17066_playlist.json");
			launchIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(launchIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			final ListView listView = getListView();
			refreshList(listView);
		}
	}

	/**
	 * Takes the playlist's mode first, then the service's, and otherwise SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode =
						audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}

		}
		return shuffleMode;
	}

	/**
	 * Applies the mode to the service and the playlist and stores it under REPEAT_MODE. A single
	 * Toast is reused, so quick taps replace its text instead of queuing new toasts.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		// Remember the setting.
		SharedPreferences preferences =
				getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

}
