/*
 * Decides whether the device screen counts as large from its height in pixels, for example 800
 * gives true and 480 gives false.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static boolean isLargeScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null) {
            // An Activity reports the default display's metrics through its window manager; any
            // other context uses its Resources' metrics.
            if (context instanceof Activity) {
                final Activity act = (Activity) context;
                act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                final Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                // If getResources returns null, the fresh DisplayMetrics stays with heightPixels
                // 0, so the answer is false.
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }

        // A screen taller than 500 pixels counts as large; without a context or metrics the answer is true
        return ((context != null) && (metrics != null))
                ? (metrics.heightPixels > 500)
                : true;
    }
}
