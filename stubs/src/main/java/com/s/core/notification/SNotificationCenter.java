// Stand-in for the publisher SDK's notification center: a post is logged with its name and data.
package com.s.core.notification;

import android.util.Log;

public class SNotificationCenter {

    private static final SNotificationCenter INSTANCE = new SNotificationCenter();

    public static SNotificationCenter getInstance() {
        return INSTANCE;
    }

    public void post(String name, String data) {
        Log.d("SNotificationCenter", "post " + name + ": " + data);
    }
}
