/*
 * Keeps the episode screen in step with AudioService broadcasts. A STATE_CHANGED broadcast is
 * applied only when it comes from player type 2, the playlist's current index is the shown track,
 * and the broadcast item matches the playlist's current item; otherwise the controls reset to a
 * stopped look. POSITION_CHANGED moves the seek bar and time label and saves the position per URI
 * in cacheService. refreshProgress and updateCacheStatusProgress later read that saved position
 * back. TRACK_CHANGED switches the shown track to the one the service moved to.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17058_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17058_Episode episode;

    public Podcast17058_Episode$AudioServiceReceiver(Podcast17058_Episode episode1) {
        super();
        episode = episode1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
            // A missing PLAYER_TYPE extra defaults to 0, so such a broadcast is never treated as
            // this screen's.
            int playerType = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.stream.murotal.alquran.extra.CURRENT_ITEM");

            // f must pass both the player-type test and the playlist/item test below before the
            // state is applied.
            boolean f = (playerType == 2);

            if (f) {
                f = ((episode.playlist != null) && (item != null)
                                && (episode.playlist.getCurrentIndex() == episode.currentTrackIndex)
                        && (item.isSameAs(episode.playlist.getCurrentItem())));
            }

            if (f) {
                // state must name a PlayerState constant. An unknown name makes valueOf throw, and
                // a null one does too.
                PlayerState playerState = PlayerState.valueOf(state);

                episode.updatePlayPauseButtons(playerState == PlayerState.Playing);

                if (playerState == PlayerState.Playing) {
                    episode.refreshProgress();
                    episode.stopTimeBlinker();

                    // resolveStatus returns the cached state for this URI when there is one (e.g.
                    // DOWNLOADED), and PLAYING only when the cache reports NONE.
                    episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
                }
                else if (playerState == PlayerState.Paused) {
                    // While paused, the blinker toggles the time label. The other states stop it,
                    // and stopTimeBlinker shows the label again.
                    episode.startTimeBlinker();

                    episode.setStatusText(CacheState.PAUSED);
                }
                else if (playerState == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.stopTimeBlinker();

                    episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
                }
                else if (playerState == PlayerState.Preparing) {
                    episode.stopTimeBlinker();

                    if (episode.playlist != null) {
                        AudioItem item1 = episode.playlist.getItem(episode.currentTrackIndex);

                        // The buffering text is shown only for remote items that are not cached,
                        // or when the cache service is unbound.
                        if ((item1 != null) && (item1.isRemote())
                                && ((episode.cacheService == null) || (! episode.cacheService.isCached(item1.getUri())))) {
                            episode.showStatus(episode.getString(R.string.buffering));
                        }
                    }
                }

                // The goto-track menu is re-evaluated only once playback has started.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoTrackMenu();
                }
            }
            else {
                // A broadcast for another player or track leaves this screen looking idle: bar at
                // zero, play button shown, no blinking.
                episode.resetSeekBar();
                episode.updatePlayPauseButtons(false);
                episode.stopTimeBlinker();
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

            // isCurrentTrack rejects null and empty URIs, so a broadcast without FILE does
            // nothing.
            if (episode.isCurrentTrack(uri)) {
                int pos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);

                if (episode.getSeekBar() != null) {
                    // getSeekBar above has filled the seekBar field, so the field can be used
                    // directly here.
                    episode.seekBar.setProgress(pos);

                    episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                }

                if (episode.cacheService != null) {
                    // The position in milliseconds is stored under the URI, the same key and unit
                    // that updateCacheStatusProgress reads back.
                    episode.cacheService.putInt(uri, pos);
                }
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to do
        }
        else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", -1);

            // Re-rendering happens only when the index differs, so repeated broadcasts for the
            // shown track do nothing.
            if (trackIndex != episode.currentTrackIndex) {
                episode.showTrack(trackIndex);
            }
        }
        else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound.
            if (episode.audioService != null) {
                episode.setStatusText(CacheState.ERROR);
            }
        }
    }
}
