/*
 * Shows one newspaper volume's plates in a ContentDisplyer web view and lets the user move between
 * plates and volumes. onCreate reads the paper, volume and plate ids from the launching intent and
 * starts DisplayTask. DisplayTask fetches or reuses the volume's plate XML, parses it into volume
 * and plate lists, and fills the displayer's pickers. It then wires a ContentDelegate whose
 * callbacks load plates through ExpressPlateTask (download and unzip, then show the local file) or
 * swap volumes through SearchPlateTask. Progress is shown and hidden by posting what codes 1 and 0
 * to the handler, from page start and page finish in the WebViewClient.
 */
package com.belnetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.service_aidl_beans.logic.PlateDataServiceLogic;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.async.AbstractAsyncTask;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DisplayActivity extends Activity {
    private ProgressDialog mProgressDialog;
    private FrameLayout container;
    private ContentDisplyer displayer;
    private Context context;

    // what: 1 shows the progress dialog, 0 closes it
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // The dialog is created once, on the first show; later shows reuse it if it is
                // hidden, and a second show while it is visible does nothing.
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                } else if (mProgressDialog == null) {
                    mProgressDialog = Helpers.showProgressDialog(context,
                            R.string.tip, R.string.loading);
                }
                break;
            case 0:
                // Cancelling only a visible dialog makes repeated close messages harmless.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    private ContentDisplyer.UIDelegate uiDelegate = new ContentDisplyer.UIDelegate() {

        @Override
        public void onScaleClick() {

        }

        // Releases the displayer first, then either finishes this activity or, when isRuning is
        // false, starts the package's app.entry.BootActivity as a launcher-main intent before
        // finishing.
        @Override
        public void onBackClick(Context c) {
            displayer.release();

            if (isRuning)
                DisplayActivity.this.finish();
            else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(getPackageName(),
                        getPackageName() + ".app.entry.BootActivity"));
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * defaultpos holds the index of the plate asked for in the intent until the first page finish
     * selects its name; -1 means no pending selection.
     */
    private boolean once = true;
    private int defaultpos = -1;
    private boolean isRuning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_container);
        context = this;

        // Stores the display size in the shared Resolution singleton.
        Resolution.getInstance().setScreenWidth(
                getWindowManager().getDefaultDisplay().getWidth());
        Resolution.getInstance().setScreenHeight(
                getWindowManager().getDefaultDisplay().getHeight());

        container = (FrameLayout) findViewById(R.id.welcomeFrame);
        Intent intent = getIntent();
        // All three extras must be present: paperId and volumelId are parsed as ints here and
        // throw on a missing or non-numeric value, and plateId is later passed through toString
        // and parseInt.
        final String paperId = intent.getStringExtra("paperId");
        final String volumelId = intent.getStringExtra("volumelId");
        final String plateId = intent.getStringExtra("plateId");
        Global.productId = Integer.parseInt(paperId);
        Global.volumeId = Integer.parseInt(volumelId);

        displayer = new ContentDisplyer(DisplayActivity.this, uiDelegate);
        container.addView(displayer, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        displayer.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgress();
                Logger.debug("offline display activity page finished");
                // CDMA_FILE_SERVER is the default; the EVDO server is chosen only when the
                // linked-net string contains "cuc" and not "ctc".
                String fileServer = ServerURLProvider.CDMA_FILE_SERVER;
                String net = AppNet.getLinkedNet();
                if (net.contains("ctc")) {
                    fileServer = ServerURLProvider.CDMA_FILE_SERVER;
                } else if (net.contains("cuc")) {
                    fileServer = ServerURLProvider.EVDO_FILE_SERVER;
                }
                DisplayActivity.this.displayer
                        .loadUrl("javascript:getsrc('" + fileServer + "')");
                DisplayActivity.this.displayer.callback();
                // Resetting to -1 makes this selection happen on the first finished page only, not
                // on every later plate load.
                if (defaultpos != -1) {
                    DisplayActivity.this.displayer.setNameSelection(defaultpos);
                    defaultpos = -1;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }
        });
        // The activity is passed as the task's context, followed by the three id strings in the
        // order doInBackground reads them.
        Object[] objs = new Object[] { DisplayActivity.this, paperId, volumelId,
                plateId };
        DisplayTask task = new DisplayTask();
        task.execute(objs);
    }

    private void showProgress() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void closeProgress() {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Owns all state for the current paper: the volume and plate lists, the chosen volume, and the
     * cache mode that decides how plates are loaded. Its onPostExecute and the nested tasks'
     * onPostExecute run on the main thread and update the displayer.
     */
    private class DisplayTask extends
            AbstractAsyncTask<Object, Integer, Map<String, Object>> {

        private String paperId;
        private String volumelId;
        private String plateId;
        private int volumePosition;
        private Context context;
        private Paper paperInstance;
        private List<Volumel> volumelList;
        private List<Plate> plateList;
        /**
         * Stays "-1" until onPostExecute stores the first volume's name; it is a directory level
         * in ExpressPlateTask's unzip path.
         */
        private String defaultVolumel = "-1";
        /**
         * Set to 1 in loadUrl's eyes means plates are fetched and unzipped by ExpressPlateTask;
         * any other value builds the page URL straight from the plate path.
         */
        private int cache = 1;

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // 返回paper的总列表，包括该期的版次列表，该版次下的版面列表
            // 如果是第一次运行（本地没有数据）获取版面网络数据
            // 如果不是（已经有数据），则获取离线数据
            this.context = (Context) params[0];
            this.paperId = params[1].toString();
            this.volumelId = params[2].toString();
            this.plateId = params[3].toString();
            Map<String, Object> data = null;
            // Any exception is only printed, so a failure returns null and onPostExecute falls
            // into its empty-result branch.
            try {
                data = logicPlate(this.context, this.paperId, this.volumelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * 下载并解压版次区域文件
         * 
         * @param context
         * @param srcUrl
         * @return 1 if the unzipped path ends with the file name of srcUrl, else 0
         */
        private int logicRegion(Context context, String srcUrl) {
            int result = 0;
            String path = FileDirProvider.CACHE;
            try {
                Logger.debug("download region files url is : " + srcUrl);
                String downloadAbsoultPath = Helpers.unZipRegionFile(srcUrl,
                        path);
                // Example: a srcUrl ending in region.zip gives 1 only if the returned path also
                // ends in region.zip.
                if (downloadAbsoultPath.endsWith(Helpers
                        .getFileNameFromUrl(srcUrl)))
                    result = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * 分析并且下载，解析版面列表，将内容解析成为Plate对象
         * 
         * @param paperId
         * @return
         */
        private Map<String, Object> logicPlate(Context context, String paperId,
                String volumelId) {
            // Returns the map parsed from DOWNLOAD/paperId/volumelId.xml, downloading that file
            // only when it does not exist yet.
            ConnectionHandler handler = (ConnectionHandler) LauncherApplication.zchat
                    .getModuleManager().getModule(ConnectionModule.class);
            String path = FileDirProvider.DOWNLOAD + "/" + paperId + "/"
                    + volumelId + ".xml";

            try {
                File f = new File(path);
                // An existing file throws here; the RuntimeException is caught below and printed,
                // which skips the request so the cached XML is parsed as is.
                if (f.exists()) {
                    throw new RuntimeException();
                }
                // params holds paperId then volumelId, matching the order of the two #
                // placeholders in the URL template.
                List<String> params = new ArrayList<String>();
                params.add(paperId);
                params.add(volumelId);
                String url = AppNet.getLinkedNet()
                        + "/wendao/nav/searchPlateAction.action?productId=#&volumelId=#";
                url = Helpers.combinaStr(url, params);
                // try-with-resources closes the response stream after it is written to the cache
                // path, even if writing fails.
                try (InputStream in = handler.sendRequest(url)) {
                    Helpers.writeFile(in, path);
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or unparseable file yields an empty HashMap rather than null;
            // onPostExecute treats both the same way.
            try (InputStream is = new FileInputStream(new File(path))) {
                return SearchPlateActionProtocol.getInstance().parse(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new HashMap<String, Object>();
        }

        /**
         * Loads the plate list of another volume when the user picks one in the version list;
         * params are context, paperId and the chosen Volumel.
         */
        private class SearchPlateTask extends
                AsyncTask<Object, Integer, Map<String, Object>> {
            private Context context;
            private String id;
            private Volumel v;

            @Override
            protected Map<String, Object> doInBackground(Object... params) {
                this.context = (Context) params[0];
                this.id = params[1].toString();
                this.v = (Volumel) params[2];
                // Updates the shared publish date before the request, so it reflects the chosen
                // volume even if the request returns nothing.
                Global.volumePublishDate = this.v.getPublishDate();

                List<String> requestParams = new ArrayList<String>();
                // Uses DisplayTask's paperId and the Volumel's id as request parameters, in that
                // order.
                requestParams.add(paperId);
                requestParams.add(this.v.id + "");

                return (Map<String, Object>) PlateDataServiceLogic
                        .getInstance().logic(context, requestParams);
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // An empty or null result keeps the current plates and UI untouched.
                if (result == null || result.size() == 0) {
                    return;
                } else {
                    // The old list object is emptied before plateList is pointed at the new one;
                    // then the pickers are rebuilt and the first plate is shown.
                    plateList.clear();
                    plateList = (List<Plate>) result.get("listPlates");
                    setValues();
                    loadUrl(0);
                }
            }
        }

        /**
         * Rebuilds the plate pickers, the seek bar and the ContentDelegate from plateList, then
         * loads the plate whose id matches the intent's plateId. An empty or null list only shows
         * the bundled error page.
         */
        private void setValues() {
            Logger.debug("set values");
            if (plateList == null || plateList.size() <= 0) {
                DisplayActivity.this.displayer
                        .loadUrl("file:///android_asset/error.html");
                return;
            }
            List<String> names = new ArrayList<String>();
            List<Integer> magics = new ArrayList<Integer>();
            for (int i = 0; i < plateList.size(); i++) {
                Plate p = plateList.get(i);
                // Each label is the plate name and its subject name joined by a space, one per
                // plate, in list order.
                names.add(p.getName() + " " + p.getSubject().getName());
                magics.add(p.getIsExistRegion()); // 1 means
                // magic.
            }
            DisplayActivity.this.displayer.setPlateNames(paperId, names,
                    magics);
            DisplayActivity.this.displayer.setNameSelection(0); // default
            // select
            // the
            // first one.
            ContentDisplyer.ContentDelegate delegate = new ContentDisplyer.ContentDelegate() {

                // Plus and minus both reload the plate at the seek bar's current progress; they do
                // not move the bar themselves.
                @Override
                public void onPlusClick() {
                    showProgress();
                    loadUrl(DisplayActivity.this.displayer.getSeekBar()
                            .getProgress());
                }

                @Override
                public void onMinusClick() {
                    showProgress();
                    loadUrl(DisplayActivity.this.displayer.getSeekBar()
                            .getProgress());
                }

                // Shows the summary panel and fills it for the current seek position before the
                // drag moves it.
                @Override
                public void onStartSeekDrag() {
                    Logger.debug("on start seek drag.");
                    if (displayer != null)
                        displayer.showSummary();
                    changeSummaryContent(displayer.getSeekBar().getProgress());
                }

                // Releasing the drag hides the summary and loads the plate at the position the bar
                // stopped on.
                @Override
                public void onStopSeekDrag() {
                    showProgress();
                    Logger.debug("on stop seek drag.");
                    if (displayer != null)
                        displayer.closeSummary();

                    loadUrl(DisplayActivity.this.displayer.getSeekBar()
                            .getProgress());
                }

                @Override
                public void onSeekDraging(int progress) {
                    changeSummaryContent(progress);
                }

                private void changeSummaryContent(int position) {
                    // Clamps positions past the end to the last plate; with 6 plates, 7 becomes 5.
                    if (position >= plateList.size())
                        position = plateList.size() - 1;
                    DisplayActivity.this.displayer.getSummaryTitle().setText(
                            plateList.get(position).getName()
                                    + " "
                                    + plateList.get(position).getSubject()
                                            .getName());
                    DisplayActivity.this.displayer.getCurrentPage().setText(
                            (position + 1) + "");
                    TextView[] summary = DisplayActivity.this.displayer
                            .getSummary();
                    List<Article> articles = plateList.get(position)
                            .getListArticles();

                    // All summary lines are cleared first so no titles from a previous plate
                    // remain.
                    for (TextView tv : summary) {
                        tv.setText("");
                    }
                    if (articles == null || articles.size() == 0) {
                        summary[0].setText(plateList.get(position).getSubject()
                                .getName());
                    } else {
                        // Fills min(summary.length, articles.size()) lines; with 5 text views and
                        // 3 articles, 3 lines get "> " plus a title and 2 stay blank, and null
                        // articles leave their line blank.
                        int sum = 0;

                        if (summary.length > articles.size()) {
                            sum = articles.size();
                        } else {
                            sum = summary.length;
                        }

                        for (int i = 0; i < sum; i++) {
                            TextView v = summary[i];
                            Article a = articles.get(i);
                            if (a != null) {
                                v.setText("> " + a.getTitle());
                            }
                        }
                    }
                }

                // Records the chosen volume in paperInstance (when set) and in Global, then loads
                // that volume's plates through SearchPlateTask.
                @Override
                public void onVersionClick(int position) {
                    showProgress();

                    Volumel v = volumelList.get(position);
                    volumePosition = position;
                    if (paperInstance != null) {
                        paperInstance.volumelId = v.getId() + "";
                        paperInstance.volumelName = v.getName();
                    }
                    Global.volumeId = v.getId();
                    Global.volumeName = v.getName();
                    Object[] objs = new Object[] { context, paperId, v };
                    new SearchPlateTask().execute(objs);
                }

                @Override
                public void onNameClick(int position) {
                    loadUrl(position);
                }
            };

            DisplayActivity.this.displayer.setContentDelegate(delegate);
            // The seek bar is zero-based, so with 8 plates its range is 0 to 7 while the
            // total-page label shows 8.
            DisplayActivity.this.displayer.getSeekBar().setMax(
                    plateList.size() - 1);
            DisplayActivity.this.displayer.getTotalPage().setText(
                    plateList.size() + "");

            // Only the first plate whose id equals the intent's plateId is loaded; its index is
            // kept in defaultpos so onPageFinished can select its name once the page is up.
            for (int i = 0; i < plateList.size(); i++) {
                Plate p = plateList.get(i);
                if (p.getId() == Integer.parseInt(plateId)) {
                    loadUrl(i);
                    DisplayActivity.this.defaultpos = i;
                    DisplayActivity.this.displayer.getSeekBar().setProgress(
                            defaultpos);
                    break;
                }
            }
        }

        /**
         * Loads the plate at position into the displayer, either via ExpressPlateTask when cache
         * is 1 or by building its .htm/.html URL directly.
         */
        private void loadUrl(int position) {
            // A position equal to the list size is moved to the last index; with 8 plates, 8
            // becomes 7.
            if (position == plateList.size()) {
                position = plateList.size() - 1;
            }

            if (DisplayActivity.this.displayer != null) {
                Plate p = plateList.get(position);
                if (cache == 1) {
                    new ExpressPlateTask().execute(plateList.get(position));
                } else {
                    String url;

                    // The page URL keeps the plate path up to its last slash and appends the plate
                    // name: for path a/b/p.zip and name 3, it is a/b/3.htm when verifyFileType
                    // returns 0, else a/b/3.html.
                    if (Helpers.verifyFileType(plateList.get(position).getPath()) == 0) {
                        url = plateList.get(position).getPath()
                                .substring(
                                        0,
                                        plateList.get(position).getPath()
                                                .lastIndexOf("/"))
                                + "/" + p.getName() + ".htm";
                    } else {
                        url = plateList.get(position).getPath()
                                .substring(
                                        0,
                                        plateList.get(position).getPath()
                                                .lastIndexOf("/"))
                                + "/" + p.getName() + ".html";
                    }

                    DisplayActivity.this.displayer.loadUrl(url);
                    DisplayActivity.this.displayer.setUrl(url);
                    DisplayActivity.this.displayer.setPlate(p);
                    Logger.debug("display product name : " + p.getProductName());
                    // The paper name is only overwritten when the plate carries a non-empty
                    // product name.
                    if (p.getProductName() != null
                            && !p.getProductName().equals(""))
                        DisplayActivity.this.displayer.setPaperName(p
                                .getProductName());
                }
            }
        }

        /**
         * Downloads and unzips one plate in the background, then shows the extracted page, or the
         * bundled error page when unzipping yields null.
         */
        private class ExpressPlateTask extends AsyncTask<Object, Integer, String> {
            private Plate p;

            @Override
            protected String doInBackground(Object... params) {
                p = (Plate) params[0];
                String zipUrl = p.getPath();
                String pName = p.getName();
                // Every failure is printed and turns into a null result, which onPostExecute shows
                // as the error page.
                try {
                    return unZip(zipUrl, pName);
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    DisplayActivity.this.displayer
                            .loadUrl("file:///android_asset/error.html");
                } else {
                    // The page shown is the local unzipped file, while setUrl below gets the URL
                    // derived from the plate's remote path, built the same way as in loadUrl.
                    String s = "file://" + result;
                    DisplayActivity.this.displayer.loadUrl(s);

                    String url;
                    if (Helpers.verifyFileType(p.getPath()) == 0) {
                        url = p.getPath().substring(0,
                                p.getPath().lastIndexOf("/"))
                                + "/" + p.getName() + ".htm";
                    } else {
                        url = p.getPath().substring(0,
                                p.getPath().lastIndexOf("/"))
                                + "/" + p.getName() + ".html";
                    }

                    DisplayActivity.this.displayer.setUrl(url);
                    DisplayActivity.this.displayer.setPlate(p);
                    Logger.debug("display product name : " + p.getProductName());
                    if (p.getProductName() != null
                            && !p.getProductName().equals(""))
                        DisplayActivity.this.displayer.setPaperName(p
                                .getProductName());
                }
            }

            private String unZip(String zipUrl, String pName) throws Exception {

                // Files go to DOWNLOAD/paperId/defaultVolumel/plateId, so each plate of each
                // volume has its own folder.
                String parentUrl = FileDirProvider.DOWNLOAD + "/" + paperId
                        + "/" + defaultVolumel + "/" + p.getId();

                return Helpers.unZipPlateFile(zipUrl, parentUrl, pName);
            }

        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // An empty result leaves the seek bar with a maximum of 0 and no plates loaded.
            if (result == null || result.size() == 0) {
                DisplayActivity.this.displayer.getSeekBar().setMax(0);
            } else {
                DisplayActivity.this.container
                        .bringChildToFront(DisplayActivity.this.displayer);
                cache = 1;

                // The first volume is selected by default; its name becomes defaultVolumel and its
                // publish date is stored in Global.
                volumelList = (List<Volumel>) result.get("listVolumel");

                if (volumelList != null && !volumelList.isEmpty()) {
                    List<String> versions = new ArrayList<String>();
                    for (int i = 0; i < volumelList.size(); i++) {
                        Volumel v = volumelList.get(i);
                        versions.add(v.getName());
                    }
                    DisplayActivity.this.displayer.setVolumeNames(versions);
                    DisplayActivity.this.displayer.setVolumeSelection(0);
                    defaultVolumel = volumelList.get(0).getName();

                    Global.volumePublishDate = volumelList.get(0)
                            .getPublishDate();
                }

                // Plates are assigned after the volume setup so setValues sees the final list.
                plateList = (List<Plate>) result.get("listPlates");
                setValues();
            }
        }
    }
}
