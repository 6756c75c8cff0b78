/*
 * Starts app-wide work when the "application_boot" broadcast arrives. register binds this receiver
 * to the Application. onReceive acts at most once per process: it marks the network as available
 * at once, and on a worker thread it calls MenuFactory's menuAction after a ten-second pause.
 */
package com.belnetia.android.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.belnetia.common.connection.NetStatus;
import com.belnetia.common.connection.NetUtil;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.system.MenuFactory;

/**
 * 应用启动Intent广播接收器
 *
 */
public class ApplicationBootReceiver extends BroadcastReceiver {
    /**
     * 启动状态标记，控制应用只初始化一次
     */
    private static boolean loading = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(!loading) {
            // Set before the action check and never reset, so every later delivery in this process
            // returns without doing anything.
            loading = true;

            if (intent.getAction().equals(APPLICATION_BOOT)) {     //应用启动
                Logger.info("ApplicationBootReceiver-onReceive has booted");
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // If interrupted, the stack trace is printed and the thread goes
                            // straight on to the menu call.
                            Thread.sleep(10000);//延迟10秒
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Gives this worker thread its own message queue. Looper.loop below then
                        // blocks to process messages, so run does not return after menuAction.
                        Looper.prepare();
                        MenuFactory.getInstance().menuAction(context.getApplicationContext(), null, null, 2);
                        Looper.loop();
                    }
                }.start();
                // Runs on the receiving thread straight away, without waiting for the delayed menu
                // call.
                NetUtil.getInstance().setNetStatus(context, NetStatus.avaliable);

            }
        }
    }

    public static final String APPLICATION_BOOT = "application_boot";
    /**
     * 注册应用启动广播接收器
     * @param application 应用全局上下文
     */
    public void register(Application application){
        IntentFilter applicationBootFilter = new IntentFilter(APPLICATION_BOOT);
        application.registerReceiver(this, applicationBootFilter);
    }
}
