/*
 * Contract for records that expose an id string and a replaceable drawable logo.
 */
package noone.master.net.talents2kin.util;

import android.graphics.drawable.Drawable;

public interface ImageEmbededRecord {
	public String getIdStr();
	
	public Drawable getLogo();
	/**
	 * LoadImageAsyncTask calls this on the UI thread with each non-null downloaded drawable.
	 */
	public void setLogo(Drawable drawable);
}
