/*
 * Stand-in for Shutterbug's FetchableImageView, which no package registry serves under this
 * package: an ImageView that shows a placeholder, fetches its image over HTTP and shows it when it
 * arrives, keeping the placeholder when the fetch fails.
 */
package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

	private String mUrl;

	public FetchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final String url, int placeholderRes) {
		mUrl = url;
		setImageResource(placeholderRes);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					main.post(new Runnable() {
						public void run() {
							// a recycled row may have asked for another image meanwhile
							if (bitmap != null && url.equals(mUrl)) setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// the placeholder stays
				}
			}
		}.start();
	}
}
