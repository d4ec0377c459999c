package com.stream.murotal.alquran;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays a Playlist with MediaPlayer: an asset under the playlist's folder, a downloaded file from
 * the cache (while the cache is enabled) or the track's address, a remote file or a live stream.
 * Takes the actions START, PLAY (TRACK_INDEX, SEEK_TO, PLAYER_TYPE), PAUSE, STOP, NEXT and
 * PREVIOUS; follows the playlist's repeat and shuffle at a track's end; broadcasts STATE_CHANGED,
 * POSITION_CHANGED (every second while playing), TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION = "com.stream.murotal.alquran.audio.action.";
	private static final String EXTRA = "com.stream.murotal.alquran.extra.";
	private static final String BROADCAST = "com.stream.murotal.alquran.broadcast.";
	private final Handler handler = new Handler();
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (playerState == PlayerState.Playing) {
				broadcastPosition(getPosition());
				handler.postDelayed(this, 1000L);
			}
		}
	};
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};
	PlayerState playerState = PlayerState.Stopped;
	private AudioCacheService cacheService;
	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem currentItem;
	private int trackIndex = -1;
	private int playerType;
	private int seekOnPrepared;
	private boolean streaming;
	private boolean cacheEnabled;
	private boolean userInitiated;

	@Override
	public void onCreate() {
		bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		release();
		unbindService(cacheConnection);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/** With no client left, the service ends unless it plays or the user started it. */
	@Override
	public boolean onUnbind(Intent intent) {
		if (!userInitiated && playerState != PlayerState.Playing) {
			stopSelf();
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null) {
			return START_NOT_STICKY;
		}
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		if (action.equals(getPlayAction())) {
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			if (playerState == PlayerState.Paused && index == trackIndex && !intent.hasExtra(EXTRA + "SEEK_TO")) {
				player.start();
				setState(PlayerState.Playing);
			} else {
				play(index, intent.getIntExtra(EXTRA + "SEEK_TO", 0));
			}
		} else if (action.equals(getPauseAction())) {
			if (playerState == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (action.equals(getStopAction())) {
			stopPlayer();
		} else if (action.equals(getNextAction())) {
			if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex(), 0);
			}
		} else if (action.equals(getPreviousAction())) {
			if (playlist != null && playlist.moveToPrevious()) {
				play(playlist.getCurrentIndex(), 0);
			}
		}
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	/** The id of the playlist it holds, "" for none. */
	public String getPlaylistId() {
		return playlist != null ? playlist.getId() : "";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes in the playlist last handed over: when it holds the track being played, that track
	 * becomes its current one; otherwise the service follows the list's current track. The screens
	 * then hear the state again.
	 */
	public void syncPlaylist() {
		if (playlist == null) {
			return;
		}
		int playing = currentItem != null && playerState != PlayerState.Stopped ? playlist.indexOf(currentItem) : -1;
		if (playing != -1) {
			playlist.setCurrentIndex(playing);
			trackIndex = playing;
		} else if (playerState == PlayerState.Stopped) {
			trackIndex = playlist.getCurrentIndex();
		}
		broadcastState();
	}

	/** Stops and releases the player: nothing is loaded afterwards. */
	private void stopPlayer() {
		release();
		setState(PlayerState.Stopped);
	}

	/** Whether downloaded tracks are played from the cache rather than from their address. */
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	/** The user started this playback: the service keeps running when its screens go. */
	public void setUserInitiated(boolean userInitiated) {
		this.userInitiated = userInitiated;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public PlayerState getState() {
		return playerState;
	}

	public void setPlaybackType(int type) {
		playerType = type;
	}

	/** The PLAYER_TYPE of the screens that last commanded the player. */
	public int getMode() {
		return playerType;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isStopped() {
		return playerState == PlayerState.Stopped;
	}

	/** A track is loaded: preparing, playing or paused. */
	public boolean isActive() {
		return playerState != PlayerState.Stopped;
	}

	/** The track is loaded and can be played, paused and sought. */
	public boolean isPrepared() {
		return playerState == PlayerState.Playing || playerState == PlayerState.Paused;
	}

	/** The loaded track comes over the network. */
	public boolean isStreaming() {
		return isActive() && streaming;
	}

	/** The loaded track is a file on the device: an asset or a download. */
	public boolean isPlayingLocalFile() {
		return isActive() && !streaming;
	}

	/** The loaded (or last) track, or the empty item. */
	public AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public String getNowPlayingText() {
		return isActive() ? currentItem.getTitle() : "";
	}

	/** Milliseconds into the track, 0 when nothing is loaded. */
	public int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : 0;
	}

	/** The track's length in milliseconds, 0 when nothing is loaded or for a live stream. */
	public int getDuration() {
		return isPrepared() && !currentItem.getTrackType().isLiveStream() ? Math.max(0, player.getDuration()) : 0;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			player.seekTo(position);
			broadcastPosition(position);
		} else if (playerState == PlayerState.Preparing) {
			seekOnPrepared = position;
		}
	}

	private void play(int index, int seekTo) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			broadcastError(getString(R.string.audio_error_no_track));
			return;
		}
		release();
		putCacheState(currentItem, PlayerState.Stopped);
		playlist.setCurrentIndex(index);
		trackIndex = index;
		currentItem = playlist.getItem(index);
		seekOnPrepared = seekTo;
		streaming = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		String uri = currentItem.getUri();
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getId();
				AssetFileDescriptor asset = getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri);
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				asset.close();
			} else if (cacheEnabled && cacheService != null && cacheService.isCached(uri)
					&& new File(cacheService.getFilePath(uri)).exists()) {
				player.setDataSource(cacheService.getFilePath(uri));
			} else {
				player.setDataSource(uri);
				streaming = true;
			}
			setState(PlayerState.Preparing);
			broadcastTrack();
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			release();
			setState(PlayerState.Stopped);
			broadcastError(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (seekOnPrepared > 0) {
			mp.seekTo(seekOnPrepared);
		}
		mp.start();
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.moveToNext(AdvanceReason.COMPLETED)) {
			play(playlist.getCurrentIndex(), 0);
		} else {
			stopPlayer();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayer();
		broadcastError(getString(R.string.audio_error_playing, what, extra));
		return true;
	}

	private void release() {
		handler.removeCallbacks(positionTicker);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState state) {
		playerState = state;
		putCacheState(currentItem, state);
		broadcastState();
		if (state == PlayerState.Playing) {
			handler.removeCallbacks(positionTicker);
			positionTicker.run();
		}
	}

	/**
	 * Keeps a track's cache entry on what the player does with it, as the lists' cache passes do:
	 * PLAYING or STREAMING by where it plays from, PAUSED, and STOPPED for a playback entry.
	 */
	private void putCacheState(AudioItem item, PlayerState state) {
		if (cacheService == null || item == null) {
			return;
		}
		String uri = item.getUri();
		CacheState entry = cacheService.getObject(uri);
		if (state == PlayerState.Playing) {
			cacheService.putObject(uri, streaming ? CacheState.STREAMING : CacheState.PLAYING);
		} else if (state == PlayerState.Paused) {
			cacheService.putObject(uri, CacheState.PAUSED);
		} else if (state == PlayerState.Stopped && (entry == CacheState.PLAYING
				|| entry == CacheState.STREAMING || entry == CacheState.PAUSED)) {
			cacheService.putObject(uri, CacheState.STOPPED);
		}
	}

	private Intent broadcast(String what) {
		Intent intent = new Intent(BROADCAST + what);
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		return intent;
	}

	private void broadcastState() {
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", playerState.name());
		intent.putExtra(EXTRA + "CURRENT_ITEM", getCurrentItem());
		sendBroadcast(intent);
	}

	private void broadcastTrack() {
		Intent intent = broadcast("TRACK_CHANGED");
		intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
		intent.putExtra(EXTRA + "CURRENT_ITEM", getCurrentItem());
		sendBroadcast(intent);
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED"));
	}

	private void broadcastPosition(int position) {
		Intent intent = broadcast("POSITION_CHANGED");
		intent.putExtra(EXTRA + "FILE", getCurrentItem().getUri());
		intent.putExtra(EXTRA + "SEEK_POSITION", position);
		sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		Intent intent = broadcast("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
