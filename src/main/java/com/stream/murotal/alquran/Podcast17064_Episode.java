/*
 * Shows one episode of a playlist and drives its playback and download. onStart takes the playlist
 * from Podcast17064_PlaylistManager and shows the track from saved state or the launching intent's
 * TRACK_INDEX. It also binds the audio and cache services through their connections and registers
 * three receivers that call back into the package-private methods. onStop saves the cache file,
 * unbinds the services, unregisters the receivers and drops cached views. Requests from the
 * options menu, the button context menu and the click listeners go to the bound services; when the
 * cache service is unbound, download and delete go as start-service intents instead. currentTrack
 * and playlist decide which URL every check uses.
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

public class Podcast17064_Episode extends SherlockActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17064);

		// The status text colour is set in code. If android.graphics.Color rejects the value, the layout's
		// own colour stays.
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null)
		{
			try
			{
				status.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		// The view lookups are kept in fields and reused by updatePlayButtons. Each view is
		// registered for the context menu, so a long press opens the play and download choices.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// podcastId is resolved once per instance. A negative id makes the title fall back to the
		// app name.
		if (podcastId == -1)
		{
			podcastId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17064");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, true, menuHelper.getIcon(this, "list"));

			if (podcastId >= 0)
			{
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, podcastId));
			}
			else
			{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17064_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor((int)2134061875l);
		}

		if (savedInstanceState != null)
		{
			// The restored index is displayed by onStart, which shows currentTrack whenever it is
			// set and a playlist is loaded.
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1)
			{
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();

			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17064_PlaylistManager.getCurrentPlaylist();

				showTrack(trackIndex);
			}
		}

		ActivityHooks.onCreate(this);

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);

		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = true;

		// The ids are those added by onCreateContextMenu: 11 download and play, 12 download, 13
		// cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19
		// delete.
		switch (item.getItemId())
		{
			case 11:
			{
				// With the cache service bound, the request goes straight to it. Otherwise a
				// DOWNLOAD intent with AUTOPLAY true starts the service, and
				// AudioCacheServiceReceiver starts playback when DOWNLOADED arrives for this URL.
				if (audioCacheService != null)
				{
					audioCacheService.requestDownload(getCurrentUrl(), false, true);
				}
				else
				{
					Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					cacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					startService(cacheIntent);
				}

				break;
			}

			case 12:
			{
				// Same as 11 but with AUTOPLAY false, so a finished download only marks the item
				// DOWNLOADED.
				if (audioCacheService != null)
				{
					audioCacheService.requestDownload(getCurrentUrl(), false, false);
				}
				else
				{
					Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					cacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(cacheIntent);
				}

				break;
			}

			case 13:
			{
				// Cancel needs the bound service; without it nothing happens.
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUrl());
				}

				break;
			}

			case 14:
			{
				// Streams even when the preferred play mode would download first.
				startPlayback(PlayMode.STREAM);

				break;
			}

			case 15:
			{
				// Uses playMode, which onStart rereads from preferences.
				startPlayback(playMode);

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

			case 17:
			{
				if (isPlaylistPlaying())
				{
					// Stop goes out as an intent, and only when the service holds this playlist,
					// whichever of its tracks is playing.
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}

				break;
			}

			case 18:
			{
				if (isPlaylistPlaying())
				{
					// Seeks the service to 0 and clears the stored position of the playlist's
					// current item. The bar is reset only when that item is the one shown.
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) audioCacheService.putInt(currentItem.getUri(), 0);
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
				if (audioCacheService != null)
				{
					// Delete goes to the bound service or, when it is unbound, through a DELETE
					// intent; AudioCacheServiceReceiver reports the DELETED broadcast.
					audioCacheService.deleteCache(getCurrentUrl());
				}
				else
				{
					Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					startService(cacheIntent);
				}

				break;
			}

			default:
			{
				processed = super.onContextItemSelected(item);

				break;
			}
		}

		return processed;
	}

	/**
	 * Items are added only when the cache service is bound and a playlist is set; otherwise the
	 * menu has just its header. A remote item for which isCached is false gets download, cancel,
	 * stream, pause and stop choices. Every other item gets play, pause and stop.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

	    if (menu != null)
	    {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);

	        if (audioCacheService != null)
	        {
	            if (playlist != null)
	            {
	                AudioItem item = playlist.getItem(currentTrack);

                	if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUrl()))
                	{
		                // Download choices need the static switch and a cache state other than
		                // QUEUED, DOWNLOADING, DOWNLOADED and PLAYING.
		                if (Podcast17064_Episode.downloadAllowed && isDownloadable(getCurrentUrl()))
		                {
			                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			                addMenuItem(menu, 12, R.string.audio_context_menu_download);
		            	}

                		if (isQueued(getCurrentUrl()))
		                {
		                	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
						}

                		String currentUrl = getCurrentUrl();
                		CacheState status;

			            // Stream is offered unless the stored state already shows the item
			            // streaming, downloading, downloaded, playing or paused.
			            if (audioCacheService != null && (status = audioCacheService.getObject(currentUrl)) != CacheState.STREAMING &&
			            	status != CacheState.DOWNLOADING &&
			            	status != CacheState.DOWNLOADED &&
			            	status != CacheState.PLAYING &&
		                    status != CacheState.PAUSED)
			            {
			            	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		                }

	                	// isCurrentTrackPlaying requires a bound audio service, so audioService is
	                	// only dereferenced after that check passes.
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
	                	else
	                	{
	                		// With no audio service, isCurrentTrackPlaying is false, so the play
	                		// choice is always added and audioService is never dereferenced.
	                		if (!isCurrentTrackPlaying() || !audioService.isPlaying())
	                		{
	                			addMenuItem(menu, 15, R.string.audio_context_menu_play);
	                		}
	                	}
                	}

                	// Rewind is offered once the bar has moved past 0.
                	if (seekBar != null && seekBar.getProgress() > 0)
                	{
                		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            		}

                	if (audioCacheService.isCached(getCurrentUrl()))
                	{
						addMenuItem(menu, 19, R.string.audio_context_menu_delete);
					}
	            }
	        }
	    }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

	    // The items are kept in fields so that updateDownloadItems and updateGotoItemVisibility
	    // can change their visibility later. They stay null until the menu is first created.
	    gotoItem = menu.findItem(R.id.goto_current_track);
	    downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);

	    if (hasShareAction)
	    {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null)
		    {
		        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
		        if (shareActionProvider != null)
		        {
		            shareActionProvider.a("share_history.xml");

			    	// The share text is the title, then a bracket holding whichever of artist,
			    	// album and parsed date exist, joined by commas, then the URI. For title T,
			    	// artist A, no album and a parsable date, it gives "T (A, <short date>)
			    	// <uri>".
			    	String listeningTo = "";

			    	String activityTitle = getTitle().toString();

			    	if (playlist != null)
			    	{
			            AudioItem item = playlist.getItem(currentTrack);
			            if (item != null)
			            {
			            	listeningTo = item.getTitle();

			            	String artist = item.getArtist();
			            	String album = item.getAlbum();
			            	String date = item.getDate();

			            	boolean hasArtist = artist != null && artist.length() > 0;
			            	boolean hasAlbum = album != null && album.length() > 0;
			            	boolean hasDate = date != null && date.length() > 0;

			            	if (hasArtist || hasAlbum || hasDate) listeningTo += " (";

			            	if (hasArtist)
			            	{
			            		listeningTo += artist;

			            		if (hasAlbum)
			            		{
			            			listeningTo += ", " + album;
			            		}

			            		if (hasDate)
			            		{
			            			Date dateValue = DateParser.parse(date);
			            			
			            			if (dateValue != null)
			            				listeningTo += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			            		}
			            	}
			            	else if (hasAlbum)
			            	{
			            		listeningTo += album;

			            		if (hasDate)
			            		{
			            			Date dateValue = DateParser.parse(date);
			            			
			            			if (dateValue != null)
			            				listeningTo += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			            		}
			            	}
			            	else if (hasDate)
			            	{
			            		Date dateValue = DateParser.parse(date);
			            		
			            		if (dateValue != null)
			            			listeningTo += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			            	}

			            	if (hasArtist || hasAlbum || hasDate) listeningTo += ")";

			            	listeningTo += " ";
			            	listeningTo += item.getUri();
			            }
			    	}
			    	else
			    	{
			    		// With no playlist, the activity title is shared instead.
			    		listeningTo = activityTitle;
			    	}

			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, listeningTo));

			        shareActionProvider.a(intent);
		        }
		    }
       	}
	    else
	    {
	    	menu.removeItem(R.id.share);
	    }

	    // The helper adds its shared items after this screen's own menu.
	    ActionBarHelper.addMenuItems(inflater, menu, true);

	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 0:
			{
				// Dialog id 0 is built by DialogFactory; other ids go to the base class.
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

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		if (backgroundImage != null)
		{
			// The drawables set on the view are released when the activity is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as onStart's TRACK_INDEX lookup, see
			// this intent. The playlist is replaced only when the manager has one, and a missing
			// TRACK_INDEX keeps the shown track.
			setIntent(intent);

			Playlist currentPlaylist = Podcast17064_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;

	    switch (item.getItemId())
	    {
			case R.id.stop:
			{
				if (isPlaylistPlaying())
				{
					// Same stop rule as context choice 17.
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}

				break;
			}

			case R.id.preferences:
			{
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);

				break;
			}

		    case R.id.download:
		    {
		    	if (audioCacheService != null)
		    	{
		    		audioCacheService.requestDownload(getCurrentUrl(), false, false);
		    	}
		    	else
		    	{
		            Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
		            cacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
		            startService(cacheIntent);
		    	}

		        break;
		    }

			case R.id.cancel_download:
			{
		    	if (audioCacheService != null)
		    	{
		    		audioCacheService.cancelDownload(getCurrentUrl());
		    	}

		    	break;
			}

		    case R.id.goto_current_track:
		    {
		    	if (playlist != null)
		    	{
		    		// This local shadows the field and holds the playlist's current index;
		    		// showTrack then updates the field.
		    		int currentTrack = playlist.getCurrentIndex();

		    		if (currentTrack != -1)
		    		{
		    			showTrack(currentTrack);
		    		}
		    		else
		    		{
		    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    		}
		    	}
		    	else
		    	{
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}

		        break;
		    }

			case R.id.rewind:
			{
				if (isPlaylistPlaying())
				{
					// Same rewind steps as context choice 18.
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) audioCacheService.putInt(currentItem.getUri(), 0);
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
		    	if (audioCacheService != null)
		    	{
		    		audioCacheService.deleteCache(getCurrentUrl());
		    	}
		    	else
		    	{
		            Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		            cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
		            startService(cacheIntent);
		    	}

				break;
			}

		    default:
		    {
				// Items the helper does not handle go to the base class.
				if (!ActionBarHelper.handleMenuItem(this, item))
			    {
				    processed = super.onOptionsItemSelected(item);
			    }

		        break;
		    }
	    }

	    return processed;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isCurrentList = playlist.matches(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();

				// Goto shows only when the service holds this playlist, that playlist has a
				// current index, and the index differs from the shown track. For example, the
				// service on track 2 while track 5 is shown makes it visible.
				gotoItem.setVisible(isCurrentList && currentTrackIndex != -1 && currentTrackIndex != currentTrack);
			}
			else
			{
				gotoItem.setVisible(false);
			}
		}

		// The local isDownloadable (remote and isCached false) and the method
		// isDownloadable(String), which checks the cache status, are separate names. Both must
		// hold for the download item to show.
		if (Podcast17064_Episode.downloadAllowed && audioCacheService != null && playlist != null)
		{
			String currentUrl = getCurrentUrl();
            AudioItem currentItem = playlist.getItem(currentTrack);

            boolean isDownloadable = false;

            if (currentItem != null)
            {
            	isDownloadable = currentItem.isRemote() && !audioCacheService.isCached(currentUrl);
            }

    	    if (downloadItem != null)
    	    {
    	    	downloadItem.setVisible(isDownloadable && isDownloadable(currentUrl));
    	    }

    		if (cancelDownloadItem != null)
    		{
    			// Cancel shows while the URL is QUEUED or DOWNLOADING.
    			cancelDownloadItem.setVisible(isDownloadable && isQueued(currentUrl));
    		}

	    	if (deleteItem != null)
	    	{
	    		// Delete shows for a remote item that isCached reports.
	    		deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCacheService.isCached(currentUrl));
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
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved under "Track" and read back in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		if (playlist == null)
		{
			// The playlist is fetched only while the field is null; onNewIntent may replace it
			// later.
			playlist = Podcast17064_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			// A track that is already shown, from saved state or an earlier start, takes
			// precedence over the intent's TRACK_INDEX.
			if (currentTrack != -1)
			{
				showTrack(currentTrack);
			}
			else
			{
				Intent intent = getIntent();

				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}

		// The preference is reread on each start, so changes made in PodcastPreferences apply on
		// return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioBound && !audioBinding)
		{
			// onStart binds only when neither flag is set. onStop clears both flags together with
			// the unbind, so the next start binds again.
			audioBinding = true;

	        Intent bindIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
	        // Player type 2 is the value that this screen puts in its play intents and that
	        // AudioServiceReceiver requires.
	        bindIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

	        bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;

			Intent bindIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

        // Each receiver is created and registered at most once per start and unregistered in
        // onStop, so a broadcast is handled once while the screen is started.
        if (audioServiceReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
        	filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
        	filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
        	filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);

        	audioServiceReceiver = new Podcast17064_Episode$AudioServiceReceiver(this);

        	if (audioServiceReceiver != null)
        	{
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }

        if (fileDownloaderReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
        	filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);

        	fileDownloaderReceiver = new Podcast17064_Episode$FileDownloaderReceiver(this);

        	if (fileDownloaderReceiver != null)
        	{
        		registerReceiver(fileDownloaderReceiver, filter);
        	}
        }

        if (audioCacheReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
        	filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);

        	audioCacheReceiver = new Podcast17064_Episode$AudioCacheServiceReceiver(this);

        	if (audioCacheReceiver != null)
        	{
        		registerReceiver(audioCacheReceiver, filter);
        	}
        }

        // While audioService is still null, this only looks up the bar.
        syncSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (audioCacheService != null)
		{
			// The cache is saved under the file name that AudioCacheServiceReceiver matches for
			// LOADED. The save goes through the bound service or, when it is unbound, through a
			// SAVE_CACHE intent.
			audioCacheService.saveCache("Podcast17064_cache.dat");
		}
		else
		{
			Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17064_cache.dat");
			startService(cacheIntent);
		}

		// The flags and service fields are cleared with the unbind, so null checks elsewhere treat
		// the service as absent.
		if (audioBound)
		{
			unbindService(audioConnection);

			audioBound = false;
			audioBinding = false;

			audioService = null;
		}

		if (cacheBound)
		{
			unbindService(cacheConnection);

			cacheBound = false;
			cacheBinding = false;

			audioCacheService = null;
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

        if (audioCacheReceiver != null)
        {
        	unregisterReceiver(audioCacheReceiver);

        	audioCacheReceiver = null;
        }

        // The cached views are dropped; setStatusMessage, showStatus and getSeekBar look them up
        // again.
        statusText = null;
        seekBar = null;

		ActivityHooks.onStop(this);
	}

    /**
     * Ignores an index with no item. Otherwise it sets currentTrack and fills the title, position,
     * date, description, status, duration, stored position and menu items. It then matches the
     * buttons and status to the audio service's current state.
     */
    void showTrack(int currentTrack)
    {
    	if (playlist != null)
    	{
        	AudioItem item = playlist.getItem(currentTrack);

	        if (item != null)
	        {
	        	this.currentTrack = currentTrack;

		        String title = item.getTitle();
		        String description = item.getDescription();
				String artist = "";

		        String date = "";

		        if (item.getDate() != null && item.getDate().length() > 0)
		        {
		        	Date dateValue = DateParser.parse(item.getDate());
		        	Date today = new Date();

		        	if (dateValue != null)
		        	{
		        		// A parsed date becomes relative text from DateUtils; an unparsable date
		        		// is shown as it stands.
		        		date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		        	}
		        	else
		        	{
		        		date = item.getDate();
		        	}
		        }

		        TextView titleText = (TextView)findViewById(R.id.title_text);
		        if (titleText != null)
		        {
			        titleText.setText(title);
		        }

		        TextView trackText = (TextView)findViewById(R.id.track_text);
		        if (currentTrack != -1 && playlist != null)
		        {
			        String trackCount = null;
		        	// The index is 0-based and shown 1-based: index 0 in a 12-item playlist passes
		        	// 1 and 12 to x_of_y.
		        	trackCount = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size()));

			        if (trackText != null)
			        {
					    trackText.setText(trackCount);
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

		        TextView dateText = (TextView)findViewById(R.id.date_text);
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

        		TextView descText = (TextView)findViewById(R.id.description_text);
        		if (descText != null)
        		{
			        if (description != null)
			        {
					    descText.setText(description);
			        }
		        	else
		        	{
		        		descText.setText(getString(R.string.no_description));
		        	}
		        }

		        TextView heading = (TextView)findViewById(R.id.artist_heading);
		        View divider = findViewById(R.id.artist_line);
		    	TextView artistText = (TextView)findViewById(R.id.artist_text);
		    	if (artist.length() > 0)
		    	{
		    		if (heading != null) heading.setVisibility(View.VISIBLE);
		    		if (divider != null) divider.setVisibility(View.VISIBLE);

		    		if (artistText != null)
		    		{
		    			artistText.setText(artist);
		    			artistText.setVisibility(View.VISIBLE);
		    		}
		    	}
		    	else
		    	{
		    		if (heading != null) heading.setVisibility(View.GONE);
		    		if (divider != null) divider.setVisibility(View.GONE);

		    		if (artistText != null)
		    		{
		    			artistText.setVisibility(View.GONE);
		    		}
		    	}

		        updateDownloadStatus(item.getUri());

		        // The item duration is in seconds, while the bar works in ms like stored and
		        // service positions: 300 s gives a max of 300000.
		        if (item.getDuration() > 0)
		        {
			        setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

			        if (getSeekBar() != null)
			        {
			        	seekBar.setMax(item.getDuration() * 1000);
			        }
		        }
		        // Restores the last stored position for this URL. The bar's max is set beforehand
		        // from the item's duration.
		        updateProgressFromCache(item.getUri());

		        updateGotoItemVisibility();
		        updateDownloadItems();

	        	if (audioService != null)
		        {
		        	updatePlayButtons(audioService.isPlaying());

    				PlayerState state = audioService.getState();

    				// Same per-state handling as AudioServiceReceiver, applied once from the
    				// service's current state.
    				if (state == PlayerState.Playing)
    				{
    	        		syncSeekBar(); stopTimeBlinker();

        				showStatus(getStatusOr(getCurrentUrl(), CacheState.PLAYING));
    				}
    				else if (state == PlayerState.Paused)
    				{
    	        		startTimeBlinker();

        				showStatus(CacheState.PAUSED);
    				}
    				else if (state == PlayerState.Stopped)
    				{
    					resetProgress(); stopTimeBlinker();

        				showStatus(getStatusOr(getCurrentUrl(), CacheState.STOPPED));
    				}
    				else if (state == PlayerState.Preparing)
    				{
    					stopTimeBlinker();

			        	if (playlist != null)
			        	{
			            	AudioItem currentItem = playlist.getItem(this.currentTrack);

			        		if (currentItem != null)
			        		{
			            		if (currentItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(currentItem.getUri())))
			            		{
				            		setStatusMessage(getString(R.string.buffering));
			            		}
			        		}
			        	}
    				}
		        }

		        String page = "Podcast (" + ActionBarHelper.getTitle(this, podcastId) + ")";
	        }
    	}
    }

    void showStatus(CacheState status)
    {
    	if (statusText == null)
    	{
    		statusText = (TextView)findViewById(R.id.status_text);
    	}

    	if (statusText != null)
    	{
    		// STOPPED and READY clear the text instead of showing a label.
    		if (status != CacheState.STOPPED && status != CacheState.READY)
    		{
        		statusText.setText(status.getLabel(this));
    		}
    		else
    		{
        		statusText.setText("");
    		}
    	}
    }

    CacheState getStatusOr(String uri, CacheState returnStatus)
    {
    	CacheState status = CacheState.NONE;

        if (audioCacheService != null)
        {
        	status = audioCacheService.getObject(uri);
        }

        // NONE, or no cache service, yields the fallback. For example, a DOWNLOADED item that
        // starts playing keeps showing DOWNLOADED.
        return status == CacheState.NONE ? returnStatus : status;
    }

    void startPlayback(PlayMode mode)
    {
    	// Does nothing for an invalid index. A bound audio service gets this playlist first, so
    	// the TRACK_INDEX in the play intent refers to it.
    	if (playlist != null && playlist.isValidIndex(currentTrack))
    	{
            if (audioService != null)
            {
    	        audioService.setPlaylist(playlist);
    	        audioService.syncPlaylist();
    	        audioService.setCacheEnabled(true);
            }

	    	AudioItem item = playlist.getItem(currentTrack);
	    	if (item != null)
	        {
	    		// Live streams and assets skip the cache and play at once from the bar's position.
	    		if (item.getTrackType().isLiveStream() || item.isAsset())
				{
	                Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    	        playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
	    	        playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

	    	        int seekPosition = getSeekProgress();
	    	        // The bar's progress in ms is sent as SEEK_TO and also stored for the URL, so
	    	        // showing the track later restores it.
	    	        playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

	    	        if (audioCacheService != null)
	    	        {
	    	        	audioCacheService.putInt(item.getUri(), seekPosition);
	    	        }

    				showStatus(CacheState.PLAYING);

	                startAudioService(playIntent);
				}
				else if (!item.isAsset() && item.isRemote())
				{
					if (audioCacheService != null)
					{
						// For a URL where isCached is true, playback starts straight away; the
						// label depends on whether the service reports streaming.
						if (audioCacheService.isCached(item.getUri()))
						{
			                Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    	        playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
			    	        playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			    	        int seekPosition = getSeekProgress();
			    	        playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

					        audioCacheService.putInt(item.getUri(), seekPosition);

			            	if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
			            	{
			    				showStatus(CacheState.STREAMING);
			    			}
			            	else
			            	{
			    				showStatus(CacheState.PLAYING);
			    			}

			    	        startAudioService(playIntent);
						}
						else
						{
							// An uncached item with STREAM plays straight from the network.
							if (mode == PlayMode.STREAM)
							{
				                Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				    	        playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
				    	        playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

				    	        int seekPosition = getSeekProgress();
				    	        playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);

				    	        audioCacheService.putInt(item.getUri(), seekPosition);

				            	if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
				            	{
				    				showStatus(CacheState.PLAYING);
				    			}
				            	else
				            	{
				    				showStatus(CacheState.STREAMING);
				    			}

				    	        startAudioService(playIntent);
							}
							else
							{
						    	// Other modes request a download with the same arguments as the
						    	// download-and-play menu choice. Nothing is requested while the
						    	// URL is queued, downloading, downloaded or playing.
						    	if (isDownloadable(item.getUri()))
						    	{
						    		String currentUrl = item.getUri();

						    		if (currentUrl != null && currentUrl.length() > 0)
						    		{
						    			if (StorageUtils.isExternalStorageAvailable())
						    			{
					    	    	        int seekPosition = getSeekProgress();
					    	    	        audioCacheService.putInt(item.getUri(), seekPosition);

						    				boolean result = audioCacheService.requestDownload(currentUrl, false, true);
						    				// A false result from requestDownload is reported in a
						    				// toast; no playback starts.
						    				if (!result)
						    				{
						    					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						    				}
						    			}
						    			else
						    			{
						    				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						    			}
						    		}
						    	}
							}
						}
					}
					else
					{
						// A remote item cannot be played while the cache service is unbound.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
    	}
    }

	void updatePlayButtons(boolean playing)
	{
    	if (playButton == null)
    	{
    		playButton = (ImageButton)findViewById(R.id.play);
    	}

    	if (pauseButton == null)
    	{
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

	  	if (buttonsView != null)
	  	{
	    	// Tapping the button area pauses while playing and plays otherwise; exactly one of the
	    	// play and pause buttons is visible.
	    	buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
	    }

	  	if (playButton != null)
	  	{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

	  	if (pauseButton != null)
	  	{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	void startAudioService(Intent intent)
	{
        startService(intent);

        // When the service is not bound, it is also bound with the same intent; when it is bound,
        // the seek bar is synced at once.
        if (!audioBound)
        {
        	audioBinding = true;
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
        	syncSeekBar();
        }
	}

	private static void addMenuItem(ContextMenu menu, int id, int titleRes)
	{
		// Ids already in the menu are skipped, so repeated adds leave one entry.
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, titleRes);
		}
	}

    final SeekBar getSeekBar()
    {
    	if (seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}

    	return seekBar;
    }

    private boolean isDownloadable(String uri)
    {
    	if (audioCacheService != null)
    	{
    		CacheState status = audioCacheService.getObject(uri);

    		// Any other state counts as downloadable, for example STREAMING or CANCELLED. Without
    		// a cache service, nothing does.
    		return status != CacheState.QUEUED &&
    		       status != CacheState.DOWNLOADING &&
    		       status != CacheState.DOWNLOADED &&
    		       status != CacheState.PLAYING;
    	}

    	return false;
    }

    private boolean isPlaylistPlaying()
    {
    	// True when the service holds this playlist, whatever track or player state it is in.
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean isQueued(String uri)
    {
    	if (audioCacheService != null)
    	{
    		CacheState status = audioCacheService.getObject(uri);

    		return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
    	}

    	return false;
    }

    private boolean isCurrentTrackPlaying()
    {
    	// Also true when paused or stopped on this track; callers check isPlaying or isPaused
    	// separately.
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }

    final boolean isCurrentFile(String url)
	{
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

    final void pausePlayback()
    {
		if (isCurrentTrackPlaying())
		{
			if (audioCacheService != null)
			{
				audioCacheService.putObject(getCurrentUrl(), CacheState.PAUSED);
			}

			startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
    }

    final void setStatusMessage(String message)
    {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null)
		{
			statusText.setText(message);
		}
    }

    private int getSeekProgress()
    {
	    SeekBar seekBar = getSeekBar();
	    return seekBar != null ? seekBar.getProgress() : 0;
    }

    final void updateDownloadStatus(String uri)
    {
    	if (audioCacheService != null)
    	{
    		showStatus(audioCacheService.getObject(uri));
    	}
    }

    final String getCurrentUrl()
    {
    	// Returns an empty string when no playlist is set. The URL comparisons here and in the
    	// receivers require a non-empty value, so that case never matches.
    	return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
    }

    /**
     * Positions are stored in ms. 0 or less means nothing is stored, and the bar is reset to 0.
     */
    final void updateProgressFromCache(String uri)
    {
    	if (audioCacheService != null)
    	{
    		int cachePlayPosition = audioCacheService.getInt(uri);
			if (cachePlayPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(cachePlayPosition);
			        setCurrentTime(TimeFormatter.formatMillis(cachePlayPosition));
				}
			}
			else if (getSeekBar() != null)
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
    	}
    }

    final void updateGotoItemVisibility()
    {
        if (gotoItem != null)
        {
        	boolean itemVisible = gotoItem.isVisible();

        	boolean shouldBeVisible = audioService != null && currentTrack != -1 && isPlaylistPlaying() &&
        			(playlist == null || playlist.getCurrentIndex() != currentTrack);

        	// The menu is invalidated only when the visibility changes, not on every state
        	// broadcast.
        	if (itemVisible != shouldBeVisible)
        	{
        		gotoItem.setVisible(shouldBeVisible);

        		invalidateOptionsMenu();
			}
        }
    }

    private void setTotalTime(String totalTime)
	{
    	if (totalTimeText == null)
    	{
    		totalTimeText = (TextView)findViewById(R.id.time_total);
    	}

    	if (totalTimeText != null)
    	{
    		totalTimeText.setText(totalTime);
    	}
	}

    final void updateDownloadItems()
    {
    	// Each item is compared with its wanted visibility, and the options menu is invalidated
    	// once at the end if any of them changed.
    	boolean redraw = false;

    	if (audioCacheService != null && playlist != null)
		{
			String currentUrl = getCurrentUrl();
            AudioItem currentItem = playlist.getItem(currentTrack);

            boolean isDownloadable = false;

            if (currentItem != null)
            {
            	isDownloadable = currentItem.isRemote() && !audioCacheService.isCached(currentUrl);
            }

    		if (downloadItem != null)
    		{
    			boolean visible = downloadItem.isVisible();

    			boolean shouldBeVisible = isDownloadable && isDownloadable(currentUrl);
    			if (visible != shouldBeVisible)
    			{
    				downloadItem.setVisible(shouldBeVisible);

    				redraw = true;
    			}
    		}

    		if (cancelDownloadItem != null)
    		{
    			boolean visible = cancelDownloadItem.isVisible();

    			// In this method, cancel shows only while the state is DOWNLOADING.
    			boolean shouldBeVisible = isDownloadable && audioCacheService.getObject(currentUrl) == CacheState.DOWNLOADING;
    			if (visible != shouldBeVisible)
    			{
    				cancelDownloadItem.setVisible(shouldBeVisible);

    				redraw = true;
    			}
    		}

    		if (deleteItem != null)
    		{
    			boolean visible = deleteItem.isVisible();

    			boolean shouldBeVisible = currentItem != null && currentItem.isRemote() && audioCacheService.isCached(currentUrl);
    			if (visible != shouldBeVisible)
    			{
    				deleteItem.setVisible(shouldBeVisible);

    				redraw = true;
    			}
    		}
		}
		else
		{
    		// Without a cache service or a playlist, every item is hidden.
    		if (downloadItem != null && downloadItem.isVisible())
    		{
    			downloadItem.setVisible(false);

    			redraw = true;
    		}

    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
    		{
    			cancelDownloadItem.setVisible(false);

    			redraw = true;
    		}

    		if (deleteItem != null && deleteItem.isVisible())
    		{
    			deleteItem.setVisible(false);

    			redraw = true;
    		}
		}

		if (redraw)
		{
			invalidateOptionsMenu();
		}
    }

    final void setCurrentTime(String currentTime)
	{
    	if (currentTimeText == null)
    	{
    		currentTimeText = (TextView)findViewById(R.id.time_current);
    	}

    	if (currentTimeText != null)
    	{
    		currentTimeText.setText(currentTime);
    	}
	}

	final void resetProgress()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	final void syncSeekBar()
	{
        // The bar is looked up again on every call, which refreshes the cached field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null)
        {
	    	boolean isCurrentList = playlist != null && playlist.matches(audioService.getPlaylist());
	        boolean isCurrentlyPlaying = isCurrentList && audioService.getTrackIndex() == currentTrack;

	        // Service values are used only once the service is prepared on this track. Otherwise
	        // the position stored for the URL fills the bar.
	        boolean useStreamingProgress = (audioService.isPrepared() && isCurrentlyPlaying);
	        if (useStreamingProgress)
	        {
		        seekBar.setMax(audioService.getDuration());

		        int seekProgress = audioService.getPosition();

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

		        int totalSecs = audioService.getDuration();

		        if (totalSecs > 0)
				{
			        // The service's duration is passed to formatMillis, unlike the item duration
			        // that showTrack multiplies by 1000.
			        setTotalTime(TimeFormatter.formatMillis(totalSecs));
				}
				else
				{
					setTotalTime("0:00");
				}

		        if (audioService.isPlaying())
		        {
		        	// While playing, progressUpdater is posted to run after 1000 ms on the bar's
		        	// handler.
		        	seekBar.postDelayed(progressUpdater, 1000);
				}
	        }
	        else
	        {
	        	AudioItem item = null;
	        	if (playlist != null) item = playlist.getItem(currentTrack);

	        	if (audioCacheService != null && item != null)
	        	{
			        int cachePlayPosition = audioCacheService.getInt(item.getUri());

	        		if (cachePlayPosition > 0)
	        		{
	        			seekBar.setProgress(cachePlayPosition);
	        			setCurrentTime(TimeFormatter.formatMillis(cachePlayPosition));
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

		    // A new listener is attached on each sync.
		    seekBar.setOnSeekBarChangeListener(new Podcast17064SeekBarListener(this));

	        // Update play/pause buttons.

	        boolean playing = audioService.isPlaying() && isCurrentlyPlaying;

	        updatePlayButtons(playing);
        }
	}

    final void startTimeBlinker()
	{
       	if (timeBlinker != null) timeBlinker.start();
	}

    /**
     * Does nothing until setCurrentTime or stopTimeBlinker's caller has looked up currentTimeText.
     */
    final void stopTimeBlinker()
	{
       	if (timeBlinker != null && currentTimeText != null) { timeBlinker.stop(); currentTimeText.setVisibility(View.VISIBLE); }
	}

    /**
     * onStart binds only when neither this flag nor audioBinding is set; startAudioService binds
     * whenever this flag is false.
     */
    boolean                          audioBound = false;
    private boolean                  audioBinding = false;
    /**
     * Null while unbound. Uses here are guarded by a null check or by isPlaylistPlaying or
     * isCurrentTrackPlaying.
     */
    AudioService                audioService;

    boolean                      cacheBound = false;
    private boolean                  cacheBinding = false;
    AudioCacheService           audioCacheService;

    Playlist                     playlist;

    int                          podcastId = -1;

    /**
     * -1 until a track is shown; saved with the instance state.
     */
    int                          currentTrack = -1;
    private boolean              hasShareAction = false;

    /**
     * Static and shared by all instances; gates the download choices in the context menu and in
     * onPrepareOptionsMenu.
     */
    private static boolean       downloadAllowed = true;

    boolean                      blinkVisible;
    /**
     * STREAM until onStart reads the preference.
     */
    PlayMode                     playMode = PlayMode.STREAM;

    private ImageView            backgroundImage;

    private MenuItem             gotoItem;
    private MenuItem             downloadItem;
    private MenuItem             cancelDownloadItem;
    private MenuItem             deleteItem;

    private Podcast17064_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17064_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17064_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    private TextView             statusText;
    SeekBar                      seekBar;
    TextView                     currentTimeText;
    private TextView             totalTimeText;
    /**
     * Looked up on first use by the receivers; shown while a download with a known size is under
     * way.
     */
    ProgressBar                  downloadProgress;
    private ImageButton          playButton;
    private ImageButton          pauseButton;
    private View                 buttonsView;

    private static ActionBarHelper2   menuHelper = new ActionBarHelper2();

    /**
     * Created with the activity, on its thread. AudioCacheServiceReceiver posts its delayed status
     * task here.
     */
    final Handler                handler = new Handler();

    private EpisodeActionListener playClickListener = new EpisodeActionListener(this, (byte) 0);
    private EpisodeButtonListener pauseClickListener = new EpisodeButtonListener(this, (byte) 0);

    private ServiceConnection    audioConnection = new EpisodePlaybackConnection2(this);
    private ServiceConnection    cacheConnection = new EpisodeCacheConnection4(this);

    private ProgressTimer      timeBlinker = new ProgressTimer(new EpisodeBlinkTask(this));

    /**
     * Posted by syncSeekBar while the current track plays.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater3(this);
}
