/*
 * Shows one episode of a playlist: title, "x of y" position, date, description, seek bar, status
 * line and play/pause buttons, with options and context menus to play, stream, download, cancel,
 * delete and rewind. onStart binds AudioService and AudioCacheService and registers three
 * broadcast receivers; onStop saves the cache, unbinds, unregisters and drops the cached status
 * and seek bar views. The playlist, trackIndex, audioService and cacheService fields are shared
 * with those receivers, which call back into showTrack, setStatusText, updateMenuItems and
 * updateSeekBar. Playback is always started by intent through startAudioService, and several
 * actions fall back to an intent to AudioCacheService when cacheService is null.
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

public class Podcast17075_Episode extends SherlockActivity {
	
	/**
	 * Fetched from Podcast17075_PlaylistManager in onStart or onNewIntent; null before that, and
	 * most methods check it first.
	 */
	Playlist playlist;
	
	/**
	 * -1 until onCreate looks it up; a negative id gives the app_name title.
	 */
	int playlistId = -1;
	/**
	 * Index of the shown track; -1 means none. showTrack sets it only after getItem returns an
	 * item, and it is saved under "Track" across recreation.
	 */
	int trackIndex = -1;
	
	private static ActionBarHelper2 listHelper = new ActionBarHelper2();
	
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of filling it.
	 */
	private boolean hasShareItem = false;
	
	/**
	 * Gates the download entries in both the context menu and the options menu.
	 */
	private static boolean downloadEnabled = true;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	private ImageView backgroundImage;
	
	/** Determines what transport buttons work on */
	PlayMode playbackMode = PlayMode.STREAM;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it, such as the cache
	 * receiver's delayed one, run there.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Non-null only while registered; onStart registers a receiver only when its field is null,
	 * and onStop unregisters it and sets the field back to null.
	 */
	private Podcast17075_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17075_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast17075_Episode$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Captured in onCreateOptionsMenu and null before the menu exists, which is why each updater
	 * checks them.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Found lazily by the receivers and showed or hidden as download events arrive.
	 */
	ProgressBar downloadProgress;
	
	/** Called when the activity first gets started */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast17075);
		
		// A parse failure of the colour leaves the text view's default colour.
		TextView tv = (TextView)findViewById(R.id.status_text);
		if(tv != null ) {
			try {
				int color = android.graphics.Color.parseColor("#bebebe");
			
				tv.setTextColor(color);
			} catch(IllegalArgumentException e) { }
		}
		
		// Set up event handlers for the transport buttons
		if(playButton==null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Registering the buttons for context menus lets a long press open the menu built in
			// onCreateContextMenu.
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if(pauseButton==null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		// Has an onClick event also so context menu shows on short press. 
		if(buttonsView==null) {
			buttonsView = (View)findViewById(R.id.buttons);
		}
		if(buttonsView != null)
			registerForContextMenu(buttonsView);
		
		// On first launch, look up the playlist id.
		if(playlistId==-1) {
			// The lookup runs only while the id is still -1.
			playlistId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17075");
		}
		
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ActionBarHelper.setupActionBar(ab, true, listHelper.getIcon(this, "list"));
			if(playlistId >= 0) {
				ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, playlistId));
			}
			else {
				ActionBarHelper.setTitle(ab, this.getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		// Set background image
		if(backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17075_background_image);
		View frosting = findViewById(R.id.background_frosting);
		// ARGB colour with alpha 0x7f, about half opaque, laid over the background image.
		if(frosting != null)
			frosting.setBackgroundColor(0x7f333333);
		
		if (savedInstanceState != null) {
			// Restores the index written by onSaveInstanceState; the track is shown here only if a
			// playlist is already set, otherwise onStart shows it.
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist!=null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		// No track restored yet
		if(playlist != null && trackIndex==-1) {
			// Get which track was chosen in the menu
			final Intent intent = getIntent();
			if(intent!=null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17075_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Without a bound cache service or a playlist, the menu has only its header.
			if(cacheService != null && playlist != null) {
				final AudioItem item = playlist.getItem(trackIndex);
				// Remote items for which isCached is false get download, cancel and stream
				// choices. Every other item gets plain play, pause and stop.
				if(item != null && item.isRemote() && !cacheService.isCached(this.getCurrentUri())) {
					// Should be able to download the file
					if(downloadEnabled && canDownloadItem(this.getCurrentUri())) {
						// The ids 11 to 19 are the ones onContextItemSelected switches on.
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					// If this item is currently being downloaded, allow the download to be cancelled
					if(isQueuedOrDownloading(this.getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					// Show stream option unless the file is already streaming, downloading or playing
					if (canStreamItem(this.getCurrentUri())) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					if (this.isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (this.isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if(audioService != null) {
					// Add play item
					if(!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					// Add pause item
					if(isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					// Add stop item
					if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if(!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				// If there is a position to rewind from
				if(seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete is offered for any cached file, whichever branch above ran.
				if(cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {		
		switch(item.getItemId()) {
		
			case 17: // Stop
				// The STOP intent is sent only when the service holds this playlist, whichever
				// track it is on.
				if(this.isPlaylistTrackPlaying()) {
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
				
			case 16: // Pause
				if(this.isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
				
			case 15: // Play
				// Play uses the mode read from preferences in onStart; Stream forces STREAM.
				startPlayback(playbackMode);
				break;
				
			case 14: // Stream
				startPlayback(PlayMode.STREAM);
				break;
				
			case 12: // Download
				// The third argument is false here and true for download-and-play, matching the
				// AUTOPLAY extra of the intent fallback.
				if(cacheService != null)
					cacheService.requestDownload(this.getCurrentUri(), false, false);
				else {
					Intent downloaderIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(downloaderIntent);
				}
				break;
				
			case 11: // Download and play
				if(cacheService != null)
					cacheService.requestDownload(this.getCurrentUri(), false, true);
				else {
					Intent downloaderIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					startService(downloaderIntent);
				}
				break;

			case 13: // Cancel download
				// Cancel has no intent fallback, so nothing happens while the cache service is
				// unbound.
				if(cacheService != null)
					cacheService.cancelDownload(this.getCurrentUri());
				break;

			case 19: // Delete
				if(cacheService != null)
					cacheService.deleteCache(this.getCurrentUri());
				else {
					Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				break;
				
			case 18: // Rewind
				if(this.isPlaylistTrackPlaying()) {
					// The stored position is reset for the playlist's current item, which can
					// differ from the shown track; the seek bar is reset only when the shown track
					// is the active one.
					audioService.seekTo(0);
					// Update cache
					if(cacheService != null && playlist != null) {
						AudioItem cacheItem = playlist.getCurrentItem();
						if(cacheItem != null) {
							cacheService.putInt(cacheItem.getUri(), 0);
						}
					}
					if(getSeekBar() != null && this.isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
				
			default:
				// Unknown ids go to the superclass, and its result is returned; handled ids return
				// true.
				return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		// Refresh pointer to playlist
		if(playlist == null) {
			// A playlist that is already set is kept.
			playlist = Podcast17075_PlaylistManager.getCurrentPlaylist();
		}
		
		// Update UI
		if(playlist != null) {
			// A restored index is shown again; otherwise the TRACK_INDEX extra is used, and -1
			// shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		
		// Read on every start, so a preference change applies when the screen returns.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Connect to background playback service
		if (!audioBound && !audioConnecting) {
			// The connecting flag prevents a second bindService before the first connects; onStop
			// clears both flags so the next start binds again.
			audioConnecting = true;
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Connect to cache management service
		if(!cacheBound && !cacheConnecting) {
			cacheConnecting = true;
			Intent cacheServiceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheServiceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; onStop unregisters it and nulls the field so
		// the next onStart registers a new one.
		if(audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast17075_Episode$AudioServiceReceiver(this);
			if(audioReceiver != null)
				this.registerReceiver(audioReceiver, filter);
		}
		
		if(downloaderReceiver==null) {
			// Register broadcast receiver
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast17075_Episode$FileDownloaderReceiver(this);
			if(downloaderReceiver != null)
				this.registerReceiver(downloaderReceiver, filter);
		}
		
		if(cacheReceiver == null) {
			// Register broadcast receiver
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17075_Episode$AudioCacheServiceReceiver(this);
			if(cacheReceiver != null)
				this.registerReceiver(cacheReceiver, filter);
		}
		
		// Initialize UI controls
		updateSeekBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// trackIndex is saved under "Track" and read back in onCreate.
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the cache, through the bound service or by starting it
		if(cacheService != null)
			cacheService.saveCache("Podcast17075_cache.dat");
		else {
			Intent saveIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17075_cache.dat");
			startService(saveIntent);
		}
		
		// Release audio service connection
		if (audioBound) {
			unbindService(audioServiceConnection);
			// Clearing both flags and the service reference makes the receivers' null checks treat
			// the service as gone and lets onStart bind again.
			audioBound = false;
			audioConnecting = false;
			
			audioService = null;
		}
		
		// Release cache service connection
		if(cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheConnecting = false;
			
			cacheService = null;
		}
		
		if(audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if(this.downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if(this.cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Dropping these views forces a fresh lookup later; currentTimeText and totalTimeText are
		// kept.
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		// Allow garbage collector to reclaim memory
		if(this.backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// Make getIntent() return the new intent from now on.
			setIntent(intent);
			
			// Refresh the playlist reference
			Playlist pl = Podcast17075_PlaylistManager.getCurrentPlaylist();
			// If the manager gives no playlist, the previous one is kept.
			if(pl != null)
				playlist = pl;
			
			int extraIndex = intent.getIntExtra("TRACK_INDEX", -1);
			
			// An intent without TRACK_INDEX keeps the current track.
			if(extraIndex != -1)
				showTrack(extraIndex);
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		finish();   
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		// Adds the item only when no item with this id exists, so no id is listed twice.
		if(menu.findItem(id)==null)
			menu.add(ContextMenu.NONE, id, ContextMenu.NONE, textId);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch(id) {
			// Dialog id 0 is built by DialogFactory; any other id goes to the superclass.
			case 0 : 
				d = DialogFactory.create(this);
				break;
				
			default : d = super.onCreateDialog(id); break;
		}
		return d;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// findItem gives null for an id the inflated menu lacks; the updaters check for that.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if(hasShareItem) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)(item.getActionProvider());
				if(actionProvider != null) {
					actionProvider.a("share_history.xml");
					
					// The share name is the title, then artist, album and date in parentheses,
					// then a space and the URI; for example title "T", artist "A", album "B", no
					// date and URI "u" gives "T (A, B) u".
					String currentTrackName = "";
					String activityTitle = getTitle().toString();
					
					if(playlist != null) {
						AudioItem currentItem = playlist.getItem(trackIndex);
						if(currentItem != null) {
							String title = currentItem.getTitle();

							String artist = currentItem.getArtist();
							String album = currentItem.getAlbum();
							String date = currentItem.getDate();

							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasAlbum = (album != null && album.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							
							if(hasArtist || hasAlbum || hasDate) {
								title += " (";
								if(hasArtist) {
									title += artist;
									if(hasAlbum)
										title += ", " + album;
									if(hasDate) {
										Date dateDate = DateParser.parse(date);
										if(dateDate != null) {
											title += ", " + DateUtils.formatDateTime(this, dateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if(hasAlbum) {
									title += album;
									if(hasDate) {
										Date dateDate = DateParser.parse(date);
										if(dateDate != null) {
											title += ", " + DateUtils.formatDateTime(this, dateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								
								if(hasDate) {
									Date dateDate = DateParser.parse(date);
									if(dateDate != null) {
										title += DateUtils.formatDateTime(this, dateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								title += ")";
							}
							currentTrackName = title;
							currentTrackName += " ";
							currentTrackName += currentItem.getUri();
						}
					}
					else {
						// With no playlist the activity title is shared instead.
						currentTrackName = activityTitle;
					}

					// Populate an Intent with the current item details
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					String shareText = getString(R.string.listening_to, currentTrackName);

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					
					
					actionProvider.a(shareIntent);
				}
			}
		}
		else {
			// Without a share item set up, the entry is taken out of the menu.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.stop:
				if(this.isPlaylistTrackPlaying()) {
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
				
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
				
			case R.id.download:
				if(cacheService != null)
					cacheService.requestDownload(this.getCurrentUri(), false, false);
				else {
					Intent downloaderIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					downloaderIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(downloaderIntent);
				}
				break;
				
			case R.id.cancel_download:
				if(cacheService != null)
					cacheService.cancelDownload(this.getCurrentUri());
				break;
				
			case R.id.goto_current_track:
				if(playlist != null) {
					int currentTrackIndex = playlist.getCurrentIndex();
					if(currentTrackIndex != -1) {
						// Shows the track the playlist marks as current; -1 gives a toast instead.
						showTrack(currentTrackIndex);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.rewind:
				if(this.isPlaylistTrackPlaying()) {
					audioService.seekTo(0);
					// Update cache
					if(cacheService != null && playlist != null) {
						AudioItem cacheItem = playlist.getCurrentItem();
						if(cacheItem != null) {
							cacheService.putInt(cacheItem.getUri(), 0);
						}
					}
					if(getSeekBar() != null && this.isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
				
			case R.id.delete:
				if(cacheService != null)
					cacheService.deleteCache(this.getCurrentUri());
				else {
					Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				break;
				
			default:
				// Items not handled here are offered to ActionBarHelper first, then to the
				// superclass.
				return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the menu item visibility
		if(gotoCurrentTrackItem != null) {
				if(playlist != null && audioService!=null) {
					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					// Visible only when the service holds this playlist, the playlist has a
					// current index, and that index differs from the shown one; for example,
					// showing track 3 while track 5 plays makes it visible.
					gotoCurrentTrackItem.setVisible(isCurrentPlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
				}
				else
					gotoCurrentTrackItem.setVisible(false);
		}
		
		if(downloadEnabled && cacheService != null && playlist != null) {
			String uri = this.getCurrentUri();
			final AudioItem item = playlist.getItem(trackIndex);
			// isDownloaded is true when the item is remote and not yet cached; download then also
			// needs canDownloadItem, and cancel needs QUEUED or DOWNLOADING.
			boolean isDownloaded = item != null && item.isRemote() && !this.cacheService.isCached(uri);
			
			if(downloadItem != null) {
				downloadItem.setVisible(isDownloaded && canDownloadItem(uri));
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloaded && isQueuedOrDownloading(uri));
			}
			
			if(deleteItem != null) {
				deleteItem.setVisible(this.cacheService.isCached(getCurrentUri()));
			}
		}
		else {
			if(downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if(deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Determines whether this file can be queued for download. */
	private boolean canDownloadItem(String uri) {
		CacheState itemCacheState;
		// Without a cache service nothing can be queued; otherwise any state except QUEUED,
		// DOWNLOADING, DOWNLOADED and PLAYING allows it, such as NONE, CANCELLED or ERROR.
		if(cacheService != null) {
			itemCacheState = cacheService.getObject(uri);
			return (itemCacheState != CacheState.QUEUED
				&& itemCacheState != CacheState.DOWNLOADING
				&& itemCacheState != CacheState.DOWNLOADED
				&& itemCacheState != CacheState.PLAYING);
		}
		return false;
	}
	
	/** Determines whether the stream option applies to this file. */
	private boolean canStreamItem(String uri) {
		CacheState itemCacheState;
		// Streaming is refused in the STREAMING, DOWNLOADING, DOWNLOADED, PLAYING and PAUSED
		// states; a QUEUED item can still be streamed.
		if(cacheService != null) {
			itemCacheState = cacheService.getObject(uri);
			return (itemCacheState != CacheState.STREAMING
					&& itemCacheState != CacheState.DOWNLOADING
					&& itemCacheState != CacheState.DOWNLOADED
					&& itemCacheState != CacheState.PLAYING
					&& itemCacheState != CacheState.PAUSED);
		}
		return false;
	}
	
	/** Determines whether the playback service works on this activity's playlist */
	private boolean isPlaylistTrackPlaying() {
		// Any track of the playlist and any player state count here.
		return (audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist()));
	}
	
	/** Determines whether the item has been queued for or is already downloading.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if(cacheService != null) {
			CacheState state = cacheService.getObject(uri);
			return state == CacheState.QUEUED
				|| state == CacheState.DOWNLOADING;
		}
		else return false;
	}
	
	/** Determines whether the playback service is on the track shown in this activity.
	 */
	private boolean isCurrentTrackActive() {
		// This does not check whether the service is playing, only which playlist and track it
		// holds.
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
	}
	
	final boolean isCurrentItem(String uri) {
		// An empty URI never matches, even when getCurrentUri returns "" because no playlist is
		// set.
		return uri != null && uri.length() > 0 && uri.equals(this.getCurrentUri());
	}
	
	final void pausePlayback() {
		// Same test as isCurrentTrackActive; the cache is marked PAUSED before the PAUSE intent
		// goes out.
		if(audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex) {
			// Mark the item as paused in the cache
			if(cacheService != null)
				cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
			Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
	
	final void showStatusMessage(String message) {
		// Shows free text, unlike setStatusText, which shows a cache state's label.
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null)
			statusText.setText(message);
	}
	
	final String getCurrentUri() {
		// Gives "" with no playlist; with a playlist it relies on getItem(trackIndex) returning an
		// item.
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}
	
	final void updateProgressFromCache(String uri) {
		// Does nothing without a cache service; a stored position of 0 or less resets the bar to 0
		// and "0:00".
		if(cacheService != null) {
			// If entry is in cache, get the position.
			int position = cacheService.getInt(uri);
			if(position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			}
			else if(getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
		}
	}
	
	/** Shows the "go to current track" item while another track of this playlist is playing */
	final void updateGotoMenuItem() {
			if(gotoCurrentTrackItem != null) {
				boolean currentVisible = gotoCurrentTrackItem.isVisible();
				// Visible when the service holds this playlist and the playlist's current index is
				// not the shown track; the menu is invalidated only when visibility changes.
				boolean shouldBeVisible = audioService != null
					&& trackIndex != -1
					&& isPlaylistTrackPlaying()
					&& !(playlist != null && playlist.getCurrentIndex() == trackIndex);
				if(currentVisible != shouldBeVisible) {
					gotoCurrentTrackItem.setVisible(shouldBeVisible);
					invalidateOptionsMenu();
				}
			}
	}
	
	/**
	 * The buttons view is switched between these two listeners by updatePlayPauseButtons.
	 */
	private EpisodeSeekClickListener playClickListener = new EpisodeSeekClickListener(this);
	private EpisodeNextClickListener pauseClickListener = new EpisodeNextClickListener(this);
	
	/**
	 * onStop sets both service references back to null.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private ServiceConnection audioServiceConnection = new EpisodePlaybackConnection3(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection8(this);
	
	/**
	 * The connecting flags are set just before bindService; onStop clears each pair together.
	 */
	boolean audioBound;
	private boolean audioConnecting;
	boolean cacheBound;
	/** The elapsed time shows while set; EpisodeBlinkRunnable6 flips it. */
	boolean blinkVisible;
	private boolean cacheConnecting;
	
	void updatePlayPauseButtons(boolean playing) {
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(pauseButton==null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(buttonsView==null)
			buttonsView = findViewById(R.id.buttons);
		
		if(buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Start playback via the AudioService
	 * @param playerType
	 */
	void startPlayback(PlayMode playerType) {
		// An invalid track index does nothing.
		if(playlist != null && playlist.isValidIndex(trackIndex)) {
			if(audioService != null) {
				// Hand the playlist to the player
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}
			
			final AudioItem item = playlist.getItem(trackIndex);
			
			if(item != null) {
				// Assets and live streams play at once with no cache check; the seek bar position
				// is sent as SEEK_TO and stored.
				if (item.isAsset() || item.getTrackType().isLiveStream()) {
					Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
					if(cacheService != null)
						cacheService.putInt(item.getUri(), position);
					setStatusText(CacheState.PLAYING);
					startAudioService(playIntent);
				}
				else if(item.getTrackType() != AudioItem.TrackType.FEED) {
					if(item.isRemote()) {
						if(cacheService != null) {
							// A cached remote file plays; the label shows STREAMING only when the
							// service is already streaming this same item.
							if(cacheService.isCached(item.getUri())) {
								Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
								cacheService.putInt(item.getUri(), position);
								if(audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isStreaming() ) { 
									setStatusText(CacheState.STREAMING);
								}
								else {
									setStatusText(CacheState.PLAYING);
								}
								startAudioService(playIntent);
							}
							else if(playerType == PlayMode.STREAM) {
								Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
								cacheService.putInt(item.getUri(), position);
								if(audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile() ) { 
									setStatusText(CacheState.PLAYING);
								}
								else {
									setStatusText(CacheState.STREAMING);
								}
								startAudioService(playIntent);
							}
							else {
								// Otherwise a download-and-play request is made, the same as
								// context item 11, after saving the seek position so playback can
								// resume there.
								if(canDownloadItem(item.getUri())) {
									String playUri = item.getUri();
									if(playUri != null && playUri.length() > 0) {
										// Download the file
										if(StorageUtils.isExternalStorageAvailable()) {
											// Remember the position to resume from
											cacheService.putInt(item.getUri(), this.getSeekPosition());
											if(!cacheService.requestDownload(playUri, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else { // External storage not available
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
						else { // if cache service is unavailable
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	private int getSeekPosition() {
		// Gives 0 when the seek bar view is absent.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void updateCacheStatus(String uri) {
		if(cacheService != null) {
			CacheState state = cacheService.getObject(uri);
			setStatusText(state);
		}
	}
	
	final SeekBar getSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/** Shows the label of the given cache state */
	void setStatusText(CacheState defaultState) {
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) {
			// STOPPED and READY show an empty line; every other state shows its label, so a null
			// state is not accepted.
			if(defaultState != CacheState.STOPPED && defaultState != CacheState.READY) {
				statusText.setText(defaultState.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}
	
	/** Returns the cached state of the uri, or the given default when none is stored */
	final CacheState resolveStatus(String uri, CacheState defaultState) {
		// No cache service counts as NONE; for example a stored DOWNLOADED with default PLAYING
		// gives DOWNLOADED, and a stored NONE gives PLAYING.
		CacheState state = cacheService != null ? cacheService.getObject(uri) : CacheState.NONE;
		if(state == CacheState.NONE) {
			state = defaultState;
		}
		return state;
	}

	/** Open another track.
	 */
	void showTrack(final int newTrackIndex) {
		// No playlist or no item leaves the screen and trackIndex unchanged.
		if(playlist == null) {
			return;
		}
		final AudioItem item = playlist.getItem(newTrackIndex);
		if(item == null) {
			return;
		}
		
		trackIndex = newTrackIndex;
		
		String title = item.getTitle();
		String description = item.getDescription();
		String timeText = "";
		if(item.getDate()!= null && item.getDate().length() > 0) {
			Date date = DateParser.parse(item.getDate());
			Date now = new Date();
			if(date != null) {
				// A parseable date becomes a relative span measured against now; an unparseable
				// one is shown as given.
				timeText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				timeText = item.getDate();
			}
		}
		
		TextView tv = null;
		
		tv = (TextView)this.findViewById(R.id.title_text);
		if(tv != null)
			tv.setText(title);
		
		tv = (TextView)findViewById(R.id.track_text);
		if(trackIndex!=-1 && playlist != null) {
			// Shown 1-based: index 0 of a 10-item playlist reads as 1 of 10.
			String trackText = this.getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if(tv!=null) {
				tv.setText(trackText);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(tv!=null)
				tv.setVisibility(View.GONE);
		}
		
		tv = (TextView)findViewById(R.id.date_text);
		if(timeText != null && timeText.length() > 0) {
			if(tv!=null) {
				tv.setText(timeText);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (tv != null)
				tv.setVisibility(View.GONE);
		}
		
		
		tv = (TextView)this.findViewById(R.id.description_text);
		if(tv != null) {
			if(description != null) {
				tv.setText(description);
			}
			else {
				tv.setText(this.getString(R.string.no_description));
			}
		}
		
		TextView headerView = (TextView)this.findViewById(R.id.artist_heading);
		View headerLine = this.findViewById(R.id.artist_line);
		tv = (TextView)this.findViewById(R.id.artist_text);
		
		
		if("".length() > 0) {
			if(headerView != null)
				headerView.setVisibility(View.VISIBLE);
			if(headerLine != null)
				headerLine.setVisibility(View.VISIBLE);
			if(tv != null) {
				tv.setText("");
				tv.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(headerView != null)
				headerView.setVisibility(View.GONE);
			if (headerLine != null)
				headerLine.setVisibility(View.GONE);
			if(tv != null) {
				tv.setVisibility(View.GONE);
			}
		}
		
		// Check if the file has been previously cached
		updateCacheStatus(item.getUri());
		
		int duration = item.getDuration();
		// Duration is in seconds and the seek bar max is in milliseconds; for example 300 gives
		// "5:00"-style text from formatSeconds and a max of 300000.
		if(duration > 0) {
			String label = TimeFormatter.formatSeconds(duration);
			setTotalTimeText(label);
			if(getSeekBar() != null)
				seekBar.setMax(duration*1000);
		}
		
		// Restore the last stored play position
		updateProgressFromCache(item.getUri());
		
		updateGotoMenuItem();
		updateMenuItems();

		// Check the audio playback service's state in case the new active item is
		// different than the last item viewed.
		if(audioService != null) {
			// The mapping of player states to controls below is the one AudioServiceReceiver
			// applies on STATE_CHANGED.
			updatePlayPauseButtons(audioService.isPlaying());
			
			PlayerState playerState = audioService.getState();
			
			if(playerState == PlayerState.Playing) {
				updateSeekBar();
				stopTimeBlinker();

				this.setStatusText(this.resolveStatus(this.getCurrentUri(), CacheState.PLAYING));
			}
			else if(playerState == PlayerState.Paused) {
				startTimeBlinker();

				setStatusText(CacheState.PAUSED);
			}
			else if(playerState == PlayerState.Stopped) {
				resetProgress();
				stopTimeBlinker();
				
				setStatusText(this.resolveStatus(this.getCurrentUri(), CacheState.STOPPED));
			}
			else if(playerState == PlayerState.Preparing) {
				stopTimeBlinker();
				
				// Show a buffering notice while a remote file that is not cached is prepared
				if(playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
						showStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
		
		final String playlistTitle = "Podcast" + " (" + ActionBarHelper.getTitle(this, playlistId) + ")";
	}
	
	/** Starts the playback service with the given intent and binds to it */
	void startAudioService(Intent intent) {
		// The intent is both started and, if not yet bound, used to bind; when already bound the
		// seek bar is refreshed right away.
		startService(intent);
		
		// Bind to AudioService
		if (!audioBound) {
			audioConnecting = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}
	
	/**
	 * ProgressTimer runs EpisodeBlinkRunnable6; start and stop are called from the player state
	 * handling.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable6(this));
	
	/** Start the animation for the "time elapsed" view */
	final void startTimeBlinker() {
		if(timeBlinker != null)
			timeBlinker.start();
	}
	
	/** Stop the animation for the "time elapsed" view */
	final void stopTimeBlinker() {
		// Stops only once currentTimeText has been looked up. Before setCurrentTimeText has run,
		// nothing stops.
		if(timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	final void resetProgress() {
		// Resets both the bar and the "0:00" label, which the Stopped state relies on.
		if(seekBar==null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	final void updateSeekBar() {
		// Unlike getSeekBar, this always looks the view up again.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		int maxVal = 0;
		int newVal = 0;
		if (seekBar != null && audioService != null) {
			// The player is on this activity's playlist and track
			boolean validFileIndex = playlist != null && playlist.matches(audioService.getPlaylist());
			boolean sameFileIndex = audioService.getTrackIndex() == trackIndex;
			// Live values are used only when the service is prepared and holds this playlist and
			// track; otherwise the stored cache position is shown.
			if (audioService.isPrepared() && validFileIndex && sameFileIndex) {
				maxVal = audioService.getDuration();
				seekBar.setMax(maxVal);

				newVal = audioService.getPosition();

				if(newVal > 0) {
					seekBar.setProgress(newVal);
					
					setCurrentTimeText(TimeFormatter.formatMillis(newVal));
				}
				else {
					seekBar.setProgress(0);
					
					setCurrentTimeText("0:00");
				}
				
				maxVal = audioService.getDuration();
				if(maxVal > 0) {
					String label = TimeFormatter.formatMillis(maxVal);
					setTotalTimeText(label);
				}
				else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// seekUpdater runs one second later, and only while playing.
					seekBar.postDelayed(seekUpdater, 1000);
				}
			}
			else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if(cacheService !=null && item != null) {
					// Grab last stored play position from cache
					newVal = cacheService.getInt(item.getUri());
					if(newVal > 0) {
						seekBar.setProgress(newVal);
						
						setCurrentTimeText(TimeFormatter.formatMillis(newVal));
					}
					else {
						seekBar.setProgress(0);
						
						setCurrentTimeText("0:00");
					}
				}
				else
					seekBar.setProgress(0);
			}
			
			// A new listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
			// The pause button shows only when this track is playing in the service.
			updatePlayPauseButtons(audioService.isPlaying() && validFileIndex && sameFileIndex);
		}
	}
	
	/**
	 * Updates the progress bar during playback
	 */
	Runnable seekUpdater = new EpisodeProgressRunnable7(this);
	
	private TextView statusText;
	/**
	 * stopTimeBlinker does nothing until this view has been looked up by setCurrentTimeText.
	 */
	TextView currentTimeText;
	
	SeekBar seekBar;
	private TextView totalTimeText;
	
	final void setCurrentTimeText(String text) {
		if(currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if(currentTimeText != null)
			currentTimeText.setText(text);
	}
	
	private void setTotalTimeText(String text) {
		if(totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if(totalTimeText != null)
			totalTimeText.setText(text);
	}
	
	final void updateMenuItems() {
		boolean refreshMenu = false;
		// Same rules as onPrepareOptionsMenu, except that downloadEnabled is not checked and
		// cancel shows only in the DOWNLOADING state.
		if(cacheService != null && playlist != null) {
			String playUri = this.getCurrentUri();
			final AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloaded = item != null && item.isRemote() && !this.cacheService.isCached(playUri);
			if(downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloaded && canDownloadItem(playUri);
				if(currentVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if(cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloaded && cacheService != null && cacheService.getObject(playUri) == CacheState.DOWNLOADING;
				if(currentVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if(deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				boolean shouldBeVisible = this.cacheService.isCached(getCurrentUri());
				if(currentVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
		}
		else {
			if(downloadItem != null  && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				refreshMenu = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				refreshMenu = true;
			}
			if(deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				refreshMenu = true;
			}
		}
		// The menu is invalidated once, and only if some item's visibility changed.
		if(refreshMenu) {
			invalidateOptionsMenu();
		}
	}
}
