/*
 * Lists the tracks of one podcast playlist and drives playback through the bound AudioService,
 * while the bound AudioCacheService handles downloads, deletions and saved resume positions. When
 * the playlist's tracks must be expanded, Podcast17080_PlaylistManager loads or expands it and the
 * result arrives later through the playlist manager receiver; otherwise onCreate builds it
 * straight from array resources. onStart binds both services and registers four broadcast
 * receivers, and onStop saves the playlist, cancels the cache task, unbinds and unregisters them,
 * so fields that depend on a service can be null outside that span. A per-item context menu, keyed
 * by group ID, and the options menu start ringtone, share, track info, download and transport
 * actions. Track info is fetched by a background task whose result is posted back and shown
 * through dialogs 3 and 2.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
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

public class Podcast17080 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static and writable: while false, the context menu offers no download entries for uncached
	 * items.
	 */
	static boolean AUTO_EXECUTE_NEXT = true;
	/**
	 * Shared by every instance and used only to get the action bar icon in onCreate.
	 */
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * onBlinkEvent compares a live stream's URI with this value, and a stream whose URI equals it
	 * skips the metadata fetch. It is kept across recreation under the bundle key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * List scroll state read in onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState = null;
	/**
	 * Private and never assigned in this class, so it stays 0 and list positions equal playlist
	 * indices.
	 */
	private int indexOffset;
	/**
	 * When set, the next restoreListState with a bound service starts track 0 if the service is
	 * stopped, or paused on another playlist, and then clears the flag.
	 */
	boolean needsInitialSeek;
	Playlist playlist;
	/**
	 * Re-read from the preferences in each onStart, because the user can change it in the
	 * preferences screen.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle; it is saved in the bundle so onCreate can put it back
	 * after recreation.
	 */
	private String statusText;
	private ImageView backgroundImage;
	/**
	 * Inflated in onCreateDialog(2) and filled by each onPrepareDialog(2); onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * These five switches start out true and decide which context menu entries and which share
	 * action appear.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * -1 until onCreate stores the theme ID, and is used for action bar theming and the default
	 * share text.
	 */
	int playerType = -1;
	AudioService audioService;
	/**
	 * Set by the connection object once the service is connected; onStop clears it after
	 * unbinding.
	 */
	boolean audioServiceBound = false;
	/**
	 * Set when a bind is requested, so that bindAudioService and playItem do not bind a second
	 * time while the first request is pending.
	 */
	private boolean serviceBinding = false;
	AudioCacheService audioCacheService;
	/**
	 * Same pair of flags for the cache service: bound, and a bind already requested.
	 */
	boolean audioCacheBound = false;
	private boolean cacheBindRequested = false;
	/**
	 * The current cache clean-up task; onStop cancels it and clears the field.
	 */
	Podcast17080CacheCleanupTask cacheLoadTask;
	/**
	 * The action bar refresh item, or null when the menu has not been created yet or has no
	 * refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when the playlist is built by the playlist manager instead of directly from resources;
	 * saved in the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before refreshMenuItem existed; onCreateOptionsMenu starts
	 * the spinner once the item is there.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Looked up lazily by onTimeUI and by the progress runnable.
	 */
	TextView timeCurrentView;
	SeekBar progressBar;
	/**
	 * One toast is reused, so several repeat mode changes in a row update a single toast instead
	 * of queueing new ones.
	 */
	private Toast toast = null;
	/**
	 * True while the track info dialog is meant to be shown; onPrepareDialog(2) fills the dialog
	 * only when it is set.
	 */
	boolean showingTrackInfo = false;
	/**
	 * Visibility phase that the blink runnable flips on each run.
	 */
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The connection objects are created once and reused for every bind and unbind, as
	 * unbindService needs the same instance.
	 */
	private ServiceConnection audioServiceConnection = new Podcast17080AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new Podcast17080CacheServiceConnection(this);
	private Podcast17080$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17080$AudioServiceReceiver audioServiceReceiver;
	private Podcast17080$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast17080$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Wraps the blink runnable that toggles the elapsed time view.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17080BlinkRunnable(this));
	/**
	 * Progress runnable that keeps the seek bar and elapsed time in step with the player.
	 */
	Runnable refreshRunnable = new Podcast17080ProgressRunnable(this);

	/**
	 * Background fetch in progress for the track info dialog; onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Item whose info is being fetched; while it is non-null, onSaveInstanceState saves it so that
	 * a recreated activity knows a fetch was pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * These strings fill dialog 2. They are set by setTrackInfoContent and kept across recreation
	 * through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view, saved in onSaveInstanceState while the dialog
	 * shows.
	 */
	int trackInfoScrollY;

	/**
	 * Generate a string describing the item. Intended for sharing
	 * with other applications
	 * 
	 * @param	item item to describe
	 * @return	text of a sentence describing the listening activity
	 */
	private String getNowPlayingText(AudioItem item)
	{
		// Stays empty when there is no item, or when the item has neither a title nor a URI; it is
		// still wrapped by listening_to.
		String ret = "";

		if (item != null)
		{
			String title = item.getTitle();

			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getDate();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveDate = date != null && date.length() > 0;

				ret = title;

				// Example: title "Surah", artist "Reciter", no album, a date gives "Surah
				// (Reciter, <short date>)", and then a space and the URI are added.
				if (haveArtist || haveAlbum || haveDate)
				{
					ret += " (";

					if (haveArtist)
					{
						ret += artist;

						if (haveAlbum)
							ret += ", " + album;

						// The date string goes through DateParser and is formatted as an
						// abbreviated date without a time of day.
						if (haveDate)
							ret += ", " +
								DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (haveAlbum)
					{
						ret += album;

						if (haveDate)
							ret += ", " +
								DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (haveDate)
					{
						ret += DateUtils.formatDateTime(this,
							DateParser.parse(date).getTime(),
							DateUtils.FORMAT_SHOW_DATE |
							DateUtils.FORMAT_ABBREV_ALL);
					}

					ret += ")";
				}

				// ret always holds the non-empty title here, so a space always separates it from
				// the URI.
				if (ret.length() > 0)
					ret += " ";

				ret += item.getUri();
			}
			else
			{
				// Untitled items are described by their URI alone.
				String filename = item.getUri();

				// Some items will have the equivalent of a file name
				// rather than a longer description
				if (filename != null && filename.length() > 0)
					ret = item.getUri();
			}
		}

		// The result is always wrapped in the listening_to sentence, even when ret is empty.
		ret = getString(R.string.listening_to, ret);
		return ret;
	}

	/**
	 * Replace the default ringtone, notification sound, or alarm sound with
	 * the media file associated with the specified playlist item
	 * 
	 * @param	position index (position within the playlist applied to
	 * 			the list view)
	 * @param	type see documentation for {@link RingtoneManager#setActualDefaultRingtoneUri(Context, int, Uri)}
	 * 			for allowed values
	 */
	private void setItemAsSound(int position, int type)
	{
		// The checks run in order: external storage mounted, playlist present, index valid, item
		// not a live stream, phone radio present for a ringtone. Each failure shows a toast and
		// stops.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		if (mounted)
		{
			if (playlist != null)
			{
				AudioItem item = null;

				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);

				if (item != null)
				{
					// A live stream has no file to use as a sound, so it is refused.
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					else
					{
						// Without a telephony service, onPhonesNetwork stays true and the request
						// goes ahead.
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean onPhonesNetwork = true;
						
						if (telephonyManager != null)
							onPhonesNetwork = (TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType());
						
						// A device without a phone radio can't use a ringtone
						if (!onPhonesNetwork && (type == RingtoneManager.TYPE_RINGTONE))
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else
						{
							// SetRingtoneService does the work with the item, the playlist ID as
							// its folder, and the sound type. Its result broadcasts arrive at the
							// ringtone receiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Ask the playlist manager to load the saved playlist
	 * @param	maxAgeMillis maximum age of the saved playlist file
	 */
	private void loadPlaylistIfStale(long maxAgeMillis)
	{
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which the
		// playlist manager receiver handles.
		Intent loadIntent = new Intent("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.LOAD", null, this, Podcast17080_PlaylistManager.class);
		loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17080_playlist.json");
		loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	
	/**
	 * Initialize the list view
	 */
	void restoreListState(ListView list)
	{
		// A null list does nothing at all, including the pending auto-start.
		if (list != null)
		{
			// The first call creates the adapter with whatever cache service is bound at that
			// moment, which may be null.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17080));
			}
			else
			{
				// Change the playlist since we probably got a new one
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
	
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
					
					// A later cache connection attaches the cache itself, so a missing cache is
					// skipped here.
					if (audioCacheService != null)
						playlistAdapter.setCache(audioCacheService);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				// Written by saveListPosition; with no saved values the list opens at the top.
				int index = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, offset);
			}

			// Example: service stopped, so track 0 plays; service paused on another playlist, so
			// track 0 plays; service playing, or paused on this playlist, so nothing changes.
			if (needsInitialSeek && playlist != null && audioService != null)
			{
				boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist))
					playItem(0);
	
				// Cleared even when nothing was played, so the auto-start is tried only once.
				needsInitialSeek = false;
			}
		}
	}

	/**
	 * Hand the new playlist to the audio service, keeping the service's
	 * current track selected in it
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service or a new playlist.
		if (audioService != null && newPlaylist != null)
		{
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null)
			{

				// When the service already holds the activity's playlist object, no index needs
				// mapping. A service playlist that does not match the new one returns before
				// setPlaylist, so the service keeps its own playlist.
				if (serviceList != playlist)
				{
					if (!serviceList.matches(newPlaylist))
						return;

					// The service's index is trusted only when it points at the item the service
					// is playing. Otherwise the item is looked up in the new playlist, first with
					// indexOf and then by URI. Example: the track was at 2 and moved to 4 after
					// expansion, so the new current index is 4.
					int currentIndex = serviceList.getCurrentIndex();

					// Find the service's current track in the new playlist
					if (currentIndex == -1 || !audioService.getCurrentItem().isSameAs(serviceList.getItem(currentIndex)))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);

							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							currentIndex = -1;
					}

					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}

				// onCreateContextMenu reads this state from the playlist to choose between play,
				// pause and stop.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Also reached when the service had no playlist; it then gets the new one without any
			// index mapping.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Clear the pending track info request and post the metadata
	 * for the item to the UI thread
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Pending state is cleared first, so onSaveInstanceState stops reporting a fetch in
		// progress. The dialog switch happens later on the UI thread.
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null)
			handler.post(new Podcast17080InfoRunnable(this, item, metadata));
	}

	/**
	 * Fill the track info fields from the item and its stream metadata
	 */
	void setTrackInfoContent(AudioItem item, StreamMetadata metadata)
	{
		// Compared by identity with StreamMetadata.empty(), the placeholder passed when a live
		// stream's fetch is skipped; the placeholder only gets the title and an empty stream
		// section.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");

			// Two line separators leave a blank line between the item's title and the stream's
			// current song.
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// Builds five lines: online or offline (a non-zero status counts as online), current
			// and unique listeners, peak listeners, maximum listeners, and bitrate.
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
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blank, so onPrepareDialog hides those sections; item
		// must not be null.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Forgets the pending track info task. */
	void clearTrackInfoTask()
	{
		trackInfoTask = null;
	}

	/** Forgets the item whose track info was asked for. */
	void resetTrackInfoState()
	{
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void setDialogContent()
	{
		trackInfoScrollY = 0;
	}

	/** Shows the elapsed time in the player bar. */
	void onTimeUI(String time)
	{
		// The view is looked up once and then kept.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	/**
	 * Run once a service is bound: brings the cache states of the playlist's tracks in line with
	 * the cache and the player, then redraws the list. onStop cancels the task.
	 */
	void updateMediaButtons()
	{
		cacheLoadTask = new Podcast17080CacheCleanupTask(this);
		cacheLoadTask.execute();
	}

	/** The cache service is gone: its broadcasts are no longer listened to. */
	void stopCacheServiceReceiver()
	{
		// Nulling the field keeps onStop from unregistering the receiver a second time, which
		// would throw IllegalArgumentException.
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
	}

	/** The pending auto start plays the first track. */
	void prepareInitialSeek()
	{
		playItem(0);
	}

	/** The auto start is done. */
	void seekSelectedTrack()
	{
		needsInitialSeek = false;
	}

	/**
	 * Return true if the cache service has a file for the specified URI
	 */
	boolean hasCachedFile(String uri)
	{
		// Because of short-circuiting, getFilePath is called only for a non-empty URI with a bound
		// cache.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Set the repeat mode to the desired type and optionally show a message
	 */
	private void setRepeatMode(RepeatMode desiredMode, String message)
	{
		// The mode goes to the service, to the playlist, and to the preferences as the enum name,
		// which RepeatMode.valueOf can read back.
		if (audioService != null)
			audioService.setRepeatMode(desiredMode);

		if (playlist != null)
		{
			playlist.setRepeatMode(desiredMode);
		}

		// Store to preferences
		SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", desiredMode.name());
				editor.commit();
			}
		}

		// A null or empty message, as sent from the options menu, changes the mode without a
		// toast.
		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
			{
				// Created once with empty text and then retargeted for each message.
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
	 * Return true if and only if the specified string is different from
	 * the last one seen.
	 *
	 * @param	current new string to check for difference from the last
	 * 			seen string
	 */
	boolean onBlinkEvent(String current)
	{
		// A null URI always gives false. Example: "x" against a null lastBadHtml gives true, so
		// the live stream's metadata is fetched.
		return current != null && !current.equals(lastBadHtml);
	}

	private void playItem(int position)
	{
		// The index is set first, so the playlist handed to the service below already points at
		// the chosen track.
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem desiredItem = (AudioItem)getListAdapter().getItem(position);

		if (desiredItem != null && audioService != null)
		{
			// The service gets this playlist before the start intent, so TRACK_INDEX refers to it.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);

			// Send that value to the AudioService; create a new intent and set
			// the data accordingly in order to trigger onStartCommand
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);

			// Resume from the cached position if there is one
			if (audioCacheService != null)
			{
				AudioItem item = desiredItem;
				// Only a non-negative stored offset is sent as SEEK_TO; for example a stored 90000
				// asks for 90000 ms, while a negative value sends no seek.
				int offsetMillisecs = audioCacheService.getInt(item.getUri());

				if (offsetMillisecs >= 0)
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", offsetMillisecs);
			}

			startService(intent);
			// Look the view up again next time
			trackTitleView = null;

			// When the service is not bound yet, the same play intent is used to bind, and
			// serviceBinding keeps bindAudioService from binding again.
			if (!audioServiceBound)
			{
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Update the view that displays the status (e.g. track title) and create
	 * it if needed
	 */
	void setTrackTitle(String text)
	{
		// Stored even when the view is missing, so the text survives recreation through the
		// bundle.
		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Get a name to describe the specified type
	 */
	private String getSoundTypeName(int type)
	{
		String ret;

		// Any type other than ringtone, notification or alarm throws IllegalArgumentException.
		if (RingtoneManager.TYPE_RINGTONE == type)
			ret = getString(R.string.ringtone);
		else if (RingtoneManager.TYPE_NOTIFICATION == type)
			ret = getString(R.string.notification_sound);
		else if (RingtoneManager.TYPE_ALARM == type)
			ret = getString(R.string.alarm_sound);
		else
			throw new IllegalArgumentException("Invalid type: " + type);

		return ret;
	}

	/**
	 * Ask the playlist manager to expand the playlist
	 */
	final void expandPlaylist()
	{
		// The request goes through the application context; PLAYLIST_EXPANDED or an ERROR
		// broadcast comes back to the receiver.
		Intent expandIntent = new Intent("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17080_PlaylistManager.class);
		Playlist pl = null;
		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		// Builds a playlist with this podcast's ID, manual trigger, the current play order and
		// repeat off, but no tracks; the resource arrays below list the tracks.
		pl = playlistBuilder.setId("Podcast17080/podcast_playlist_546688_495624_17080").setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.stream.murotal.alquran.Podcast17080_Episode").build();

		if (pl != null)
		{
			// The playlist object reaches the manager through this static setter, not through the
			// intent.
			Podcast17080_PlaylistManager.setCurrentPlaylist(pl);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17080_track_files);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17080_track_titles);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17080_track_descriptions);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17080_track_types);
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17080_playlist.json");
			// Saving after expansion is why the receiver's expanded path does not call
			// savePlaylist.
			expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The receiver hides the spinner when expansion ends or fails.
			showRefreshProgress();
		}
		else
		{
			// If the build fails, the current playlist is shown as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Get the shuffle mode: the desired shuffle mode if non-null, otherwise
	 * the play order of the playlist or of the audio service; if neither
	 * exists, return SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode ret = null;

		if (ret == null)
		{
			// The playlist's mode comes before the service's, and SEQUENTIAL is used when neither
			// exists.
			if (playlist != null)
				ret = playlist.getShuffleMode();
			else if (audioService != null)
				ret = audioService.getShuffleMode();
			else
				ret = ShuffleMode.SEQUENTIAL;
		}

		return ret;
	}

	/**
	 * Save the position of the list view to the preferences
	 */
	private void saveListPosition()
	{
		// The first visible row and its top edge in pixels, which is negative when the row is
		// partly scrolled off; restoreListState gives both to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int offset = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);

				// The player state name and current index are stored with the list position
				// whenever there is a playlist.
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
	 * Return true if the audio service's playlist is the same as the one this
	 * activity displays
	 */
	final boolean isPlayingPlaylist()
	{
		// False whenever the service or the playlist is missing.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private Intent createShareIntent()
	{
		// Text sources in order: the active service's now-playing text plus the current URI;
		// otherwise the playlist's current item; otherwise the app title.
		String text = "";

		if (audioService != null && audioService.isActive())
		{
			String trackName = audioService.getNowPlayingText();

			// The no_track placeholder is left out, but the URI of the current item is still
			// added.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, trackName);

			AudioItem item = audioService.getCurrentItem();

			if (item != null)
			{
				if (text.length() > 0)
					text += " ";

				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			text = getNowPlayingText(item);
		}

		// Reached when no source gave any text, for example an active service with no usable text
		// and no current item.
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return sharingIntent;
	}

	/**
	 * Show the progress indicator on the refresh action, or remember to
	 * show it once the action exists
	 */
	private void showRefreshProgress()
	{
		// Before the menu exists, only the request is remembered.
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
	 * Stop the refresh action's progress indicator
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);

		// Cleared even without a menu item, so a later onCreateOptionsMenu does not start the
		// spinner again.
		startProgressWhenReady = false;
	}

	/**
	 * Start the service to save the playlist to persistent storage
	 */
	final void savePlaylist()
	{
		// The playlist goes to the manager through setCurrentPlaylist, not the intent; the
		// PLAYLIST_SAVED reply is ignored by the receiver.
		Intent expandIntent = new Intent("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.SAVE", null, this, Podcast17080_PlaylistManager.class);
		expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17080_playlist.json");
		Podcast17080_PlaylistManager.setCurrentPlaylist(playlist);
		startService(expandIntent);
	}
	
	/**
	 * Open a connection with the audio service; does nothing if the service
	 * has already been bound
	 */
	final void bindAudioService()
	{
		// Both flags are checked, so neither a live connection nor a pending bind is repeated.
		if (!audioServiceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The hooks run before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Respond to clicks on the player buttons
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			// Transport buttons send intents with the service's own action strings, and the
			// service's onStartCommand acts on them; with no service bound, play, pause and stop
			// do nothing.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					// Send that value to the AudioService; create a new intent and set
					// the data accordingly in order to trigger onStartCommand
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Example: playlist current index 3 plays track 3; with no playlist, index 0
					// is sent.
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// only this playlist's index moves and the list is redrawn.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					// The service plays another playlist; only move our own index
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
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
					// The service plays another playlist; only move our own index
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode newPlayOrder;
				ShuffleMode desired = getPlayOrder();
				String message;

				// SEQUENTIAL switches to SHUFFLE and any other mode switches to SEQUENTIAL. The
				// new mode is set only on the playlist and is not stored in the preferences.
				if (desired == ShuffleMode.SEQUENTIAL)
				{
					newPlayOrder = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					newPlayOrder = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}

				if (playlist != null)
					playlist.setShuffleMode(newPlayOrder);

				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. With no
				// playlist it starts from OFF, so the first tap sets ONE_TRACK.
				RepeatMode newRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				String message = null;

				switch (newRepeatMode)
				{
					case OFF:
						newRepeatMode = RepeatMode.ONE_TRACK;
						message = getString(R.string.repeating_current_song);
						break;
	
					case ONE_TRACK:
						newRepeatMode = RepeatMode.ALL_TRACKS;
						message = getString(R.string.repeating_all_songs);
						break;
	
					case ALL_TRACKS:
						newRepeatMode = RepeatMode.OFF;
						message = getString(R.string.repeat_is_off);
						break;
				}

				setRepeatMode(newRepeatMode, message);
			}
		}
	}

	/**
	 * Respond to items selected from the context menu for an individual item.
	 * The item ID is the position of the item in the list; the group ID is
	 * the action.
	 *
	 * @param	item item from context menu
	 *
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Only the rewind actions set invalidate, which makes the list redraw at the end.
		boolean handled = true;
		boolean invalidate = false;

		switch (item.getItemId())
		{
			// An item ID of -1 does not carry a list position, so it goes to the base class.
			case -1:
				handled = super.onContextItemSelected(item);
				break;

			// onCreateContextMenu put the list position in the item ID and the action in the group
			// ID, so the cases below use the same group numbers.
			default:
				// Need adapter position here
				int position = indexOffset + item.getItemId();

				switch (item.getGroupId())
				{
					case 1: // set as ringtone
						if (ringtoneEnabled)
							setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
						break;

					case 2: // set as notification
						if (notificationEnabled)
							setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
						break;

					case 3: // set as alarm
						if (alarmEnabled)
							setItemAsSound(position, RingtoneManager.TYPE_ALARM);
						break;

					case 4: // share track
						if (shareEnabled)
						{
							// Shares a sentence about the chosen row, not the track that is
							// playing.
							Intent sendIntent = null;

							if (playlist != null)
							{
								AudioItem ourItem = playlist.getItem(position);

								if (ourItem != null)
								{
									String text = getNowPlayingText(ourItem);
									
									if (text.length() == 0)
										text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));

									sendIntent = new Intent(android.content.Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
								}
								else
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
							else
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

							if (sendIntent != null)
								startActivity(sendIntent);
						}
						break;

					case 6: // show track information
					{
						AudioItem selectedItem = null;

						if (playlist != null)
							selectedItem = playlist.getItem(position);

						if (selectedItem != null)
						{
							// Stored so that onPrepareDialog(3) knows which item to fetch;
							// onSaveInstanceState also keeps it.
							trackInfoItem = selectedItem;
							// Getting track info dialog
							showDialog(3);
						}
						break;
					}

					case 11: // download and play
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(position);

							if (selectedItem != null)
							{
								// Items that are not downloadable, and live streams, are silently
								// ignored.
								if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream())
								{
									// A bound cache is called directly; otherwise the cache
									// service is started with a DOWNLOAD intent. Autoplay is true
									// here and false for plain download.
									if (audioCacheService != null)
										audioCacheService.requestDownload(selectedItem.getUri(), false, true);
									else
									{
										Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
										intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
						break;

					case 12: // download
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(position);

							if (selectedItem != null)
							{
								if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream())
								{
									if (audioCacheService != null)
										audioCacheService.requestDownload(selectedItem.getUri(), false, false);
									else
									{
										Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
										intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
						break;

					case 13: // cancel download
						if (playlist != null && audioCacheService != null)
						{
							AudioItem selectedItem = playlist.getItem(position);

							if (selectedItem != null)
								audioCacheService.cancelDownload(selectedItem.getUri());
						}
						break;

					case 14: // stream
						playItem(position);
						break;

					case 15: // play
						playItem(position);
						break;

					case 16: // pause
						// Pause and stop act only when the service plays this playlist and the row
						// is its current track.
						if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(position))
						{
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
						break;

					case 17: // stop
						if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(position))
						{
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
						break;

					case 18: // rewind
						if (audioService != null && playlist != null)
						{
							// The playing track seeks to 0 and its stored offset becomes 0. Any
							// other track only has its stored offset reset, so its next play
							// starts at the beginning.
							if (isPlayingPlaylist() && playlist.isCurrentIndex(position))
							{
								audioService.syncPlaylist();
								audioService.setUserInitiated(true);
								audioService.seekTo(0);

								// A zero offset now makes playItem send SEEK_TO 0.
								if (audioCacheService != null)
									audioCacheService.putInt(playlist.getUri(position), 0);

								invalidate = true;
							}
							// Not the playing item; reset the position saved in the cache
							else if (audioCacheService != null)
							{
								audioCacheService.putInt(playlist.getUri(position), 0);
								invalidate = true;
							}
						}
						break;

					case 19: // delete files
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(position);

							if (selectedItem != null)
							{
								if (audioCacheService != null)
									audioCacheService.deleteCache(selectedItem.getUri());
								else
								{
									Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
									startService(intent);
								}
							}
						}
						break;

					default:
						handled = super.onContextItemSelected(item);
						break;
				}
		}

		// The redraw lets rows update anything that depends on the offset that was just reset.
		if (invalidate)
		{
			// Change the displayed info
			BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();

			if (playlistAdapter != null)
				playlistAdapter.notifyDataSetChanged();
		}

		return handled;
	}

	/**
	 * Create the underlying view
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The theme ID is read only once, on the first creation.
		if (playerType == -1)
			playerType = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, playerType);
		}

		ListView ourList = getListView();

		// Register the ListView for context menu
		registerForContextMenu(ourList);
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17080_background_image);

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		boolean trackInfoWanted;

		// Restores the track info and menu state saved by onSaveInstanceState.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the info dialog was open; it affects the saved
			// playlist's age limit below.
			trackInfoWanted = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Puts the last status text back into the title view.
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			trackInfoWanted = false;

		// Auto-start is off at creation and is set only from outside this method.
		needsInitialSeek = false;

		// Show this view if we're not waiting for the manager to load or expand
		// the playlist.
		if (!Podcast17080_PlaylistManager.isLoadingOrExpanding(this))
		{
			// An expandable playlist is loaded through the manager and fills the list when the
			// receiver gets PLAYLIST_LOADED.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17080_track_types, R.array.Podcast17080_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// Accept a saved playlist up to a day old unless track info is involved
				loadPlaylistIfStale(!showingTrackInfo && !trackInfoWanted ? 86400000L : 0L);
			}
			else
			{
				// A playlist that needs no expansion is built at once from the four resource
				// arrays and shown.
				playlist = new PlaylistBuilder(this).setId("Podcast17080/podcast_playlist_546688_495624_17080").setTracks(this, R.array.Podcast17080_track_files, R.array.Podcast17080_track_titles, R.array.Podcast17080_track_descriptions, R.array.Podcast17080_track_types).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.stream.murotal.alquran.Podcast17080_Episode").build();
				restoreListState(ourList);
			}
		}
		else
		{
			// While the manager is busy, a fresh start works out the expandable flags itself and a
			// restored start keeps the bundle's values; the list fills when the manager's
			// broadcast arrives.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17080_track_types, R.array.Podcast17080_track_files);

			// The spinner comes back if an expansion is still running.
			if (Podcast17080_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
	}

	/**
	 * Initialize the list context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu's position is turned into a playlist index; each menu item below carries the
		// raw position as its ID and the action as its group.
		AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = indexOffset + menuInfo2.position;

		// Without a playlist or a valid index, the menu gets no header and no items.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Entries that depend on the cache appear only while the cache service is bound.
			if (audioCacheService != null)
			{
				// Items that can be downloaded but aren't in the cache
				if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isAsset() && !audioCacheService.isCached(selectedItem.getUri()))
				{
					if (AUTO_EXECUTE_NEXT)
					{
						CacheState state = null;
						// Download is offered unless the item is QUEUED, DOWNLOADING, DOWNLOADED
						// or PLAYING, and download-and-play is also hidden while it is STREAMING.
						boolean canDownload = audioCacheService != null
							&& (state = audioCacheService.getObject(selectedItem.getUri())) != CacheState.QUEUED
							&& state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;

						if (canDownload)
						{
							if (audioCacheService.getObject(selectedItem.getUri()) != CacheState.STREAMING)
								menu.add(11, menuInfo2.position, 0, R.string.audio_context_menu_download_and_play);

							menu.add(12, menuInfo2.position, 0, R.string.audio_context_menu_download);
						}
					}

					boolean downloading = audioCacheService != null && audioCacheService.getObject(selectedItem.getUri()) == CacheState.DOWNLOADING;

					if (downloading)
						menu.add(13, menuInfo2.position, 0, R.string.audio_context_menu_cancel_download);

					CacheState streamState = null;
					// Stream is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED or
					// PLAYING.
					boolean canStream = audioCacheService != null
						&& (streamState = audioCacheService.getObject(selectedItem.getUri())) != CacheState.STREAMING
						&& streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING;

					if (canStream)
						menu.add(14, menuInfo2.position, 0, R.string.audio_context_menu_stream);

					// True when the service plays this playlist and this row is its current track.
					boolean isOurs = this.audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

					if (isOurs && this.audioService.isPlaying())
						menu.add(16, menuInfo2.position, 0, R.string.audio_context_menu_pause);

					// Stop appears while the track plays or is paused, and rewind appears once its
					// position passes 0. For other rows, rewind depends on a stored offset above
					// 0.
					if (isOurs && (this.audioService.isPlaying() || this.audioService.isPaused()))
					{
						menu.add(17, menuInfo2.position, 0, R.string.audio_context_menu_stop);

						if (this.audioService != null && this.audioService.getPosition() > 0)
							menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getInt(selectedItem.getUri()) > 0)
						menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
				}
				else
				{
					// This branch covers cached items, assets and items that cannot be downloaded.
					// It reads the playlist's player state, which updateServicePlaylist copied
					// from the service.
					boolean isOurs = this.audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					PlayerState state = playlist.getPlayerState();

					if (!isOurs || state != PlayerState.Playing)
						menu.add(15, menuInfo2.position, 0, R.string.audio_context_menu_play);

					if (isOurs)
					{
						if (state == PlayerState.Playing || state == PlayerState.Preparing)
							menu.add(16, menuInfo2.position, 0, R.string.audio_context_menu_pause);

						if (state != PlayerState.Stopped)
							menu.add(17, menuInfo2.position, 0, R.string.audio_context_menu_stop);

						if (this.audioService != null && this.audioService.getPosition() > 0)
							menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getInt(selectedItem.getUri()) > 0)
						menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);

					// Delete appears only for items that are in the cache.
					if (selectedItem != null && audioCacheService.isCached(selectedItem.getUri()))
						menu.add(19, menuInfo2.position, 0, R.string.audio_context_menu_delete);
				}
			}

			// These entries do not depend on the cache. Example: an idle, uncached, downloadable
			// row with no stored offset gets download and play, download, stream, track info,
			// ringtone, notification, alarm and share.
			menu.add(6, menuInfo2.position, 0, R.string.track_info_dialog_title);

			if (ringtoneEnabled)
				menu.add(1, menuInfo2.position, 0, R.string.ringtone);

			if (notificationEnabled)
				menu.add(2, menuInfo2.position, 0, R.string.notification_sound);

			if (alarmEnabled)
				menu.add(3, menuInfo2.position, 0, R.string.alarm_sound);

			if (shareEnabled)
				menu.add(4, menuInfo2.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Create, but do not show, a dialog with the specified ID if needed.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			// Dialog 0 comes from DialogFactory.
			case 0:
				dialog = DialogFactory.create(this);
				break;

			// Opening this dialog starts the fetch in onPrepareDialog; cancelling it is handled by
			// Podcast17080CancelTaskListener.
			case 3: // getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Podcast17080CancelTaskListener(this));
				break;

			case 2: // track info
				// The inflated view is kept for onPrepareDialog and onSaveInstanceState.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				dialog = builder2.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Podcast17080ClickListener(this)).setOnCancelListener(new Podcast17080CancelListener(this)).create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	
	/**
	 * Create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// With sharing switched off, the share item is removed from the menu.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (shareProvider != null)
				{
					shareProvider.a("share_history.xml");
					// The share text is built once, when the menu is created, from the state at
					// that moment.
					Intent shareIntent = createShareIntent();
					shareProvider.a(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		ActionBarHelper.addMenuItems(inflater, menu, true);

		// The refresh item stays only for expandable playlists, and a spinner that was requested
		// earlier starts now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Destroy underlying view
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// Cancels with interruption, and clears the field so nothing refers to the task
		// afterwards.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Removes both drawables, so the view no longer holds the background image.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The user chose a list option; dispatch.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Opens the episode screen at the tapped track. CLEAR_TOP reuses an episode activity that
		// is already on the stack, and the playlist is handed over through setCurrentPlaylist.
		int index = indexOffset + position;

		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast17080_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast17080_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}

		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Respond to items selected from the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.preferences:
			{
				// Launch settings activity
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;
			}

			// The position is saved first, so restoreListState can return to it once the expanded
			// playlist arrives.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
			{
				ShuffleMode newOrder = ShuffleMode.SHUFFLE;
				break;
			}

			case R.id.shuffle_mode_off:
			{
				ShuffleMode newOrder = ShuffleMode.SEQUENTIAL;
				break;
			}

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}

				break;

			// Opens the current track only while the service plays this playlist and a track is
			// current; otherwise a toast is shown.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null)
				{
					boolean isPlaylist = playlist.matches(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();

					if (isPlaylist && index != -1)
					{
						Intent intent = new Intent(this, Podcast17080_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast17080_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}

		// Anything not marked handled goes to ActionBarHelper and then to the base class.
		handled = handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Pause activity
	 */
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// Saved on every pause, so restoreListState can return to the same place.
		saveListPosition();
	}

	/**
	 * Fill in the track info dialog, or start loading the track info
	 * for the getting track info dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled from the trackInfo fields each time it is shown. Each section's
		// heading, divider line and text appear only when its string is non-empty.
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							titleView.setText(trackInfoTitle);
						else
							titleView.setText(getString(R.string.track_has_no_title));
					}

					View header = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (header != null)
							header.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
							header.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					header = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (header != null)
							header.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
							header.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					header = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (header != null)
							header.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
							header.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (header != null)
							header.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
							header.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					header = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (header != null)
							header.setVisibility(View.VISIBLE);

						if (line != null)
							line.setVisibility(View.VISIBLE);

						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							// Posted to the scroll view, so it runs after onPrepareDialog returns
							// and the dialog's content is in place.
							if (scrollView != null)
								scrollView.post(new Podcast17080ScrollRunnable(this, scrollView));
						}
					}
					else
					{
						if (header != null)
							header.setVisibility(View.GONE);

						if (line != null)
							line.setVisibility(View.GONE);

						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts a new fetch every time it is shown. The result arrives through a
			// callback that ends in showTrackInfo.
			AudioItem selectedItem = trackInfoItem;

			if (selectedItem != null)
			{
				if (selectedItem.getTrackType().isLiveStream())
				{
					// A live stream is queried with MetadataTask. One whose URI equals lastBadHtml
					// shows the empty placeholder at once.
					if (onBlinkEvent(selectedItem.getUri()))
					{
						trackInfoItem = selectedItem;
						Podcast17080TrackCallback callback = new Podcast17080TrackCallback(this, selectedItem);
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{selectedItem.getUri()});
					}
					else
					{
						showTrackInfo(selectedItem, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = selectedItem;
					Podcast17080InfoCallback callback = new Podcast17080InfoCallback(this, selectedItem);

					// Asset files are opened from the app's assets, under a folder named after the
					// playlist ID when there is one. Example: ID "folder" and URI "track.mp3" give
					// "folder/track.mp3".
					if (selectedItem.isAsset())
					{
						MetadataLoadTask task1 = new MetadataLoadTask(callback);
						trackInfoTask = task1;

						try
						{
							String filePath = selectedItem.getUri();
							String playlistFolder = playlist != null ? playlist.getId() : null;

							if (playlistFolder != null && !"".equals(playlistFolder))
								filePath = playlistFolder + "/" + filePath;

							task1.execute(getAssets().openFd(filePath));

						}
						catch (IOException e)
						{
							// If the file can't be opened, the pending state is cleared and a
							// fallback runnable is posted instead of the task.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null)
								handler.post(new Podcast17080InfoFallback(this, selectedItem));
						}
					}
					else
					{
						// Other items are fetched from their URI by StreamLoadTask.
						StreamLoadTask task1 = new StreamLoadTask(callback);
						trackInfoTask = task1;
						task1.execute(new String[]{selectedItem.getUri()});
					}
				}
			}
			else
			{
				// With no item to fetch, an error toast is posted.
				if (handler != null)
					handler.post(new Podcast17080InfoErrorToast(this));
			}
		}
	}

	/**
	 * Show the go-to-current-track item only if the audio service plays
	 * this playlist
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.goto_current_track);

		if (item != null)
		{
			if (playlist != null && audioService != null)
			{
				// Visible only when the service plays this playlist and there is a current index.
				boolean visible = playlist.matches(audioService.getPlaylist());
				// Current item might be -1, which indicates that nothing has happened
				// or that the playlist has changed.
				int index = playlist.getCurrentIndex();
				visible = visible && index != -1;
				item.setVisible(visible);
			}
			else
				item.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists need this. An EXPANDED status expands again, a SAVED status
		// reloads a file up to a day old, and other statuses do nothing.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17080_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylistIfStale(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, when the list view applies it.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applied once and then cleared, so a later resume does not jump back.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	/**
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// Also kept in the field, so onResume can apply it if the activity is not recreated.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		// Written only while a fetch is pending; its presence makes onCreate treat track info as
		// wanted.
		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);

		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll is read from the live view only while the dialog shows; otherwise the key is
		// left out and the restore defaults to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Start the activity and connect to the audio service
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), playerType);

		// This can change externally, so uncache it.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding here and unbinding in onStop keeps the service connected only while the activity
		// is visible.
		bindAudioService();

		// Same guard as bindAudioService: no second bind while one is live or pending.
		if (!audioCacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for audio cache event broadcasts, which are used when
		// file downloads occur
		if (audioCacheReceiver == null)
		{
			// Each receiver is registered only while its field is null, so a second onStart cannot
			// register it twice. onStop unregisters all four and clears the fields.
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17080$AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null)
				this.registerReceiver(audioCacheReceiver, filter);
		}

		// Register for audio service broadcasts
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17080$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast17080$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
				this.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17080$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
				this.registerReceiver(playlistManagerReceiver, filter);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		boolean first = playlistExpandable;

		if (first)
		{
			// Save the playlist unless the manager is saving or expanding it
			if (!Podcast17080_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		// Stops the cache clean-up so it cannot touch the adapter after the activity stops.
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Both flags are reset, so the next onStart binds again.
		if (audioServiceBound)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			serviceBinding = false;
		}
		
		// The adapter is cut off from the cache before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

		if (adapter != null)
			adapter.setCache((KeyValueCache)null);

		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			cacheBindRequested = false;
		}

		// Unregistering all four receivers matches their registration in onStart.
		if (audioCacheReceiver != null)
		{
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cleared so these views are looked up again after restart; hideRefreshProgress also
		// cancels any deferred spinner.
		trackTitleView = null;
		progressBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
}
