package com.belnetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Singleton that keeps ad images as files in ADS_LOGO_CACHE and in a soft in-memory cache, and
 * decodes them at half size.
 */
public class AsyncAdsImageLoader {
	 /**
	  * Shared by all calls. At most three downloads run at once, and the rest wait in the pool's
	  * queue.
	  */
	 private static ThreadPoolExecutor pool=( ThreadPoolExecutor)Executors.newFixedThreadPool(3);
	 private static AsyncAdsImageLoader instance = new AsyncAdsImageLoader();
	 /**
	  * Looked up when the singleton is built, so LauncherApplication.zchat must be set before this
	  * class is first used.
	  */
	 public ConnectionHandler connHandler=(ConnectionHandler)LauncherApplication.zchat.getModuleManager().getModule(ConnectionModule.class);
		/**
		 * This is our cache for our loaded images.
		 */
		private Map<String, SoftReference<Drawable>> mimageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		private AsyncAdsImageLoader() {
		}
		/**
		 * This is how you access the Image Loader from other classes.
		 * 
		 * @return The current instance of the loader.
		 */
		public static AsyncAdsImageLoader getInstance() {
			return instance;
		}
		/**
		 * This is an important method to this class, it will load the image
		 * 
		 * @param imageUrl
		 *            The URL of the image you want to load.
		 * @param imageCallback
		 *            This is the callback used to notify the image is loaded.
		 * @return Returns the cached image, if there is a cached image, returns
		 *         null otherwise.
		 */
		public synchronized Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
			// If it exists in cache then we use that
			if (mimageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> ref = mimageCache.get(imageUrl);
				Drawable image = ref.get();
				// The collector may clear a soft reference, and a cleared entry falls through to a
				// new load.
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
			// Start the thread.
			pool.execute(new Thread() {
				@Override
				public void run() {
					// A null URL starts no load and never calls back.
					if (imageUrl != null)
					{
						Drawable image = loadImageFromUrl(imageUrl);
						// A failed load is stored as a reference to null, so the next call finds
						// it empty and retries.
						mimageCache.put(imageUrl, new SoftReference<Drawable>(image));
						Message msg = new Message();
						msg.obj = image;
						handler.sendMessage(msg);
					}
				}
			});
			// Null means the image will arrive later through the callback.
			return null;
		}

		/**
		 * Our download image which returns Drawable object.
		 * 
		 * @param url
		 *            Pass in the Image URL.
		 * @return It returns the drawable object.
		 */
		protected Drawable loadImageFromUrl(String url) {
			InputStream in=null;
	        try {
				// The file name is the text after the last '/'. For example, "a/b/logo.png" gives
				// "logo.png", so URLs that end alike share one file.
				String imgName=url.substring(url.lastIndexOf("/")+1, url.length());
				File f=new File(FileDirProvider.ADS_LOGO_CACHE,imgName);
				if(!f.exists()){
					in=connHandler.sendRequest(url);
					if(!f.exists() && in!=null){
						File dest = new File(f.getPath());
						Helpers.createNewFile(dest);
						OutputStream out = new FileOutputStream(dest);
						byte[] buf = new byte[1024];
						int k;
						while ((k = in.read(buf)) > 0) {
							out.write(buf, 0, k);
						}
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					}
					if(in!=null)in.close();
					if(!f.exists())return null;
				}
				//進入到本地訪問
				BitmapFactory.Options opts= new BitmapFactory.Options();
				// Half width and half height: 800x600 decodes to 400x300.
				opts.inSampleSize = 2;
				InputStream fIn=new FileInputStream(f);
				//缓存，并且回收
				Bitmap bitmap = BitmapFactory.decodeStream(fIn, null,opts);
				if(fIn!=null)fIn.close();
				// A file that cannot be decoded is deleted so the next load downloads it again.
				if(bitmap==null&&f.exists()){
					f.delete();
					return null;
				}
				return new BitmapDrawable(bitmap);
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (ConnectionException e) {
				e.printStackTrace();
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * This is a callback that will accompany this class. When images are
		 * loaded this is used to notifiy the classes that the image is loaded.
		 * 
		 */
		public interface ImageCallback {
			/**
			 * This method will be invoked when the image in question is loaded.
			 */
			public void imageLoaded(Drawable imageDrawable, String imageUrl);
		}
}
