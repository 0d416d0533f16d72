package noone.master.net.talents2kin.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class LoadImageAsyncTask extends AsyncTask<String, Void, Drawable> {

	protected ImageEmbededRecord imageEmbededRecord = null;
	protected ImageView imageContainer = null;
	protected boolean keepOriginalImage = true;
	protected String debugImageUrl = null;
	protected int _imageSize = 80;
	protected boolean blurIt = false;
	
	protected Drawable drawable;
	
	/**
	 * Creates a task that downloads an image from the URL passed to
	 * doInBackground.
	 * 
	 * @param imageEmbededRecord
	 *            the record the image belongs to
	 * @param imageContainer
	 *            the view meant to show the image
	 * @param keepOriginalImage
	 *            if false, the URL is rewritten to request a resized image
	 */
	public LoadImageAsyncTask(ImageEmbededRecord imageEmbededRecord,
			ImageView imageContainer, boolean keepOriginalImage) {
		this(imageEmbededRecord, imageContainer, keepOriginalImage, 0);
	}

	public LoadImageAsyncTask(ImageEmbededRecord imageEmbededRecord,
			ImageView imageContainer, boolean keepOriginalImage, int imageSize) {
		this(imageEmbededRecord, imageContainer, keepOriginalImage, imageSize,
				false);
	}

	public LoadImageAsyncTask(ImageEmbededRecord imageEmbededRecord,
			ImageView imageContainer, boolean keepOriginalImage, int imageSize,
			boolean blurIt) {
		this.imageEmbededRecord = imageEmbededRecord;
		this.keepOriginalImage = keepOriginalImage;
		this.imageContainer = imageContainer;
		// clamp the requested size to 80..400
		if (imageSize < 80) {
			// The three-argument constructor passes 0, which ends up here as 80.
			imageSize = 80;
		}
		if (imageSize > 400) {
			imageSize = 400;
		}
		this._imageSize = imageSize;
		this.blurIt = blurIt;

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Drawable doInBackground(String... imageUrl) {

		
		// A null argument array or a null first URL yields a null result.
		if (imageUrl == null || imageUrl[0]==null) {
			return null;
		}
		
		try {
			String finalUrl = imageUrl[0];

			// radionomy image URLs without a size marker get ".s0" before the extension
			if (finalUrl.startsWith("http://i.radionomy.com/")
					&& finalUrl.lastIndexOf(".s0") == -1) {
				// The required prefix contains dots, so indexExt is never -1 here; "…/logo.png"
				// becomes "…/logo.s0.png".
				int indexExt = finalUrl.lastIndexOf(".");
				finalUrl = finalUrl.substring(0, indexExt) + ".s0" + finalUrl.substring(indexExt);
			}
			// Only URLs containing ".s0." change: size 120 gives "logo.120x120.png", or
			// "logo.120xb120.png" when blurIt is set.
			if (keepOriginalImage == false) {
				finalUrl = finalUrl.replace(".s0.", String.format(".%sx%s%s.", _imageSize,
						blurIt ? "b" : "", _imageSize));
			}

			Log.d("IMAGE_URL_FINAL", finalUrl);

			// Set before the download, so it holds the attempted URL even if that fails.
			debugImageUrl = finalUrl;
			try (InputStream stream = (InputStream) new URL(finalUrl).getContent()) {
				drawable = Drawable.createFromStream(stream, "src name");
			}
			return drawable;

		} catch (NullPointerException e) {
			Log.e("IMAGE_ERROR", String.valueOf(e.getMessage()));
		} catch (Exception e) {
			Log.e("IMAGE_ERROR", String.valueOf(e.getMessage()));
		}
		// Any failure while rewriting or downloading ends here with null.
		return null;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if (result != null) {
			imageEmbededRecord.setLogo(result);
			imageContainer.setImageDrawable(result);
		}
	}

}
