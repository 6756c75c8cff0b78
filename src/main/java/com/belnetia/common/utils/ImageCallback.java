package com.belnetia.common.utils;

import android.graphics.drawable.Drawable;

/**
 * Used by the loaders that declare no nested ImageCallback. The nested ones are separate types.
 */
public interface ImageCallback {

	/**
	 * This method will be invoked when the image in question is loaded.
	 */
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
