/*
 * Shows a single episode from the current podcast playlist and lets the user play, pause, stop,
 * rewind, seek, stream, download, cancel a download or delete the file. onStart takes the playlist
 * from Podcast17073_PlaylistManager, shows the track, binds AudioService and AudioCacheService and
 * registers three broadcast receivers. Those receivers call back into package-private methods such
 * as showTrack, setStatusText, refreshMenuItems and updateSeekBar, which read the shared fields
 * playlist, trackIndex, audioService and audioCacheService. Either service may be null before its
 * binding completes or after onStop, so most actions check for it and several fall back to a
 * startService intent. onStop saves the cache file, unbinds, unregisters and drops cached view
 * references.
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

public class Podcast17073_Episode extends SherlockActivity {
	
	/**
	 * Static and never changed in this class. When false, onPrepareOptionsMenu hides the download
	 * items and the context menu leaves out both download entries.
	 */
	private static boolean downloadEnabled = true;
	
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	
	Playlist playlist;
	
	/**
	 * Index of the shown track in playlist, -1 while none is shown. It is saved under "Track" in
	 * onSaveInstanceState and compared against the player's index throughout.
	 */
	int trackIndex = -1;
	private EpisodePlayClickListener8 pauseListener;
	private EpisodeRepeatClickListener2 playListener;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View buttonsView;
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private ServiceConnection audioCacheConnection;
	private Podcast17073_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	/**
	 * Stops onStart from binding the cache service a second time while a bind is pending; onStop
	 * clears it together with audioCacheBound.
	 */
	private boolean audioCacheBindRequested;
    
    boolean serviceBound;
    /**
     * Plays the same role for the player service; startAudioIntent sets it whenever it binds.
     */
    private boolean bindRequested;
    private ServiceConnection audioServiceConnection;
    private Podcast17073_Episode$AudioServiceReceiver audioServiceReceiver;
    
    AudioService audioService;
    
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private TextView statusView;
    /**
     * Shared with the receivers, which look it up from R.id.download_progress the first time they
     * need it.
     */
    ProgressBar downloadProgress;
    
	private boolean shareMenuEnabled = false;
	private Podcast17073_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private ImageView backgroundImage;
	
	/**
	 * -1 means not looked up yet; onCreate fills it from ActionBarHelper.getTitleId and uses the
	 * app name as the title when the result is negative.
	 */
	int titleResId = -1;
	
	/**
	 * Replaced in onStart by the preference value; context item 15 plays with it.
	 */
	PlayMode playMode = PlayMode.STREAM;

	boolean blinkVisible;
	
	/**
	 * Created together with the activity, so it posts to the thread that built it, such as the
	 * delayed update after a DELETED broadcast.
	 */
	final Handler handler = new Handler();
	
    private ProgressTimer timeBlinker;
    
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the player is playing.
     */
    Runnable progressUpdater;
    
    /**
     * Listeners, service connections and the blink timer all receive this activity, so they exist
     * before onCreate attaches them to views and onStart binds the services.
     */
    public Podcast17073_Episode() {
		super();
		this.playListener = new EpisodeRepeatClickListener2(this, (byte) 0);
	    this.pauseListener = new EpisodePlayClickListener8(this, (byte) 0);
	    this.audioServiceConnection = new EpisodePlayerConnection2(this);
	    this.audioCacheConnection = new EpisodeCacheConnection7(this);
	    this.timeBlinker = new ProgressTimer(new EpisodeBlinkTask4(this));
	    this.progressUpdater = new EpisodeProgressUpdater4(this);
	}

	/**
	 * Finds the seek bar once and keeps it; onStop sets the field to null, so the next call looks
	 * it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's state for the URL unless it is NONE, in which case the given fallback is
	 * used; with no cache service bound the fallback is returned. Example: a stored DOWNLOADED
	 * comes back as DOWNLOADED, while no entry with fallback PLAYING gives PLAYING.
	 */
	final CacheState resolveCacheState(String fromUrl, CacheState fallback) {
		CacheState cacheState = (audioCacheService != null) ? audioCacheService.getObject(fromUrl) : CacheState.NONE;
		return (cacheState == CacheState.NONE) ? fallback : cacheState;
	}

	/**
	 * Makes track the shown one and fills the views from its AudioItem: title, position in the
	 * list, date, description, status, duration, saved position, menu items and play controls.
	 * Without a playlist, or when the index has no item, it changes nothing and trackIndex keeps
	 * its value. Receivers, onStart, onNewIntent and the go-to-current-track item all route
	 * through here.
	 */
	final void showTrack(int track) {
    	if (playlist != null) {
    		final AudioItem item = playlist.getItem(track);
    		if (item != null) {
    			trackIndex = track;
    			final String title = item.getTitle();
    			final String description = item.getDescription();
    			String datePublished = "";
    			// A date DateParser can read becomes a relative span against now at minute
    			// resolution; one it cannot read is shown as the raw string, and an empty one
    			// hides the date view.
    			if (item.getDate() != null && item.getDate().length() > 0) {
	    			final Date date = DateParser.parse(item.getDate());
	                final Date now = new Date();
	                
	                if (date != null) {
	                	datePublished = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	                } else {
	                	datePublished = item.getDate();
	                }
    			}
    			final TextView titleView = (TextView) this.findViewById(R.id.title_text);
    			if (titleView != null) {
    				titleView.setText(title);
    		    }
    			final TextView trackText = (TextView) this.findViewById(R.id.track_text);
    			if (trackIndex != -1 && playlist != null) {
	    			// Indices are zero-based, so index 0 in a playlist of 10 is shown as 1 of 10.
	    			final String trackDescription = this.getString(R.string.x_of_y, trackIndex + 1, playlist.size());
	    			if (trackText != null) {
	    				trackText.setText(trackDescription);
	    				trackText.setVisibility(View.VISIBLE);
	    			}
    			} else {
    				if (trackText != null) {
	    				trackText.setVisibility(View.GONE);
	    			}
    			}
    			final TextView dateView = (TextView) this.findViewById(R.id.date_text);
    			if (datePublished != null && datePublished.length() > 0) {
    				if (dateView != null) {
	    				dateView.setText(datePublished);
	    				dateView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (dateView != null) {
	    				dateView.setVisibility(View.GONE);
	    			}
    			}
    			final TextView descriptionView = (TextView) this.findViewById(R.id.description_text);
    			if (descriptionView != null) {
	    			if (description != null) {
	    				descriptionView.setText(description);
	    			} else {
	    				descriptionView.setText(this.getString(R.string.no_description));
	    			}
    			}
    			TextView artistHeader = (TextView) this.findViewById(R.id.artist_heading);
    			View artistLine = this.findViewById(R.id.artist_line);
    			final TextView artistView = (TextView) this.findViewById(R.id.artist_text);
    			if ("".length() > 0) {
    				if (artistHeader != null) {
    					artistHeader.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistView != null) {
	    				String artistText = "";
	    				artistView.setText(artistText);
	    				artistView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (artistHeader != null) {
    					artistHeader.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistView != null) {
	    				artistView.setVisibility(View.GONE);
	    			}
    			}
    			// The status first comes from the cache; the player block below can override it
    			// when a player is bound.
    			refreshStatusFor(item.getUri());
    			
    			// The item's duration is in seconds while the bar counts milliseconds, so 180
    			// seconds gives a maximum of 180000. A duration of 0 leaves the previous total
    			// text and maximum in place.
    			if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					if (this.getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
    		    }
    			updateTimeFromCache(item.getUri());
    			
    			updateGotoItem();
    			refreshMenuItems();
    			
    			// Mirrors the player's state the way the STATE_CHANGED handler does, though
    			// without its check that the player is on this track, so the controls match the
    			// service right after the track is shown.
    			if (audioService != null) {
    				updatePlayButtons(audioService.isPlaying());
    				final PlayerState currentPlayerState = audioService.getState();
    				if (currentPlayerState == PlayerState.Playing) {
    					updateSeekBar();
    					this.stopTimeBlinker();
    					this.setStatusText(this.resolveCacheState(this.getCurrentUrl(), CacheState.PLAYING));
    				} else if (currentPlayerState == PlayerState.Paused) {
						this.startTimeBlinker();
						this.setStatusText(CacheState.PAUSED);
						
					} else if (currentPlayerState == PlayerState.Stopped) {
						this.resetProgress();
						this.stopTimeBlinker();
						this.setStatusText(this.resolveCacheState(this.getCurrentUrl(), CacheState.STOPPED));
					} else if (currentPlayerState == PlayerState.Preparing) {
						this.stopTimeBlinker();
						if (playlist != null) {
							final AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null && currentItem.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(currentItem.getUri())) {
									// remote track not cached
									setStatusMessage(this.getString(R.string.buffering));
								}
							}
						}
					}
    			}
    			final String previewTitle = "Podcast (" + ActionBarHelper.getTitle(this, this.titleResId) + ")";
    		}
		}
	}
	
	/**
	 * startService keeps the service running apart from any binding, and binding gives this
	 * activity its audioService reference. When already bound it refreshes the seek bar at once.
	 */
	final void startAudioIntent(final Intent intent) {
		this.startService(intent);
		if (!serviceBound) {
			bindRequested = true;
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			this.updateSeekBar();
		}
	}

	/**
	 * Skips an id that is already in the menu, so adding the same entry from two branches leaves
	 * one copy.
	 */
	private static void addMenuItem(final ContextMenu menu, final int menuActionId, final int titleId) {
		if (menu.findItem(menuActionId) == null) {
			menu.add(Menu.NONE, menuActionId, Menu.NONE, titleId);
		}
	}

	/**
	 * STOPPED and READY show as an empty status line, and any other state shows its label. The
	 * view is looked up once and set back to null in onStop.
	 */
	final void setStatusText(final CacheState cacheState) {
		if (statusView == null) {
    		statusView = (TextView) this.findViewById(R.id.status_text);
    	}
    	if (statusView != null) {
    		statusView.setText((cacheState == CacheState.STOPPED || cacheState == CacheState.READY) ? "" : cacheState.getLabel(this));
    	}
	}

	/**
	 * How a track plays depends on where its audio is. Downloaded or bundled items play directly.
	 * For remote items: play when isCached is true for the URL, stream in STREAM mode, otherwise
	 * request a download. Local files that are neither downloaded nor bundled do nothing. Nothing
	 * happens unless trackIndex is playable.
	 */
	final void playWithMode(final PlayMode play) { 
		if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
    		if (audioService != null) {
    			// The service gets this playlist and takes it in before the PLAY intent, so
    			// TRACK_INDEX indexes this playlist.
    			audioService.setPlaylist(this.playlist);
    			audioService.syncPlaylist();
    			audioService.setCacheEnabled(true);
    		}
    		final AudioItem item = this.playlist.getItem(trackIndex);
    		if (item != null) {
    			if (item.getTrackType().isLiveStream() || item.isAsset()) {
    				final Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
    				playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
        			playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
        			// SEEK_TO is the bar position in milliseconds, so playback resumes where the
        			// bar shows, and the same value is stored for the URL so it survives leaving
        			// the screen.
        			final int progress = this.getSeekProgress();
					playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", progress);
    				if (this.audioCacheService != null) {
    					this.audioCacheService.putInt(item.getUri(), progress);
    			    }
    				setStatusText(CacheState.PLAYING);
        			this.startAudioIntent(playIntent);
    			} else if (item.isAsset() || !item.isRemote()) {
    				// only remote items are handled below
    			} else {
	        		if (this.audioCacheService != null) {
	        			if (this.audioCacheService.isCached(item.getUri())) {
			    			final Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			    			playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
			    			playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			    			final int progress = this.getSeekProgress();
							playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", progress);
			    			
			    			this.audioCacheService.putInt(item.getUri(), progress);
	        				// If the service is already streaming this URL, the status says
	        				// STREAMING even though the file is now cached.
	        				if (audioService != null && this.isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
		    					setStatusText(CacheState.STREAMING);
		    				} else {
		    					setStatusText(CacheState.PLAYING);
		    				}
			        		
				        	this.startAudioIntent(playIntent);
			    		} else if (play == PlayMode.STREAM) {
							final Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							final int progress = this.getSeekProgress();
							playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", progress);
							
							this.audioCacheService.putInt(item.getUri(), progress);
							// A stream request shows PLAYING only when the player is already
							// playing this URL from a local file.
							if (audioService != null && this.isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
		    					setStatusText(CacheState.PLAYING);
		    				} else {
		    					setStatusText(CacheState.STREAMING);
		    				}
						
							this.startAudioIntent(playIntent);
						} else if (canDownload(item.getUri())) {
			    			final String currentUrl = item.getUri();
							if (currentUrl != null && currentUrl.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									this.audioCacheService.putInt(item.getUri(), this.getSeekProgress());
									// The third argument lines up with the AUTOPLAY extra sent in
									// the unbound case, so the cache receiver starts playback when
									// the DOWNLOADED broadcast arrives with AUTOPLAY true.
									final boolean result = 
										this.audioCacheService.requestDownload(
											currentUrl, 
											false, 
											true);
									
									// A false result means the cache service did not accept the
									// request; the user is told with a toast.
									if (!result) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
		    			}
	        		} else {
	        			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	        		}
    			}
			}
		}
	}

	/**
	 * With hidePlay true, pause shows, play hides and clicks on the button container go to the
	 * pause listener; with false it is the reverse. The views are found once and kept.
	 */
	final void updatePlayButtons(final boolean hidePlay) {
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}
	    if (buttonsView != null) {
	        buttonsView.setOnClickListener(hidePlay ? pauseListener : playListener);
	    }
		if (playButton != null) {
			playButton.setVisibility(hidePlay ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(hidePlay ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False whenever the cache service is not bound. Otherwise any state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING allows a download, for example NONE or CANCELLED.
	 */
	private boolean canDownload(final String currentUrl) {
		boolean canDownload = false;
		if (this.audioCacheService != null) {
			final CacheState cacheState = this.audioCacheService.getObject(currentUrl);
			canDownload = (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED
					&& cacheState != CacheState.PLAYING);
		}
		return canDownload;
	}

	/**
	 * True when the player's current item appears anywhere in this playlist. isPlayingThisTrack
	 * further requires the player's index to equal trackIndex.
	 */
	private boolean isPlayerOnPlaylist() {
		boolean playerOnPlaylist = false;
		if (audioService != null && playlist != null) {
			playerOnPlaylist = playlist.indexOf(audioService.getCurrentItem()) != -1;
		}
		return playerOnPlaylist;
	}

	/**
	 * QUEUED and DOWNLOADING both count as queued; the result is false when the cache service is
	 * not bound.
	 */
	private boolean isQueued(final String currentUrl) {
		boolean isInQueue = false;
		if (this.audioCacheService != null) {
			final CacheState cacheState = this.audioCacheService.getObject(currentUrl);
			isInQueue = (cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING);
		}
		return isInQueue;
	}

	private boolean isPlayingThisTrack() {
		return (audioService != null && playlist != null && playlist.indexOf(audioService.getCurrentItem()) != -1 && audioService.getTrackIndex() == trackIndex);
	}

	/**
	 * Null and empty URLs never match, so with no playlist the empty current URL matches nothing.
	 */
	final boolean isCurrentUrl(final String url) {
		return (url != null && url.length() > 0 && url.equals(this.getCurrentUrl()));
	}

	/**
	 * Pauses only when the player is on this very track. PAUSED is written into the cache before
	 * the PAUSE intent goes out, so later lookups for this URL already see it.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			final boolean isPlayingThisTrk = isPlayingThisTrack();
			if (isPlayingThisTrk) {
    			if (audioCacheService != null) {
    				audioCacheService.putObject(this.getCurrentUrl(), CacheState.PAUSED);    					
    			}
	            final Intent pauseIntent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	            startService(pauseIntent);
	        }
		}
	}

	final void setStatusMessage(String status) {
		if (statusView == null) {
    		statusView = (TextView) this.findViewById(R.id.status_text);
    	}
    	if (statusView != null) {
    		statusView.setText(status);
    	}
	}

	/**
	 * Returns 0 when no bar is found; otherwise the bar position in milliseconds.
	 */
	private int getSeekProgress() {
		int progress = 0;
		if (this.getSeekBar() != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}
	
	/**
	 * Does nothing when the cache service is not bound, so the status line keeps its previous
	 * text.
	 */
	final void refreshStatusFor(final String currentUrl) {
		if (audioCacheService != null) {
        	setStatusText(audioCacheService.getObject(currentUrl));
        }
	}

	/**
	 * Returns an empty string when there is no playlist; callers compare through isCurrentUrl or a
	 * non-empty check, so that value matches no broadcast.
	 */
	final String getCurrentUrl() {
		return (playlist != null) ? playlist.getItem(trackIndex).getUri() : "";
	}

	/**
	 * Restores the last saved position in milliseconds. A stored value of 0 or less resets the
	 * seek bar to the start.
	 */
	final void updateTimeFromCache(final String currentUrl) {
		if (audioCacheService != null) {
			int position = audioCacheService.getInt(currentUrl);
			if (position > 0) {
				if (this.getSeekBar() != null) {
					seekBar.setProgress(position);
					this.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
			} else if (this.getSeekBar() != null) {
				seekBar.setProgress(0);
				this.setCurrentTimeText("0:00");
			}
		}
	}

	/**
	 * Visible only when the player is bound, a track is shown, the player's item is in this
	 * playlist and the playlist's current index differs from the shown track. Example: the player
	 * on track 3 while the screen shows track 5 makes it visible. The menu is invalidated only
	 * when visibility actually changes.
	 */
	final void updateGotoItem() {
		if (goToCurrentTrackItem != null) {
			final boolean visible = goToCurrentTrackItem.isVisible();
			final boolean newVisible = this.audioService != null && trackIndex != -1 && isPlayerOnPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
			if (visible != newVisible) {
				goToCurrentTrackItem.setVisible(newVisible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	/**
	 * hasDownload means a remote item for which isCached is false. Each item is toggled only on a
	 * real change, and the menu is invalidated once at the end.
	 */
	final void refreshMenuItems() {
		boolean menuChanged = false;
		if (audioCacheService != null && playlist != null) {
			final String currentUrl = this.getCurrentUrl();
    		final AudioItem currentItem = playlist.getItem(trackIndex);
    		final boolean hasDownload = (currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentUrl));
    		if (downloadItem != null) {
    			final boolean visible = downloadItem.isVisible();
    			final boolean newVisible = (hasDownload && this.canDownload(currentUrl));
    			if (visible != newVisible) {
    				downloadItem.setVisible(newVisible);
    				menuChanged = true;
    			}
    		}
    		if (cancelDownloadItem != null) {
    			final boolean visible = cancelDownloadItem.isVisible();
    			// Here cancel is offered only while DOWNLOADING, whereas onPrepareOptionsMenu also
    			// offers it for QUEUED.
    			final boolean newVisible = (hasDownload && audioCacheService != null && audioCacheService.getObject(currentUrl) == CacheState.DOWNLOADING);
    			if (visible != newVisible) {
    				cancelDownloadItem.setVisible(newVisible);
    				menuChanged = true;
    			}
    		}
    		if (deleteItem != null) {
    			final boolean visible = deleteItem.isVisible();
    			final boolean newVisible = (currentItem != null && currentItem.isRemote() && audioCacheService.isCached(currentUrl));
    			if (visible != newVisible) {
    				deleteItem.setVisible(newVisible);
    				menuChanged = true;
    			}
    		}
		} else {
			// Without a cache service or a playlist all three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		if (menuChanged) {
			// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu, which sets
			// these items again by its own rules.
			this.invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	final void resetProgress() {
		if (this.getSeekBar() != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Unlike getSeekBar this looks the bar up every time. When the player is prepared and on this
	 * track, the bar takes the player's duration and position in milliseconds and progressUpdater
	 * is scheduled one second later while playing. Otherwise the position stored in the cache for
	 * the shown track is restored. It also installs the seek listener and sets the play and pause
	 * buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar); 
		if (seekBar != null && audioService != null) {
			// Checks only that the player's item is in this playlist at the shown index, not that
			// it is playing; hidePlay below adds isPlaying.
			boolean isPlayingAndOnTrack = ((playlist != null && playlist.indexOf(audioService.getCurrentItem()) != -1 && audioService.getTrackIndex() == trackIndex));
			
			boolean updated = false;
    		if (audioService.isPrepared() && isPlayingAndOnTrack) {
    			seekBar.setMax(audioService.getDuration());
    			int position = audioService.getPosition();
    		    // A position of 65000 shows formatMillis(65000); 0 or less shows 0:00.
    		    if (position > 0) {
    		    	seekBar.setProgress(position);
    		    	this.setCurrentTimeText(TimeFormatter.formatMillis(position));
    		    } else {
    		    	seekBar.setProgress(0);
    		    	this.setCurrentTimeText("0:00");
    			}
    		    int duration = audioService.getDuration();
    		    if (duration > 0) {
    		    	this.setTotalTimeText(TimeFormatter.formatMillis(duration));
    		    } else {
    		    	this.setTotalTimeText("0:00");
    		    }
    		    // update after 1 second
				if (this.audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
    		    updated = true;
    		}
    		
    		if (!updated) {
    			AudioItem currentItem = null;
    			if (playlist != null) {
    				currentItem = playlist.getItem(trackIndex);
    			}
    			if (audioCacheService != null && currentItem != null) {
    				// get last position if there is one
    				int position = audioCacheService.getInt(currentItem.getUri());
    				if (position > 0) {
    					seekBar.setProgress(position);
    					this.setCurrentTimeText(TimeFormatter.formatMillis(position));
    				} else {
    					seekBar.setProgress(0);
    					this.setCurrentTimeText("0:00");
    				}
    			} else {
    				// Without a cache service or a shown item the bar goes to 0, but the time text
    				// is left as it was.
    				seekBar.setProgress(0);
    			}
    		}
    		
    		seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener4(this));
    		
			boolean hidePlay = (audioService != null && audioService.isPlaying() && isPlayingAndOnTrack);
			
			updatePlayButtons(hidePlay);
		}
	}

	final void startTimeBlinker() {
		if (timeBlinker != null) {
	    	timeBlinker.start();
	    }
	}

	/**
	 * The timer is stopped only once setCurrentTimeText has looked up timeCurrentView; that view
	 * is then set visible.
	 */
	final void stopTimeBlinker() {
		if (timeBlinker != null) {
			if (timeCurrentView != null) {
				timeBlinker.stop();
				timeCurrentView.setVisibility(View.VISIBLE);
			}
	    }
	}

    @Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	this.finish();
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        // These ids match those added in onCreateContextMenu: 11 download and play, 12 download,
        // 13 cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19
        // delete.
        switch (aItem.getItemId()) {
        	case 11:
    			if (audioCacheService != null) {
    				audioCacheService.requestDownload(this.getCurrentUrl(), false, true);
    			} else {
    				// Without a bound cache the download goes out as a DOWNLOAD intent; AUTOPLAY
    				// true here corresponds to the third argument true in the bound call.
    				final Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUrl());
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
    				this.startService(downloadIntent);
    			}
    			break;
    		case 12:
    			if (audioCacheService != null) {
    				audioCacheService.requestDownload(this.getCurrentUrl(), false, false);
    			} else {
    				final Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUrl());
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
    				this.startService(downloadIntent);
    			}
    			break;
    		case 13:
    			// Cancel has no intent fallback; with no cache service bound it does nothing.
    			if (audioCacheService != null) {
    				audioCacheService.cancelDownload(this.getCurrentUrl());
    			}
    			break;
    		case 14:
				this.playWithMode(PlayMode.STREAM);
    			break;
    		case 19:
    			if (audioCacheService != null) {
    				audioCacheService.deleteCache(this.getCurrentUrl());
    			} else {
    				final Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUrl());
    				this.startService(downloadIntent);
    			}
    			break;
    		case 15:
				this.playWithMode(playMode);
    			break;
    		case 16:
    			if (isPlayingThisTrack()) {
    				this.pausePlayback();
    			}
    			break;
    		case 17:
    			if (isPlayerOnPlaylist()) {
		        	final Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		            startService(stopIntent);
    			}
            	break;
    		case 18:
    			if (isPlayerOnPlaylist()) {
	    			// Rewinds the player and stores 0 for the playlist's current item, which can
	    			// differ from the shown track. The bar is reset only when the player is on the
	    			// shown track.
	    			audioService.seekTo(0);
	    			if (audioCacheService != null && playlist != null) {
		                final AudioItem currentItem = playlist.getCurrentItem();
		                if (currentItem != null) {
		                    audioCacheService.putInt(currentItem.getUri(), 0);
		                }
		            }
	    			if (this.getSeekBar() != null && isPlayingThisTrack()) {
		    			seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
	    			}
    			}
    			break;
    		default:
    			// Any other id is left to the superclass.
    			return super.onContextItemSelected(aItem);
        }
		return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17073);
        
        TextView status = (TextView) this.findViewById(R.id.status_text);
        if (status != null) {
            // parseColor throws IllegalArgumentException for a string it cannot parse; the catch
            // keeps the layout's text color.
            try {
		        status.setTextColor(android.graphics.Color.parseColor("#bebebe"));
	        } catch (IllegalArgumentException e) {
	        	// Using default color for text
		    }
        }
        
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            // Registering for context menus makes a long press on play, pause or the button area
            // open the menu built in onCreateContextMenu.
            this.registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            this.registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = this.findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            this.registerForContextMenu(buttonsView);
        }
        if (titleResId == -1) {
            titleResId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17073");
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, actionBarHelper.getIcon(this, "list"));
            if (titleResId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			} else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
        }
		
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.podcast17073_background_image);
		}
		View backgroundFrosting = this.findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
    	    // Restores the saved track index; onStart then shows that track, because trackIndex is
    	    // no longer -1.
    	    trackIndex = savedInstanceState.getInt("Track");
    	    if (playlist != null && trackIndex != -1) {
        	    this.showTrack(trackIndex);
    	    }
        }
        if (playlist != null && trackIndex == -1) {
    		final Intent trackIntent = this.getIntent();
            if (trackIntent != null) {
        	    // TRACK_INDEX defaults to -1 when the launching intent does not carry it.
        	    final int index = trackIntent.getIntExtra("TRACK_INDEX", -1);
        	    playlist = Podcast17073_PlaylistManager.getCurrentPlaylist();
        	    this.showTrack(index);
        	}
    	}
        ActivityHooks.onCreate(this);
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rebuilt from the current cache and player state each time it opens. For a remote track where
     * isCached is false it offers download, cancel, stream, pause and stop; otherwise play, pause
     * and stop. Rewind needs a bar position above zero; delete needs isCached true.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu != null) {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	if (audioCacheService != null && playlist != null) {
        		final AudioItem currentItem = playlist.getItem(trackIndex);
        		// A remote track that is not yet cached decides which set of entries follows.
        		final boolean hasDownload = (currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(this.getCurrentUrl()));
        		if (hasDownload) {
        			if (Podcast17073_Episode.downloadEnabled && this.canDownload(this.getCurrentUrl())) {
        				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
        				addMenuItem(menu, 12, R.string.audio_context_menu_download);
            		}
        			if (this.isQueued(this.getCurrentUrl())) {
        				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
        			}
        			final String currentUrl = this.getCurrentUrl();
        			boolean canStream = false;
        			if (audioCacheService != null) {
        				final CacheState cacheState = audioCacheService.getObject(currentUrl);
        				// Streaming is offered in any state but STREAMING, DOWNLOADING,
        				// DOWNLOADED, PLAYING and PAUSED, so a QUEUED or failed track can still be
        				// streamed.
        				canStream = (cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED
        						&& cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED);
        			}
                	if (canStream) {
        			    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                	}
        			if (isPlayingThisTrack() && audioService.isPlaying()) {
                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
        			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                	if (audioService != null) {
	                	if (!(isPlayingThisTrack() && audioService.isPlaying())) {
	                		addMenuItem(menu, 15, R.string.audio_context_menu_play);
	                	}
	                	if (isPlayingThisTrack() && audioService.isPlaying()) {
	                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	                    }
	                	if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	                    }
	                } else if (!(isPlayingThisTrack() && audioService.isPlaying())) {
           				addMenuItem(menu, 15, R.string.audio_context_menu_play);
           			}
                }
        		// Reads the seekBar field directly; after onStop it is null until something looks
        		// it up again, and then no rewind entry appears.
        		if (seekBar != null && seekBar.getProgress() > 0) {
		    		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		    	}
        		
        		// Unlike the delete option-menu item, this entry depends only on isCached and not
        		// on the track being remote.
        		if (audioCacheService.isCached(this.getCurrentUrl())) {
        			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        		}
    		}
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Dialog id 0 comes from DialogFactory; any other id goes to the superclass.
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
    
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // The items are kept in fields so refreshMenuItems, updateGotoItem and
        // onPrepareOptionsMenu can toggle them; they are replaced each time the menu is created.
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        
        downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
    	
    	if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					
					// The subject is the title, then artist, album and date in parentheses for
					// those present, then a space and the URI. With artist and album only it reads
					// Title (Artist, Album) followed by the URI. A date DateParser cannot read is
					// left out, and with no playlist the activity title is used alone.
					String shareSubject = "";
					String title = this.getTitle().toString();
					if (playlist != null) {
						AudioItem track = playlist.getItem(this.trackIndex);
						if (track != null) {
							shareSubject = track.getTitle();
							String artist = track.getArtist();
							String album = track.getAlbum();
							String datePublished = track.getDate();
							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasAlbum = (album != null && album.length() > 0);
							boolean hasDate = (datePublished != null && datePublished.length() > 0);
							if (hasArtist || hasAlbum || hasDate) {
								shareSubject += " (";
								if (hasArtist) {
									shareSubject += artist;
									if (hasAlbum) {
										shareSubject += ", " + album;
									}
									if (hasDate) {
										final Date date = DateParser.parse(datePublished);
										if (date != null) {
											shareSubject += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									shareSubject += album;
									if (hasDate) {
										final Date date = DateParser.parse(datePublished);
										if (date != null) {
											shareSubject += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									final Date date = DateParser.parse(datePublished);
									if (date != null) {
										shareSubject += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								shareSubject += ")";
							}
							shareSubject += " ";
							shareSubject += track.getUri();
						}
					} else {
						shareSubject = title;
					}
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareSubject));
					shareActionProvider.a(intent);
				}
			}
		} else {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// Without sharing, the share item is removed from the inflated menu.
				menu.removeItem(R.id.share);
			}
		}
		
		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
    	super.onDestroy();
        // Drops the background drawables so the image view no longer holds them once the activity
        // is gone.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
    	if (intent != null) {
        	this.setIntent(intent);
        	// The playlist is replaced only when the manager has one, and an intent without
        	// TRACK_INDEX keeps the shown track.
        	final Playlist newPlaylist = Podcast17073_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.playlist = newPlaylist;
			}
	        int index = intent.getIntExtra("TRACK_INDEX", -1);
	        if (index != -1) {
	    	    this.showTrack(index);
	        }
        }
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.stop:
				if (isPlayerOnPlaylist()) {
		        	final Intent stopIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
		            startService(stopIntent);
	    		}
				return true;
    		case R.id.preferences:
    			this.startActivity(new Intent(this, PodcastPreferences.class));
    			return true;
    		case R.id.download:
    			if (audioCacheService != null) {
    				audioCacheService.requestDownload(this.getCurrentUrl(), false, false);
    			} else {
    				final Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUrl());
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
    				this.startService(downloadIntent);
    			}
    			return true;
    		case R.id.cancel_download:
    			if (audioCacheService != null) {
    				audioCacheService.cancelDownload(this.getCurrentUrl());
    			}
    			return true;
    		case R.id.delete:
    			if (audioCacheService != null) {
    				audioCacheService.deleteCache(this.getCurrentUrl());
    			} else {
    				final Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", this.getCurrentUrl());
    				this.startService(downloadIntent);
    			}
    			return true;
    		case R.id.goto_current_track:
    			if (playlist != null) {
	    			// Shows the track the playlist marks as current; -1 means nothing is current
	    			// and a toast says so.
	    			int currentTrackIndex = playlist.getCurrentIndex();
	    			if (currentTrackIndex != -1) {
	    				this.showTrack(currentTrackIndex);	
	    			} else {
	    				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    			}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    			return true;
    		case R.id.rewind:
    			if (isPlayerOnPlaylist()) {
	    			// Same rewind as context item 18.
	    			audioService.seekTo(0);
	    			if (audioCacheService != null && playlist != null) {
		                final AudioItem currentItem = playlist.getCurrentItem();
		                if (currentItem != null) {
		                    audioCacheService.putInt(currentItem.getUri(), 0);
		                }
		            }
	    			if (this.getSeekBar() != null && isPlayingThisTrack()) {
		    			seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
	    			}
    			}
    			return true;
    		default:
    			// Other items go to ActionBarHelper first and then to the superclass.
    			if (ActionBarHelper.handleMenuItem(this, item)) {
    				return true;
    			}
		}
	    return super.onOptionsItemSelected(item);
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
    public boolean onPrepareOptionsMenu(final Menu menu) {
		// Unlike updateGotoItem this also requires the playlist's current index to be set, and it
		// runs each time the menu is prepared.
		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean playerOnPlaylist = playlist.indexOf(audioService.getCurrentItem()) != -1;
				int currentTrackIndex = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible(playerOnPlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		
        // The same visibility rules as refreshMenuItems, plus downloadEnabled; here cancel also
        // shows for a QUEUED download.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
    		final AudioItem currentItem = playlist.getItem(trackIndex);
        	final String currentUrl = this.getCurrentUrl();
    		final boolean hasDownload = (currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentUrl));
    		if (downloadItem != null) {
    			downloadItem.setVisible(hasDownload && this.canDownload(currentUrl));
    		}
    		if (cancelDownloadItem != null) {
    			cancelDownloadItem.setVisible(hasDownload && this.isQueued(currentUrl));
    		}
    		if (deleteItem != null) {
    			deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCacheService.isCached(currentUrl));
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
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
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
    public void onSaveInstanceState(final Bundle outState) {
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);

        // save the current episode index
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	ActivityHooks.onStart(this);
    	
    	// The playlist comes from the manager only when none is held yet, so a playlist chosen in
    	// onNewIntent survives a stop and restart.
    	if (playlist == null) {
    		this.playlist = Podcast17073_PlaylistManager.getCurrentPlaylist();
    	}
    	
    	if (playlist != null) {
		    // A restored or earlier track index wins over the launch intent's TRACK_INDEX.
		    if (trackIndex != -1) {
    	        this.showTrack(trackIndex);
		    } else {
    			final Intent trackIntent = this.getIntent();
                if (trackIntent != null) {
            	    final int index = trackIntent.getIntExtra("TRACK_INDEX", -1);
            	    if (index != -1) {
            	        this.showTrack(index);
            	    }
            	}
    		}
    	}
    	this.playMode = PodcastPreferences.getDefaultPlayMode(this);
    	// Binds only when not bound and no bind is pending; the START intent carries the same
    	// player type 2 as the PLAY intents.
    	if (!serviceBound && !bindRequested) {
	    	bindRequested = true;
	        final Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this.getApplicationContext(), AudioService.class);
	        intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
	        this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
        if (!audioCacheBound && !audioCacheBindRequested) {
			audioCacheBindRequested = true;
	        final Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
	        this.bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
    	// onStop unregisters each receiver and sets its field to null, so these null tests let the
    	// next onStart register them again and never twice.
    	if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17073_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17073_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                this.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (audioCacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17073_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                this.registerReceiver(audioCacheReceiver, filter);
            }
        }
        // If the player connection has not yet set audioService, this does nothing and the seek
        // bar stays as showTrack left it.
        this.updateSeekBar();
	}

    @Override
    protected void onStop() {
        super.onStop();
        
        if (audioCacheService != null) {
            // Saves under the same file name the cache receiver's LOADED branch checks; with no
            // bound service the save goes out as an intent.
            audioCacheService.saveCache("Podcast17073_cache.dat");
        } else {
			final Intent saveCacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17073_cache.dat");
	        this.startService(saveCacheIntent);
		}
        
        // Each service is unbound only when bound, and its flags and reference are cleared so
        // onStart binds afresh.
        if (serviceBound) {
            this.unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if (audioCacheBound) {
            this.unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
        	this.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
        	this.unregisterReceiver(fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
        	this.unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        
        // Clearing these makes the lookups find the views again after the next start.
        statusView = null;
        
        seekBar = null;
        
        ActivityHooks.onStop(this);
    }

}
