package com.stream.murotal.alquran;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its view, decoded at no more than the screen's size (a
 * power-of-two sample of the drawable), so a large picture costs no more memory than it shows.
 */
public final class ImageLoader {

	public static void loadImage(ImageView view, Resources resources, int drawableId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, drawableId, options);
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int sample = 1;
		while (options.outWidth / (sample * 2) >= metrics.widthPixels
				&& options.outHeight / (sample * 2) >= metrics.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId, options));
	}
}
