/*
 * Loads product images on a two-thread pool, saving each download under a disk cache directory
 * named by the last URL path segment, then decoding the file and keeping only its top half.
 * Decoded drawables sit in a soft-reference map keyed by URL. loadDrawable returns a live cached
 * entry at once, otherwise null, and later passes the result, null on any failure, to the callback
 * through a Handler on the calling thread's Looper. recycleBitmaps recycles all cached bitmaps and
 * clears the map.
 */
package com.belnetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.log.Logger;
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
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncProductImageLoaderWithCache {
	private static AsyncProductImageLoaderWithCache instance = new AsyncProductImageLoaderWithCache();
	/**
	 * At most two downloads run at once; further requests wait in the pool's queue.
	 */
	private ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
	/**
	 * Read from BaseActivity.zchat when the singleton is built, so it must be set first.
	 */
	public ConnectionHandler connHandler = (ConnectionHandler) BaseActivity.zchat.getModuleManager().getModule(ConnectionModule.class);
	/**
	 * This is our cache for our loaded images.
	 */
	private Map<String, SoftReference<Drawable>> mimageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private AsyncProductImageLoaderWithCache() {
	}

	/**
	 * 获取实例 
	 * @return 当前实例
	 */
	public static AsyncProductImageLoaderWithCache getInstance() {
		return instance;
	}

	/**
	 *  异步下载
	 * @param imageUrl map表中的地址当做key
	 * @param imageCallback 
	 * @return 返回缓存中的图片
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存中有图片则直接返回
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
		// Start the thread.
		pool.execute(new Thread() {
			@Override
			public void run() {
			    Drawable image = loadImageFromUrl(imageUrl);
			    if(image!=null){
			        // Failures are not cached, so the next call retries the download.
			        mimageCache.put(imageUrl, new SoftReference<Drawable>(image));
			    }
				Message msg = new Message();
				msg.obj = image;
				handler.sendMessage(msg);
			}
		});
		return null;
	}

	/**
	 * 加载本地或者网络上的图片
	 * @param imageUrl
	 * @return 
	 */
	private Drawable loadImageFromUrl(String imageUrl) {
		Logger.debug(imageUrl);
		SoftReference<Bitmap> bitmap;
		try {
			// The name is the text after the last slash, so ".../img/a.png" gives "a.png"; a URL
			// with no slash uses the whole string, and URLs ending in the same name share one
			// file.
			String imgName=imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length());
			File f=new File(FileDirProvider.PAPER_LOGO_CACHE,imgName);
			InputStream in=null;
			// An existing file is decoded without touching the network.
			if(!f.exists()){
				in=connHandler.sendRequest(imageUrl);
				// Checked again after the request, so a file written meanwhile by another pool
				// thread is not overwritten.
				if(!f.exists() && in!=null){
					File dest = new File(f.getPath());
					Helpers.createNewFile(dest);
					OutputStream out = new FileOutputStream(dest);
					byte[] buf = new byte[1024];
					int k;
					// Copies in 1 KB chunks until read returns 0 or -1.
					while ((k = in.read(buf)) > 0) {
						out.write(buf, 0, k);
					}
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				}
				if(in!=null)in.close();
				// A null stream from the request leaves no file, so the method returns null.
				if(!f.exists()){
					return null;
				}
			}
			//進入到本地訪問
			BitmapFactory.Options opts= new BitmapFactory.Options();
			InputStream fIn=new FileInputStream(f);
			//缓存，并且回收
			Bitmap srcBitmap=BitmapFactory.decodeStream(fIn, null,opts);
			// An undecodable file is deleted so the next request downloads it again.
			if(srcBitmap==null){
				// 无法解码的缓存文件删除
				fIn.close();
				if(f.exists())f.delete();
				return null;
			}
			// Keeps rows from the top down to half the height, so a 600x400 source becomes
			// 600x200; a source one pixel high gives height 0, createBitmap throws
			// IllegalArgumentException, and the method returns null.
			bitmap=  new SoftReference<Bitmap>(Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()/2));
			
			if(fIn!=null)fIn.close();
			if(bitmap.get()==null&&f.exists()){
				f.delete();
				return null;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (ConnectionException e) {
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}catch(Error e){
			e.printStackTrace();
			return null;
		}
		return new BitmapDrawable(bitmap.get());
	}
	
 	/**
 	 * Recycles each cached bitmap that is still present and not yet recycled, then removes every
 	 * entry; callers must not draw drawables they received before this call.
 	 */
 	public void recycleBitmaps() {
 		Set<String> keySet = mimageCache.keySet();
 		Object[] keys = keySet.toArray();
 		for (int i = 0; i < keys.length; i++) {
 			SoftReference<Drawable> softReference = mimageCache.get(keys[i].toString());
 			BitmapDrawable bitmapDrawble = (BitmapDrawable) softReference.get();
 			Bitmap bitmap;
 			if (bitmapDrawble != null) {
 				bitmap = bitmapDrawble.getBitmap();
 			} else {
 				bitmap = null;
 			}
 			if (bitmap != null && !bitmap.isRecycled()) {
 				bitmap.recycle();
 			}
 			mimageCache.remove(keys[i]);
 		}
 	}
}
