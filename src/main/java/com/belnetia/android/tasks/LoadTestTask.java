/*
 * Loads newspaper data off the UI thread: doInBackground unpacks its arguments, fetches the
 * NewsPaperModule from the ZChat module manager, and returns the map that module's loadPaperDatas
 * builds for the given Context.
 */
package com.belnetia.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.belnetia.common.ZChat;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.modules.test.TestModule;

import java.util.Map;

/**
 * 异步加载Task。
 */
public class LoadTestTask extends AsyncTask<Object, Integer, Object> {
    private Context context;
    private ZChat zchat;
    private TextView tv;

    @SuppressWarnings({"unused", "unchecked"})
    @Override
    protected Object doInBackground(Object... params) {
        // The arguments are positional and cast without checks: index 0 must be a Context, index 1
        // a ZChat and index 2 a TextView, otherwise a ClassCastException ends the task.
        context = (Context) params[0];
        zchat = (ZChat) params[1];
        tv = (TextView) params[2];

        TestModule module = (TestModule) zchat.getModuleManager().getModule(TestModule.class);
        NewsPaperModule newsPaperModule = (NewsPaperModule) zchat.getModuleManager().getModule(NewsPaperModule.class);
        Map<String, Object> map = newsPaperModule.loadPaperDatas(context);


        return map;
    }

    @SuppressWarnings({"unused", "unchecked"})
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

}
