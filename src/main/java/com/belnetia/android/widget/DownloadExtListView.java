/*
 * Builds a full-screen list of one paper's volumes. It has a top bar with a back button and the
 * paper name, and one row per Download inside a scroll view. Each row's look comes from its stored
 * status: waiting, downloading and failed rows are gray and get a progress bar and a label, and
 * their updates are attached to any running DownloadThread that ViewDownloadLoader holds. A click
 * rereads the row's record from DownloadHandler, then either queues a retry or opens
 * OfflineDisplayActivity. A long click offers deletion, which clears the files, the record, the
 * cached entry, the ExtChildListView selection and the loader thread, then sends the handler a
 * what=5 message.
 */
package com.belnetia.android.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.OfflineDisplayActivity;
import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.tasks.download.DownloadThread;
import com.belnetia.android.views.ViewDownloadLoader;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadExtListView extends LinearLayout {

	/**
	 * Shared application cache. Its "downloads" list is pruned by the delete path, and
	 * ExtChildListView reads it to gray out volumes that are already listed.
	 */
	private Cache cacheManager = LauncherApplication.zchat.getCache();
	private List<Download> data;
	private Context context;
	private Paper paper;
	/**
	 * Receives what=2 messages, which carry a row's info TextView as obj and the text under
	 * "content". It also receives what=5 messages carrying a "paperId_volumelId" tag after a
	 * delete.
	 */
	private Handler handler;
	
	private FrameLayout container;
	private View downloadPaperParent;

	/**
	 * Leaves data null, so no rows are built, because only the full constructor calls init.
	 */
	public DownloadExtListView(Context context) {
		super(context);
	}

	/**
	 * init runs here and reads every field, so all of them must be set first. When data is
	 * non-null, paper must be non-null too, because its name is read for the top bar.
	 */
	public DownloadExtListView(Context context, FrameLayout container, Paper paper, List<Download> data,Handler handler, View downloadPaperParent) {
		super(context);
		this.context = context;
		this.container = container;
		this.paper = paper;
		this.data = data;
		this.handler = handler;
		this.downloadPaperParent = downloadPaperParent;
		init();
	}

	private void init() {
		if (data != null) {
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.VERTICAL);
			
			// add top bar
			RelativeLayout topLayout = new RelativeLayout(getContext());
			topLayout.setGravity(Gravity.CENTER_VERTICAL);
			topLayout.setBackgroundResource(R.drawable.top_bar);
			topLayout.setPadding(10, 0, 0, 0);
			// The top bar is 9% of the screen height from Resolution. For example, a 1280 px tall
			// screen gives (int)115.2 = 115 px.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight() * 0.09));
			topLayout.setLayoutParams(para);
			
			ImageButton backBtn = new ImageButton(getContext());
			// The back button is 18% of the screen width by 5.6% of its height. A 720x1280 screen
			// gives (int)129.6 = 129 px by (int)71.68 = 71 px.
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int)(Resolution.getInstance().getScreenWidth() * 0.18), (int)(Resolution.getInstance().getScreenHeight() * 0.056));
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backParams.leftMargin = 10;
			backBtn.setBackgroundResource(R.drawable.back_selector);
			backBtn.setLayoutParams(backParams);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Assumes this view is child 1 of container and the paper view is child 0.
					// Removing index 1 drops this list, and child 0 is then shown again.
					container.removeViewAt(1);
					View downloadPaperView = container.getChildAt(0);
					downloadPaperView.setVisibility(View.VISIBLE);
					
				}
			});
			topLayout.addView(backBtn);
			
			TextView paperName = new TextView(getContext());
			paperName.setTextColor(Color.WHITE);
			paperName.setTextSize(22.0f);
			paperName.setPadding(20, 0, 0, 0);
			paperName.setText(paper.getName());
			RelativeLayout.LayoutParams paperNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paperNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			paperName.setLayoutParams(paperNameParams);
			topLayout.addView(paperName);
			
			addView(topLayout, LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight() * 0.09));
			
			// add content
			ScrollView sv = new ScrollView(getContext());
			// A weight of 1.0 lets the scroll view take all the height left below the top bar.
			addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			LinearLayout layout = new LinearLayout(getContext());
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			sv.addView(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
			for (final Download d: data) {
				LinearLayout l = new LinearLayout(getContext());
				l.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				l.setOrientation(LinearLayout.VERTICAL);
				l.setPadding(10, 0, 10, 0);

				TextView t = new TextView(getContext());
				t.setText(d.getVolumelName());
				t.setTextSize(25.0f);
				t.setPadding(20, 20, 20, 20);
				t.getPaint().setFakeBoldText(true);
				l.addView(t,LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				final LinearLayout finalL = l;
				final TextView finalT = t;
				// Codes outside 0–3 map to null, which matches none of the branches below, so such
				// a row gets only its title and divider.
				final DownloadStatus status = downloadStatus(d.getStatus());
				
				/* Items that are waiting, downloading or failed get a progress bar.
				 * If ViewDownloadLoader still holds a DownloadThread for paperId/volumelId,
				 * the progress bar's delegate is attached to it.
				 */
				final TextView info = new TextView(getContext());
				if (status == DownloadStatus.waiting || status == DownloadStatus.downloading || status == DownloadStatus.failure) {
					LinearLayout rl = new LinearLayout(getContext());
					final ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
					// The tag "paperId:volumelId" (for example "12:5") lets the click handler find
					// this bar with findViewWithTag. The row itself uses an underscore form
					// instead.
					bar.setTag(d.getPaperId() + ":"  + d.getVolumelId());
					bar.setPadding(5, 0, 0, 5);
					// The bar is 70% of the screen width and 10 px tall.
					rl.addView(bar, (int)(Resolution.getInstance().getScreenWidth() * 0.7), 10);
					
					info.setPadding(0, 0, 5, 0);
					info.setGravity(Gravity.RIGHT);
					
					// A waiting row leaves info empty until a progress update or a retry sets it.
					if (status == DownloadStatus.downloading) {
						info.setText("正在下载");
					} else if (status == DownloadStatus.failure) {
						info.setText("下载失败，点击重试。");    
					}
					
					// Gray text marks the row as not openable, and the click handler checks this
					// color before opening it.
					finalT.setTextColor(Color.GRAY);
					rl.addView(info, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					l.addView(rl, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					
					String tag = d.getPaperId() + "_" + d.getVolumelId();
					// This is null when the loader holds no thread for this volume. The delegate
					// is still stored on the bar, so a later retry can attach it.
					DownloadThread downloadThread = ViewDownloadLoader.getInstance().getDownloadThread(d.getPaperId() + "", d.getVolumelId() + "");
					
					DownloadThread.DownloadDelegate downloadDelegate = new DownloadThread.DownloadDelegate() {
						@Override
						public void onProgressUpdate(int progress) {
							// The bar is set directly, while the percentage text is sent to the
							// handler as what=2 with info as obj. For example, progress 42 sends
							// "42%".
							bar.setProgress(progress);
							
							Message msg = DownloadExtListView.this.handler.obtainMessage();
							msg.what = 2;
							msg.obj = info;
							msg.getData().putString("content", progress + "%");
							DownloadExtListView.this.handler.sendMessage(msg);
						}
						
						@Override
						public void onDownloadSuccess() {
							// Builds the same three-key map that ExtChildListView adds to collect,
							// so HashMap equality finds and drops this volume's pending selection.
							Map<String,String> map = new HashMap<String, String>();
							
							map.put("paperId", d.getPaperId() + "");
							map.put("volumelId", d.getVolumelId() + "");
							map.put("volumelName", d.getVolumelName());
							
							if (ExtChildListView.collect.contains(map)) {
								ExtChildListView.collect.remove(map);
							}
							
							
							Message msg = DownloadExtListView.this.handler.obtainMessage();
							msg.what = 2;
							msg.obj = info;
							msg.getData().putString("content", "100%");
							DownloadExtListView.this.handler.sendMessage(msg);
						}
						
						@Override
						public void onDownloadFailure() {
							Logger.debug("on download failure.");
							// Resets the bar to zero and sends the same failure text that a failed
							// row shows when it is built.
							bar.setProgress(0);
							
							Message msg = DownloadExtListView.this.handler.obtainMessage();
							msg.what = 2;
							msg.obj = info;
							msg.getData().putString("content", "下载失败，点击重试。");
							DownloadExtListView.this.handler.sendMessage(msg);
						}
					};
					// keep the delegate on the progress bar so a retry can reattach it
					bar.setTag(R.id.delegate, downloadDelegate);

					// Attaches only when a thread exists. Otherwise updates reach this row only
					// after a retry click attaches the stored delegate.
					if (downloadThread != null) {
						downloadThread.setUiDelegate(downloadDelegate);
					}
					
				} else if (status == DownloadStatus.downloaded) {
					// A downloaded row is black, so a click opens it.
					t.setTextColor(Color.BLACK);
				}

				TextView line = new TextView(getContext());
				line.setBackgroundColor(Color.GRAY);
				// A 2 px gray view acts as a divider under each row.
				l.addView(line, LinearLayout.LayoutParams.FILL_PARENT, 2);

				l.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rereads the record from the database, so the decision uses the stored
						// status rather than the one the row was built with. A null result means
						// the record is gone.
						Download tmp = DownloadHandler.getInstance().query(d);
						/* if the version status is:
						 * 1.failure, click to retry the download.
						 * 2.otherwise, if the item is not grayed out, open it in OfflineDisplayActivity.
						 * 
						 * the version status is read from the database.
						 */
						if (tmp == null) {
							Toast.makeText(getContext(), "版面文件丢失", Toast.LENGTH_SHORT).show();
						} else if (tmp.getStatus() == DownloadStatus.failure.ordinal()) { //点击重试,修改状态
							String paperId = tmp.getPaperId() + "";
							String volumelId = tmp.getVolumelId() + "";
							String volumelName = tmp.getVolumelName();
							
							// Registers a new thread for the volume. When a thread comes back and
							// the row's bar and its stored delegate are both found, the delegate
							// is attached so progress reaches this row.
							DownloadThread dt = ViewDownloadLoader.getInstance().putDownloadThread(paperId, volumelId, volumelName);						
							
							ProgressBar progressBar = (ProgressBar) finalL.findViewWithTag(d.getPaperId() + ":"  + d.getVolumelId());
							
							DownloadThread.DownloadDelegate delegate = progressBar != null ? (DownloadThread.DownloadDelegate) progressBar.getTag(R.id.delegate) : null;
						
							if (dt != null && progressBar != null && delegate != null) {
								dt.setUiDelegate(delegate);
							}
							info.setText("等待下载");
						} else {
							// Only rows whose title isn't gray open. Gray rows that aren't failed,
							// meaning waiting or downloading ones, ignore the click.
							if (finalT.getPaint().getColor() != Color.GRAY) {
								Helpers.showProgress(context);
								Intent intent = new Intent(getContext(), OfflineDisplayActivity.class);
								intent.putExtra("paperId", d.getPaperId() + "");
								intent.putExtra("volumelId", d.getVolumelId() + "");
								intent.putExtra("plateId", "0");
								intent.putExtra("action", d.getAction());
								getContext().startActivity(intent);
							}
						}
						
					}
				});

				l.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						// Only the first item starts a delete, and the second just closes the
						// dialog.
						final String[] items = { "删除", "取消" };
						new AlertDialog.Builder(getContext()).setTitle(R.string.pleaseSelect).setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (items[which].equals("删除")) {
											final ProgressDialog progress = Helpers.showProgressDialog(getContext(),
															R.string.tip, R.string.deleting);

											// File and database work runs on a separate thread
											// while the progress dialog is shown, and the dialog
											// is cancelled at the end of run.
											new Thread() {
												@Override
												public void run() {
													// Deletes both the volume's XML file and its
													// directory. For paper 12, volume 5, these are
													// DOWNLOAD_CENTER/12/5.xml and DOWNLOAD_CENTER/12/5.
													String path = FileDirProvider.DOWNLOAD_CENTER + "/"
															+ d.getPaperId() + "/" + d.getVolumelId() + ".xml";
													File xmlFile = new File(
															path);
													Helpers.deleteDir(xmlFile);
													
													File f = new File(FileDirProvider.DOWNLOAD_CENTER + "/" + d.getPaperId() + "/" + d.getVolumelId());
													Helpers.deleteDir(f);

													DownloadHandler.getInstance().delete(d);
													
													// Prunes the cached list by paper and volume id
													// rather than by object identity. Any cached entry
													// for this volume is dropped, so ExtChildListView no
													// longer grays it.
													List<Download> downloads = (List<Download>) cacheManager.get("downloads");
													
													if (downloads != null) {
														Iterator<Download> iterator = downloads.iterator();
														
														while(iterator.hasNext()) {
															Download cached = iterator.next();
															
															if (cached.getPaperId() == d.getPaperId() && cached.getVolumelId() == d.getVolumelId()) {
																iterator.remove();
															}
														}
													}

													// Clears any pending selection for this volume in
													// ExtChildListView.collect, matched by map equality.
													Map<String,String> map = new HashMap<String, String>();
													map.put("paperId", d.getPaperId() + "");
													map.put("volumelId", d.getVolumelId() + "");
													map.put("volumelName", d.getVolumelName());
													
													if (ExtChildListView.collect.contains(map)) {
														ExtChildListView.collect.remove(map);
													}
													
													//delete the download tag from ViewDownloadLoader cache.
													ViewDownloadLoader.getInstance().removeDownloadThread(d.getPaperId() + "", d.getVolumelId() + "");		
													// Gives this worker thread its own Looper, which is
													// quit before Looper.loop() below, so the loop
													// returns and the thread ends.
													Looper.prepare();
													// The what=5 message carries under "tag" the same
													// "paperId_volumelId" string that is set on the row.
													Message msg = DownloadExtListView.this.handler.obtainMessage();
													msg.what = 5;
													msg.getData().putString("tag", d.getPaperId() + "_" + d.getVolumelId());
													DownloadExtListView.this.handler.sendMessage(msg);
													progress.cancel();
													Looper.myLooper().quit();
													Looper.loop();
												}
											}.start();
										}
									}
								}).create().show();

						return true;
					}
				});

				// Uses the "paperId_volumelId" form, for example "12_5", which matches the tag in
				// the what=5 delete message.
				l.setTag(d.getPaperId() + "_" + d.getVolumelId());
				layout.addView(l, LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	/**
	 * Keep the constant order. downloadStatus maps codes 0–3 in this order, and the click handler
	 * compares the stored status with failure.ordinal().
	 */
	enum DownloadStatus {
    	waiting, downloading, downloaded, failure;
	}
    
	/**
	 * Maps stored codes 0, 1, 2 and 3 to statuses in order, and any other value gives null.
	 */
	private DownloadStatus downloadStatus(int status) {
		return status == 0 ? DownloadStatus.waiting : status == 1 ? DownloadStatus.downloading : 
			status == 2 ? DownloadStatus.downloaded : status == 3 ? DownloadStatus.failure : null;
    }
}
