/*
 * Gathers local file paths for a hot region's associated images, then shows them paged in a
 * dialog. When online, each image is downloaded to a cache folder if absent and test-decoded;
 * offline, the path in the offline folder is used as is. Params are {Context, data map holding
 * "listAssociateContent" and "mapRegion", x, y, region id}. `imageUrls` is filled in
 * `doInBackground` and read in `onPostExecute`.
 */
package com.belnetia.android.tasks.newspaper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.AssociateContent;
import com.belnetia.android.widget.ScrollLayout;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageHotRegionTask extends AsyncTask<Object, Integer, Object> {
	private Context context;
	private Map<String, Object> data;
	private List<String> imageUrls = new ArrayList<String>();
	private float x;
	private float y;
	private String hotRegionId;
	private ImageRegionDialog imageRegionDialog;

	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context) params[0];
		this.data = (Map<String, Object>) params[1];
		// Values are parsed from `toString()`, so numbers or numeric strings both work.
		this.x = Float.parseFloat(params[2].toString());
		this.y = Float.parseFloat(params[3].toString());
		this.hotRegionId = params[4].toString();
		ConnectionHandler connHandler = (ConnectionHandler) LauncherApplication.zchat.getModuleManager().getModule(ConnectionModule.class);
		List<AssociateContent> associateContents = (List<AssociateContent>) this.data.get("listAssociateContent");
		for (AssociateContent item : associateContents) {
			// 1.读取本地或网络上的资源图片，根据在线或离线分别处理不同的操作
			try {
				// The file name is the text after the last "/"; "a/b/c.jpg" gives "c.jpg".
				String imgName = item.getAssociateContent_path().substring(item.getAssociateContent_path().lastIndexOf("/") + 1);
				ReadStatus readStatus = ReadFactory.getInstance().getStatus();
				SoftReference<Bitmap> bitmap = null;
				InputStream fIn = null;
				File f = null;
				if (readStatus == ReadStatus.online) {
					f = new File(FileDirProvider.HOT_REGION_FILE_CACHE, imgName);
					if (!f.exists()) {
						// The download happens only when the file is not cached;
						// try-with-resources closes the network stream.
						try (InputStream in = connHandler.sendRequest(item.getAssociateContent_path())) {
							if (!f.exists()) {
								Helpers.writeImage(in, f.getPath());
							}
						}
					}
					// A sample size of 8 only checks that the file decodes, cheaply; an 800x600
					// image decodes as 100x75.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inTempStorage = new byte[16 * 1024];
					opts.inSampleSize = 8;
					fIn = new FileInputStream(f);
					bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(fIn, null, opts));
					if (fIn != null) {
						fIn.close();
					}
					// An undecodable file is deleted and left out of the list, so it is fetched
					// again next time.
					if (bitmap.get() == null) {
						f.delete();
						continue;
					}
					// The test bitmap is not shown, so it is recycled at once.
					if (bitmap.get() != null && !bitmap.get().isRecycled()) {
						bitmap.get().recycle();
					}
				} else {
					f = new File(FileDirProvider.OFFLINE_CENTER_REGION_FILES, imgName);
				}
				imageUrls.add(f.getPath());
				// Success moves on to the next image; any exception reaches the break below,
				// keeping the paths already collected.
				continue;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 出错时停止加载其余图片
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Helpers.closeProgress(context);
		// 3.在应用员将多张图片展示出来
		// 调用弹框程序跳转到图片展示页面
		FrameLayout container = (FrameLayout) LauncherApplication.zchat
				.getCache().get("container");
		// The dialog is shown only when "container" is cached; its title comes from "region_title"
		// in "mapRegion".
		if (container != null) {
			Map<String, String> region = (Map<String, String>) this.data
					.get("mapRegion");
			imageRegionDialog = new ImageRegionDialog(
					context,
					region.get("region_title").toString(),
					imageUrls);
			imageRegionDialog.show();
		}
	}
	/**
	 * Builds one full-size ImageView per path inside the `ScrollLayout`, using the title and list
	 * set by the three-argument constructor.
	 */
	class ImageRegionDialog extends Dialog {
		private String title;
		private List<String> imageUrls;
		private ScrollLayout imageViewGroup;
		
		 public ImageRegionDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_region);
			imageViewGroup=(ScrollLayout) findViewById(R.id.imageScrollView);
			imageViewGroup.setBackgroundColor(Color.BLACK);
			setTitle(title);
			for(String item:imageUrls){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[16 * 1024];
				// A sample size of 2 halves each side, so 800x600 shows as 400x300.
				opts.inSampleSize = 2;
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
						BitmapFactory.decodeFile(item, opts));
				ImageView iv=new ImageView(context);
				iv.setImageBitmap(bitmap.get());
				imageViewGroup.addView(iv, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
		public ImageRegionDialog(Context context,String title,List<String> imageUrls){
			super(context);
			this.title=title;
			this.imageUrls=imageUrls;
		}
		
		
		
	}
}
