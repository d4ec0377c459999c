/*
 * A button click on the dialog clears showingTrackInfo, the same effect EpisodeCancelListener has
 * when the dialog is cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class EpisodeOkListener
				implements DialogInterface.OnClickListener
			{
				final Podcast17059 podcast;

				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					podcast.showingTrackInfo = false;
				}

			EpisodeOkListener(Podcast17059 podcast)
			{
				this.podcast = podcast;
			}
}
