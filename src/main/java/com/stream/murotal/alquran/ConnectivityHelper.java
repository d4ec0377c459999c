package com.stream.murotal.alquran;

import android.content.Context;

/**
 * Holds only a static helper; the public constructor keeps no state.
 */
public final class ConnectivityHelper
{

    public ConnectivityHelper()
    {
    }

    public static boolean isOffline(Context context)
    {
        return true ^ ScreenUtils.isLargeScreen(context);
    }
}
