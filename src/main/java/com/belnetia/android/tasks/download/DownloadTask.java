/*
 * Downloads newspaper volumes on a background thread. doInBackground turns the entries selected in
 * ExtChildListView.collect into stored Download records and adds them to the static
 * downloadingQueue; executeDownloadQueue then handles that queue one volume at a time. For each
 * volume it fetches an XML description, extracts each plate's zip through unZipFile, in full mode
 * also saves region files through downloadFile, and records status 2 or 3. Static flags shared by
 * every instance let other code pause or stop a transfer, and isBlock makes a second task wait
 * until the running queue finishes; progress reaches the DownloadDelegate registered in
 * progresses.
 */
package com.belnetia.android.tasks.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.handler.db.PaperHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.widget.ExtChildListView;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.log.Logger;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Starts false on each new instance, and action "1" turns it on: plates then come from their
     * ".down" archives, are measured against ttSize, and region files are downloaded as well.
     */
    private boolean fullDownload = false;
    private Context context;
    private Cache cacheManager;
    /**
     * Static, so entries queued by one task stay visible to any later task; each map holds
     * paperId, volumelId and volumelName strings and is removed once its volume finishes or fails.
     */
    public static List<Map<String, String>> downloadingQueue = new ArrayList<Map<String, String>>();
    private Download downloading = null;

    /**
     * Reassigned from progresses whenever progress is published or a failure is reported, so pause
     * callbacks reach whichever delegate was looked up last, and none before the first published
     * percentage.
     */
    private DownloadDelegate delegate;
    private String action;

    private boolean isFinished = false;
    /**
     * Shared by every DownloadTask; both transfer loops check it every 500 ms and keep the
     * connection open while it is true.
     */
    private static boolean isPaused = false;

    public static boolean isPaused() {
        return isPaused;
    }

    public static void setPaused(boolean isPaused) {
        DownloadTask.isPaused = isPaused;
    }

    /**
     * When set, the read loops break and the remaining plates and region files are skipped,
     * leaving the volume at status 1; executeDownloadQueue then clears the flag so the next volume
     * proceeds.
     */
    private static boolean isStop = false;
    /**
     * Set while a queue is running; any other executeDownloadQueue call polls it every 500 ms and
     * starts only after the running queue resets it.
     */
    private static boolean isBlock = false;
    public static int progress = 0;

    public static boolean isStop() {
        return isStop;
    }

    public static void setStop(boolean isStop) {
        DownloadTask.isStop = isStop;
    }

    /**
     * Delegates are keyed by paperId + "_" + volumelId, so paper 7, volume 42 is stored under
     * "7_42"; with no entry for a key, that volume gets no callbacks.
     */
    public static Map<String, DownloadDelegate> progresses = new HashMap<String, DownloadDelegate>();

    /**
     * onProgressUpdate is called on the UI thread through AsyncTask, onProgressPause from the
     * download thread, and onDownloadFailure from a separate short-lived thread.
     */
    public interface DownloadDelegate {
        void onDownloadFailure();

        void onProgressUpdate(int progress);

        void onProgressPause(int progress);
    }

    /**
     * Reads the cache from the application-wide ZChat, so LauncherApplication.zchat must be set
     * before a task is created.
     */
    public DownloadTask() {
        cacheManager = LauncherApplication.zchat.getCache();
        delegate = null;
    }

    @SuppressWarnings({"unused", "unchecked"})
    @Override
    protected Object doInBackground(Object... params) {
        // params[1] may be any object whose string form is a number, because it is also parsed
        // into each Download; a non-numeric action throws NumberFormatException.
        this.context = (Context) params[0];
        this.action = params[1].toString();

        if (action.equals("1")) {
            fullDownload = !fullDownload;
        }

        // The cached list may be missing on first use; new records are appended to it and it is
        // stored back under the same key.
        List<Download> downloads = (List<Download>) cacheManager.get("downloads");

        if (downloads == null) {
            downloads = new ArrayList<Download>();
        }
        int i = 0;
        // Each pass reads the first entry (i stays 0) and removes it, so the loop ends once the
        // selection is empty; an entry lacking one of the three keys throws NullPointerException.
        while (ExtChildListView.collect.size() > 0) {
            Map<String, String> item = ExtChildListView.collect.get(i);
            String paperId = item.get("paperId").toString();
            String volumelId = item.get("volumelId").toString();
            String volumelName = item.get("volumelName").toString();

            Download d = new Download();
            d.setPaperId(Integer.parseInt(paperId));
            d.setVolumelId(Integer.parseInt(volumelId));
            d.setVolumelName(volumelName);
            // Status 0 marks a queued record; executeDownloadQueue sets 1 when the volume starts,
            // then 2 on success or 3 on failure.
            d.setStatus(0);
            d.setAction(Integer.parseInt(action));

            DownloadHandler.getInstance().add(d);
            downloads.add(d);

            downloadingQueue.add(item);
            ExtChildListView.collect.remove(item);
        }
        cacheManager.put("downloads", downloads);

        // Runs the whole static queue, including entries left there by earlier tasks.
        executeDownloadQueue(downloadingQueue);

        return null;
    }

    /**
     * Handles collect in order on the calling thread; after every removal i is decremented, so the
     * entry that shifts into slot i is not skipped: removing index 0 sets i to -1 and the
     * increment brings it back to 0.
     */
    private void executeDownloadQueue(List<Map<String, String>> collect) {
        while (isBlock) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Claimed before the loop and released after it, so a task arriving meanwhile waits for
        // this whole queue, including the entries it appended.
        isBlock = true;
        for (int i = 0; i < collect.size(); i++) {
            Logger.debug("collection size :" + collect.size() + ", position : " + i);
            try {
                Map<String, String> item = collect.get(i);

                Logger.debug("update item status 1: " + item.get("volumelName"));

                String paperId = item.get("paperId").toString();
                Paper paper = new Paper();
                paper.setId(Integer.parseInt(paperId));
                // May return null; the paper is used only for the completion toast, which is then
                // skipped.
                paper = PaperHandler.getInstance().query(paper);

                Volumel v = new Volumel();
                v.setId(Integer.parseInt(item.get("volumelId").toString()));

                downloading = new Download();
                downloading.setPaperId(Integer.parseInt(paperId));
                downloading.setVolumelId(v.getId());
                downloading.setVolumelName(item.get("volumelName").toString());
                downloading.setStatus(1);
                downloading.setAction(Integer.parseInt(action));

                DownloadHandler.getInstance().update(downloading);

                // The volume's XML description is saved as
                // DOWNLOAD_CENTER/<paperId>/<volumelId>.xml and parsed right after.
                String etcPath = FileDirProvider.DOWNLOAD_CENTER + "/" + paperId + "/" + v.getId() + ".xml";
                File f = new File(etcPath);
                List<String> param = new ArrayList<String>();
                param.add(item.get("paperId").toString());
                param.add(v.getId() + "");

                // Passing -1 as both the length and the starting size turns off progress counting
                // in downloadFile, so this metadata request publishes no percentage.
                downloadFile(context, AppNet.getLinkedNet() + Helpers.combinaStr("/wendao/nav/searchPlateAction.action?productId=#&volumelId=#", param), f, -1, -1);

                Map<String, Object> data = SearchPlateActionProtocol.getInstance().parse(new FileInputStream(f));
                List<Plate> plates = (List<Plate>) data.get("listPlates");
                List<String> regionFilesPath = (List<String>) data.get("listRegionFiles");
                // ttSize is the denominator in full mode and fSize otherwise; a missing or
                // non-numeric value throws and sends the volume to the failure branch.
                long totalSize = Long.parseLong(data.get("ttSize").toString());
                long fileSize = Long.parseLong(data.get("fSize").toString());

                // Byte count carried across every plate and region file, so the percentage keeps
                // rising instead of restarting: after a 3000-byte plate, the next one starts
                // counting at 3000.
                long downloadedSize = 0;

                // The region archive is unpacked into OFFLINE_CENTER before any plate, in both
                // modes.
                Helpers.unZipRegionFile(data.get("regionSrc").toString(), FileDirProvider.OFFLINE_CENTER);

                // Each plate is extracted into DOWNLOAD_CENTER/<paperId>/<volumelId>/<plateId>;
                // the two branches differ only in the source suffix and in the total used for
                // percentages.
                for (Plate p : plates) {
                    if (isStop) {
                        Logger.debug("中断下载");
                        break;
                    }
                    String destPath = null;
                    if (!fullDownload) {

                        destPath = FileDirProvider.DOWNLOAD_CENTER + "/" + paperId + "/" + v.getId() + "/" + p.getId();

                        downloadedSize = unZipFile(context, p.getPath(), destPath, fileSize, downloadedSize);
                    } else {

                        destPath = FileDirProvider.DOWNLOAD_CENTER + "/" + paperId + "/" + v.getId() + "/" + p.getId();
                        // unZipFile then adds .zip, so plates/5 is fetched as plates/5.down.zip.
                        downloadedSize = unZipFile(context, p.getPath() + ".down", destPath, totalSize, downloadedSize);
                    }
                }
                // Region files are saved flat under OFFLINE_CENTER_REGION_FILES by their URL file
                // name, so two URLs ending in the same name write the same file.
                if (fullDownload && regionFilesPath != null) {
                    for (String path : regionFilesPath) {
                        if (isStop) {
                            Logger.debug("中断下载");
                            break;
                        }
                        String destPath = FileDirProvider.OFFLINE_CENTER_REGION_FILES;
                        downloadedSize = downloadFile(context, path, new File(destPath + "/" + Helpers.getFileNameFromUrl(path)), totalSize, downloadedSize);
                    }
                }
                // Sent even when a stop cut the volume short.
                publishProgress(100);
                if (collect.remove(item)) {
                    i--;
                }
                // The stop is used up here: the flag is reset so later volumes download normally,
                // and this record keeps status 1.
                if (isStop) {
                    isStop = !isStop;
                    Logger.debug("中断下载");
                } else {

                    downloading.setStatus(2);

                    DownloadHandler.getInstance().update(downloading);
                    if (paper != null) {
                        final String paperName = paper.getName();
                        final String volumelName = downloading.getVolumelName();
                        // The toast runs on a new thread with its own Looper because this code
                        // runs off the main thread; Looper.loop() keeps that thread alive while
                        // the toast shows, then it quits.
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                Toast toast = Toast.makeText(context, "《" + paperName + "》," + volumelName + " 下载完成。", 200);
                                toast.show();
                                Helpers.quitLooperAfter(3500);
                                Looper.loop();
                            }
                        }.start();
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                // Drops the failed entry so the queue moves on; the decrement keeps the next entry
                // at index i.
                if (collect.remove(i) != null) {
                    i--;
                }
                // The failure thread gets its own copy because downloading is replaced as soon as
                // the next entry starts, while that thread may still be running.
                final Download tmp = new Download();
                tmp.setPaperId(downloading.getPaperId());
                tmp.setVolumelId(downloading.getVolumelId());
                tmp.setVolumelName(downloading.getVolumelName());
                Logger.debug("volumel name : " + tmp.getVolumelName());
                tmp.setStatus(downloading.getStatus());
                tmp.setAction(downloading.getAction());
                tmp.setDateCreation(downloading.getDateCreation());


                // Status 3, the paper lookup and the failure callback run here, so the queue goes
                // on to the next entry without waiting for them.
                new Thread() {
                    @Override
                    public void run() {
                        tmp.setStatus(3);
                        DownloadHandler.getInstance().update(tmp);
                        Paper p = new Paper();
                        p.setId(tmp.getPaperId());
                        p = PaperHandler.getInstance().query(p);
                        // Uses the same key as onProgressUpdate, and also overwrites the shared
                        // delegate field.
                        delegate = progresses.get(tmp.getPaperId() + "_" + tmp.getVolumelId());
                        if (delegate != null) {
                            delegate.onDownloadFailure();
                        }

                        Looper.prepare();
                        Toast toast = Toast.makeText(context, "下载《" + (p == null ? "" : p.getName()) + "》，" + tmp.getVolumelName() + "失败，请检查您的网络！", 200);
                        toast.show();
                        Helpers.quitLooperAfter(3500);
                        Looper.loop();
                    }
                }.start();
            }
        }
        // Reached after every entry has been handled, because each failure is caught inside the
        // loop.
        isBlock = false;
        Logger.debug("is block :" + isBlock);
    }

    /**
     * Runs on the UI thread once for each publishProgress call; the delegate is looked up on every
     * call, so one registered mid-download starts receiving updates immediately.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloading != null) {
            delegate = progresses.get(downloading.getPaperId() + "_" + downloading.getVolumelId());
            if (delegate != null) {
                Logger.debug("execute update progress :" + values[0]);
                delegate.onProgressUpdate(values[0]);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    /**
     * Streams srcPath into a temp file, extracts it into destPath, and returns downloadedSize plus
     * the bytes read. Percentages use totalLength, the volume total: with downloadedSize 3000 and
     * totalLength 10000, a 4096-byte read gives 7096 * 100 / 10000 = 70.
     */
    @SuppressWarnings("unused")
    private long unZipFile(Context context, String srcPath, String destPath, long totalLength, long downloadedSize) throws IOException, Exception {
        Helpers.verifyFileType(srcPath);
        File destination = new File(destPath);
        // A path not already ending in .zip gets the suffix, so plates/5 is requested as
        // plates/5.zip.
        if (!srcPath.endsWith(".zip")) {
            srcPath = srcPath + ".zip";
        }
        Logger.debug("unZip file : " + srcPath);
        HttpURLConnection httpConnection = (HttpURLConnection) new URL(srcPath).openConnection();
        httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
        httpConnection.setConnectTimeout(10 * 1000);
        httpConnection.setReadTimeout(20 * 1000);
        int contentLength = httpConnection.getContentLength();
        // A 404 throws, and the caller records the volume as failed.
        if (httpConnection.getResponseCode() == 404) {
            throw new RuntimeException("Response404");
        }
        InputStream in = httpConnection.getInputStream();
        byte[] buf = new byte[4 * 1024]; // 4k buffer
        int count;
        int progress = 0;
        long totalSize = downloadedSize;
        // Named after the URL's file name, and deleted at the end whether or not extraction ran.
        File tmpFile = new File(FileDirProvider.DOWNLOAD_CENTER_TEMP + "/" + Helpers.getFileNameFromUrl(srcPath));

        FileOutputStream fos = new FileOutputStream(tmpFile);
        // Leaves only through the breaks, at end of stream or on isStop; after a stop, the bytes
        // already read stay in the temp file and are still extracted.
        while (!isFinished) {
            if (!isStop) {
                if (isPaused) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Recomputed and sent to the delegate on every 500 ms pause tick, not only
                    // when the value changes.
                    progress = (int) (totalSize * 100l / totalLength);
                    DownloadTask.progress = progress;
                    Logger.debug(progress + " ,下载暂停1。。。");
                    if (delegate != null) {
                        delegate.onProgressPause(progress);
                    }
                } else {
                    count = in.read(buf);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buf, 0, count);

                    totalSize += count;
                    // publishProgress fires only when the whole-number percentage changes, so the
                    // many 4 KB reads between 70% and 71% yield one update.
                    int p = (int) (totalSize * 100l / totalLength);
                    if (p != progress) {
                        progress = p;
                        Logger.debug("下载百分比为：" + progress);
                        publishProgress(progress);
                    }
                }
            } else {
                break;
            }
        }
        if (in != null) {
            in.close();
        }
        if (fos != null) {
            fos.close();
        }
        if (tmpFile.exists()) {
            in = new FileInputStream(tmpFile);
            ZipInputStream zis = new ZipInputStream(in);
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze != null) {
                    // zapis do souboru
                    String filename = ze.getName();
                    File destFile = new File(destPath + "/" + filename);
                    // Entries whose canonical path falls outside destPath, such as names
                    // containing "../", are skipped and nothing is written for them.
                    if (!isInsideDirectory(destination, destFile)) {
                        Logger.debug("skip zip entry : " + filename);
                        continue;
                    }
                    Helpers.createNewFile(destFile);
                    FileOutputStream out = new FileOutputStream(destFile);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        count = zis.read(buffer);
                        if (count != -1) {
                            out.write(buffer, 0, count);
                        } else {
                            if (out != null) {
                                out.close();
                            }
                            break;
                        }
                    }
                } else {
                    if (in != null) {
                        in.close();
                    }
                    if (zis != null) {
                        zis.close();
                    }
                    break;
                }
            }
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        tmpFile.delete();
        // The returned total is passed into the next call, chaining all plate sizes into one
        // running count.
        return totalSize;
    }

    /**
     * Adds a trailing separator before comparing canonical paths, so a sibling that shares a
     * prefix fails: for directory /d/5, the file /d/50/x does not start with /d/5/.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String dirPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * 下载文件到指定位置
     */
    @SuppressWarnings("unused")
    private long downloadFile(Context context, String downloadUrl, File saveFile, long totalLength, long downloadedSize) throws IOException, Exception {

        // The stream below opens saveFile in overwrite mode, so an earlier copy is replaced, not
        // appended to.
        Helpers.createNewFile(saveFile);
        int progress = 0;
        long totalSize = downloadedSize;
        URL url = new URL(downloadUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
        httpConnection.setConnectTimeout(10 * 1000);
        httpConnection.setReadTimeout(20 * 1000);
        // As in unZipFile, a 404 throws and fails the whole volume.
        if (httpConnection.getResponseCode() == 404) {
            throw new RuntimeException("Response404");
        }
        InputStream is = httpConnection.getInputStream();
        FileOutputStream fos = new FileOutputStream(saveFile, false);
        byte[] buffer = new byte[4 * 1024]; // 4k buffer
        int readsize = 0;

        while (!isFinished) {
            if (!isStop) {
                if (isPaused) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress = (int) (totalSize * 100l / totalLength);
                    DownloadTask.progress = progress;
                    Logger.debug(progress + " ,下载暂停。。。");
                    if (delegate != null) {
                        delegate.onProgressPause(progress);
                    }
                } else {
                    readsize = is.read(buffer);
                    if (readsize == -1) {
                        break;
                    }
                    fos.write(buffer, 0, readsize);

                    // A totalLength of -1 marks a download that is not counted: totalSize stays at
                    // downloadedSize and nothing is published.
                    if (totalLength != -1) {
                        totalSize += readsize;
                        int p = (int) (totalSize * 100l / totalLength);
                        if (p != progress) {
                            progress = p;
                            Logger.debug("下载百分比为：" + progress);
                            publishProgress(progress);
                        }
                    }
                }
            } else {
                break;
            }
        }
        if (is != null) {
            is.close();
        }
        if (fos != null) {
            fos.close();
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
        }

        // Returns the updated running total, or downloadedSize unchanged when totalLength is -1.
        return totalSize;
    }

}
