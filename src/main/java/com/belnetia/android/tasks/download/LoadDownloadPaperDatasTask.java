/*
 * Loads the downloaded papers in the background and rebuilds the `newspaper_content` list with one
 * item per paper. Each item opens that paper's volumes on click and offers deletion on long click.
 * The add button overlays a volume panel on the cached "container" FrameLayout. The Handler built
 * in the constructor is handed to `LoadDownvolumeTask` and handles progress text, completion
 * toasts and item removal. Callers must pass {Context, ZChat, View}, which `doInBackground` stores
 * for `onPostExecute` to read.
 */
package com.belnetia.android.tasks.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.views.ViewDownloadLoader;
import com.belnetia.android.widget.ExtChildListView;
import com.belnetia.android.widget.ProductDownloadedListItem;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadDownloadPaperDatasTask extends AsyncTask<Object, Integer, Object> {
	private Context context;
	private Button addBtn;
    private ZChat zchat;
    private Handler handler;
    private FrameLayout container;
    private View downloadPaperParent;
    /**
     * The cache is read at construction, so "container" must already be cached before any instance
     * is created.
     */
    private Cache cacheManager = LauncherApplication.zchat.getCache();
    public LoadDownloadPaperDatasTask() {
        container = (FrameLayout) cacheManager.get("container");
        // A no-argument Handler binds to the constructing thread's Looper, so these messages run
        // on that thread. Only `what` values 2, 3 and 5 do anything.
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // The status TextView arrives in `obj` and the text in "content". At exactly
                // "100%" the first child of its grandparent row turns black and the status's
                // parent is hidden.
                case 2:
                    TextView downloadStatus = (TextView) msg.obj;
                    String content = msg.getData().getString("content");
                    downloadStatus.setText(content);
                    // 下载完成处理
                    if (content.equals("100%")) {
                        LinearLayout parent =
                                (LinearLayout) downloadStatus.getParent()
                                        .getParent();
                        ((TextView) parent.getChildAt(0))
                                .setTextColor(Color.BLACK);
                        ((View) downloadStatus.getParent())
                                .setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    Paper p = (Paper) msg.obj;
                    String volumelName =
                            msg.getData().getString("volumelName");
                    Toast.makeText(
                            context,
                            "《" + p.getName() + "》，" + volumelName
                                    + " 下载完成！", 200).show();
                    break;
                // The walk container child 1, then its child 1, then that view's child 0 reaches
                // the list of the overlay panel. The view whose tag equals the "tag" string is
                // removed, then the whole list is reloaded.
                case 5:
                    // 移除下载数据项
                    ViewGroup panel =
                            (ViewGroup) container.getChildAt(1);
                    ViewGroup panelBody = (ViewGroup) panel.getChildAt(1);
                    ViewGroup list = (ViewGroup) panelBody.getChildAt(0);
                    list.removeView(list.findViewWithTag(msg.getData()
                            .getString("tag")));

                    // 刷新下载数据
                    Object[] objs = { context, LauncherApplication.zchat,
                            downloadPaperParent };
                    // Each reload makes a fresh task because an AsyncTask instance can execute
                    // only once.
                    new LoadDownloadPaperDatasTask().execute(objs);
                    break;
                default:
                    break;
                }
            }
        };
    }

	@Override
	protected Object doInBackground(Object... params) {
		// The parameter order is fixed: Context, ZChat, then the view that holds
		// `newspaper_content` and `addDownload`.
		this.context = (Context) params[0];
		this.zchat = (ZChat) params[1];
		this.downloadPaperParent = (View) params[2];
		return DownloadHandler.getInstance().queryDownloadedPaper();
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		final List<Paper> papers = (List<Paper>) result;
		// 找到刊物内容相框
		LinearLayout newspaper_content = (LinearLayout) this.downloadPaperParent.findViewById(R.id.newspaper_content);
		// 移除所有模块内容
		newspaper_content.removeAllViews();
		// 初始化添加下载按钮
		addBtn = (Button) this.downloadPaperParent.findViewById(R.id.addDownload);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helpers.showProgress(context);
				// 加载所有相关刊物
				// 加载弹出刊期界面布局
				final View allVolumelView = View.inflate(context, R.layout.downpanel, null);
				// 调整小标题
				LinearLayout downpanelTitleLayout = (LinearLayout) allVolumelView.findViewById(R.id.downpanelTitleLayout);
				// The title strip is 9.3% of screen height; on an 800 px screen, 800 * 0.093 =
				// 74.4 is cast to 74.
				downpanelTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				// 宽度为整屏
						LinearLayout.LayoutParams.FILL_PARENT,
						// 按屏幕高度计算
						(int) (Resolution.getInstance().getScreenHeight() * 0.093)
				));
				// The panel becomes a later child and child 0 is hidden, so only the panel shows
				// until close reverses both.
				container.addView(allVolumelView);
				// 笼罩其他内容
				container.getChildAt(0).setVisibility(View.GONE);
				ImageButton closeBtn = (ImageButton) allVolumelView.findViewById(R.id.close);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 刷新下载数据
						Object[] objs = { context, zchat, downloadPaperParent };
						new LoadDownloadPaperDatasTask().execute(objs);
						// 显示其他内容
						container.getChildAt(0).setVisibility(View.VISIBLE);
						// 移除下载层
						container.removeView(allVolumelView);
					}
				});
				// `LoadAllVolumelTask` takes {Context, panel view, null, null}.
				Object[] objs = { context, allVolumelView, null, null };
				new LoadAllVolumelTask().execute(objs);
			}
		});
		// 调出刊物列表模块，遍历所有刊物
		if (papers == null || papers.size() == 0) {
			Toast.makeText(context, "下载产品列表为空", Toast.LENGTH_SHORT).show();
			Helpers.closeProgress(context);
			return;
		}
		for (int i = 0; i < papers.size(); i++) {
			final Paper paper = papers.get(i);
			ProductDownloadedListItem proItem = new ProductDownloadedListItem(context, paper);
			proItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shared handler goes along so that later messages from the volume view
					// come back to the cases above.
					Object[] objs = { context, paper, (FrameLayout) cacheManager.get("container"),handler,downloadPaperParent};
					new LoadDownvolumeTask().execute(objs);
				}
			});
			// 为下载项目添加弹框
			proItem.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The paper comes from the view's tag, not from the loop variable.
					final Paper downPaper = (Paper) v.getTag();
					String[] items=new String[]{"删除","取消"};
					new AlertDialog.Builder(context).setTitle(R.string.pleaseSelect).setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (items[which].equals("删除")) {
								final ProgressDialog progress = Helpers.showProgressDialog(context,R.string.tip,R.string.deleting);
								// This local handler shadows the field. It is built on the UI
								// thread, so the refresh after deletion runs there.
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										progress.cancel();
										// 刷新下载列表
										Helpers.showProgress(context);
										Object[] objs = { context, zchat,downloadPaperParent  };
										new LoadDownloadPaperDatasTask().execute(objs);
									}
								};
								// Deletion runs off the UI thread in order: files, database rows,
								// cached downloads, collection entries, then the paper's download
								// thread.
								new Thread() {
									public void run() {
										// 1.删除文件
										File f = new File(FileDirProvider.DOWNLOAD_CENTER + "/"
												+ downPaper.getId());
										Helpers.deleteDir(f);

										// 2.删除数据库记录
										Download d = new Download();
										d.setPaperId(downPaper.getId());
										DownloadHandler.getInstance().deleteVolumels(d);

										// 3.内存删除
										List<Download> downloads = (List<Download>) LauncherApplication.zchat
												.getCache().get("downloads");
										if (downloads != null) {
											for (Iterator<Download> iterator = downloads
													.iterator(); iterator.hasNext();) {
												Download download = iterator.next();
												if (download.getPaperId() == d.getPaperId()) {
													iterator.remove();
												}
											}
										}

										// 4.删除收藏夹中相关内容
										if (ExtChildListView.collect != null
												&& ExtChildListView.collect.size() != 0) {
											for (Iterator<Map<String, String>> it = ExtChildListView.collect
													.iterator(); it.hasNext();) {
												HashMap<String, String> values = (HashMap<String, String>) it
														.next();
												// Any selection of the deleted paper is removed.
												if ((downPaper.getId() + "").equals(values.get("paperId"))) {
													it.remove();
												}
											}
										}
										
										//删除下载列表相关内容
                                        ViewDownloadLoader.getInstance()
                                                .removePaperDownloadThread(
                                                        downPaper.getId()
                                                                + "");
										
										// The message carries nothing; its arrival alone triggers
										// the refresh.
										Message msg = handler.obtainMessage();
										handler.sendMessage(msg);
									};
								}.start();
							} 
						}
					}).create().show();
					return true;
				}
			});

			proItem.setBackgroundResource(R.drawable.product_item_selector);
			// Each item is 18.5% of screen height; on an 800 px screen that is 148 px.
			newspaper_content.addView(proItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * 0.185)));
		}
		Helpers.closeProgress(this.context);
	}

}
