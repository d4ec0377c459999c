/*
 * Runs the detail screen for one playlist track, showing its title, date, description, position in
 * the playlist, play and pause buttons, seek bar and status. Its options and context menus offer
 * play, pause, stop, rewind, stream, download, cancel and delete. onStart fetches the playlist,
 * loads the track, binds AudioService and AudioCacheService, and registers the three broadcast
 * receivers. onStop saves the cache, unbinds, unregisters and drops its cached views. The bound
 * services live in package fields that the receivers read and write, and either may be null while
 * unbound, so most methods check them first and several actions fall back to sending intents to
 * the services. currentTrackIndex selects the track shown, with -1 meaning none, and getCurrentUrl
 * turns it into the URL used as the cache key.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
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

public class Podcast17060_Episode extends SherlockActivity
{
	/**
	 * Found lazily by setCurrentTime and read by stopTimeBlinker, which does nothing while it is
	 * still null.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Package-visible so the receivers can move it. onStop clears it, and getSeekBar or
	 * syncSeekBarProgress find it again.
	 */
	SeekBar seekBar;
	/**
	 * Set lazily by the download and cache receivers, which show and hide it.
	 */
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	/**
	 * Menu item references are filled in onCreateOptionsMenu and stay null until the options menu
	 * has been created, so every use checks them.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Each receiver field is non-null only between its registration in onStart and its
	 * unregistration in onStop. This keeps onStart from registering a second copy.
	 */
	private Podcast17060_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17060_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Null while unbound, and onStop clears it after unbinding.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private Podcast17060_Episode$AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * onStart binds only when both the bound and binding flags are false. onStop resets both after
	 * unbinding so the next start binds again.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheServiceBound;
	Playlist playlist;
	private ImageView backgroundImage;

	/**
	 * Enables the download functionality.
	 */
	private static boolean downloadEnabled = true;

	private boolean cacheServiceBinding;
	/**
	 * Stays -1 until onCreate resolves it. A negative id makes the action bar show the app name
	 * instead.
	 */
	int podcastId = -1;
	/**
	 * Index of the track shown, or -1 for none. It is saved under "Track" in onSaveInstanceState
	 * and restored in onCreate.
	 */
	int currentTrackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	private static ActionBarHelper2 navigationHelper = new ActionBarHelper2();

	/**
	 * Replaced from the preferences on every onStart, and used by the context menu's play item.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Handler used for delayed status updates.
	 */
	final Handler handler = new Handler();

	/**
	 * updatePlayPauseButtons swaps these two listeners on the buttons layout, so tapping it pauses
	 * while playing and plays otherwise.
	 */
	private EpisodeToggleClickListener playClickListener = new EpisodeToggleClickListener(this, (byte) 0);
	private EpisodePlayClickListener3 pauseClickListener = new EpisodePlayClickListener3(this, (byte) 0);

	/*
	 * Connections to the audio and cache services
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection(this);


	/**
	 * Finds the view on first use and after onStop has cleared the field. It returns null if the
	 * layout has no seek bar.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * Prefers the state stored for the file. For example, a stored DOWNLOADED with fallback
	 * PLAYING gives DOWNLOADED. NONE, or no cache service, gives the fallback.
	 */
	final CacheState resolveStatus(String file, CacheState fallback)
	{
		CacheState status = CacheState.NONE;
		if (cacheService != null)
		{
			status = cacheService.getObject(file);
		}

		return (status == CacheState.NONE) ? fallback : status;
	}
	/**
	 * Runnable that updates the display when it is blinking.
	 */
	/** The phase of the blinking time label. */
	boolean blinkVisible;
	/**
	 * Drives the blinking of the current time label while paused, through startTimeBlinker and
	 * stopTimeBlinker.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable2(this));

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		// The hook runs before finish so it still sees the live activity.
		finish();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called when the activity is first created or re-created. If an instance
	 * of this activity was created and stopped previously, it's state is
	 * available in the Bundle parameter.
	 * 
	 * @param savedInstanceState
	 *            during configuration changes or recreation after destruction,
	 *            this is the state saved during onSaveInstanceState; null
	 *            during first creation or if onSaveInstanceState was not
	 *            overridden
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Content must be set before any findViewById below, or each lookup returns null.
		setContentView(R.layout.podcast_episode_podcast17060);
		
		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
		{
			try
			{
				statusView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				// ignored
			}
		}

		// Buttons are looked up only if not already found. They are registered for the context
		// menu, so a long press opens the play/pause/download menu.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsLayout == null)
		{
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null)
		{
			registerForContextMenu(buttonsLayout);
		}

		// podcastId is resolved once per instance from the playlist class name and is reused for
		// the action bar title and by loadTrack.
		if (podcastId == -1)
		{
			podcastId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17060");
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setupActionBar(bar, true, navigationHelper.getIcon(this, "list"));
			
			if (podcastId >= 0)
			{
				ActionBarHelper.setTitle(bar, ActionBarHelper.getTitle(this, podcastId));
			}
			else
			{
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17060_background_image);
		}
		
		View background = findViewById(R.id.background_frosting);
		if (background != null)
		{
			background.setBackgroundColor(0x7f333333);
		}
		
		// A restored instance reloads its saved track when the playlist is already known.
		if (savedInstanceState != null)
		{
			// Retrieve saved parameters
			currentTrackIndex = savedInstanceState.getInt("Track");
			
			if (playlist != null && currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
		}

		// Falls back to the track index from the launching intent when no saved track was
		// restored.
		if (playlist != null && currentTrackIndex == -1)
		{
			// Retrieve intent parameters
			Intent intent = getIntent();
			if (intent != null)
			{
				int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17060_PlaylistManager.getCurrentPlaylist();
				loadTrack(intentTrackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		// Hardware volume keys adjust music volume on this screen even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Called when the context menu should be dynamically created.
	 * 
	 * @param menu
	 *            - ContextMenu
	 * @param view
	 *            - the view that triggered the context menu
	 * @param contextMenuInfo
	 *            - extra information about the item for which the context menu
	 *            should be shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without a cache service or a playlist, the menu keeps only its header title.
			if (cacheService != null && playlist != null)
			{
				// This branch is for remote items for which isCached reports false. All other
				// items get the plain play/pause/stop set.
				AudioItem item = playlist.getItem(currentTrackIndex);
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl()))
				{
					if (downloadEnabled && isDownloadable(getCurrentUrl()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUrl()))
					{
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					String file = getCurrentUrl();
					boolean streamable = false;
					if (cacheService != null)
					{
						CacheState cacheStatus = cacheService.getObject(file);
						// Streaming is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused, so states like NONE, QUEUED,
						// CANCELLED or ERROR allow it.
						streamable = cacheStatus != CacheState.STREAMING && cacheStatus != CacheState.DOWNLOADING
								&& cacheStatus != CacheState.DOWNLOADED && cacheStatus != CacheState.PLAYING
								&& cacheStatus != CacheState.PAUSED;
					}
					
					if (streamable)
					{
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					// isCurrentTrackPlaying is true only with a bound audio service, so the &&
					// keeps audioService non-null before isPlaying is called.
					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					if (audioService != null)
					{
						if (!isCurrentTrackPlaying() || !audioService.isPlaying())
						{
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if (isCurrentTrackPlaying() && audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						
						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else if (!isCurrentTrackPlaying() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind is offered only after the seek bar has moved past the start.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete is offered whenever the cache reports the file cached, whatever branch
				// was taken above.
				if (cacheService.isCached(getCurrentUrl()))
				{
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Adds the item only if its id is not in the menu yet, so repeated calls never produce
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, resourceId);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			// Dialog id 0 is built by DialogFactory. All other ids go to the default handling.
			case 0:
			{
				dialog = DialogFactory.create(this);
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
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>. This is only called
	 * once, the first time the options menu is displayed.
	 * 
	 * @param menu
	 *            - The options menu in which you place your items.
	 * @return boolean - You must return true for the menu to be displayed;
	 *         otherwise, it will not be shown.
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// References are kept so onPrepareOptionsMenu, updateGotoMenuItem and updateMenuItems can
		// toggle visibility later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
	            // we will set up the share action provider to include a history filename
	            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
	            if (actionProvider != null)
	            {
	            	actionProvider.a("share_history.xml");
	            	
	            	// Set up a share intent
	            	String shareText = "";
	            	
	            	// The activity title is the share text only when there is no playlist.
	            	String title = this.getTitle().toString();
	            	
	            	if (playlist != null)
	            	{
	        			AudioItem item = playlist.getItem(currentTrackIndex);
	        			if (item != null)
	        			{
    						// Builds "title (artist, uri, date) uri", dropping parts that are
    						// missing. For example, title T, artist A, uri U and a parseable date
    						// D give "T (A, U, D) U". With no artist it gives "T (U, D) U", and a
    						// date that fails to parse is left out.
    						shareText = item.getTitle();
    						
	        				String subtitle = item.getArtist();
							String location = item.getUri();
							String date = item.getDate();
						
							boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
							boolean hasLocation = (location != null && location.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							
							if (hasSubtitle || hasLocation || hasDate)
							{
								shareText += " (";
								if (hasSubtitle)
								{
									shareText += subtitle;
									if (hasLocation)
									{
										shareText += ", ";
										shareText += location;
									}
									
									if (hasDate)
									{
										Date dt = DateParser.parse(date);
										if (dt != null)
										{
											CharSequence formattedDate = DateUtils.formatDateTime(this, dt.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
											shareText += ", ";
											shareText += formattedDate;
										}
									}
								}
								else if (hasLocation)
								{
									shareText += location;
									
									if (hasDate)
									{
										Date dt = DateParser.parse(date);
										if (dt != null)
										{
											CharSequence formattedDate = DateUtils.formatDateTime(this, dt.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
											shareText += ", ";
											shareText += formattedDate;
										}
									}
								}
								else if (hasDate)
								{
									Date dt = DateParser.parse(date);
									if (dt != null)
									{
										CharSequence formattedDate = DateUtils.formatDateTime(this, dt.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
										shareText += formattedDate;
									}
								}
								shareText += ")";
							}
							
	        				shareText += " ";
	        				shareText += item.getUri();
	        			}
	            	}
	            	else
	            	{
	            		shareText = title;
	            	}
	            	
					// A plain-text ACTION_SEND intent carries the text wrapped in the listening_to
					// string for the share provider.
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareText));
					
					actionProvider.a(intent);
	            }
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Shared action bar items are added after this screen's own menu.
		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The final call you receive before your activity is destroyed. This can
	 * happen either because the activity is finishing (someone called finish()
	 * on it, or because the system is temporarily destroying this instance of
	 * the activity to save space. You can distinguish between these two
	 * scenarios with the isFinishing() method.
	 */
	@Override
	protected void onDestroy()
	{
		// The hook runs before super.onDestroy while the activity is still intact.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		// Dropping the drawables lets the background bitmap be released along with the activity.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * This method is called when a new Intent is received by an activity. Here
	 * we load the track given by the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, as in onStart, see this new intent.
			setIntent(intent);
	
			// The playlist is replaced only when the manager has one, and a track is loaded only
			// when the intent names one.
			Playlist newPlaylist = Podcast17060_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}
	
			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (intentTrackIndex != -1)
			{
				loadTrack(intentTrackIndex);
			}
		}
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * The default implementation simply returns false to have the normal
	 * processing happen (calling the item's Runnable or sending a message to
	 * its Handler as appropriate). You can use this method for any items for
	 * which you would like to do processing without those other facilities.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				result = true;
				// Stop is sent whenever the service holds this playlist, whichever track of it is
				// playing.
				if (isServicePlayingTrack())
				{
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
	
					startService(i);
				}
				
				break;
			}
			case R.id.preferences:
			{
				result = true;

				Intent preferencesActivity = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesActivity);
				break;
			}
			case R.id.download:
			{
				result = true;
				if (cacheService != null)
				{
					// The third argument corresponds to the AUTOPLAY extra of the fallback intent:
					// false here, true for context item 11. Without a bound cache service the
					// request goes by intent instead.
					cacheService.requestDownload(getCurrentUrl(), false, false);
				}
				else
				{
					Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
	
					i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					
					startService(i);
				}
				break;
			}
			case R.id.cancel_download:
			{
				result = true;
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;
			}
			case R.id.goto_current_track:
			{
				result = true;
				
				if (playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					// The playlist's current index of -1 means nothing is current, which is
					// reported with a toast.
					if (currentTrack != -1)
					{
						loadTrack(currentTrack);
					}
					else
					{
						Toast.makeText(this, Podcast17060_Episode.this.getString(R.string.no_current_track), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, Podcast17060_Episode.this.getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.rewind:
			{
				result = true;
				
				if (isServicePlayingTrack())
				{
					// Seeks the service to 0 and stores 0 for the playlist's current item, which
					// is the track the service plays. The seek bar is reset only if that track is
					// the one shown.
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null)
						{
							cacheService.putInt(playlistItem.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case R.id.delete:
			{
				result = true;
				
				if (cacheService != null)
				{
					cacheService.deleteCache(getCurrentUrl());
				}
				else
				{
					Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);

					i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					startService(i);
				}
				
				break;
			}
			default:
			{
				// Unhandled ids go to the shared action bar helper first, then to the default
				// handling.
				result = ActionBarHelper.handleMenuItem(this, item);
				if (!result)
				{
					result = super.onOptionsItemSelected(item);
				}
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
	}
	

	/**
	 * Handles a selected context menu item.
	 * 
	 * Item ids: 11 download and play, 12 download, 13 cancel download,
	 * 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 * 
	 * @param item
	 *            - The context menu item that was selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Every known id reports the item as handled, even when its guard skips the action.
		boolean result = true;
		
		switch (item.getItemId())
		{
			case 11:
			{
				if (cacheService != null)
				{
					cacheService.requestDownload(getCurrentUrl(), false, true);
				}
				else
				{
					Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);

					i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					
					startService(i);
				}
				break;
			}
			case 12:
			{
				if (cacheService != null)
				{
					cacheService.requestDownload(getCurrentUrl(), false, false);
				}
				else
				{
					Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);

					i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					
					startService(i);
				}
				break;
			}
			case 14:
			{
				startPlayback(PlayMode.STREAM);
				break;
			}
			case 16:
			{
				if (isCurrentTrackPlaying())
				{
					pausePlayback();
				}
				break;
			}
			case 15:
			{
				// Play uses the preferred mode from onStart, while Stream always forces
				// PlayMode.STREAM.
				startPlayback(playMode);
				break;
			}
			case 13:
			{
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;
			}
			case 17:
			{
				if (isServicePlayingTrack())
				{
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
	
					startService(i);
				}
				break;
			}
			case 18:
			{
				if (isServicePlayingTrack())
				{
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null)
						{
							cacheService.putInt(playlistItem.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case 19:
			{
				if (cacheService != null)
				{
					cacheService.deleteCache(getCurrentUrl());
				}
				else
				{
					Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);

					i.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					startService(i);
				}
				break;
			}
			default:
			{
				result = super.onContextItemSelected(item);
				break;
			}
		}
		
		return result;
	}

	/**
	 * Prepares the options menu each time before it is shown.
	 * 
	 * @param menu
	 *            - The options menu as last shown or first initialized by
	 *            onCreateOptionsMenu
	 * @return boolean - You must return true for the menu to be displayed;
	 *         otherwise, it will not be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				// The goto item is visible only when the service holds this playlist, the playlist
				// has a current track, and that track is not the one shown. For example, playing
				// track 2 while showing track 4 shows it.
				boolean inPlaylist = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				
				gotoCurrentItem.setVisible(inPlaylist && currentTrack != -1 && currentTrack != currentTrackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		
		// The availability check shared by the download items requires a remote item for which
		// isCached reports false.
		if (downloadEnabled && cacheService != null && playlist != null)
		{
			String file = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// Download and cancel need a remote item not yet cached. Download further needs
			// isDownloadable, and cancel needs a QUEUED or DOWNLOADING state.
			boolean available = (item != null && item.isRemote() && !cacheService.isCached(file));
			
			if (downloadItem != null)
			{
				downloadItem.setVisible(available && isDownloadable(file));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(available && isQueuedOrDownloading(file));
			}
			if (deleteItem != null)
			{
				// Delete needs a remote item that the cache reports cached.
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(file));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Called after onRestoreInstanceState, onRestart, or onPause, for your
	 * activity to start interacting with the user.
	 * 
	 * Derived classes must call through to the super class's implementation of
	 * this method. If they do not, an exception will be thrown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The index saved here is read back under the same "Track" key in onCreate.
		super.onSaveInstanceState(outState);
	 
        // Persist the current track index
        outState.putInt("Track", currentTrackIndex);
	}

	/**
	 * Called when the activity is becoming visible to the user.
	 * 
	 * Derived classes must call through to the super class's implementation of
	 * this method. If they do not, an exception will be thrown.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);

		// Fetch the playlist if it isn't set yet
		if (playlist == null)
		{
			// The playlist is kept across stops, so it is fetched only once unless onNewIntent
			// replaces it.
			playlist = Podcast17060_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null)
		{
			// A track shown before the stop is reloaded. Otherwise the intent's track, if any, is
			// used.
			if (currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
			else
			{
				// Retrieve intent parameters
				Intent intent = this.getIntent();
				if (intent != null)
				{
					int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1)
					{
						loadTrack(intentTrackIndex);
					}
				}
			}
		}
		
		// The preference is re-read on every start, so changes made in the preferences screen
		// apply on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		/*
		 * Create/bind to the audio service.
		 */
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// Player type 2 is the same value the playback intents send and the state receiver
			// filters on.
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// clears the field.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast17060_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter1 = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter1.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter1.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter1.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new Podcast17060_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
			{
				registerAppReceiver(fileDownloaderReceiver, filter1);
			}
		}

		if (cacheServiceReceiver == null)
		{
			IntentFilter filter2 = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter2.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheServiceReceiver = new Podcast17060_Episode$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null)
			{
				registerAppReceiver(cacheServiceReceiver, filter2);
			}
		}
		// If the audio service is not connected yet, this only finds the seek bar again, because
		// the rest needs audioService.
		syncSeekBarProgress();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out, and older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Runnable that periodically updates the playback position.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater2(this);

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The cache is saved under the same file name the cache receiver's LOADED branch checks.
		// It is saved directly when bound, or by a SAVE_CACHE intent otherwise.
		if (cacheService != null)
		{
			cacheService.saveCache("Podcast17060_cache.dat");
		}
		else
		{
			Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			
			i.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17060_cache.dat");
			startService(i);
		}

		// Unbinding clears both flags and the service field so the next onStart binds afresh and
		// nothing uses a stale service.
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (cacheServiceReceiver != null)
		{
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		
		// Views are found again on next use, so the lazy getters and setters keep working after a
		// restart.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}
	
	/**
	 * Does nothing without a bound cache service. Otherwise it shows the label of the state stored
	 * for the URL.
	 */
	final void updateStatusFor(String source)
	{
		if (cacheService != null)
		{
			CacheState status = cacheService.getObject(source);
	
			updateStatusText(status);
		}
	}

	/**
	 * Gives "" when there is no playlist, which isCurrentFile and the receivers never treat as a
	 * match.
	 */
	final String getCurrentUrl()
	{
		String url = "";
		
		if (playlist != null)
		{
			url = playlist.getItem(currentTrackIndex).getUri();
		}
		return url;
	}
	
	/**
	 * Loads the specified track from the playlist.
	 * 
	 * @param newTrackIndex
	 *            - Index of the track to load.
	 */
	void loadTrack(int newTrackIndex)
	{
		if (playlist != null)
		{
			AudioItem playlistItem = playlist.getItem(newTrackIndex);
			if (playlistItem != null)
			{
				String location = "";
				String title = playlistItem.getTitle();
				String description = playlistItem.getDescription();
				String date = playlistItem.getDate();

				// A parseable date is replaced by a relative span from now, with minute resolution
				// and abbreviated units. An unparseable one is shown as given.
				if (date != null && date.length() > 0)
				{
					Date d = DateParser.parse(date);
					Date now = new Date();
					if (d != null)
					{
						CharSequence s = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						date = s.toString();
					}
				}
				
				// The index is updated only after the item has been found, so the rest of the
				// method and getCurrentUrl refer to the new track.
				this.currentTrackIndex = newTrackIndex;

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null)
				{
					// Shows a 1-based position. For example, index 0 in a 12-item playlist gives
					// the values 1 and 12.
					String formattedText = getString(R.string.x_of_y, Integer.valueOf(currentTrackIndex + 1),
							Integer.valueOf(playlist.size()));
					if (trackText != null)
					{
						trackText.setText(formattedText);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
					{
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					// A null description shows the no_description text instead of leaving stale
					// text from the previous track.
					if (description != null)
					{
						descriptionText.setText(description);
					}
					else
					{
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);

				if (location.length() > 0)
				{
					if (artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(location);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				updateStatusFor(playlistItem.getUri());

				// The item's duration is in seconds while the seek bar works in milliseconds. For
				// example, 90 s gives a total of "1:30" and a max of 90000.
				if (playlistItem.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(playlistItem.getDuration()));
					if (getSeekBar() != null)
					{
						this.seekBar.setMax(playlistItem.getDuration() * 1000);
					}
				}
				// Restores the stored resume position for this URL; a stored 0 or less resets the
				// seek bar to the start.
				updateSeekFromCache(playlistItem.getUri());
				
				// The menu items are refreshed for the new track's cache state.
				updateGotoMenuItem();
				updateMenuItems();

				// Update the buttons
				if (audioService != null)
				{
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();

					if (state == PlayerState.Playing)
					{
						syncSeekBarProgress();
						stopTimeBlinker();
						updateStatusText(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						startTimeBlinker();
						updateStatusText(CacheState.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetSeekBar();
						stopTimeBlinker();
						updateStatusText(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						stopTimeBlinker();
						if (playlist != null)
						{
							playlistItem = playlist.getItem(currentTrackIndex);
							if (playlistItem != null && playlistItem.isRemote() &&
								(cacheService == null || !cacheService.isCached(playlistItem.getUri())))
							{
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				String playlistTitle = ActionBarHelper.getTitle(this, podcastId);
				String formattedTitle = "Podcast (" + playlistTitle + ")";
			}
		}
	}

	/**
	 * Pushes a new status message to the status bar.
	 * 
	 * @param s - String containing the message to display.
	 */
	final void setStatusText(String s)
	{
		// The status view is found lazily, since onStop clears the field.
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(s);
		}
	}

	/**
	 * Pushes a new status message to the status bar.
	 * 
	 * @param state - Status value to display.
	 */
	final void updateStatusText(CacheState state)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			// STOPPED and READY clear the text instead of showing a label.
			if (state != CacheState.STOPPED && state != CacheState.READY)
			{
				statusText.setText(state.getLabel(this));
			}
			else
			{
				statusText.setText("");
			}
		}
	}

	/**
	 * Gets the current position from the seek bar.
	 * 
	 * @return int - the current seek position.
	 */
	private int getSeekPosition()
	{
		// Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
		int seekPosition = 0;
		
		if (getSeekBar() != null)
		{
			seekPosition = seekBar.getProgress();
		}
		
		return seekPosition;
	}

	/**
	 * Starts playback of the current track, playing it from the cache,
	 * streaming it or requesting its download depending on its cache state
	 * and the given play mode.
	 * 
	 * @param mode
	 *            - Desired play mode
	 */
	void startPlayback(PlayMode mode)
	{
		// Nothing happens for an invalid index, such as -1.
		if (playlist != null && playlist.isValidIndex(currentTrackIndex))
		{
			if (audioService != null)
			{
				// The service gets this playlist and caching turned on before any PLAY intent
				// refers to a track index in it.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}
			
			AudioItem playlistItem = playlist.getItem(currentTrackIndex);
			if (playlistItem != null)
			{
				// Assets and live streams play at once from the seek bar position, without any
				// cache check or download.
				if (playlistItem.isAsset() || playlistItem.getTrackType().isLiveStream())
				{
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);

					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

					if (cacheService != null)
					{
						// The start position is stored per URL so a later load restores it.
						cacheService.putInt(playlistItem.getUri(), seekPosition);
					}

					updateStatusText(CacheState.PLAYING);
					
					startAudioService(intent);
				}
				else if (!playlistItem.getTrackType().isLiveStream() && playlistItem.isRemote())
				{
					if (cacheService != null)
					{
						// When isCached reports true for the URL, the track is played directly
						// without choosing between streaming and downloading.
						if (cacheService.isCached(playlistItem.getUri()))
						{
							// Play the track
							Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);

							intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

							cacheService.putInt(playlistItem.getUri(), seekPosition);
							
							// Shows PLAYING unless the service is already streaming this same
							// file, in which case STREAMING stays shown.
							if (audioService == null || 
									(!isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()))
							{
								updateStatusText(CacheState.PLAYING);
							}
							else
							{
								updateStatusText(CacheState.STREAMING);
							}

							startAudioService(intent);
						}
						else
						{
							// An uncached file is streamed in STREAM mode. In any other mode it is
							// downloaded with autoplay, but only when isDownloadable allows it and
							// the URL is non-empty.
							if (mode == PlayMode.STREAM)
							{
								// Stream the track
								Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);

								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

								cacheService.putInt(playlistItem.getUri(), seekPosition);
								
								if (audioService == null || 
										(!isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()))
								{
									updateStatusText(CacheState.STREAMING);
								}
								else
								{
									updateStatusText(CacheState.PLAYING);
								}
								
								startAudioService(intent);
							}
							else if (isDownloadable(playlistItem.getUri()))
							{
								// Download the track and play it afterwards
								String sourceUrl = playlistItem.getUri();
	
								if (sourceUrl != null && sourceUrl.length() > 0)
								{
									// Downloads need external storage. Without it a toast is shown
									// and nothing is requested.
									if (StorageUtils.isExternalStorageAvailable())
									{
										cacheService.putInt(playlistItem.getUri(), getSeekPosition());
		
										// A false result from requestDownload is reported to the
										// user. On success the cache receiver's DOWNLOADED branch
										// later starts playback because autoplay is true.
										if (!cacheService.requestDownload(sourceUrl, false, true))
										{
											Toast.makeText(Podcast17060_Episode.this, this.getString(R.string.error_unable_to_start_download), Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										Toast.makeText(Podcast17060_Episode.this, this.getString(R.string.error_external_storage_not_available), Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						Toast.makeText(Podcast17060_Episode.this, this.getString(R.string.error_unable_to_access_cache), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * startService keeps the service running apart from this activity's binding, and the same
	 * intent is used to bind when no binding exists yet. An existing binding only resyncs the seek
	 * bar.
	 */
	void startAudioService(Intent intent)
	{
		this.startService(intent);
	
		if (!serviceBound)
		{
			serviceBinding = true;
			bindService(intent, this.audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		else
		{
			syncSeekBarProgress();
		}
	}

	/**
	 * Pauses only when the service is on this playlist and on the track shown. The PAUSED state is
	 * stored for the URL before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null)
		{
			boolean isTrackPlaying = false;
			
			if (playlist != null)
			{
				isTrackPlaying = playlist.matches(audioService.getPlaylist());
				isTrackPlaying = isTrackPlaying && (audioService.getTrackIndex() == currentTrackIndex);
			}
			
			if (isTrackPlaying)
			{
				if (cacheService != null)
				{
					cacheService.putObject(getCurrentUrl(), CacheState.PAUSED);
				}
	
				Intent i = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class);
	
				startService(i);
			}
		}
	}

	/**
	 * Null or empty names never match. With no playlist the current URL is "", so no file matches.
	 */
	boolean isCurrentFile(String file)
	{
		return file != null &&
			file.length() > 0 &&
			file.equals(getCurrentUrl());
	}
	
	/**
	 * True when the service holds this playlist at the shown index, whether it is playing, paused
	 * or stopped.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return (audioService != null &&
				playlist != null && 
				playlist.matches(audioService.getPlaylist()) && 
				audioService.getTrackIndex() == currentTrackIndex);
	}
	
	/**
	 * QUEUED or DOWNLOADING counts as in progress. Without a cache service the result is false.
	 */
	private boolean isQueuedOrDownloading(String file)
	{
		boolean result = false;
		
		if (cacheService != null)
		{
			CacheState cacheStatus = cacheService.getObject(file);
			result = (cacheStatus == CacheState.QUEUED || cacheStatus == CacheState.DOWNLOADING);
		}
		
		return result;
	}

	/**
	 * Any state except QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, including NONE, CANCELLED and
	 * ERROR, allows a new download. Without a cache service the result is false.
	 */
	private boolean isDownloadable(String file)
	{
		boolean result = false;
		
		if (cacheService != null)
		{
			CacheState cacheStatus = cacheService.getObject(file);
			result = !(cacheStatus == CacheState.QUEUED || cacheStatus == CacheState.DOWNLOADING || cacheStatus == CacheState.DOWNLOADED || cacheStatus == CacheState.PLAYING);
		}
		
		return result;
	}

	/**
	 * Checks only that the service holds this playlist, for any track in it.
	 */
	private boolean isServicePlayingTrack()
	{
		return audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}


	/**
	 * Sets the current track time display.
	 * 
	 * @param s - String containing text to set as the current track time.
	 */
	final void setCurrentTime(String s)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(s);
		}
	}

	private void setTotalTime(String s)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(s);
		}
	}

	final void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();
			// The item is shown only when the service holds this playlist, a track is shown, and
			// the playlist's current track differs from it. For example, service on track 2 and
			// screen on track 4 makes it visible.
			boolean enabled = (audioService != null && currentTrackIndex != -1 && isServicePlayingTrack() && !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex));

			if (playlist != null && audioService != null)
			{
				enabled = playlist != null &&
						audioService != null &&
						currentTrackIndex != -1 &&
						isServicePlayingTrack() &&
						!(playlist.getCurrentIndex() == currentTrackIndex);
			}

			// The menu is invalidated only when visibility actually changes, avoiding a rebuild on
			// every broadcast.
			if (visible != enabled)
			{
				gotoCurrentItem.setVisible(enabled);
				invalidateOptionsMenu();
			}
		}
	}

	final void updateMenuItems()
	{
		boolean dirty = false;
		
		if (cacheService != null && playlist != null)
		{
			String file = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// "Available" means a remote item that the cache does not report as cached, and it
			// gates both download and cancel.
			boolean available = (item != null && item.isRemote() && !cacheService.isCached(file));

			if (downloadItem != null)
			{
				final boolean visible = downloadItem.isVisible();
				final boolean enabled = (available && isDownloadable(file));

				if (visible != enabled)
				{
					downloadItem.setVisible(enabled);
					dirty = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				final boolean visible = cancelDownloadItem.isVisible();
				// Only the DOWNLOADING state shows Cancel here, while onPrepareOptionsMenu also
				// accepts QUEUED.
				final boolean enabled = (available && 
						(cacheService != null && cacheService.getObject(file) == CacheState.DOWNLOADING));
				if (visible != enabled)
				{
					cancelDownloadItem.setVisible(enabled);
					dirty = true;
				}
			}
			
			if (deleteItem != null)
			{
				final boolean visible = deleteItem.isVisible();
				final boolean enabled = item != null && item.isRemote() && cacheService.isCached(file);

				if (visible != enabled)
				{
					deleteItem.setVisible(enabled);
					dirty = true;
				}
			}
		}
		else
		{
			// Without a cache service or playlist, only items currently visible are hidden, so
			// dirty is set only on a real change.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		
		// A single invalidation covers any number of changed items.
		if (dirty)
		{
			invalidateOptionsMenu();
		}
	}

	/**
	 * Reset the seek bar.
	 */
	final void resetSeekBar()
	{
		// The view is looked up again when onStop has cleared the field. The time label resets
		// even if the view is absent.
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}

	/**
	 * Initializes the seek bar.
	 */
	final void syncSeekBarProgress()
	{
		// The seek bar is always looked up again instead of relying on the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		int seekProgress, seekDuration;

		if (seekBar != null && audioService != null)
		{
			AudioItem playlistItem = null;
			boolean isTrackPlaying = (playlist != null && playlist.matches(audioService.getPlaylist()));
			boolean isCurrentTrack = (isTrackPlaying && audioService.getTrackIndex() == Podcast17060_Episode.this.currentTrackIndex);

			// A prepared service on the shown track supplies the duration and position, both in
			// milliseconds. For example, 65000 ms shows "1:05".
			if ((audioService.isPrepared()) && isCurrentTrack)
			{
				seekBar.setMax(audioService.getDuration());

				seekProgress = audioService.getPosition();
				if (seekProgress > 0)
				{
					seekBar.setProgress(seekProgress);
					setCurrentTime(TimeFormatter.formatMillis(seekProgress));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				seekDuration = audioService.getDuration();
				if (seekDuration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(seekDuration));
				}
				else
				{
					setTotalTime("0:00");
				}

				if (audioService.isPlaying())
				{
					// While playing, positionUpdater runs after 1000 ms to keep the bar moving.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else
			{
				// For any other track, the last position stored in the cache for its URL is shown,
				// or 0 when none is stored.
				if (playlist != null)
				{
					playlistItem = playlist.getItem(currentTrackIndex);
				}

				if (cacheService != null && playlistItem != null)
				{
					seekProgress = cacheService.getInt(playlistItem.getUri());
					if (seekProgress > 0)
					{
						seekBar.setProgress(seekProgress);
						setCurrentTime(TimeFormatter.formatMillis(seekProgress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A fresh ProgressSeekListener is attached on each sync, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void startTimeBlinker()
	{
		if (timeBlinker != null)
		{
			// Has no effect while timeBlinker is null.
			timeBlinker.start();
		}
	}

	final void stopTimeBlinker()
	{
		// Acts only once the time label has been found. After stopping, the label is forced
		// visible so it never stays in a hidden blink phase.
		if (timeBlinker != null && currentTimeText != null)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsLayout == null)
		{
			buttonsLayout = findViewById(R.id.buttons);
		}
		
		if (buttonsLayout != null)
		{
			// The layout-wide click pauses while playing and plays otherwise, matching whichever
			// button is visible.
			buttonsLayout.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
		}
		
		/*
		 * Update the button visibility.
		 */
		if (playButton != null)
		{
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null)
		{
			pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Without a bound cache service the seek bar and time label stay as they were.
	 */
	final void updateSeekFromCache(String file)
	{
		if (cacheService != null)
		{
			int getSeek = cacheService.getInt(file);
			// Positive stored positions are applied. 0 or less resets the seek bar to the start.
			if (getSeek > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(getSeek);
				setCurrentTime(TimeFormatter.formatMillis(getSeek));
			}
			else if (getSeekBar() != null)
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}
}
