/*
 * Scrolls the given ScrollView to Podcast17072's trackInfoScrollY with x at 0, reading that value
 * when run rather than when constructed.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable72
  implements Runnable
{
  final Podcast17072 podcast;
  final ScrollView scrollView;

  ScrollToPositionRunnable72(Podcast17072 paramPodcast17072, ScrollView paramScrollView)
  {
    this.podcast = paramPodcast17072;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
