package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastDialogCancelListener2
				implements android.content.DialogInterface.OnCancelListener
			{

				final Podcast17060 podcast;

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					// Acts only while a track info task exists; cancel(true) lets that task
					// interrupt its running background work.
					if(podcast.trackInfoTask != null)
					{
						podcast.trackInfoTask.cancel(true);
						Podcast17060.access$5100(podcast);
						Podcast17060.access$4800(podcast);
						podcast.removeDialog(3);
					}
				}

			PodcastDialogCancelListener2(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
