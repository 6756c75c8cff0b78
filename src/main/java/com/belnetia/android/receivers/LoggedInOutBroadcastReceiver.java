/*
 * Listens for the logged-in and logged-out actions on whatever context register is given. Only the
 * logged-in action leads to work, asking the application to update its user.
 */
package com.belnetia.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnetia.android.app.LauncherApplication;

public class LoggedInOutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A logged-out delivery falls through and does nothing. The cast below succeeds only if
        // the delivered context is a LauncherApplication; any other type throws
        // ClassCastException.
        if (INTENT_ACTION_LOGGED_IN.equals(intent.getAction())) {
            //logged in, update user
            ((LauncherApplication)context).requestUpdateUser();
        }
    }

    /**
     * Holds the context last passed to register; onReceive uses its own context parameter instead.
     */
    private Context context;

    public static final String INTENT_ACTION_LOGGED_IN = "com.zchat.intent.action.LOGGED_IN";
    public static final String INTENT_ACTION_LOGGED_OUT = "com.zchat.intent.action.LOGGED_OUT";

    public void register(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_LOGGED_IN);
        intentFilter.addAction(INTENT_ACTION_LOGGED_OUT);
        context.registerReceiver(this, intentFilter);
    }

}
