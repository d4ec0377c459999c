/*
 * When its dialog is cancelled, clears the podcast's showingTrackInfo flag, the same effect
 * PodcastOkListener2 has on a button click.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastCancelListener2
				implements android.content.DialogInterface.OnCancelListener
			{

				final Podcast17060 podcast;

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					podcast.showingTrackInfo = false;
				}

			PodcastCancelListener2(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
