package com.ixberio.zade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * This class is an ImageView that download an image file from a given url The
 * image is then shown on the page
 * 
 */
public class DSAdImageView extends ImageView {
	/**
	 * Set from the download thread when decoding finishes; stays null until then and if the
	 * download fails.
	 */
	private Bitmap mImage;
	private DSAdImageViewTouchEventListener mTouchListener;

	/**
	 * Starts downloading right away; the image appears only if the background task succeeds.
	 */
	public DSAdImageView(Context context, String imageURL) {
		super(context);
		initView(imageURL);
	}

	/**
	 * Shows no image until one is set by other means, and does not adjust its bounds to the image.
	 */
	public DSAdImageView(Context context) {
		super(context);
		initView();
		setAdjustViewBounds(false);
	}

	private void initView(String imageURL) {
		initView();
		new DSAdImageDownloaderTask(this).execute(imageURL);
	}

	private void initView() {
		setContentDescription("NewsTab Ad");
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Default handling runs first and its result is returned. The listener is notified once
		// per tap, when it goes down.
		boolean ret = super.onTouchEvent(event);
		if (mTouchListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
			mTouchListener.DSAdImageViewOnTap();
		return ret;
	}

	public void setTouchEventListener(
			DSAdImageViewTouchEventListener touchListener) {
		mTouchListener = touchListener;
	}

	/**
	 * The task that downloads the image
	 */
	private class DSAdImageDownloaderTask extends
			AsyncTask<String, Void, Bitmap> {

		private AndroidHttpClient mHttpConn;
		private ImageView mImageView;

		public DSAdImageDownloaderTask(ImageView imageView) {
			mImageView = imageView;
		}

		// this is called in a separate thread, here we download the image from
		// the url & set ivars
		protected Bitmap doInBackground(String... urls) {
			HttpResponse httpResp = null;
			HttpGet httpget = null;
			InputStream instr = null;

			try {

				if (mHttpConn == null) {
					mHttpConn = AndroidHttpClient
							.newInstance("DS1");
				}

				httpget = new HttpGet(urls[0]);

				if (httpget == null) {
					return null;
				}

				httpResp = mHttpConn.execute(httpget);

				// Only a 200 response with a known, positive length is decoded; any other response
				// gives null.
				if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}

				if (httpResp.getEntity() == null) {
					return null;
				}

				if (httpResp.getEntity().getContentLength() <= 0) {
					return null;
				}

				instr = httpResp.getEntity().getContent();

				try {
					if (instr == null) {
						return null;
					}

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = false;
					// decodeStream may return null for data it cannot decode; onPostExecute then
					// leaves the view unchanged.
					Bitmap bitmap = BitmapFactory.decodeStream(instr,
							new Rect(0, 0, 0, 0), opt);

					mImage = bitmap;
					return bitmap;
				}

				finally {
					if (instr != null)
						instr.close();
					// Consuming the entity lets the client release the connection.
					httpResp.getEntity().consumeContent();
				}

			} catch (Exception e) {

				// Any exception aborts the request, and the task ends with null.
				if (httpget != null) {
					httpget.abort();
				}

			} finally {

				if (mHttpConn != null) {
					mHttpConn.close();
					mHttpConn = null;

				}
			}

			return null;
		}

		// this is called in the main UI thread, here we set the image on the UI
		@Override
		protected void onPostExecute(Bitmap result) {

			if ((result != null) && (mImageView != null)) {
				mImageView.setImageBitmap(result);
			}

		}
	}

}
