/*
 * Runs a topic search in the background and shows the results as a page inside the cached
 * container view. doInBackground reads the topic name, context and cache from its arguments, picks
 * a search group and calls requestSearchResult, which builds the search URL, fetches it through
 * SearchResultServiceLogic and turns each result row into a SearchArticle according to its type.
 * onPostExecute either shows a toast when nothing came back, or builds the list page, hides the
 * container's first child and adds the page; the back button undoes this. Tapping an item loads
 * its detail on a worker thread and opens ContentActivity or the browser through a UI-thread
 * Handler.
 */
package com.belnetia.android.tasks.newspaperexpress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.ContentActivity;
import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.FlashArticle;
import com.belnetia.android.service_aidl_beans.SearchArticle;
import com.belnetia.android.service_aidl_beans.logic.LoadArticleDetailServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.SearchResultServiceLogic;
import com.belnetia.android.widget.FlashDetailView;
import com.belnetia.android.widget.SearchListView;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.parser.newspaperexpress.LoadFlashDetailProtocol;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主题页task
 * 
 */
public class TopicTask extends
		AsyncTask<Object, Integer, List<SearchArticle>> implements AbstractTask {

	/**
	 * Page size of the first request: 20 articles starting at offset 0.
	 */
	public static final int DefaultRequestCount = 20;
	/**
	 * These fields are filled in doInBackground and read later on the UI thread by onPostExecute
	 * and the click handlers.
	 */
	Context context;
	ViewGroup parent;
	String topicName;
	Cache cacheManager;

	@Override
	protected List<SearchArticle> doInBackground(Object... params) {
		// The arguments must come in this order: topic name, context, cache; the cache must hold a
		// ViewGroup under container.
		topicName = (String) params[0];
		context = (Context) params[1];
		cacheManager = (Cache) params[2];
		parent = (ViewGroup) cacheManager.get("container");

		// Every topic searches group 5 except one exact, case-sensitive topic name, which uses
		// group 4.
		String group = "5";
		if (topicName.equals("新华网")) {
			group = "4";
		}
		return requestSearchResult(group, "0",
				String.valueOf(DefaultRequestCount));
	}

	/**
	 * Returns null when the service gives no data or no result entry, and an empty list when no
	 * row has type 0, 1 or 2; rows of any other type are dropped.
	 */
	public List<SearchArticle> requestSearchResult(String group, String start,
			String length) {

		List<String> param = new ArrayList<String>();
		param.add(group);
		// The one-argument encode uses the platform default charset for non-ASCII topic names.
		param.add(URLEncoder.encode(topicName));
		param.add(start);
		param.add(length);

		String searchUrl = "";
		// The list order group, key, start, length matches the order of the # markers in the URL
		// template.
		searchUrl = Helpers.combinaStr(AppNet.getLinkedNet() + "/wendao/nav/toSearch.action?group=#&key=#&start=#&length=#", param);


		List<SearchArticle> searchArticles = null;
		List<String> sParam = new ArrayList<String>();
		sParam.add(searchUrl);
		Map<String, Object> datas = (Map<String, Object>) SearchResultServiceLogic
				.getInstance().logic(context, sParam);
		if (datas != null && datas.get("result") != null) {
			List<Map<String, String>> articles = (List<Map<String, String>>) datas
					.get("result");
			searchArticles = new ArrayList<SearchArticle>();
			
			SearchArticle searchArticle;
			// Every row must carry a type value, since its equals call runs on whatever get
			// returns.
			for (Map<String, String> article : articles) {
				searchArticle = new SearchArticle();
				// Type 0 rows copy all paper fields, with line breaks removed from the abstract
				// and title.
				if (article.get("type").equals("0")) {
					String abstractContent  = article.get("Abstract").replace("\n", "");
					searchArticle.setAbstractContent(abstractContent);
					searchArticle.setArticleId(article.get("ArticleId"));
					searchArticle.setData(article.get("Date"));
					searchArticle.setPlateId(article.get("PlateId"));
					searchArticle.setProductId(article.get("ProductId"));
					searchArticle.setProductName(article.get("ProductName"));
					String title =  article.get("Title").replace("\n", "");
					searchArticle.setTitle(title);
					searchArticle.setTopic(article.get("Topic"));
					searchArticle.setVolumeId(article.get("VolumeId"));
					searchArticle.setUrl(article.get("url"));
					searchArticle.setType("0");

					searchArticles.add(searchArticle);
				} else if (article.get("type").equals("1")) {
					searchArticle.setTitle(article.get("Title").replace("\n", ""));
					searchArticle.setData(article.get("Date"));
					searchArticle.setType("1");
					searchArticle.setProductId(article.get("ProductId"));
					searchArticle.setProductName(article.get("ProductName"));
					searchArticle.setNewsFlashId(article.get("NewsFlashId"));
					searchArticle.setContent(article.get("Content"));
					searchArticle.setImage(article.get("Image"));

					searchArticles.add(searchArticle);
				} else if (article.get("type").equals("2")) {// 互联网文章
					searchArticle.setTitle(article.get("Title").replace("\n", ""));
					searchArticle.setData(article.get("Date"));

					searchArticle.setType("2");

					// For internet rows the Abstract is stored as content, not as abstractContent.
					searchArticle.setContent(article.get("Abstract"));
					searchArticle.setUrl(article.get("url"));

					searchArticles.add(searchArticle);
				}
			}
		}
		return searchArticles;
	}

	@Override
	protected void onPostExecute(List<SearchArticle> result) {
		super.onPostExecute(result);
		Helpers.closeProgress(context);
		// A null result and an empty list both lead to the same not-found toast.
		if (result == null || result.size() == 0) {
			Toast.makeText(context, "未找到相关专题内容", Toast.LENGTH_SHORT).show();
		} else {
			 final SearchListView listView = new SearchListView(context, null,
					result);
			listView.setTask(this);
			listView.type = 1;
			listView.setSearchListener(new SearchListView.SearchItemClickListener() {

				@Override
				public void onItemClick(int group, int postion) {
					// Only items in the network group open an article. Clicks in other groups are
					// ignored.
					if (group == SearchListView.NET_GROUP) {
						// The progress shown here is closed by each branch: at once for type 2,
						// and in the result handler for the others.
						Helpers.showProgress(context);
						final SearchArticle article = (SearchArticle) listView
								.getItem(group, postion);

						// Type 1 fetches the flash detail, type 2 opens the browser, and every
						// other type loads the article detail from its url.
						if (article.getType().equals("1")) {
							// 新闻快讯
							final String newsFlashId = article.getNewsFlashId();

							// Created on the UI thread inside the click callback, so handleMessage
							// runs there even though the worker thread sends the message.
							final Handler flashHandler = new Handler() {
								FlashDetailView detailView;

								public void handleMessage(Message msg) {
									Helpers.closeProgress(context);
									// obj is null when the request or the parse threw, because the
									// worker then sends its initial null article.
									if (msg.obj == null) {
										Toast.makeText(context, "网络异常",
												1000).show();
										return;
									}

									// Only what 0 is handled; the worker always sends what 0.
									switch (msg.what) {
									case 0:
										Intent intent = new Intent(context,
												ContentActivity.class);

										intent.putExtra("id",
												article.getArticleId());
										intent.putExtra("paperName",
												article.getProductName());
										intent.putExtra("title",
												((FlashArticle) msg.obj)
														.getTitle());
										intent.putExtra("content",
												((FlashArticle) msg.obj)
														.getContents());
										intent.putExtra("paperId",
												article.getProductId());
										intent.putExtra("volumelId",
												article.getVolumeId());
										intent.putExtra("plateId",
												article.getPlateId());

										intent.putExtra("type", "news");
										intent.putExtra("imageUrl",
												article.getImage());

										intent.putExtra("volumel",
												article.getData());

										context.startActivity(intent);
										break;
									}
								};
							};

							// The network call blocks, so it runs off the UI thread;
							// try-with-resources closes the response stream after parsing.
							Thread thread = new Thread() {
								public void run() {

									ConnectionHandler connectHandler = (ConnectionHandler) LauncherApplication.zchat
											.getModuleManager().getModule(
													ConnectionModule.class);

									FlashArticle article = null;
									List<String> params = new ArrayList<String>();
									params.add(newsFlashId);
									String uri = "";
									uri = Helpers.combinaStr(AppNet.getLinkedNet() + "/wendao/newsFlashClient/getNewsFlashById.action?newsFlashId=#", params);

									try (InputStream retInputStream = connectHandler
												.sendRequest(uri)) {
										article = LoadFlashDetailProtocol
												.getInstance().parse(
														retInputStream);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// obtainMessage(0, article) sets what to 0 and obj to the
									// parsed article or null.
									Message msg = flashHandler.obtainMessage(0,
											article);
									flashHandler.sendMessage(msg);
								}
							};
							thread.start();
						} else if (article.getType().equals("2")) {// 互联网文章
							// No background work is started for this type, so the progress is
							// closed right away.
							Helpers.closeProgress(context);

							String url = article.getUrl(); // 激活系统浏览器的url地址
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(it);
						} else {
							// Reached for type 0 rows; the url is final so the worker thread can
							// capture it.
							final String url = article.getUrl();

							final Handler handlerDetail = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									Helpers.closeProgress(context);
									if (msg.obj == null) {
										Toast.makeText(context, "网络异常，无数据",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										// The detail map must hold the article text as a String
										// under content.
										String content = (String) ((Map) msg.obj)
												.get("content");

										Intent intent = new Intent(context,
												ContentActivity.class);

										intent.putExtra("id",
												article.getArticleId());
										intent.putExtra("paperName",
												article.getProductName());
										intent.putExtra("title",
												article.getTitle());
										intent.putExtra("content", content);
										intent.putExtra("paperId",
												article.getProductId());
										intent.putExtra("volumelId",
												article.getVolumeId());
										intent.putExtra("plateId",
												article.getPlateId());

										intent.putExtra("type", "paper");

										intent.putExtra("volumel",
												article.getData());

										// 组装文章Url
										List<String> params = new ArrayList<String>();

										// Product, volume and plate ids fill the share URL
										// template in that order.
										params.add(article.getProductId());
										params.add(article.getVolumeId());
										params.add(article.getPlateId());

										String shareUrl = Helpers
												.combinaStr(
														AppNet.getLinkedNet()
																+ RequestURLProvider.New_SHARE_URL,
														params);
										intent.putExtra("url", shareUrl);
										intent.putExtra("imageUrl",
												article.getImage());

										context.startActivity(intent);
									}
								}

							};

							// Loads the article detail off the UI thread and posts the resulting
							// map, or null, to handlerDetail.
							Thread scanThread = new Thread() {
								public void run() {
									List<String> urlParam = new ArrayList<String>();
									urlParam.add(url);
									Map<String, Object> datas = (Map<String, Object>) LoadArticleDetailServiceLogic
											.getInstance()
											.logic(context, urlParam);
									// handlerDetail ignores what and checks only obj.
									Message msg = handlerDetail.obtainMessage();
									msg.obj = datas;

									handlerDetail.sendMessage(msg);
								}
							};
							scanThread.start();
						}
					}
				}
			});

			
			final View topicMain = View.inflate(context, R.layout.topicmain,
					null);
			RelativeLayout detailTop = (RelativeLayout) topicMain
					.findViewById(R.id.topicDetail_top);
			// The header is 9.3% of the screen height, truncated; a 1280 px screen gives (int)
			// 119.04 = 119 px.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					(int) (Resolution.getInstance().getScreenHeight() * 0.093));
			detailTop.setLayoutParams(param);
			
			
			final ScrollView scrollView = (ScrollView) topicMain.findViewById(R.id.scroll_view);
			TextView topicText = (TextView) topicMain
					.findViewById(R.id.topic_name);
			topicText.setText(topicName);

			Button backBtn = (Button) topicMain
					.findViewById(R.id.tpoicmain_backBtn);
			// Back clears the scroll view, shows the container's first child again and removes the
			// topic page, reversing the three steps at the end of this method.
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollView.removeAllViews();
					parent.getChildAt(0).setVisibility(View.VISIBLE);
					parent.removeView(topicMain);
				}
			});

			scrollView.addView(listView);
			// The container must already have a child at index 0; INVISIBLE hides it but keeps its
			// layout space while the topic page is added.
			parent.getChildAt(0).setVisibility(View.INVISIBLE);
			parent.addView(topicMain);
		}
	}
}
