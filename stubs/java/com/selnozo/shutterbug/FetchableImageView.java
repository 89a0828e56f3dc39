/*
 * Stand-in for Shutterbug's FetchableImageView, which no package registry serves under this
 * package: an ImageView that shows a placeholder, fetches its image over HTTP and shows it when it
 * arrives, keeping the placeholder when the fetch fails.
 */
package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

public class FetchableImageView extends ImageView {

	private String mUrl;

	public FetchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final String url, int placeholderRes) {
		mUrl = url;
		setImageResource(placeholderRes);
		new AsyncHttpClient().get(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] data) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// a recycled row may have asked for another image meanwhile
				if (bitmap != null && url.equals(mUrl)) setImageBitmap(bitmap);
			}
		});
	}
}
