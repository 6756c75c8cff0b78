/*
 * Loads images from URLs on an eight-thread pool and hands each result back through a Handler,
 * keeping decoded images in a soft-reference map keyed by URL. loadDrawable returns a cached
 * drawable at once if its reference is still alive; otherwise it returns null and the callback
 * later receives the result, which may be null. loadImageFromUrl reads the URL stream directly and
 * decodes at half size, with no file on disk. recycleBitmaps recycles every cached bitmap and
 * empties the map.
 */
package com.belnetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.belnetia.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncImageLoaderWithOutCache {
	private static AsyncImageLoaderWithOutCache instance = new AsyncImageLoaderWithOutCache();
	private ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);

	/**
	 * This is our cache for our loaded images.
	 */
	private Map<String, SoftReference<Drawable>> mimageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private AsyncImageLoaderWithOutCache() {
	}

	/**
	 * 获取实例
	 * 
	 * @return 当前实例
	 */
	public static AsyncImageLoaderWithOutCache getInstance() {
		return instance;
	}

	/**
	 * 异步加载
	 * 
	 * @param imageUrl
	 *            图片的URL
	 * @param imageCallback
	 *            这个回调当图片加载的时候通知
	 * @return 返回缓存的Drawable
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// If it exists in cache then we use that
		if (mimageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> ref = mimageCache.get(imageUrl);
			Drawable image = ref.get();
			if (image != null) {
				return ref.get();
			}
		}
		// Delivers the loaded image back to the calling thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		// Start the thread
		pool.execute(new Thread() {
			@Override
			public void run() {
			    Drawable image = loadImageFromUrl(imageUrl);
				// Only successful loads are cached, so a failed URL is fetched again on the next
				// call.
				if(image!=null){
					mimageCache.put(imageUrl, new SoftReference<Drawable>(image));
				}
				// A message is sent even when the image is null, so the callback always fires,
				// with null on failure.
				Message msg = new Message();
				msg.obj = image;
				handler.sendMessage(msg);
			}
		});
		// Null means the load is pending and the result will arrive through the callback.
		return null;
	}

	/**
	 * Our download image which returns Drawable object.
	 * 
	 * @param imageUrl
	 *            Pass in the Image URL.
	 * @return It returns the drawable object.
	 */
	private Drawable loadImageFromUrl(String imageUrl) {
		Logger.debug(imageUrl);
		Drawable d=null;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		// A sample size of 2 halves both dimensions, so an 800x600 image decodes to 400x300, a
		// quarter of the pixels.
		opts.inSampleSize = 2;
		InputStream is = null;
		try{	
			URL url=new URL(imageUrl);
			is=url.openStream();
		}catch(Exception e){
			e.printStackTrace();
			return d;
		}
		// decodeStream returns null when the bytes are not a decodable image.
		Bitmap decodeBitmap=BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(decodeBitmap!=null){
			SoftReference<Bitmap> bitmap=new SoftReference<Bitmap>(decodeBitmap);
			// The local decodeBitmap still holds the bitmap strongly, so get() cannot return null
			// here.
			d=new BitmapDrawable(bitmap.get());
		}
		return d;
	}
	
	/**
	 * 回收缓存中图片的内存
	 */
	public void recycleBitmaps() {
		Set<String> keySet = mimageCache.keySet();
		// The keys are copied to an array so entries can be removed inside the loop without
		// disturbing the key set.
		Object[] keys = keySet.toArray();
		for (int i = 0; i < keys.length; i++) {
			SoftReference<Drawable> softReference = mimageCache.get(keys[i].toString());
			// The cast holds because loadImageFromUrl only ever produces BitmapDrawable values.
			BitmapDrawable bitmapDrawble = (BitmapDrawable) softReference.get();
			Bitmap bitmap;
			if (bitmapDrawble != null) {
				bitmap = bitmapDrawble.getBitmap();
			} else {
				bitmap = null;
			}
			// Cleared or already recycled bitmaps are skipped, but their entry is removed either
			// way; drawables handed out earlier must not be drawn after this.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			mimageCache.remove(keys[i]);
		}
	}
}
