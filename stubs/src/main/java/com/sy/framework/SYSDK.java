// Stand-in for the publisher SDK's entry point (a sign-in and billing service): init answers
// through the platform's listener, 1 with an active network connection, else 2.
package com.sy.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.Map;

public class SYSDK {

    private static final String TAG = "SYSDK";
    private static final SYSDK INSTANCE = new SYSDK();

    public static SYSDK getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        Log.d(TAG, "debug " + debug);
    }

    public void setOverseas(boolean overseas) {
        Log.d(TAG, "overseas " + overseas);
    }

    public void init(Activity activity, Map<String, String> info) {
        Log.d(TAG, "init " + info);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        SYSDKPlatform.getInstance().initialized(network != null && network.isConnected());
    }

    public void release() {
        Log.d(TAG, "release");
        SYSDKPlatform.getInstance().signOut();
    }
}
