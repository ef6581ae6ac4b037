// Stand-in for the publisher SDK's plugin manager: init is logged with its activity.
package com.s.core.plugin;

import android.app.Activity;
import android.util.Log;

public class SPluginManager {

    private static final SPluginManager INSTANCE = new SPluginManager();

    public static SPluginManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        Log.d("SPluginManager", "plugins set up for " + activity.getClass().getSimpleName());
    }
}
