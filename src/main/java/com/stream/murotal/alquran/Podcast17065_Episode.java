/*
 * Shows one episode from a playlist and controls its playback, download and cached copy. onStart
 * loads the playlist and track, binds the audio and cache services, and registers three nested
 * receivers; onStop saves the cache file, unbinds, unregisters and drops cached views. The
 * receivers forward service broadcasts into the activity's package-private helpers. Each broadcast
 * that names a file is checked against getCurrentUrl, so events for other episodes are ignored.
 * currentTrack indexes into playlist and drives every view update. The status text, seek bar,
 * play/pause buttons and download menu items are rebuilt from the player state and the cache state
 * stored per URL.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

/**
 * Podcast episode display.
 */
public class Podcast17065_Episode extends SherlockActivity {

	/**
	 * Turns downloader broadcasts into progress, status and menu updates. It holds a strong
	 * reference to the activity and calls its helpers directly, so it must be unregistered in
	 * onStop together with the others.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {

				String remoteFile = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				// The URI is matched before any other extra is read. A missing or empty URI never
				// matches, even though getCurrentUrl returns "" when there is no playlist.
				if (remoteFile != null && remoteFile.length() > 0 && remoteFile.equals(episode.getCurrentUrl())) {

					long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
					long maxProgress = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

					// A total of zero or less means the size is unknown. In that case only the
					// byte count is shown and the progress bar keeps its previous state.
					if (maxProgress > 0) {
						episode.showStatus(TimeFormatter.formatProgress(context, progress, maxProgress, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both byte counts go through the same scaleBytes call because ProgressBar
						// takes int values, and a long byte count can exceed int range.
						int iProgress = TimeFormatter.scaleBytes(progress);
						int iMaxProgress = TimeFormatter.scaleBytes(maxProgress);

						// The bar is looked up lazily and kept in the field. This lookup is
						// repeated in every branch of every receiver because any of them may be
						// the first to need the view.
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(iMaxProgress);
							episode.downloadProgress.setProgress(iProgress);
							// The bar hides itself once the scaled progress reaches the maximum.
							// For example, 500 of 500 gives GONE and 499 of 500 gives VISIBLE, so
							// a finished download leaves no bar behind.
							episode.downloadProgress.setVisibility(iProgress < iMaxProgress ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.showStatus(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}

					// Download state decides whether download, cancel and delete are visible, so
					// the options menu is rechecked after every progress tick.
					episode.updateDownloadMenuItems();
				}
			} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {

				String remoteFile = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteFile != null && remoteFile.length() > 0 && remoteFile.equals(episode.getCurrentUrl())) {
					episode.updateStatusText(CacheState.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

					episode.updateDownloadMenuItems();
				}

			} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {

				String remoteFile = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteFile != null && remoteFile.length() > 0 && remoteFile.equals(episode.getCurrentUrl())) {

					// A non-empty error message is shown verbatim inside the error_message
					// template. Otherwise the generic ERROR label from CacheState is used.
					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.showStatus(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatusText(CacheState.ERROR);
					}

					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

					episode.updateDownloadMenuItems();
				}

			}

		}

		/**
		 * Back reference used by every branch above. It is fixed at construction, one receiver per
		 * activity instance.
		 */
		final Podcast17065_Episode episode;

		public FileDownloaderReceiver(Podcast17065_Episode episode) {
			this.episode = episode;
		}
	}

	/**
	 * Mirrors the player's broadcasts into the play buttons, seek bar, time blinker and status
	 * line, and follows the player when it moves to another track.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {

				String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");

				int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

				// The screen follows the player only when the broadcast comes from player type 2
				// (the value this activity puts in its own play and bind intents). The playlist's
				// current index must equal the shown track, and the broadcast item must match the
				// playlist's current item. Otherwise the screen falls back to a stopped look,
				// because the player is busy with something else.
				if (playerType == 2 && episode.playlist != null 
						&& currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack
						&& currentItem.isSameAs(episode.playlist.getCurrentItem())) {

					// The STATE extra must be the exact name of a PlayerState constant;
					// Enum.valueOf throws for an unknown or missing name.
					PlayerState playerState = PlayerState.valueOf(state);
					episode.updatePlayButtons(playerState == PlayerState.Playing);

					if (playerState == PlayerState.Playing) {
						episode.updateSeekBar();
						episode.stopTimeBlinker();

						// While playing, a status stored in the cache for this URL wins over
						// PLAYING. A downloaded file therefore still shows its cache label, and
						// PLAYING is used only when the cache holds NONE.
						episode.updateStatusText(episode.getCacheStatusOr(episode.getCurrentUrl(), CacheState.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						// Pausing starts the blinking of the current time. The other states stop
						// it, and stopTimeBlinker makes the time visible again.
						episode.startTimeBlinker();
						episode.updateStatusText(CacheState.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						episode.resetSeekBar();
						episode.stopTimeBlinker();

						episode.updateStatusText(episode.getCacheStatusOr(episode.getCurrentUrl(), CacheState.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						episode.stopTimeBlinker();
						if (episode.playlist != null) {
							AudioItem item = episode.playlist.getItem(episode.currentTrack);
							// The buffering message appears only for a remote item with no cached
							// copy. Local and cached items prepare without it.
							if (item != null && item.isRemote()
									&& (episode.audioCacheService == null || !episode.audioCacheService.isCached(item.getUri()))) {
								episode.showStatus(episode.getString(R.string.buffering));
							}
						}
					}

					// Only a Playing state can make the goto-current-track item relevant, so that
					// item is rechecked only here.
					if (PlayerState.valueOf(state) == PlayerState.Playing) {
						episode.updateGotoMenuItem();
					}
				} else {

					// Another track or playlist is active, so this screen shows position zero, the
					// play button and a steady time.
					episode.resetSeekBar();
					episode.updatePlayButtons(false);
					episode.stopTimeBlinker();

				}

			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {

				// The position is in milliseconds, like the seek bar whose maximum loadTrack sets
				// to duration times 1000. It is also stored under the file's URL with putInt, and
				// updateDownloadProgress and updateSeekBar read it back as the resume point when
				// the track is shown again.
				String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
				if (episode.isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTime(TimeFormatter.formatMillis(position));
					}

					if (episode.audioCacheService != null) {
						episode.audioCacheService.putInt(fileName, position);
					}
				}

			} else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {

				// A missing index arrives as -1 and is passed to loadTrack. loadTrack changes
				// nothing unless playlist.getItem returns an item for that index.
				int track = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);
				if (track != episode.currentTrack) {
					episode.loadTrack(track);
				}

			} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {

				// Player errors are shown only while the audio service is bound to this activity.
				if (episode.audioService != null) {
					episode.updateStatusText(CacheState.ERROR);
				}

			}


		}

		final Podcast17065_Episode episode;

		public AudioServiceReceiver(Podcast17065_Episode episode) {
			this.episode = episode;
		}
	}

	/**
	 * Reacts to the cache service: download completion, deletion, cancellation, errors and status
	 * changes for the shown episode. Completion can also start playback.
	 */
	static class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {

				String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
				// Only the load of this activity's own cache file refreshes the menu. It is the
				// same file name that onStop saves to.
				if (fileName != null && fileName.equals("Podcast17065_cache.dat")) {
					episode.updateDownloadMenuItems();        
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {

				String remoteUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {
					episode.updateDownloadMenuItems();
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

				// A finished download and a file that was already cached are handled the same way.
				String remoteUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {

					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

					episode.updateDownloadMenuItems();

					// AUTOPLAY is true when the download was started as download-and-play. The
					// file then starts playing as soon as it is on disk.
					boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					if (autoplay) {

						Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

						episode.updateStatusText(CacheState.PLAYING);
						if (episode.audioCacheService != null && episode.playlist != null) {

							// A position of -1 means no player is bound, so only the new state is
							// recorded. Otherwise the player's current position is passed along
							// with the state, so playback can resume from it.
							int oldPosition = -1;
							if (episode.audioService != null) {
								oldPosition = episode.audioService.getPosition();
							}
							if (oldPosition != -1) {
								episode.audioCacheService.putObjectWithFlag(remoteUri, oldPosition, CacheState.PLAYING);
							} else {
								episode.audioCacheService.putObject(remoteUri, CacheState.PLAYING);
							}

						}

						// The track index and player type 2 match what playTrack sends. Because of
						// that, the STATE_CHANGED filter in AudioServiceReceiver accepts the
						// broadcasts that this playback produces.
						playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
						playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);

					} else {

						// Without autoplay the status becomes DOWNLOADED. The same
						// position-or-state record is written to the cache as in the autoplay
						// branch.
						episode.updateStatusText(CacheState.DOWNLOADED);
						if (episode.audioCacheService != null && episode.playlist != null) {

							int oldPosition = -1;
							if (episode.audioService != null) {
								oldPosition = episode.audioService.getPosition();
							}
							if (oldPosition != -1) {
								episode.audioCacheService.putObjectWithFlag(remoteUri, oldPosition, CacheState.DOWNLOADED);
							} else {
								episode.audioCacheService.putObject(remoteUri, CacheState.DOWNLOADED);
							}

						}
					}
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {

				String remoteUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {
					// "Deleted" is shown at once. After 4500 ms a StateRefresher, built from this
					// receiver, runs on the activity's handler; the handler check skips that step
					// if there is none.
					episode.showStatus(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						episode.handler.postDelayed(new StateRefresher(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {

				String remoteUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {
					episode.updateStatusText(CacheState.CANCELLED);
					episode.updateDownloadMenuItems();
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {

				String remoteUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (remoteUri != null && remoteUri.length() > 0 && remoteUri.equals(episode.getCurrentUrl())) {

					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.showStatus(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatusText(CacheState.ERROR);
					}

					episode.updateDownloadMenuItems();
				}

			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

				String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
				// This broadcast names the file in the FILE extra rather than FROM_URI, but it is
				// still compared with the shown URL.
				if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {

					String statusName = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
					if (statusName != null) {
						// The STATUS extra must name a CacheState constant exactly, or valueOf
						// throws. A null STATUS is skipped one line above.
						CacheState status = CacheState.valueOf(statusName);

						episode.updateStatusText(status);
						episode.updateDownloadMenuItems();
					}
				}

			}


		}

		final Podcast17065_Episode episode;

		public AudioCacheServiceReceiver(Podcast17065_Episode episode) {
			this.episode = episode;
		}
	}

	/**
	 * playlist and currentTrack select the shown item. currentTrack stays -1 until loadTrack
	 * accepts an index, and getCurrentUrl and the menu logic all read it.
	 */
	Playlist playlist;
	TextView currentTimeText;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	/**
	 * Set once a service is bound; onStop clears both. startAudioService and onStart read them so
	 * they do not bind a second time.
	 */
	boolean audioServiceBound;
	boolean cacheServiceBound;
	int currentTrack = -1;
	/*package*/ AudioService audioService;
	/*package*/ PlayMode playMode = PlayMode.STREAM;

	/**
	 * Lazy lookup. Callers test the returned value and then use the seekBar field directly,
	 * relying on this call having filled it.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;    
	}

	/*package*/ AudioCacheService audioCacheService;

	/*package*/ final CacheState getCacheStatusOr(String fileName, CacheState defaultStatus) {
		// CacheState.NONE counts as "no entry". For example, a stored PAUSED returns PAUSED and a
		// stored NONE returns defaultStatus. Without a bound cache service the default is always
		// returned.
		CacheState result = audioCacheService != null ? audioCacheService.getObject(fileName) : CacheState.NONE;
		if (result == CacheState.NONE) {
			result = defaultStatus;
		}

		return result;
	}

	/**
	 * Fills every view for the given index and resyncs status, seek bar, buttons and menus. If
	 * getItem returns null for the index, nothing changes, including currentTrack.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {

				currentTrack = trackIndex;
				String title = audioItem.getTitle();
				String description = audioItem.getDescription();
				// A parsable date becomes a relative span measured from now in whole minutes, with
				// abbreviated units and month. A date string that DateParser cannot parse is shown
				// as it stands.
				String date = "";
				if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
					Date dateParsed = DateParser.parse(audioItem.getDate());
					Date now = new Date();
					if (dateParsed != null) {
						date = DateUtils.getRelativeTimeSpanString(dateParsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();                  
					} else {
						date = audioItem.getDate();
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// Indices are zero-based but shown one-based. For example, currentTrack 0 in a
					// 12-item playlist gives x_of_y with 1 and 12.
					String trackDisplay = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackDisplay);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// Only null gets the no_description placeholder; an empty description is shown
					// as an empty text.
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				// The artist heading, separator line and label are shown or hidden together by the
				// same test.
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistLabel = (TextView) findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistLabel != null) {
						artistLabel.setText("");
						artistLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
				}

				// The cached status is applied first. The player-state block below may replace it
				// when the service is bound.
				updateCacheStatus(audioItem.getUri());

				// The item's duration is in seconds and the seek bar works in milliseconds. For
				// example, 245 gives a maximum of 245000 and a total of formatSeconds(245). A
				// duration of zero or less leaves the previous maximum and total time in place.
				if (audioItem.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.getDuration() * 1000); // ms
					}
				}
				// Puts the seek bar at the position stored under the URL, or at 0:00 if none is
				// stored.
				updateDownloadProgress(audioItem.getUri());

				updateGotoMenuItem();
				updateDownloadMenuItems();

				// These steps repeat the STATE_CHANGED handling in AudioServiceReceiver, so a
				// freshly loaded track shows the player's state without waiting for the next
				// broadcast.
				if (audioService != null) {
					updatePlayButtons(audioService.isPlaying());

					PlayerState playerState = audioService.getState();
					if (playerState == PlayerState.Playing) {
						updateSeekBar();
						stopTimeBlinker();
						updateStatusText(getCacheStatusOr(getCurrentUrl(), CacheState.PLAYING));

					} else if (playerState == PlayerState.Paused) {
						startTimeBlinker();
						updateStatusText(CacheState.PAUSED);

					} else if (playerState == PlayerState.Stopped) {
						resetSeekBar();
						stopTimeBlinker();
						updateStatusText(getCacheStatusOr(getCurrentUrl(), CacheState.STOPPED));

					} else if (playerState == PlayerState.Preparing) {
						stopTimeBlinker();
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null && item.isRemote()
									&& (audioCacheService == null || !audioCacheService.isCached(item.getUri()))) {
								showStatus(getString(R.string.buffering));
							}
						}
					}
				}

				String titleString = "Podcast " + "(" + ActionBarHelper.getTitle(this, titleResId) + ")";

			}

		}
	}

	/**
	 * Created when the activity object is built. The DELETED branch of AudioCacheServiceReceiver
	 * uses it for its delayed refresh.
	 */
	final Handler handler = new Handler();

	/**
	 * updatePlayButtons puts playClickListener on buttonsView while not playing and
	 * pauseClickListener while playing. onCreate attaches each to its own button.
	 */
	private ModeClickListener playClickListener = new ModeClickListener(this, (byte) 0);
	private PlayClickListener4 pauseClickListener = new PlayClickListener4(this, (byte) 0);

	/**
	 * Started on pause and stopped on every other state by startTimeBlinker and stopTimeBlinker.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkTaskTwo(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing this track.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);

	private ServiceConnection audioServiceConnection = new EpisodeBoundConnection(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheBoundConnection(this);
	/**
	 * Set before bindService is called, so a second onStart cannot bind again while a connection
	 * is still pending. onStop clears them.
	 */
	private boolean audioServiceBinding;
	private boolean cacheServiceBinding;

	/**
	 * startService keeps the player running apart from this activity's binding. A bind is added
	 * only if none exists; an existing binding just gets an immediate seek bar refresh.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds an item with no group or order. An id already in the menu is skipped, so repeated calls
	 * never create duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
		// Only add the item if the menu does not already contain it
		android.view.MenuItem existingItem = menu.findItem(itemId);
		if (existingItem == null) {
			menu.add(ContextMenu.NONE, itemId, ContextMenu.NONE, resId);
		}
	}

	void updateStatusText(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY leave the status line blank. Every other state shows its label
			// from CacheState.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Picks how to play the shown track. Live streams and assets go straight to the player. A
	 * remote item that is cached plays from the cache. An uncached remote item streams in STREAM
	 * mode and otherwise gets a download-and-play request. A local item that is neither asset nor
	 * live, an invalid index or a null playlist does nothing.
	 */
	void playTrack(PlayMode mode) {
		if (playlist != null) {
			if (playlist.isValidIndex(currentTrack)) {
				// The service is handed this playlist and synced before the PLAY intent, so that
				// intent's TRACK_INDEX refers to this playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					audioService.setUserInitiated(true);
				}

				AudioItem currentAudioItem = playlist.getItem(currentTrack);
				if (currentAudioItem != null) {

					if (currentAudioItem.getTrackType().isLiveStream() || currentAudioItem.isAsset()) {
						Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
						playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						// The start point is the seek bar's position in milliseconds. It is also
						// stored under the URL, so the same spot is restored if the track is
						// reopened.
						int position = getSeekPosition();
						playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);

						if (audioCacheService != null) {
							audioCacheService.putInt(currentAudioItem.getUri(), position);
						}

						updateStatusText(CacheState.PLAYING);

						startAudioService(playIntent); 

					} else if (!currentAudioItem.isAsset() && currentAudioItem.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(currentAudioItem.getUri())) {

								Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
								playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);

								audioCacheService.putInt(currentAudioItem.getUri(), position);

								// If the service is already streaming this very file, the label
								// stays STREAMING even though a cached copy exists.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
									updateStatusText(CacheState.STREAMING);
								} else {
									updateStatusText(CacheState.PLAYING);
								}

								startAudioService(playIntent);                                                   
							} else if (mode == PlayMode.STREAM) {

								Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

								playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
								playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);  // Stream mode
								int position = getSeekPosition();
								playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);

								audioCacheService.putInt(currentAudioItem.getUri(), position);

								// The reverse of the cached case: a service already playing this
								// file from local storage keeps the PLAYING label.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									updateStatusText(CacheState.PLAYING);
								} else {
									updateStatusText(CacheState.STREAMING);
								}

								startAudioService(playIntent);

							} else if (isDownloadable(currentAudioItem.getUri())) {

								String remoteUri = currentAudioItem.getUri();
								if (remoteUri != null && remoteUri.length() > 0) {

									// Downloads need external storage. Without it only a toast
									// appears and no position is stored.
									if (StorageUtils.isExternalStorageAvailable()) {

										audioCacheService.putInt(currentAudioItem.getUri(), getSeekPosition());                                             
										boolean downloadStarted = audioCacheService.requestDownload(remoteUri, false, true);
										if (!downloadStarted) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}

									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}

								}

							}
						} else {
							// With no bound cache service a remote item can be neither streamed
							// nor downloaded from here.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. The whole buttons area gets the listener that
	 * matches the visible button.
	 */
	private void updatePlayButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a cache service. With one, false for QUEUED, DOWNLOADING, DOWNLOADED and
	 * PLAYING. Any other state, such as NONE, CANCELLED or ERROR, allows a new download.
	 */
	private boolean isDownloadable(String remoteUri) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getObject(remoteUri);
			result = status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		}

		return result;
	}

	/**
	 * True when the bound player holds the same playlist. Its track index is not checked.
	 */
	private boolean isServiceOnPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String remoteUri) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getObject(remoteUri);
			result = status == CacheState.QUEUED || status == CacheState.DOWNLOADING; 
		}

		return result;
	}

	/**
	 * Same playlist and same track index as shown. The player may be stopped or paused; callers
	 * check isPlaying or isPaused themselves when it matters.
	 */
	private boolean isServicePlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	}

	/*package*/ final boolean isCurrentFile(String fileName) {
		// Null and empty names never match, whatever getCurrentUrl returns.
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
	}

	/*package*/ final void pauseIfPlaying() {
		// PAUSED is written to the cache before the PAUSE intent goes out, so getCacheStatusOr
		// sees the paused state even before the player broadcasts it.
		boolean servicePlayingCurrentTrack = audioService != null 
		&& playlist != null
		&& playlist.matches(audioService.getPlaylist()) 
		&& audioService.getTrackIndex() == currentTrack;
		if (servicePlayingCurrentTrack) {

			if (audioCacheService != null) {
				audioCacheService.putObject(getCurrentUrl(), CacheState.PAUSED);
			}

			Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	/*package*/ final void showStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Milliseconds; 0 when there is no seek bar in the layout.
	 */
	private int getSeekPosition() {
		int result = 0;
		if (getSeekBar() != null) {
			result = seekBar.getProgress();
		}

		return result;
	}

	/*package*/ final void updateCacheStatus(String fileName) {
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getObject(fileName));
		}
	}

	/*package*/ final String getCurrentUrl() {
		// Returns an empty string without a playlist. The receivers reject empty URIs, so this
		// value never matches a broadcast.
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	/*package*/ final void updateDownloadProgress(String fileName) {
		if (audioCacheService != null) {

			// The int stored under the URL is the last saved playback position in milliseconds.
			// The POSITION_CHANGED handler and playTrack write it.
			int downloadProgress = audioCacheService.getInt(fileName);
			if (downloadProgress > 0) {

				if (getSeekBar() != null) {
					seekBar.setProgress(downloadProgress);
					setCurrentTime(TimeFormatter.formatMillis(downloadProgress));
				}

			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

		}
	}

	/*package*/ final void updateGotoMenuItem() {
		// The goto item is visible only while the player is on this playlist and the playlist's
		// current index differs from the shown track. The menu is invalidated only when visibility
		// actually changes.
		if (gotoCurrentTrackItem != null) {
			boolean currentEnabled = gotoCurrentTrackItem.isVisible();
			boolean newEnabled = audioService != null && currentTrack != -1 && isServiceOnPlaylist() && (playlist != null && playlist.getCurrentIndex() != currentTrack);

			if (currentEnabled != newEnabled) {
				gotoCurrentTrackItem.setVisible(newEnabled);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/*package*/ final void updateDownloadMenuItems() {
		// Keeps the download, cancel and delete items in step with the cache state. Every changed
		// flag is collected first, so the menu is invalidated at most once per call.
		boolean needInvalidate = false;

		if (audioCacheService != null && playlist != null) {

			String url = getCurrentUrl();
			AudioItem currentAudioItem = playlist.getItem(currentTrack);
			// The condition groups as (item present and remote) ? not cached : false. So "remote
			// file" here means remote and not yet cached.
			boolean isRemoteFile = currentAudioItem != null && currentAudioItem.isRemote() ? !audioCacheService.isCached(url) : false;

			if (downloadItem != null) {
				boolean currentEnabled = downloadItem.isVisible();
				boolean newEnabled = isRemoteFile && isDownloadable(url);

				if (currentEnabled != newEnabled) {
					downloadItem.setVisible(newEnabled);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentEnabled = cancelDownloadItem.isVisible();
				// Cancel shows here only while DOWNLOADING. onPrepareOptionsMenu and the context
				// menu also accept QUEUED.
				boolean newEnabled = isRemoteFile && (audioCacheService != null ? audioCacheService.getObject(url) == CacheState.DOWNLOADING : false); 

				if (currentEnabled != newEnabled) {
					cancelDownloadItem.setVisible(newEnabled);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean currentEnabled = deleteItem.isVisible();
				boolean newEnabled = currentAudioItem != null && currentAudioItem.isRemote() && audioCacheService.isCached(url);

				if (currentEnabled != newEnabled) {
					deleteItem.setVisible(newEnabled);
					needInvalidate = true;
				}
			}
		} else {
			// With no cache service or no playlist all three items are hidden; each hide counts as
			// a change.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needInvalidate = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needInvalidate = true;
			}
		}

		if (needInvalidate) {
			invalidateOptionsMenu();
		}
	}

	/*package*/ final void setCurrentTime(String currentTime) {
		// Lazy lookup, refilled after onStop clears the other cached views.
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/*package*/ final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is reset even if no seek bar exists.
		setCurrentTime("0:00");
	}

	/*package*/ final void updateSeekBar() {
		// The view is looked up on every call instead of trusting the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// A prepared player on this track supplies the duration and position. Otherwise the
			// position stored in the cache is shown.
			boolean servicePlayingCurrentTrack = (playlist != null && playlist.matches(audioService.getPlaylist())) && audioService.getTrackIndex() == currentTrack;
			if (audioService.isPrepared() && servicePlayingCurrentTrack) {

				// The player's duration and position are in milliseconds. For example, 65000 is
				// formatted by formatMillis for the current and total time.
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// The updater is posted only while playing, so a paused or stopped player
					// leaves the bar still.
					seekBar.postDelayed(progressUpdater, 1000);
				}

			} else {

				AudioItem currentItem = playlist != null ? playlist.getItem(currentTrack) : null;
				if (audioCacheService != null && currentItem != null) {
					int downloadProgress = audioCacheService.getInt(currentItem.getUri());
					if (downloadProgress > 0) {
						seekBar.setProgress(downloadProgress);
						setCurrentTime(TimeFormatter.formatMillis(downloadProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}

			}

			// A new seek listener is installed on every refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
			// Shows pause only when the player is playing and on this track. Otherwise play is
			// shown.
			updatePlayButtons(!audioService.isPlaying() || !servicePlayingCurrentTrack ? false : true);
		}

	}

	/*package*/ final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/*package*/ final void stopTimeBlinker() {
		// Does nothing until the time text has been looked up, since making it visible again needs
		// the view.
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static switch for the download context items and the download menu items in
	 * onPrepareOptionsMenu; it is true here.
	 */
	private static boolean downloadsEnabled = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * -1 until onCreate resolves the title resource. onCreate tests it with >= 0 before use.
	 */
	int titleResId = -1;
	private boolean shareMenuEnabled = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView statusText;
	private TextView totalTimeText;

	private ImageView backgroundImage;  

	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;

	boolean blinkVisible;

	@Override
	public void onBackPressed() {
		// The hook runs first, then the activity always finishes.
		ActivityHooks.onBackPressed(this);

		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		// The ids 11 to 19 are the ones onCreateContextMenu adds. 11 is download and play, 12
		// download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19 delete.
		// Every listed id returns true.
		switch (item.getItemId()) {
		case 11:

			// If the cache service is bound it is called directly. Otherwise an intent to the
			// service does the same work, so the item still works before binding completes.
			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, true);
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}

			return true;
		case 12:

			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, false);
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}

			return true;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}

			return true;
		case 14:
			playTrack(PlayMode.STREAM);
			return true;
		case 15:
			// Play uses the preferred mode read in onStart. Id 14 forces streaming instead.
			playTrack(playMode);
			return true;
		case 16:
			if (isServicePlayingCurrentTrack()) {
				pauseIfPlaying();
			}
			return true;
		case 17:
			if (isServiceOnPlaylist()) {
				intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			if (isServiceOnPlaylist()) {
				// Rewind seeks the player and clears the stored position of the playlist's current
				// item, which may differ from the shown one. The seek bar is reset only when the
				// player is on the shown track.
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isServicePlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19:
			if (audioCacheService != null) {
				// Deletion is reported back through the DELETED broadcast, which shows the status,
				// toast and delayed refresh.
				audioCacheService.deleteCache(getCurrentUrl());
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(intent);  
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17065);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			// parseColor throws IllegalArgumentException for a string it cannot parse. The catch
			// keeps the layout's color.
			try {
				status.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException iae) {
				// Keep the default text color
			}
		}

		// The buttons and their container are registered for a context menu, so a long press opens
		// the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleResId == -1) {
			titleResId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17065");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// With no title resource found (negative id), the app name is used as the title.
			ActionBarHelper.setupActionBar(actionBar, true, actionBarHelper.getIcon(this, "list"));
			if (titleResId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17065_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when the key is absent. "Track" is written in
			// onSaveInstanceState.
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}

		}

		if (playlist != null && currentTrack == -1) {

			Intent intent = getIntent();
			if (intent != null) {
				int extraTrack = intent.getIntExtra("TRACK_INDEX", -1);

				// The track index comes from the launching intent's TRACK_INDEX extra, with -1
				// when it is missing.
				playlist = Podcast17065_PlaylistManager.getCurrentPlaylist();

				loadTrack(extraTrack);
			}

		}    

		ActivityHooks.onCreate(this);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Entries are added only with a bound cache service and a playlist. There are two
			// paths: a remote file not yet cached, and everything else.
			if (audioCacheService != null && playlist != null) {
				AudioItem currentAudioItem = playlist.getItem(currentTrack);
				boolean isRemoteFile = currentAudioItem != null && currentAudioItem.isRemote() ? !audioCacheService.isCached(getCurrentUrl()) : false;
				if (isRemoteFile) {
					// Download entries need downloads enabled and a state that allows a new
					// download.
					if (downloadsEnabled && isDownloadable(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String url = getCurrentUrl();
					CacheState status = audioCacheService != null ? audioCacheService.getObject(url) : CacheState.NONE;
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused. For example, NONE or CANCELLED
					// allows it.
					boolean isStreamable = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
					if (isStreamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					// Pause needs the player on this track and playing. Stop also accepts paused.
					if (isServicePlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isServicePlayingCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With no bound service, isServicePlayingCurrentTrack is false and the
						// second test is never evaluated, so play is always offered.
						if (!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind is offered whenever the seek bar shows a position past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete depends only on a cached copy existing, whichever path was taken above.
				if (audioCacheService.isCached(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}

			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch (id) {

		case 0:

			// Dialog id 0 comes from DialogFactory; every other id goes to the default handling.
			result = DialogFactory.create(this);
			break;

		default:

			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept in fields so the update methods can change their visibility without
		// the menu object. They stay null until the menu is first created.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");

					// The share text is the title, then a parenthesised list of artist, album and
					// formatted date joined by ", ", then a space and the URI. For example, title
					// T with artist A and album B gives "T (A, B) " followed by the URI. With no
					// extras it gives "T " followed by the URI.
					String episodeDisplay = "";
					String defaultDisplay = this.getTitle().toString();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(currentTrack);
						if (audioItem != null) {
							episodeDisplay = audioItem.getTitle();

							String artist = audioItem.getArtist();
							String album = audioItem.getAlbum();
							String date = audioItem.getDate();

							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							if (hasArtist || hasAlbum || hasDate) {
								episodeDisplay += " (";
								if (hasArtist) {
									episodeDisplay += artist;
									if (hasAlbum) {
										episodeDisplay += ", " + album;
									}
									if (hasDate) {
										Date dateParsed = DateParser.parse(date);
										if (dateParsed != null) {
											episodeDisplay += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									episodeDisplay += album;
									if (hasDate) {
										Date dateParsed = DateParser.parse(date);
										if (dateParsed != null) {
											episodeDisplay += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									Date dateParsed = DateParser.parse(date);
									if (dateParsed != null) {
										episodeDisplay += DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								episodeDisplay += ")";
							}
							episodeDisplay += " ";
							episodeDisplay += audioItem.getUri();
						}
					} else {
						episodeDisplay = defaultDisplay;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, episodeDisplay));
					shareActionProvider.a(shareIntent);
				}
			}
		} else {
			// The share action is removed entirely whenever sharing is off.
			menu.removeItem(R.id.share); 
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		// The return value comes from the superclass, after the extra helper items are added.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		if (backgroundImage != null) {
			// The image and background drawables are released so the view stops holding the loaded
			// picture after destruction.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			int extraTrack = -1;
			// setIntent makes later getIntent calls, such as the one in onStart, see this intent.
			// The playlist is replaced only when the manager has one, and an index of -1 leaves
			// the shown track alone.
			setIntent(intent);

			Playlist currentPlaylist = Podcast17065_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}

			extraTrack = intent.getIntExtra("TRACK_INDEX", -1);

			if (extraTrack != -1) {
				loadTrack(extraTrack);
			}
		}    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.download:

			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentUrl(), false, false);
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent); 
			}
			handled = true;
			break;
		case R.id.cancel_download:

			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}

			handled = true;
			break;
		case R.id.goto_current_track:

			if (playlist != null) {
				// This local shadows the field. loadTrack then copies the value into the field if
				// the item exists.
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					loadTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

			handled = true;
			break;
		case R.id.stop:

			if (isServiceOnPlaylist()) {
				intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			handled = true;
			break;

		case R.id.rewind:

			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isServicePlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.delete:

			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUrl());
			} else {
				intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
				startService(intent); 
			}

			handled = true;
			break;
		case R.id.preferences:

			Intent settingsActivity = new Intent(this, PodcastPreferences.class);
			startActivity(settingsActivity);

			handled = true;
			break;
		}

		if (!handled) {
			// Ids not matched above go to the action bar helper first, then to the superclass.
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {

		ActivityHooks.onPause(this);
		super.onPause();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show and sets every visibility from scratch.
		// updateGotoMenuItem and updateDownloadMenuItems make only incremental changes between
		// these calls.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
				int currentPlaylistTrack = playlist.getCurrentIndex();

				// Visible only when the player is on this playlist, the playlist has a current
				// track (not -1) and that track is not the one shown.
				boolean newVisible = isServicePlaylist && currentPlaylistTrack != -1 && currentPlaylistTrack != currentTrack;
				gotoCurrentTrackItem.setVisible(newVisible);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && audioCacheService != null && playlist != null) {

			String url = getCurrentUrl();
			AudioItem currentAudioItem = playlist.getItem(currentTrack);
			boolean isRemoteFile = currentAudioItem != null && currentAudioItem.isRemote() ? !audioCacheService.isCached(url) : false;

			if (downloadItem != null) {
				downloadItem.setVisible(isRemoteFile && isDownloadable(url)); 
			}
			if (cancelDownloadItem != null) {
				// Here cancel covers both QUEUED and DOWNLOADING states.
				cancelDownloadItem.setVisible(isRemoteFile && isQueuedOrDownloading(url)); 
			}
			if (deleteItem != null) {
				boolean isCached = audioCacheService.isCached(getCurrentUrl());
				deleteItem.setVisible(currentAudioItem != null && currentAudioItem.isRemote() && isCached); 
			}

		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		boolean handled = super.onPrepareOptionsMenu(menu);

		return handled;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back as "Track" in onCreate. A value of -1 means no track was loaded.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		// The steps run in a fixed order. The playlist and track load first, then the play mode
		// preference, then the service bindings, then the receivers, and finally a seek bar
		// refresh. Both bind flags and the null receiver fields keep a repeated onStart from
		// binding or registering twice.
		super.onStart();

		ActivityHooks.onStart(this);    

		if (playlist == null) {
			playlist = Podcast17065_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A track already chosen, for example restored from the saved state, wins over the
			// intent's TRACK_INDEX.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int extraTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (extraTrack != -1) {
						loadTrack(extraTrack);
					}            
				}
			}

		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent bindIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			// The bind intent carries player type 2, the same value the receivers require.
			bindIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2); 
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);        
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent bindIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(bindIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);        
		}

		if (audioServiceReceiver == null) {

			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");        
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);   

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}

		}    

		if (fileDownloaderReceiver == null) {

			// The filter covers DOWNLOADED, PROGRESS, CANCELLED and ERROR. FileDownloaderReceiver
			// reacts to PROGRESS, CANCELLED and ERROR.
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");  
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}

		}

		if (audioCacheReceiver == null) {

			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");  
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");  

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}

		}    

		// audioService is null on a first start and after onStop, because binding completes later.
		// In those cases this call does nothing.
		updateSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved to the same file name that the LOADED broadcast is matched against.
		// Without a binding, the save is requested through an intent instead.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast17065_cache.dat");      
		} else {    
			Intent intent;

			intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17065_cache.dat");
			startService(intent);  
		}

		// Each binding is dropped together with both of its flags and the service reference, so
		// the next onStart binds again cleanly.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);  
			cacheServiceBound = false;      
			cacheServiceBinding = false;      
			audioCacheService = null;
		}

		// The receivers are unregistered and nulled, which lets onStart register fresh ones.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The cached views are dropped. The lazy lookups in getSeekBar, showStatus and
		// updateStatusText find them again.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);

	}

}
