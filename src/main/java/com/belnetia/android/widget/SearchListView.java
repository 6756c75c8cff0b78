/*
 * Builds a vertical, non-scrolling list of search results directly as child views: first the
 * locally matched papers, then a page of network search articles, each row reporting clicks as a
 * group id plus an index. The constructor holds the two caller lists without copying them and
 * builds every row at once through init and addSearchItem. When a network page comes back full, a
 * trailing "more" row starts a background request through the AbstractTask and its Handler appends
 * the next page on the UI thread. Set the task and the click listener before the user can tap a
 * row.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.SearchArticle;
import com.belnetia.android.tasks.newspaperexpress.AbstractTask;
import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.AsyncImageLoader;
import com.belnetia.common.utils.Resolution;

import java.util.List;

public class SearchListView extends LinearLayout {

	/**
	 * Local group source; row tag i is the index reported to the listener for LOCAL_GROUP.
	 */
	private List<Paper> paperList;
	/**
	 * Network group source, the same list object the caller passed in; later pages are appended to
	 * it so NET_GROUP positions keep indexing into it.
	 */
	private List<SearchArticle> searchList;
	public static final int LOCAL_GROUP = 1;
	public static final int NET_GROUP = 2;
	private Context context;
	private SearchItemClickListener searchListener;
	private AsyncImageLoader imageLoader;
	/**
	 * Set true in init when any local row was built; addSearchItem then draws a divider before the
	 * first network row.
	 */
	public boolean hasLocal;
	/**
	 * True when the last page held exactly requestCount items, so another page may exist and a
	 * "more" row is shown.
	 */
	public boolean hasMore;
	/**
	 * Offset of the next network page; also the base of row tags, so page two rows are tagged
	 * start + i and continue the numbering.
	 */
	private int start;
	/**
	 * Read only by the "more" request: 1 sends "5" to requestSearchResult, any other value sends
	 * "0".
	 */
	public int type;
	/**
	 * Used only from the background thread started by the "more" row, so it must be set before
	 * that row is tapped.
	 */
	AbstractTask task;
	
	
	
	public AbstractTask getTask() {
		return task;
	}

	public void setTask(AbstractTask task) {
		this.task = task;
	}

	/**
	 * Builds every row before returning, so both lists must already hold their contents.
	 */
	public SearchListView(Context context, List<Paper> paperList,
			List<SearchArticle> searchList) {
		super(context);
		this.context = context;
		this.paperList = paperList;
		this.searchList = searchList;
		imageLoader = AsyncImageLoader.getInstance();
		init();
	}

	/**
	 * Returns null for an unknown group or a null or empty list; otherwise position must be within
	 * that list's size.
	 */
	public Object getItem(int groupId, int position) {
		switch (groupId) {
		case LOCAL_GROUP:
			if (paperList != null && paperList.size() > 0) {
				return paperList.get(position);
			}break;
		case NET_GROUP:
			if (searchList != null && searchList.size() > 0) {
				return searchList.get(position);
			}break;
		}
		return null;
	}

	private void init() {
		// 添加本地匹配简报
		setOrientation(VERTICAL);
		if (paperList != null && paperList.size() > 0) {
			hasLocal = true;
			for (int i = 0; i < paperList.size(); i++) {
				Paper paper = paperList.get(i);
				LinearLayout item = new LinearLayout(context);
				item.setOrientation(HORIZONTAL);
				item.setPadding(8, 10, 8, 10);
				ImageView imageView = new ImageView(context);
				
				Logger.debug("set image view");
				// The cover is a third of the screen width at about a 1.42 aspect: for a 720 px
				// screen, 720 / 3 = 240 gives 224 wide and (int)(240 * 1.42 - 16) = 324 high.
				imageView.setLayoutParams(new LayoutParams(Resolution.getInstance().getScreenWidth() / 3 - 16,
						(int) (Resolution.getInstance().getScreenWidth() / 3 * 1.42 - 16)));
				String logoPath = paper.facepath;
				// The path is stored as the view's tag so the async callback can find this view
				// again with findViewWithTag; only the first view with an equal tag gets the
				// image.
				imageView.setTag(logoPath);
				Drawable cachedImage = imageLoader.loadDrawable(logoPath,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setBackgroundDrawable(imageDrawable);
									} else {
										imageViewByTag
												.setBackgroundResource(R.drawable.product_default);
									}
								}
							}
						});
				// A cached drawable is shown at once; otherwise the default image stays until the
				// callback replaces it.
				if (cachedImage != null) {
					imageView.setBackgroundDrawable(cachedImage);
				} else {
					imageView.setBackgroundResource(R.drawable.product_default);
				}
				item.addView(imageView);
				LinearLayout itemRight = new LinearLayout(context);
				itemRight.setOrientation(VERTICAL);
				itemRight.setGravity(Gravity.CENTER_VERTICAL);
				itemRight.setPadding(10, 6, 10, 6);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 16, 0, 0);
				TextView paperName = new TextView(context);
				paperName.setTextColor(Color.BLACK);
				paperName.setTextSize(18f);
				paperName.setText(paper.getName());
				itemRight.addView(paperName, lp);
				TextView paperWhere = new TextView(context);
				paperWhere.setTextSize(16f);
				paperWhere.setTextColor(Color.rgb(194, 194, 194));
				paperWhere.setText("张家口");
				itemRight.addView(paperWhere, lp);
				TextView volumeName = new TextView(context);
				volumeName.setTextSize(16f);
				volumeName.setTextColor(Color.rgb(194, 194, 194));
				volumeName.setText("更新至" + paper.volumelName + "期");
				itemRight.addView(volumeName, lp);
				item.addView(itemRight, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						1f));

				// The row's own tag supplies the index read back in onClick.
				item.setTag(i);
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						searchListener.onItemClick(LOCAL_GROUP,
								(Integer) item.getTag());
					}
				});
				// Dividers are inserted only between local rows, never before the first one.
				if (i > 0) {
					TextView line = new TextView(context);
					line.setBackgroundColor(Color.BLACK);
					addView(line, LayoutParams.FILL_PARENT, 1);
				}
				addView(item, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}
		// 20 is the page size; a page of exactly 20 results is what turns on the "more" row.
		addSearchItem(searchList, 20);
	}

	/**
	 * Appends one page of network rows, then decides from the page size whether to add a "more"
	 * row; it is called again from the Handler for each later page.
	 */
	private void addSearchItem(final List<SearchArticle> searchList, final int requestCount) {
		if (searchList != null && searchList.size() > 0) {
			for (int i = 0; i < searchList.size(); i++) {
				SearchArticle searchArt = searchList.get(i);
				String type = searchArt.getType();
				LinearLayout item = new LinearLayout(context);
				item.setOrientation(HORIZONTAL);
				item.setPadding(10, 8, 10, 8);
				RelativeLayout itemLeft = new RelativeLayout(context);
				TextView title = new TextView(context);
				title.setTextSize(18f);
				title.setTextColor(Color.BLACK);
				title.setText(searchArt.getTitle());
				// Ids 1 and 2 are only used as anchors for the RelativeLayout rules below that
				// place the product name under the title and the date to its right.
				title.setId(1);
				itemLeft.addView(title, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				TextView searchWhere = new TextView(context);
				searchWhere.setTextSize(14f);
				searchWhere.setTextColor(Color.BLACK);
				searchWhere.setPadding(6, 0, 0, 0);
				searchWhere.setText(searchArt.getProductName());
				searchWhere.setId(2);
				searchWhere.setTextColor(Color.rgb(194, 194, 194));
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rlp1.addRule(RelativeLayout.BELOW, 1);
				rlp1.addRule(RelativeLayout.ALIGN_LEFT, 1);
				rlp1.topMargin = 8;
				itemLeft.addView(searchWhere, rlp1);
				TextView date = new TextView(context);
				date.setTextSize(14f);
				date.setPadding(6, 0, 0, 0);
				date.setText(searchArt.getData());
				date.setTextColor(Color.rgb(194, 194, 194));
				RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp2.addRule(RelativeLayout.RIGHT_OF, 2);
				rlp2.addRule(RelativeLayout.ALIGN_TOP, 2);
				rlp2.leftMargin = 8;
				itemLeft.addView(date, rlp2);
				item.addView(itemLeft, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						3f));
				// Only type "1" results with a non-empty image path get a picture.
				if (type.equals("1")
						&& (searchArt.getImage() != null && !""
								.equals(searchArt.getImage()))) {
					// Defaults to the CDMA server; a linked network name containing "cuc" switches
					// to the EVDO server, and "ctc" keeps the default.
					String fileServer = ServerURLProvider.CDMA_FILE_SERVER;
					String net = AppNet.getLinkedNet();
					if (net.contains("ctc")) {
						fileServer = ServerURLProvider.CDMA_FILE_SERVER;
					} else if (net.contains("cuc")) {
						fileServer = ServerURLProvider.EVDO_FILE_SERVER;
					}
					final String imageUrl = fileServer + searchArt.getImage();
					ImageView image = new ImageView(context);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setTag(imageUrl);
					image.setLayoutParams(new LayoutParams(Resolution.getInstance().getScreenWidth() / 3 - 16,
							(int) (Resolution.getInstance().getScreenWidth() / 3 * 1.42 - 16)));
					Drawable cacheDrawable = imageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
									ImageView imageWithTag = (ImageView) findViewWithTag(imageUrl);
									if (imageWithTag != null) {
										if (imageDrawable != null) {
											imageWithTag
													.setBackgroundDrawable(imageDrawable);
										} else {
											// Unlike local covers, a failed network image hides
											// the view instead of showing a default.
											imageWithTag
													.setVisibility(View.GONE);
										}
									}
								}
							});
					if (cacheDrawable != null) {
						image.setBackgroundDrawable(cacheDrawable);
					}
					item.addView(image);
				}
				// With start = 20 after one full page, the second page's rows are tagged 20 to 39,
				// matching their indexes in searchList after addAll.
				item.setTag(start + i);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchListener.onItemClick(NET_GROUP,
								(Integer) item.getTag());
					}
				});
				// When a later page is appended, hasMore is still true from the previous page, so
				// its first row gets the divider that replaces the removed one.
				if (i > 0 || hasLocal || hasMore) {
					TextView line = new TextView(context);
					line.setBackgroundColor(Color.BLACK);
					addView(line, LayoutParams.FILL_PARENT, 1);
				}
				addView(item, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (searchList.size() == requestCount) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			if (hasMore) {
				// Advanced before the request is sent, so the background thread reads the offset
				// of the next page.
				start += searchList.size();
				final TextView line = new TextView(context);
				line.setBackgroundColor(Color.BLACK);
				addView(line, LayoutParams.FILL_PARENT, 1);
				final LinearLayout itemMore = new LinearLayout(context);
				final TextView moreText = new TextView(context);
				moreText.setText("查看更多");
				moreText.setTextSize(22f);
				moreText.setTextColor(Color.rgb(192, 192, 192));
				moreText.setGravity(Gravity.CENTER);
				moreText.setPadding(0, 15, 0, 15);
				moreText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is swapped for a spinner row, so the same "more" row cannot be
						// tapped twice while loading.
						itemMore.removeView(moreText);
						LinearLayout itemLoading = new LinearLayout(context);
						itemLoading.setOrientation(HORIZONTAL);
						itemLoading.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);
						ProgressBar progress = new ProgressBar(context);
						progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar));
						itemLoading.addView(progress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						TextView loadingText = new TextView(context);
						loadingText.setText("正在加载");
						loadingText.setTextSize(20f);
						loadingText.setTextColor(Color.rgb(192, 192, 192));
						loadingText.setPadding(10, 10, 10, 10);
						itemLoading.addView(loadingText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						itemMore.addView(itemLoading, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						// Created here on the UI thread, so handleMessage runs there and can touch
						// the views.
						final Handler callback = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// The divider and "more" row are removed before the new page is
								// added, so the new rows and any new "more" row land at the end.
								SearchListView.this.removeView(line);
								SearchListView.this.removeView(itemMore);
								List<SearchArticle> searchArticles = (List<SearchArticle>) msg.obj;
								// The page is added to searchList before its rows are built so
								// clicks on the new tags find their items; a null result adds no
								// rows and no new "more" row.
								if(SearchListView.this.searchList!=null && searchArticles!=null){
									SearchListView.this.searchList.addAll(searchArticles);
								}
								addSearchItem(searchArticles, requestCount);
							}
						};
						// The network request runs off the UI thread; its result is passed back
						// through the Handler.
						new Thread(){
							@Override
							public void run() {
								List<SearchArticle> list = null;
								// This type is the int field, since the loop's String type is out
								// of scope here.
								if(type==1){
									list = task.requestSearchResult("5", String.valueOf(start), String.valueOf(requestCount));
								}else{
									list = task.requestSearchResult("0", String.valueOf(start), String.valueOf(requestCount));
								}
								Message msg = callback.obtainMessage();
								msg.obj = list;
								callback.sendMessage(msg);
							}
						}.start();
					}
				});
				itemMore.addView(moreText, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				addView(itemMore, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * groupId is LOCAL_GROUP or NET_GROUP, and position is the row tag, usable with getItem.
	 */
	public interface SearchItemClickListener {
		public void onItemClick(int groupId, int position);
	}

	public SearchItemClickListener getSearchListener() {
		return searchListener;
	}

	public void setSearchListener(SearchItemClickListener searchListener) {
		this.searchListener = searchListener;
	}

}
