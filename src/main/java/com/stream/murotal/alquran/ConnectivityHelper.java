/*
 * Reports whether the device lacks a usable network connection.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper
{

    public ConnectivityHelper()
    {
    }

    public static boolean isOffline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns true when there is no active network, or when the active one is not connected,
        // for example while it is still connecting.
        return info == null || !info.isConnected();
    }
}
