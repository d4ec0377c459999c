/*
 * Runs as an Android service that keeps a key-value map of audio download state and passes every
 * KeyValueCache call through to it. Other services do the slow work: FileDownloader downloads,
 * AudioCacheSaver saves, AudioCacheLoader loads, and each one reports back through broadcasts. The
 * three receivers registered in onCreate take in those reports, update this service's fields or
 * the map, and send the AudioCache broadcasts for the app. loadingFile, savingFile and pendingFile
 * link the two receivers, so a request for another cache file waits until the current one has been
 * saved. onDestroy unregisters the receivers, starts a final save and then drops the map.
 */
package com.stream.murotal.alquran;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements KeyValueCache {
	final private Handler handler = new Handler();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Every KeyValueCache call is passed to this map. The loader receiver replaces it, and
	 * onDestroy sets it to null, which is why each delegating method checks for null.
	 */
	KeyValueCache cache;
	/**
	 * Stored by setListener only. The map's own listener is a ServiceCacheListener created for
	 * this service, not this value.
	 */
	CacheListener2 listener;
	/**
	 * loadedFile names the file whose contents are in the cache, and an empty value means none.
	 * onDestroy saves to it, and requestCacheFile compares against it.
	 */
	String loadedFile;
	/**
	 * loadingFile and savingFile name the operation in progress and are empty when idle. The
	 * receivers match results against them, and loadCache and saveCache refuse to repeat the same
	 * file.
	 */
	String loadingFile;
	String savingFile;
	/**
	 * A file waiting to be loaded once the current save has ended, or empty.
	 */
	String pendingFile;
	boolean loading;
	boolean saving;
	
	public AudioCacheService() {
		loadedFile = "";
		pendingFile = "";
		cache = new AudioCacheMap();
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder binder = new ServiceBinder(this);
		return binder;
	}

	@Override
	public void onCreate() {
		// Swaps out the shared EMPTY value so that the listener and later writes go to a map that
		// belongs to this service.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.stream.murotal.alquran.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Saving and loading state only means something while the receivers that clear it
				// are registered, so it starts from idle here.
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the flag overload is used, so these receivers do not get broadcasts from
		// other apps. Older versions do not have that overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// The saver receiver is already unregistered, so no SAVED result reaches this service.
		// Because savingFile was cleared above, saveCache does not reject loadedFile as a repeat.
		// When loadedFile is empty, nothing is saved.
		saveCache(loadedFile);
		if (cache != null)
			cache.setListener((CacheListener2)null);
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service, it does not restart it on its own.
		int result = START_NOT_STICKY;
		String action = intent.getAction();
		if (action.equals("com.stream.murotal.alquran.AudioCache.action.START")) {
		} else if (action.equals("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				// SAVE_CACHE and LOAD_CACHE fall back to the same default file name when none is
				// given.
				fileName = "com.stream.murotal.alquran_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals("com.stream.murotal.alquran.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.stream.murotal.alquran_cache.dat";
			}
			loadCache(fileName);
		} else if (action.equals("com.stream.murotal.alquran.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.stream.murotal.alquran.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
			requestDownload(fromUri, overwrite, autoplay);
		} else if (action.equals("com.stream.murotal.alquran.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			deleteCache(fromUri);
		}
		return result;
	}

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }
    
	@Override
	public CacheItem getItem(String key) {
		// After onDestroy these getters return fixed defaults (empty item, empty string, NONE, -1,
		// false), and the setters do nothing.
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}
	
	@Override
	public String getKeyPath(String key) {
		return cache != null ? cache.getKeyPath(key) : "";
	}

	@Override
	public CacheState getObject(String key) {
		return cache != null ? cache.getObject(key) : CacheState.NONE;
	}

	@Override
	public String getFilePath(String key) {
		return cache != null ? cache.getFilePath(key) : "";
	}

	@Override
	public int getInt(String key) {
		return cache != null ? cache.getInt(key) : -1;
	}

	@Override
	public boolean isCached(String key) {
		return cache != null ? cache.isCached(key) :
			false;
	}

	@Override
	public String getDirectory() {
		return cache != null ? cache.getDirectory() : "";
	}

	@Override
	public boolean containsKey(String key) {
		return cache != null ? cache.containsKey(key) : 
			false;
	}

	@Override
	public void putObject(String key, CacheState state) {
		if (cache != null) {
			cache.putObject(key, state);
		}
	}

	@Override
	public void putBoolean(String key, boolean value) {
		if (cache != null) {
			cache.putBoolean(key, value);
		}
	}

	@Override
	public void putInt(String key, int value) {
		if (cache != null) {
			cache.putInt(key, value);
		}
	}

	@Override
	public void putString(String key, String value) {
		if (cache != null) {
			cache.putString(key, value);
		}
	}

	@Override
	public void setListener(CacheListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void putObjectWithFlag(String key, int flag, CacheState state) {
		if (cache != null) {
			cache.putObjectWithFlag(key, flag, state);
		}
	}
    
    final void saveCache(String saveFileName) {
    	if (saveFileName == null || saveFileName.length() == 0 || cache == null ||
    		saveFileName.equals(savingFile)) {
    		return;
    	}
    	Intent intent = new Intent(this, AudioCacheSaver.class);
    	intent.putExtra("com.stream.murotal.alquran.extra.AUDIO_CACHE", (AudioCacheMap)cache);
    	intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", saveFileName);
    	saving = true;
    	// The saver receiver compares results against savingFile, so it must be set before the
    	// saver is started.
    	savingFile = saveFileName;
    	startService(intent);
    }
    
    void broadcastSaved(String file) {
    	Intent intent = new Intent();
		intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", file);
		sendBroadcast(intent);
    }
    
    void broadcastCancelled(String file) {
    	Intent intent = new Intent();
		intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", file);
		sendBroadcast(intent);
    }

    void broadcastError() {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Uses the same ERROR action as broadcastErrorFile and broadcastErrorMessage. Listeners
    	// tell them apart by the FILE and ERROR_MESSAGE extras.
    	intent.putExtra("com.stream.murotal.alquran.extra.FILE", "");
    	sendBroadcast(intent);
    }
    
    final void loadCache(String fileName) {
    	if (fileName == null || fileName.length() == 0 || cache == null ||
    		fileName.equals(loadingFile)) {
    		return;
    	}
    	Intent intent = new Intent(this, AudioCacheLoader.class);
    	intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", fileName);
    	loading = true;
    	loadingFile = fileName;
    	startService(intent);
		// If the file was waiting as pendingFile, it is no longer waiting once its load has
		// started.
		if (fileName.equals(pendingFile)) {
			pendingFile = "";
		}
    }

    void broadcastLoaded(final String file) {
    	Intent intent = new Intent();
		intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", file);
		sendBroadcast(intent);
    }
    
    // A different cache file is saved first and loaded once the current one has been written.
    public final void requestCacheFile(String cacheFile) {
    	if (cacheFile == null || cacheFile.length() == 0) {
    		return;
    	}
    	// With nothing loaded there is nothing to save first, so the load starts at once.
    	if (loadedFile == null || loadedFile.length() == 0) {
    		loadCache(cacheFile);
    		return;
    	}
    	if (!cacheFile.equals(loadedFile)) {
    		// For example, with loadedFile "a.dat" a request for "b.dat" stores b as pending and
    		// saves a. When the saver reports a as finished, its receiver calls
    		// loadCache("b.dat").
    		pendingFile = cacheFile;
    		saveCache(loadedFile);
    	} else {
    		// Asking for the file that is already loaded cancels any switch that was waiting.
    		pendingFile = "";
    	}
    }
    
    final void broadcastStatusChange(String fromUri, CacheState state) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The state is sent by name, so listeners read it as a string.
    	intent.putExtra("com.stream.murotal.alquran.extra.STATUS", state.name());
    	intent.putExtra("com.stream.murotal.alquran.extra.FILE", fromUri);
    	sendBroadcast(intent);
    }

	public final boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null) {
			return false;
		}
		if (fromUri == null || fromUri.length() == 0) {
			return false;
		}
		// Without overwrite, if isCached is true and the file exists, the entry is marked READY
		// and reported rather than downloaded.
		if (!overwrite) {
			// An entry counts as present only if it is marked cached and its file still exists. A
			// flag without a file goes on to a new download.
			if (cache.isCached(fromUri)) {
				String filePath = cache.getFilePath(fromUri);
				File file = new File(filePath);
				if (file.exists()) {
					cache.putObject(fromUri, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
					intent.putExtra("com.stream.murotal.alquran.extra.TO_PATH", filePath);
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
		}
		// Checked only after the cache test, so a file already present is reported even when
		// external storage is unavailable.
		if (!StorageUtils.isExternalStorageAvailable()) {
			return false;
		}
		cache.putObject(fromUri, CacheState.QUEUED);
		String dir = cache.getDirectory();
		File file = new File(dir);
		// Makes sure the download directory exists before the path for this key is stored.
		file.mkdirs();
    	String filePath = cache.getKeyPath(fromUri);
    	// Stores the key's path in the entry. The downloader's TO_PATH is then read back through
    	// getFilePath, so both give the same location.
    	cache.putString(fromUri, filePath);
    	Intent intent = new Intent(this, FileDownloader.class);
    	intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
    	intent.putExtra("com.stream.murotal.alquran.extra.TO_PATH", cache.getFilePath(fromUri));
    	intent.putExtra("com.stream.murotal.alquran.extra.ACCEPT_HEADER", "audio/*");
    	intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", autoplay);
    	intent.putExtra("com.stream.murotal.alquran.extra.OVERWRITE", false);
        ArrayList<String> t = new ArrayList<String>();
        t.add("text/html");
    	// Tells the downloader to reject HTML responses, and the accept header asks for audio
    	// only.
    	intent.putStringArrayListExtra("com.stream.murotal.alquran.extra.UNACCEPTABLE_MIME_TYPES", t);
    	startService(intent);
    	return true;
	}
	
    /**
     * Returns false for a null cache, an empty URI, no storage, or isCached false. Returns true
     * when there is no path, or once deletion or the state reset has begun.
     */
    public final boolean deleteCache(String fromUri) {
    	if (cache == null) {return false;}
		if (fromUri == null || fromUri.length() == 0) {
			return false;
		}
		if (!StorageUtils.isExternalStorageAvailable()) {
			return false;
		} 
		if (!cache.isCached(fromUri)) {
			return false;
		}
    	// Reached only when the entry is marked cached.
    	String filePath = cache.getFilePath(fromUri);
		if (filePath == null || filePath.length() == 0) {
			return true;
		}
    	File file = new File(filePath);
		if (file.exists()) {
			// Deletion runs on a DeleteTask, and DeleteCallback gets the URI and path for the work
			// after the file is removed. This method therefore returns true before the file is
			// gone.
			DeleteTask task = new DeleteTask(new DeleteCallback(this, fromUri, filePath));
			task.execute(filePath);
		} else {
			// The file is already missing, so the entry is reset straight away and marked uncached
			// and READY.
			cache.putBoolean(fromUri, false);
			cache.putObject(fromUri, CacheState.READY);
		}
		return true;
    }
    
    public final void cancelDownload(String fromUri) {
    	if (cache == null) {return;}
		if (fromUri == null || fromUri.length() == 0) {
			return;
		}
		CacheState state = cache.getObject(fromUri);
		// A cancel is sent only for a download in progress. QUEUED, like every other state,
		// returns without doing anything.
		if (state == CacheState.QUEUED) {
			return;
		} else if (state != CacheState.DOWNLOADING) {
			return;
		}
		// The cancel goes to FileDownloader, and its CANCELLED broadcast later sets the entry's
		// state through the downloader receiver.
		Intent intent = new Intent("com.stream.murotal.alquran.FileDownloader.action.CANCEL", null,
				getApplicationContext(), FileDownloader.class);
		intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
		startService(intent);
    }

    
    void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
    	intent.putExtra("com.stream.murotal.alquran.extra.TO_PATH", toPath);
    	intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", autoplay);
    	sendBroadcast(intent);
    }

    void broadcastDownloading(String fromUri, String toPath) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
    	intent.putExtra("com.stream.murotal.alquran.extra.TO_PATH", toPath);
    	sendBroadcast(intent);
    }

    void broadcastErrorFile(String file) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.stream.murotal.alquran.extra.FILE", file);
    	sendBroadcast(intent);
    }
    
    void broadcastDeleted(String fromUri, String toPath) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
    	intent.putExtra("com.stream.murotal.alquran.extra.TO_PATH", toPath);
    	sendBroadcast(intent);
    }

    /**
     * Sends the message under ERROR_MESSAGE, which broadcastErrorFile and broadcastError leave
     * out.
     */
    void broadcastErrorMessage(String file, String message) {
    	Intent intent = new Intent();
    	intent.setAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE", message);
    	intent.putExtra("com.stream.murotal.alquran.extra.FILE", file);
    	sendBroadcast(intent);
    }

}
