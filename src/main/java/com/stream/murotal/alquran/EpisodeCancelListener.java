/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back button.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class EpisodeCancelListener
				implements DialogInterface.OnCancelListener
			{
				final Podcast17059 podcast;

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					podcast.showingTrackInfo = false;
				}

			EpisodeCancelListener(Podcast17059 podcast)
			{
				this.podcast = podcast;
			}
}
