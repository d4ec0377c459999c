/*
 * Applies user drags of the episode's seek bar. It seeks the player only when the player holds
 * this episode's track, updates the time label, and stores the position in the cache under the
 * current URI. Changes made in code (fromUser false) are ignored.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekBarListener
				implements android.widget.SeekBar.OnSeekBarChangeListener
			{

				final Podcast17059_Episode episode;

				@Override
				public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
				{
					if(fromUser && episode.audioService != null)
					{
						boolean flag = false;
						if(episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()))
							flag = true;
						boolean flag1 = false;
						if(flag && episode.audioService.getTrackIndex() == episode.trackIndex)
							flag1 = true;
						if(flag1)
							episode.audioService.seekTo(progress);
						episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
						// The position is saved even when another track is playing, so the chosen
						// offset is kept for this URI.
						if(episode.audioCache != null)
							episode.audioCache.putInt(episode.getCurrentUri(), progress);
					}
				}

				@Override
				public final void onStartTrackingTouch(SeekBar seekbar)
				{
				}

				@Override
				public final void onStopTrackingTouch(SeekBar seekbar)
				{
				}

			EpisodeSeekBarListener(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
