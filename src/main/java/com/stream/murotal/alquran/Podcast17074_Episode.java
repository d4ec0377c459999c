/*
 * Shows one episode of the current playlist as a player screen with play and pause buttons, a seek
 * bar, status text and download actions. onStart resolves the playlist, loads the track into the
 * views, binds AudioService and AudioCacheService and registers three broadcast receivers. onStop
 * saves the cache, unbinds the services and unregisters the receivers, so service calls work only
 * between those two callbacks and most uses check audioService or cacheService for null. The
 * receivers and click listeners reach back through package-level fields and the static helpers to
 * read currentTrack, playlist and the bound services. Playback starts when a PLAY intent goes to
 * AudioService through startAndBind; per-URI positions and CacheState values are kept in the cache
 * service.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast17074_Episode extends SherlockActivity {

	/**
	 * Set from Podcast17074_PlaylistManager in onStart and onNewIntent. It is null until then, and
	 * most methods do nothing while it is null.
	 */
	Playlist playlist;
	/**
	 * Stays -1 until onCreate looks the title resource up by the podcast name; a negative result
	 * makes the action bar fall back to app_name.
	 */
	int titleResId = -1;
	/**
	 * Index of the shown track in playlist, or -1 while none is loaded. loadTrack sets it only
	 * when the item exists, and onSaveInstanceState stores it under Track.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	/**
	 * The mode used by the context menu's play entry; onStart reloads it from PodcastPreferences
	 * on every start.
	 */
	PlayMode playMode = PlayMode.STREAM;
	SeekBar seekBar;
	AudioService audioService;
	boolean serviceBound;
	/**
	 * Marks a bind to AudioService that has been requested but not yet cleared by onStop, so
	 * onStart does not request a second one; onStop resets this flag and serviceBound together.
	 */
	private boolean serviceBinding;
	private Podcast17074_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17074_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/** The elapsed time shows while set; EpisodeBlinker2 flips it. */
	boolean blinkVisible;
	/**
	 * Plays the same role for AudioCacheService that serviceBinding plays for AudioService.
	 */
	private boolean cacheServiceBinding;
	boolean serviceConnected;
	private Podcast17074_Episode$AudioCacheServiceReceiver cacheReceiver;
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private TextView statusText;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Static and true; it gates the download entries of the context menu and the download items of
	 * the options menu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * The cache receiver posts its delayed runnable here after a DELETED broadcast.
	 */
	final Handler handler = new Handler();
	private EpisodeAltClickListener playClickListener;
	private EpisodeActionClickListener5 pauseClickListener;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;
	private ProgressTimer timeBlinker;
	/**
	 * Posted on the seek bar one second after refreshSeekBar finds this track playing.
	 */
	Runnable progressUpdater;
	private static ActionBarHelper2 sNavIconHelper;

	/**
	 * The listeners, service connections and blinker are built once per activity instance and each
	 * holds this instance.
	 */
	public Podcast17074_Episode() {
		playClickListener = new EpisodeAltClickListener(this, (byte) 0);
		pauseClickListener = new EpisodeActionClickListener5(this, (byte) 0);
		audioServiceConnection = new EpisodeServiceConnection8(this);
		cacheServiceConnection = new PodcastEpisodeCacheConnection(this);
		timeBlinker = new ProgressTimer(new EpisodeBlinker2(this));
		progressUpdater = new EpisodeProgressUpdater5(this);
	}

	/**
	 * Adds the entry in group 0 at order 0 only when no item with id i exists yet, so repeated
	 * calls for one id leave a single entry; j is the title's string resource.
	 */
	private static void addMenuItem(ContextMenu contextmenu, int i, int j) {
		if (contextmenu.findItem(i) == null)
			contextmenu.add(0, i, 0, j);
	}

	/**
	 * Fills every track view for index i and brings the status, seek bar, menus and buttons in
	 * line with both services. Nothing changes, currentTrack included, when there is no playlist
	 * or getItem(i) returns null.
	 */
	private void loadTrack(int i) {
		if (playlist != null) {
			AudioItem audioitem = playlist.getItem(i);
			if (audioitem != null) {
				currentTrack = i;
				String title = audioitem.getTitle();
				String description = audioitem.getDescription();
				String dateText;
				if(audioitem.getDate() != null && audioitem.getDate().length() > 0)
				{
					Date date = DateParser.parse(audioitem.getDate());
					Date now = new Date();
					if(date != null)
					{
						// A parsed date is shown relative to now with a minimum resolution of
						// 60000 ms (one minute). An unparseable date is shown as its raw text, and
						// a missing one leaves dateText empty so the date view is hidden.
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
					} else
					{
						dateText = audioitem.getDate();
					}
				} else
				{
					dateText = "";
				}

				TextView titleView = (TextView)findViewById(R.id.title_text);
				if(titleView != null)
					titleView.setText(title);
				TextView trackView = (TextView)findViewById(R.id.track_text);
				if(currentTrack != -1 && playlist != null)
				{
					// The track text is 1-based: currentTrack 0 in a playlist of 12 passes 1 and
					// 12 to x_of_y.
					String trackText = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size()));
					if(trackView != null)
					{
						trackView.setText(trackText);
						// Visibility 0 is View.VISIBLE and 8 is View.GONE, here and in the rest of
						// this class.
						trackView.setVisibility(0);
					}
				} else
				if(trackView != null)
					trackView.setVisibility(8);
				TextView dateView = (TextView)findViewById(R.id.date_text);
				if(dateText != null && dateText.length() > 0)
				{
					if(dateView != null)
					{
						dateView.setText(dateText);
						dateView.setVisibility(0);
					}
				} else
				if(dateView != null)
					dateView.setVisibility(8);
				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if(descriptionView != null)
				{
					if(description != null)
					{
						descriptionView.setText(description);
					} else
					{
						// A null description shows the no_description text, while an empty one is
						// shown as it is.
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if(artist.length() > 0){
					if(artistHeading != null)
						artistHeading.setVisibility(0);
					if(artistLine != null)
						artistLine.setVisibility(0);
					if(artistView != null)
					{
						artistView.setText(artist);
						artistView.setVisibility(0);
					}
				}
				else{
					if(artistHeading != null)
						artistHeading.setVisibility(8);
					if(artistLine != null)
						artistLine.setVisibility(8);
					if(artistView != null)
						artistView.setVisibility(8);
				}

				// The status first shows the cache state stored for this URI; the player-state
				// branches below may overwrite it.
				updateStatus(audioitem.getUri());
				// The duration is in seconds and the seek bar works in milliseconds, so 95 s gives
				// a max of 95000. A duration of 0 or less leaves the old total text and max in
				// place.
				if(audioitem.getDuration() > 0)
				{
					setTotalTimeText(TimeFormatter.formatSeconds(audioitem.getDuration()));
					if(getSeekBar() != null)
						seekBar.setMax(audioitem.getDuration() * 1000);
				}
				// This runs after the new max is set because ProgressBar.setProgress clamps to the
				// current max.
				restoreProgress(audioitem.getUri());
				updateMenuItems();
				updateDownloadMenu();
				// The branches below apply the service's current state the same way
				// applyPlayerState does, so the screen matches a player that was already running
				// when the track was loaded.
				if(audioService != null)
				{
					updateButtons(audioService.isPlaying());
					PlayerState playerstate = audioService.getState();
					if(playerstate == PlayerState.Playing)
					{
						refreshSeekBar();
						stopTimeBlinker();
						showStatus(getStatusOrDefault(getCurrentUri(), CacheState.PLAYING));
					} else
					if(playerstate == PlayerState.Paused)
					{
						startTimeBlinker();
						showStatus(CacheState.PAUSED);
					} else
					if(playerstate == PlayerState.Stopped)
					{
						resetProgress();
						stopTimeBlinker();
						showStatus(getStatusOrDefault(getCurrentUri(), CacheState.STOPPED));
					} else
					if(playerstate == PlayerState.Preparing)
					{
						stopTimeBlinker();
						if(playlist != null)
						{
							AudioItem current = playlist.getItem(currentTrack);
							if(current != null && current.isRemote()
									&& (cacheService == null || !cacheService.isCached(current.getUri())))
							{
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				String podcastTitle = "Podcast (" + ActionBarHelper.getTitle(this, titleResId) + ")";
			}
		}
	}

	/**
	 * Starting the service before binding keeps it running as a started service after onStop
	 * unbinds. Flag 1 is Context.BIND_AUTO_CREATE. Only calls made while unbound bind the service;
	 * once it is bound, the seek bar is refreshed right away.
	 */
	private void startAndBind(Intent intent) {
		startService(intent);
		if(!serviceBound)
		{
			serviceBinding = true;
			bindService(intent, audioServiceConnection, 1);
		} else
		{
			refreshSeekBar();
		}
	}

	// Static entry points used by the receivers and listeners of this screen.
	static void changeTrack(Podcast17074_Episode episode, int index) {
		episode.loadTrack(index);
	}

	/**
	 * The bar is looked up lazily and stays visible only while progress is below max: 300 of 1000
	 * shows it, and 1000 of 1000 hides it.
	 */
	static void showDownloadProgress(Podcast17074_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
		}
	}

	static void startPlayback(Podcast17074_Episode episode, Intent intent) {
		episode.startAndBind(intent);
	}

	/**
	 * Playing prefers a state stored in the cache, for example DOWNLOADED, over PLAYING. Stopped
	 * resets the bar to 0:00, and a stored STOPPED or READY then empties the status. Preparing
	 * shows buffering only for a remote item that is not known to be cached.
	 */
	static void applyPlayerState(Podcast17074_Episode episode, PlayerState playerstate) {
		episode.updateButtons(playerstate == PlayerState.Playing);
		if (playerstate == PlayerState.Playing) {
			episode.refreshSeekBar();
			episode.stopTimeBlinker();
			episode.showStatus(episode.getStatusOrDefault(episode.getCurrentUri(), CacheState.PLAYING));
		} else if (playerstate == PlayerState.Paused) {
			episode.startTimeBlinker();
			episode.showStatus(CacheState.PAUSED);
		} else if (playerstate == PlayerState.Stopped) {
			episode.resetProgress();
			episode.stopTimeBlinker();
			episode.showStatus(episode.getStatusOrDefault(episode.getCurrentUri(), CacheState.STOPPED));
		} else if (playerstate == PlayerState.Preparing) {
			episode.stopTimeBlinker();
			if (episode.playlist != null) {
				AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
				if (audioitem != null && audioitem.isRemote()
						&& (episode.cacheService == null || !episode.cacheService.isCached(audioitem.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showCacheState(Podcast17074_Episode episode, CacheState cachestate) {
		episode.showStatus(cachestate);
	}

	static void play(Podcast17074_Episode episode, PlayMode playmode) {
		episode.playTrack(playmode);
	}

	/**
	 * Does nothing without a URI, a bound cache service and a playlist. With the audio service
	 * bound, its position is stored with the state through putObjectWithFlag; when it is unbound
	 * the position counts as -1 and only the state is stored.
	 */
	static void storeCacheState(Podcast17074_Episode episode, String uri, CacheState cachestate) {
		if (uri != null && episode.cacheService != null && episode.playlist != null) {
			int position;
			if (episode.audioService != null) {
				position = episode.audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				episode.cacheService.putObjectWithFlag(uri, position, cachestate);
			} else {
				episode.cacheService.putObject(uri, cachestate);
			}
		}
	}

	static void hideDownloadProgress(Podcast17074_Episode episode) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null)
			episode.downloadProgress.setVisibility(8);
	}

	static void showPlayButton(Podcast17074_Episode episode) {
		episode.updateButtons(false);
	}

	/**
	 * Does nothing unless playlist holds a valid currentTrack. A bound service is first given this
	 * playlist with caching on, and then the PLAY intent names currentTrack as TRACK_INDEX. Assets
	 * and cached remote files play at once; uncached remote files stream in STREAM mode and are
	 * queued for download in any other mode. Items that are neither assets nor remote are left
	 * alone.
	 */
	private void playTrack(PlayMode playmode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)){
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}

			AudioItem audioitem = playlist.getItem(currentTrack);
			if (audioitem != null) {
				if (audioitem.isAsset()) {
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// The seek bar progress becomes the SEEK_TO start and is also stored under the
					// item's URI, where restoreProgress later finds it.
					int seekTo = getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
					if (cacheService != null)
						cacheService.putInt(audioitem.getUri(), seekTo);
					showStatus(CacheState.PLAYING);
					startAndBind(intent);
				} else if (audioitem.isRemote()) {
					// Remote items need the cache service to check for or fetch the file, so an
					// unbound cache service stops here with a toast.
					if (cacheService == null)
						Toast.makeText(this, R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					else {
						// isCached true takes the same play path as a local item. The status
						// reads STREAMING only if the service is already streaming this same file.
						if (cacheService.isCached(audioitem.getUri())) {
							Intent intent = new Intent(
									"com.stream.murotal.alquran.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra(
									"com.stream.murotal.alquran.extra.SEEK_TO",
									seekTo);
							cacheService.putInt(audioitem.getUri(), seekTo);
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& audioService.isStreaming())
								showStatus(CacheState.STREAMING);
							else
								showStatus(CacheState.PLAYING);
							startAndBind(intent);
						} else if (playmode == PlayMode.STREAM) {
							Intent intent = new Intent(
									"com.stream.murotal.alquran.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra(
									"com.stream.murotal.alquran.extra.SEEK_TO",
									seekTo);
							cacheService.putInt(audioitem.getUri(), seekTo);
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& audioService.isPlayingLocalFile())
								showStatus(CacheState.PLAYING);
							else
								showStatus(CacheState.STREAMING);
							startAndBind(intent);
						} else if (canDownload(audioitem.getUri())) {
							String uri = audioitem.getUri();
							if (uri != null
									&& uri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									cacheService.putInt(
											audioitem.getUri(),
											getSeekPosition());
									// The flags match the download-and-play context entry (id 11),
									// whose fallback intent sends AUTOPLAY true. A false return
									// shows a toast.
									if (!cacheService.requestDownload(uri, false, true))
										Toast.makeText(
												this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG)
												.show();
								} else
									Toast.makeText(
											this,
											R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG)
											.show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * STOPPED and READY clear the text, and every other state shows its own label. The TextView is
	 * looked up lazily because onStop clears the field.
	 */
	private void showStatus(CacheState cachestate) {
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (cachestate == CacheState.STOPPED || cachestate == CacheState.READY)
				statusText.setText("");
			else
			{
				statusText.setText(cachestate.getLabel(this));
			}
		}
	}

	/**
	 * False while the cache service is unbound. Otherwise true for every state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so NONE, PAUSED, CANCELLED or ERROR allow a new
	 * download.
	 */
	private boolean canDownload(String s) {
		boolean flag = false;
		if (cacheService != null) {
			CacheState cachestate = cacheService.getObject(s);
			if (cachestate != CacheState.QUEUED
					&& cachestate != CacheState.DOWNLOADING
					&& cachestate != CacheState.DOWNLOADED
					&& cachestate != CacheState.PLAYING)
				flag = true;
		}
		return flag;
	}

	/**
	 * True when the service is bound and holds a playlist that matches this one. It checks neither
	 * the track index nor whether audio is playing.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * True only for QUEUED or DOWNLOADING, and false while the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String s) {
		boolean flag = false;
		if (cacheService != null) {
			CacheState cachestate = cacheService.getObject(s);
			if (cachestate == CacheState.QUEUED
					|| cachestate == CacheState.DOWNLOADING)
				flag = true;
		}
		return flag;
	}

	/**
	 * Same test as isCurrentTrackPlaying, plus the service's track index must equal currentTrack.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Looked up lazily because onStop sets seekBar to null.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the state stored for URI s unless it is NONE or the cache service is unbound. For
	 * example, a stored DOWNLOADED wins over a PLAYING default.
	 */
	final CacheState getStatusOrDefault(String s, CacheState cachestate) {
		CacheState current;
		if (cacheService != null) {
			current = cacheService.getObject(s);
		} else {
			current = CacheState.NONE;
		}
		return current == CacheState.NONE ? cachestate : current;
	}

	/**
	 * Leaves the status untouched while the cache service is unbound.
	 */
	final void updateStatus(String s) {
		if (cacheService != null) {
			showStatus(cacheService.getObject(s));
		}
	}

	/**
	 * Null and empty never match, which also stops an empty URI from matching the empty string
	 * that getCurrentUri returns without a playlist.
	 */
	final boolean isCurrentFile(String s) {
		return s != null && s.length() > 0 && s.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service holds this playlist at currentTrack. PAUSED is stored in the
	 * cache before the PAUSE intent goes out, so the stored state reads PAUSED even before the
	 * service reports back.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack) {
			if (cacheService != null) {
				cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
			}
			startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(String s) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
			statusText.setText(s);
	}

	/**
	 * Milliseconds from the seek bar, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Returns an empty string without a playlist. With a playlist it reads the item at
	 * currentTrack, so callers need a loaded track.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * A stored position of 0 or less resets the seek bar and time text to the start.
	 */
	final void restoreProgress(String s) {
		// Positions come from the cache under URI s, where the POSITION_CHANGED handler and
		// playTrack store them. Nothing changes while the cache service is unbound.
		if (cacheService != null) {
			int position = cacheService.getInt(s);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
		}
	}

	/**
	 * The go-to-current item is hidden when the service is unbound, no track is loaded, the
	 * service holds another playlist, or the playlist's current index already equals currentTrack.
	 * For example, viewing track 2 while index 5 is current shows it. The menu is invalidated only
	 * when the visibility flips.
	 */
	final void updateMenuItems() {
		boolean visible = true;
		if (gotoCurrentTrackItem != null) {
			boolean wasVisible = gotoCurrentTrackItem.isVisible();
			if (audioService == null || currentTrack == -1 || !isCurrentTrackPlaying()
					|| (playlist != null && playlist.getCurrentIndex() == currentTrack)) {
				visible = false;
			}
			if (wasVisible != visible) {
				gotoCurrentTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String s) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
			totalTimeText.setText(s);
	}

	/**
	 * Download and cancel are offered only for remote items where isCached is false, delete where
	 * it is true; the menu is rebuilt only if some visibility flipped.
	 */
	final void updateDownloadMenu() {
		boolean changed = false;
		if (cacheService != null && playlist != null) {
			String s = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean remoteNotCached = audioitem != null && audioitem.isRemote() && !cacheService.isCached(s);
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = remoteNotCached && canDownload(s);
				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				// Here cancel requires the stored state to be exactly DOWNLOADING.
				boolean visible = remoteNotCached
						&& (cacheService != null && cacheService.getObject(s) == CacheState.DOWNLOADING);
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean visible = audioitem != null && audioitem.isRemote() && cacheService.isCached(s);
				if (wasVisible != visible) {
					deleteItem.setVisible(visible);
					changed = true;
				}
			}
		} else {
			// Without the cache service or a playlist, all three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String s) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
			currentTimeText.setText(s);
	}

	/**
	 * Puts the bar at 0 and the time at 0:00 without touching the cache, so a stored position is
	 * kept.
	 */
	final void resetProgress() {
		String s = "0:00";
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText(s);
	}

	/**
	 * Looks the seek bar up again on every call because onStop drops it. Does nothing while the
	 * audio service is unbound.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean active = playlist != null && playlist.matches(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack;
			// Live values come from the service only when it is prepared and playing this playlist
			// at currentTrack; otherwise the position saved in the cache for the shown track is
			// used.
			if (audioService.isPrepared() && active) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				} else
					setTotalTimeText("0:00");
				// While audio is playing, progressUpdater is scheduled one second ahead.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000L);
			} else {
				AudioItem audioitem = null;
				if (playlist != null)
					audioitem = playlist.getItem(currentTrack);
				if (cacheService != null && audioitem != null) {
					int saved = cacheService.getInt(audioitem.getUri());
					if (saved > 0) {
						seekBar.setProgress(saved);
						setCurrentTimeText(TimeFormatter.formatMillis(saved));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else
					seekBar.setProgress(0);
			}
			// A new PodcastSeekListener replaces the old one on each call. The buttons show pause
			// only when the service is playing this very track.
			seekBar.setOnSeekBarChangeListener(new PodcastSeekListener(this));
			updateButtons(audioService.isPlaying() && active);
		}
	}

	/**
	 * Called for the Paused state: it runs timeBlinker.
	 */
	final void startTimeBlinker() {
		if (timeBlinker != null)
			timeBlinker.start();
	}

	/**
	 * Called for Playing, Stopped and Preparing. It stops timeBlinker and shows the time text
	 * again. Does nothing until currentTimeText has been found.
	 */
	final void stopTimeBlinker() {
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(0);
		}
	}

	/**
	 * flag true means playing: the pause button shows, play is gone, and a tap on the buttons
	 * container pauses. false gives the reverse. The views are looked up lazily.
	 */
	private void updateButtons(boolean flag) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			View.OnClickListener onclicklistener;
			if (flag) {
				onclicklistener = pauseClickListener;
			} else {
				onclicklistener = playClickListener;
			}
			buttonsView.setOnClickListener(onclicklistener);
		}
		if (playButton != null) {
			playButton.setVisibility(flag ? 8 : 0);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(flag ? 0 : 8);
		}
	}

	/**
	 * The hook runs before finish, while the activity is still open.
	 */
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Ids 11 to 19 are the entries that onCreateContextMenu adds. Download and delete use the
	 * bound cache service when there is one and otherwise send an intent with the current URI to
	 * AudioCacheService. Cancel (13) needs the bound service. Entry 14 always streams, while 15
	 * plays in the mode taken from the preferences.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean handled = true;
		switch (menuitem.getItemId()) {
		case 11:
			if (cacheService != null) {
				// The third argument true matches the AUTOPLAY true sent by the fallback intent
				// below.
				cacheService.requestDownload(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12:
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			playTrack(playMode);
			break;
		case 16:
			if (isCurrentTrackActive())
				pausePlayback();
			break;
		case 17:
			if (isCurrentTrackPlaying()) {
				startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			// Rewind seeks the service to 0 and stores 0 under the URI of the playlist's current
			// item. The bar resets only when that item is the shown track.
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem audioitem = playlist.getCurrentItem();
					if (audioitem != null) {
						cacheService.putInt(audioitem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			handled = super.onContextItemSelected(menuitem);
			break;
		}
		return handled;
	}

	/**
	 * Wires the buttons and their context menus, sets up the action bar title and background, and
	 * restores currentTrack from the saved state.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast17074);
		TextView textview = (TextView) findViewById(R.id.status_text);
		if (textview != null)
		{
			try
			{
				textview.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ignored) {
				// keep the layout's colour
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the play button, the pause button or the buttons container opens the
			// menu built by onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
		// The title resource is resolved by name only once per instance.
		if (titleResId == -1)
		{
			titleResId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17074");
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			ActionBarHelper.setupActionBar(actionbar, true, sNavIconHelper.getIcon(this, "list"));
			if (titleResId >= 0)
			{
				ActionBarHelper.setTitle(actionbar, ActionBarHelper.getTitle(this, titleResId));
			} else
			{
				ActionBarHelper.setTitle(actionbar, getString(R.string.app_name));
			}
		}
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17074_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null){
			// The alpha of 0x7F makes this dark tint about half transparent over the background
			// image.
			frosting.setBackgroundColor(0x7F333333);
		}
		if (bundle != null){
			// Track is written by onSaveInstanceState; Bundle.getInt reads a missing key as 0.
			currentTrack = bundle.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17074_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		ActivityHooks.onCreate(this);
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
		// screen.
		setVolumeControlStream(3);
	}

	/**
	 * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int i) {
		Dialog dialog;
		switch (i) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(i);
			break;
		}
		return dialog;
	}

	/**
	 * Keeps the old playlist when the manager returns none. An intent without TRACK_INDEX leaves
	 * the shown track alone.
	 */
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast17074_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;
			int i = intent.getIntExtra("TRACK_INDEX", -1);
			if (i != -1)
				loadTrack(i);
		}
	}

	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", currentTrack);
	}

	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Builds the long-press menu from the shown track's cache state and the player's state.
	 * Without a bound cache service or a playlist, only the header is set.
	 */
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		if (contextmenu != null) {
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem audioitem = playlist.getItem(currentTrack);
				// Remote items where isCached is false get download, cancel and stream entries;
				// others get play, pause and stop.
				if (audioitem != null && audioitem.isRemote() && !cacheService.isCached(getCurrentUri())) {
					if (downloadsEnabled && canDownload(getCurrentUri())) {
						addMenuItem(contextmenu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(contextmenu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(contextmenu, 13, R.string.audio_context_menu_cancel_download);
					}
					String s = getCurrentUri();
					CacheState cachestate;
					// Streaming is offered unless the track is already streaming, downloading,
					// downloaded, playing or paused, so QUEUED, NONE, CANCELLED and ERROR allow
					// it.
					boolean canStream = cacheService != null
							&& (cachestate = cacheService.getObject(s)) != CacheState.STREAMING
							&& cachestate != CacheState.DOWNLOADING
							&& cachestate != CacheState.DOWNLOADED
							&& cachestate != CacheState.PLAYING
							&& cachestate != CacheState.PAUSED;
					if (canStream) {
						addMenuItem(contextmenu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
					}
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
				}
				// Rewind appears only when the seek bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(contextmenu, 18, R.string.audio_context_menu_rewind);
				}
				if (cacheService.isCached(getCurrentUri())) {
					addMenuItem(contextmenu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Keeps the go-to, download, cancel and delete items for updateMenuItems, updateDownloadMenu
	 * and onPrepareOptionsMenu. The share item is filled only while shareEnabled is set and is
	 * removed otherwise.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareactionprovider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareactionprovider != null) {

					shareactionprovider.a("share_history.xml");

					String shareText = "";
					String activityTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem audioitem = playlist.getItem(currentTrack);
						if (audioitem != null) {
							String text = audioitem.getTitle();
							String author = audioitem.getArtist();
							String album = audioitem.getAlbum();
							String dateString = audioitem.getDate();
							boolean hasAuthor = author != null && author.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = dateString != null && dateString.length() > 0;
							// Author, album and a parsed date are joined in brackets after the
							// title. For example, title Ep with author A and album B becomes "Ep
							// (A, B" plus ", " and the date, then ")". With none of the three, the
							// title stands alone, and the URI is always appended after a space.
							if (hasAuthor || hasAlbum || hasDate) {
								String details = text + " (";
								if (hasAuthor) {
									details = details + author;
									if (hasAlbum) {
										details = details + ", " + album;
									}
									if (hasDate) {
										Date date = DateParser.parse(dateString);
										if (date != null) {
											details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if (hasAlbum) {
									details = details + album;
									if (hasDate) {
										Date date = DateParser.parse(dateString);
										if (date != null) {
											details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}
								text = details + ")";
							}
							shareText = text + " " + audioitem.getUri();
						}
					} else {
						// Without a playlist the activity title is shared instead.
						shareText = activityTitle;
					}
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareText));
					shareactionprovider.a(intent);

				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuinflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The download item fetches without playback: both flags are false, and the fallback sends
	 * AUTOPLAY false. Unhandled items go to ActionBarHelper first and then to the superclass, and
	 * false is returned only when neither takes them.
	 */
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean handled = true;
		switch (menuitem.getItemId()) {
		case R.id.stop:
			if (isCurrentTrackPlaying()) {
				startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					loadTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem audioitem = playlist.getCurrentItem();
					if (audioitem != null) {
						cacheService.putInt(audioitem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, menuitem) && !super.onOptionsItemSelected(menuitem)) {
				handled = false;
			}
			break;
		}
		return handled;
	}

	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
	}

	/**
	 * Sets every visibility outright each time the menu is shown, whereas updateMenuItems and
	 * updateDownloadMenu change only items whose visibility flipped. The go-to item needs a
	 * matching service playlist and a current index that is neither -1 nor currentTrack; the
	 * download items also need downloadsEnabled.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(samePlaylist && index != -1 && index != currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && cacheService != null && playlist != null) {
			String s = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean remoteNotCached = audioitem != null && audioitem.isRemote() && !cacheService.isCached(s);
			if (downloadItem != null)
				downloadItem.setVisible(remoteNotCached && canDownload(s));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(remoteNotCached && isQueuedOrDownloading(s));
			if (deleteItem != null)
				deleteItem.setVisible(
						audioitem != null && audioitem.isRemote() && cacheService.isCached(s));
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	/**
	 * Runs each time the screen becomes visible. It fetches the playlist if missing, reloads the
	 * previous currentTrack or else the intent's TRACK_INDEX, re-reads the play mode, binds both
	 * services once and registers the three receivers.
	 */
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		if (playlist == null)
		{
			playlist = Podcast17074_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null){
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						loadTrack(index);
				}
			}
		}
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// The binding flags stop a second bind while one is pending; onStop resets them.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// This intent is used only to bind; bindService does not deliver it to onStartCommand.
			// Flag 1 is Context.BIND_AUTO_CREATE.
			startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, 1);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheServiceConnection, 1);
		}
		// Receivers are created and registered only when null, and onStop unregisters and nulls
		// them, so each receiver is registered once per start.
		if (audioServiceReceiver == null) {
			IntentFilter intentfilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast17074_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentfilter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter(
					"com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast17074_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, downloaderFilter);
		}
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Podcast17074_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, cacheFilter);
		}
		// Uses the audio service if it is already bound and does nothing otherwise.
		refreshSeekBar();
	}

	/**
	 * Saves the cache under Podcast17074_cache.dat, the name that the cache receiver's LOADED
	 * branch matches. Without a bound cache service, the save is requested by a SAVE_CACHE intent
	 * instead.
	 */
	protected void onStop() {
		super.onStop();
		if (cacheService != null) {
			cacheService.saveCache("Podcast17074_cache.dat");
		} else {
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17074_cache.dat");
			startService(intent);
		}
		// The flags and service fields are cleared after unbinding so that onStart binds again and
		// the null checks elsewhere treat the service as gone.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The cached views are dropped so that the lazy lookups find them again after the next
		// start.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}

	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// The image and background drawables are detached from the view before the reference is
		// dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	static {
		// Shared by all instances; onCreate asks it for the list icon.
		sNavIconHelper = new ActionBarHelper2();
	}
}
