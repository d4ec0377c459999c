/*
 * A button click on its dialog clears the podcast's showingTrackInfo flag, matching how
 * PodcastCancelListener2 handles cancellation.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastOkListener2
				implements android.content.DialogInterface.OnClickListener
			{

				final Podcast17060 podcast;

				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					podcast.showingTrackInfo = false;
				}

			PodcastOkListener2(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
