/*
 * Singleton loader for the favourites screen. loadComponents inflates the view once, hides it,
 * adds it to the parent and caches it under key, so later startLoader calls reuse it. loadDatas
 * rebuilds the list from FavouriteHandler each time it runs. Deleting relies on FavouriteAdapter's
 * static delList and multipleDelete and then reloads, while opening a row reads the saved text
 * file and starts ContentActivity for a result. favouriteLV and adapter are replaced on every
 * loadDatas.
 */
package com.belnetia.android.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnetia.android.ContentActivity;
import com.belnetia.android.R;
import com.belnetia.android.WelcomeActivity;
import com.belnetia.android.adapters.FavouriteAdapter;
import com.belnetia.android.handler.db.FavouriteHandler;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏界面: 顶部栏带删除按钮，下面是收藏文章列表。点一行打开该文章，勾选若干行后点删除按钮，确认后删除。
 */
public class ViewCollectionLoader extends AbstractViewLoader {

	/**
	 * A single shared instance; context, parent and key are overwritten on each startLoader.
	 */
	private static ViewCollectionLoader instance = new ViewCollectionLoader();
	private ListView favouriteLV;
	private FavouriteAdapter adapter;

	private ViewCollectionLoader() {}

	public static ViewCollectionLoader getInstance() {
		return instance;
	}

	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.menu_view_collection, null);
		// 顶部栏高度为屏幕高度的9%，与其他菜单界面一致
		RelativeLayout topBar = (RelativeLayout) v.findViewById(R.id.favorTop);
		// On an 800-pixel-tall screen the bar is (int)(800 * .09) = 72 pixels high.
		topBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * .09)));

		favouriteLV = (ListView) v.findViewById(R.id.favourite_lv);
		// 透明的cacheColorHint，滚动时列表背景不变黑
		favouriteLV.setCacheColorHint(Color.TRANSPARENT);
		favouriteLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is skipped, so only real favourites are opened.
				Favourite favourite = (Favourite) parent.getItemAtPosition(position);
				if (favourite != null) {
					openFavourite(favourite);
				}
			}
		});

		ImageButton delBtn = (ImageButton) v.findViewById(R.id.delbtn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteSelected();
			}
		});

		// WelcomeActivity may build this view when it is not the one on screen; startLoader makes it
		// visible when the collection menu is chosen.
		v.setVisibility(View.GONE);
		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Caching under key lets startLoader find the view next time and skip loadComponents.
		ZChat.getCache().put(key, v);
	}

	/**
	 * 从数据库重新读取全部收藏并刷新列表。每次新建适配器，勾选状态随之清空。
	 */
	@Override
	public void loadDatas(View v) {
		if (v == null) {
			return;
		}
		favouriteLV = (ListView) v.findViewById(R.id.favourite_lv);
		List<Favourite> favourites = FavouriteHandler.getInstance().queryAll();
		// A null result is treated as an empty list, so the adapter always receives a list.
		if (favourites == null) {
			favourites = new ArrayList<Favourite>();
		}
		// A new adapter per load drops any rows checked earlier.
		adapter = new FavouriteAdapter(context, favourites, favouriteLV);
		favouriteLV.setAdapter(adapter);
	}

	/**
	 * 没有收藏时提示noneFile，未勾选时提示pleaseSelect，否则确认后批量删除。
	 */
	private void deleteSelected() {
		// The empty-list check comes first, so with no favourites the user sees noneFile even if
		// delList still holds entries.
		if (adapter == null || adapter.getCount() == 0) {
			Toast.makeText(context, R.string.noneFile, Toast.LENGTH_SHORT).show();
			return;
		}
		// delList is a static field of FavouriteAdapter, shared by every adapter instance.
		if (FavouriteAdapter.delList == null || FavouriteAdapter.delList.size() == 0) {
			Toast.makeText(context, R.string.pleaseSelect, Toast.LENGTH_SHORT).show();
			return;
		}
		Helpers.showDialog(context, R.string.tip, R.string.deleteFavouriteConfirm,
				new int[] { R.string.ok, R.string.cancel },
				new DialogInterface.OnClickListener[] {
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Inside the listener, v is the loader's cached view field, so the
							// reload refills the same list after multipleDelete.
							adapter.multipleDelete();
							// 重新读取数据库，列表与库中记录保持一致
							loadDatas(v);
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					} });
	}

	/**
	 * 以收藏时保存的正文打开文章，附带的参数与ContentDisplyer.clickOnAndroid相同；
	 * 结果回到WelcomeActivity.onActivityResult(FromContentActivity)。
	 */
	private void openFavourite(Favourite favourite) {
		String content = readContent(favourite);
		// A missing or unreadable file shows fileNotExist and starts no activity.
		if (content == null) {
			Toast.makeText(context, R.string.fileNotExist, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, ContentActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("id", favourite.getId());
		intent.putExtra("paperName", favourite.getPaperName());
		intent.putExtra("title", favourite.getTitle());
		intent.putExtra("url", getShareUrl(favourite));
		// The favourite keeps no Plate object nor the volume's date; the day it was saved is shown
		// instead ("yyyy-MM-dd" of dateCreation).
		intent.putExtra("volumel", getDay(favourite.getDateCreation()));
		// ContentActivity keeps the article picture's address as originPath.
		String imageUrl = favourite.getOriginPath();
		if (imageUrl != null && !imageUrl.trim().equals("")) {
			// A blank address is left out, so ContentActivity adds no picture.
			intent.putExtra("imageUrl", imageUrl);
		}
		// The ids are passed as stored, and ContentActivity shows its plate button only when all
		// three are numeric.
		intent.putExtra("paperId", favourite.getPaperId());
		intent.putExtra("volumelId", favourite.getVolulemId());
		intent.putExtra("plateId", favourite.getPlateId());
		((Activity) context).startActivityForResult(intent, WelcomeActivity.FromContentActivity);
	}

	/**
	 * 正文文件：收藏时保存的favouritePath；文件不存在时返回null。
	 */
	private String readContent(Favourite favourite) {
		// String.valueOf turns a null path into the text "null" instead of throwing.
		File f = new File(String.valueOf(favourite.getFavouritePath()));
		if (!f.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// The stream is closed in finally, whether the read succeeded or failed.
			return Helpers.readFile(in);
		} catch (Exception e) {
			Logger.debug("read favourite content failed : " + f.getPath());
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * "2013-05-20 10:30:00" gives "2013-05-20"; shorter strings and null are returned unchanged.
	 */
	private String getDay(String dateCreation) {
		if (dateCreation != null && dateCreation.length() >= 10) {
			return dateCreation.substring(0, 10);
		}
		return dateCreation;
	}

	/**
	 * 收藏时保存的互联网地址；没有时按paperId、volumelId、plateId拼出分享地址。
	 */
	private String getShareUrl(Favourite favourite) {
		String url = favourite.getInternetpath();
		// A blank stored address falls through to the built one.
		if (url != null && !url.trim().equals("")) {
			return url;
		}
		List<String> params = new ArrayList<String>();
		// String.valueOf turns any missing id into "null" rather than failing; the three values go
		// to combinaStr with the share URL template in paper, volume, plate order.
		params.add(String.valueOf(favourite.getPaperId()));
		params.add(String.valueOf(favourite.getVolulemId()));
		params.add(String.valueOf(favourite.getPlateId()));
		return Helpers.combinaStr(AppNet.getLinkedNet() + RequestURLProvider.New_SHARE_URL, params);
	}

}
