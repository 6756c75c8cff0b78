/*
 * Singleton that shows the download centre and owns the table of running download threads, one per
 * paper and volume. loadComponents builds the view once and caches it, and each loadDatas shows
 * progress and runs LoadDownloadPaperDatasTask to refill it. The table methods are synchronized on
 * the instance. clearDownloadTask copies and empties the table under that lock, then cancels the
 * threads and updates their records outside it.
 */
package com.belnetia.android.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnetia.android.R;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.tasks.download.DownloadThread;
import com.belnetia.android.tasks.download.LoadDownloadPaperDatasTask;
import com.belnetia.common.ZChat;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载中心: 已下载刊物列表和“添加下载”按钮，并保存正在进行的下载线程，
 * 每个刊物的每一期一个线程，键为 paperId + "_" + volumelId。
 * 线程表的方法可在任意线程调用（退出时的rollback在后台线程里调用clearDownloadTask）。
 */
public class ViewDownloadLoader extends AbstractViewLoader {

	private static ViewDownloadLoader instance = new ViewDownloadLoader();

	/**
	 * 下载线程，按加入的先后排列。
	 */
	private Map<String, DownloadThread> downloadThreads = new LinkedHashMap<String, DownloadThread>();

	private ViewDownloadLoader() {}

	public static ViewDownloadLoader getInstance() {
		return instance;
	}

	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.menu_view_download, null);
		// 顶部栏高度为屏幕高度的9%，与其他菜单界面一致
		RelativeLayout topBar = (RelativeLayout) v.findViewById(R.id.downloadTop);
		topBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * .09)));
		// Added without hiding, since startLoader hides every other child and shows this one.
		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ZChat.getCache().put(key, v);
	}

	/**
	 * 每次显示时从数据库重新加载已下载的刊物；任务结束时关闭进度框。
	 * The task is built here, on the UI thread, because its Handler binds to this thread.
	 */
	@Override
	public void loadDatas(View v) {
		Helpers.showProgress(context);
		// The task receives context, zchat and the view in this order.
		Object[] objs = { context, zchat, v };
		new LoadDownloadPaperDatasTask().execute(objs);
	}

	private static String getKey(String paperId, String volumelId) {
		// "12" and "345" give "12_345"; a null id becomes "null" in the key.
		return paperId + "_" + volumelId;
	}

	/**
	 * 开始下载某刊物的某一期并返回它的线程。该期已有正在运行或已下载成功的线程时不再重复下载，
	 * 返回原线程；否则（没有线程或上次失败、被取消）新建线程并启动。
	 */
	public synchronized DownloadThread putDownloadThread(String paperId, String volumelId, String volumelName) {
		String key = getKey(paperId, volumelId);
		DownloadThread old = downloadThreads.get(key);
		// A canceled thread is always replaced. Otherwise, a thread that is alive or whose
		// download has status 2 is reused, while one that ended with any other status, such as 3,
		// is replaced.
		if (old != null && !old.isCanceled()) {
			boolean succeeded = old.getDownload() != null && old.getDownload().getStatus() == 2;
			if (old.isAlive() || succeeded) {
				Logger.debug("download thread exists : " + key);
				return old;
			}
		}
		DownloadThread dt = new DownloadThread();
		dt.setPaperId(paperId);
		dt.setVolumelId(volumelId);
		dt.setVolumelName(volumelName);
		// Putting an existing key replaces its thread but keeps the key's original place in the
		// LinkedHashMap order.
		downloadThreads.put(key, dt);
		// The thread is registered before it starts, so lookups made while it runs already find
		// it.
		dt.start();
		Logger.debug("start download thread : " + key + ", " + volumelName);
		return dt;
	}

	/**
	 * 某刊物某一期的下载线程，没有时返回null。
	 */
	public synchronized DownloadThread getDownloadThread(String paperId, String volumelId) {
		return downloadThreads.get(getKey(paperId, volumelId));
	}

	/**
	 * 取消并移除某刊物某一期的下载线程。
	 */
	public synchronized void removeDownloadThread(String paperId, String volumelId) {
		DownloadThread dt = downloadThreads.remove(getKey(paperId, volumelId));
		// remove returns null when the key is absent, and cancel ignores null.
		cancel(dt);
	}

	/**
	 * 取消并移除某刊物所有期的下载线程。
	 */
	public synchronized void removePaperDownloadThread(String paperId) {
		for (Iterator<Map.Entry<String, DownloadThread>> it = downloadThreads.entrySet().iterator(); it.hasNext();) {
			DownloadThread dt = it.next().getValue();
			// Removing through the iterator avoids ConcurrentModificationException; a null paperId
			// removes nothing.
			if (paperId != null && paperId.equals(dt.getPaperId())) {
				it.remove();
				cancel(dt);
			}
		}
	}

	/**
	 * 取消全部下载线程并清空线程表（退出应用时调用）。未完成的期记为下载失败(3)，
	 * 下次进入下载中心时可点击重试；否则它们会一直停在“正在下载”(1)。
	 */
	public void clearDownloadTask() {
		List<DownloadThread> threads;
		// Only the copy and the clear hold the lock, so the slower cancel and database work below
		// do not block other table calls, and threads added after the clear are left alone.
		synchronized (this) {
			threads = new ArrayList<DownloadThread>(downloadThreads.values());
			downloadThreads.clear();
		}
		for (DownloadThread dt : threads) {
			// Threads that have already ended are neither canceled nor re-marked.
			if (dt.isAlive()) {
				cancel(dt);
				Download d = dt.getDownload();
				if (d != null && d.getStatus() == 1) {
					// Only a download still at status 1 is changed to 3 and saved through
					// DownloadHandler.
					d.setStatus(3);
					DownloadHandler.getInstance().update(d);
				}
			}
		}
	}

	/**
	 * The thread checks the flag before every read and ends with CancelDownloadException. It is not
	 * interrupted: an interrupt only ends the current file's loop quietly, and the thread would go
	 * on to the next file and record the volume as downloaded.
	 */
	private void cancel(DownloadThread dt) {
		if (dt != null) {
			// Only the flag is set, so the thread ends on its own at its next read.
			dt.setCanceled(true);
			Logger.debug("cancel download thread : " + dt.getPaperId() + "_" + dt.getVolumelId());
		}
	}

}
