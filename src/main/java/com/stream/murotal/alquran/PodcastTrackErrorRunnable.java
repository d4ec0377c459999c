/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * podcast as the context.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class PodcastTrackErrorRunnable
				implements Runnable
			{

				final Podcast17060 podcast;

				@Override
				public final void run()
				{
					podcast.removeDialog(3);
					Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
				}

			PodcastTrackErrorRunnable(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
