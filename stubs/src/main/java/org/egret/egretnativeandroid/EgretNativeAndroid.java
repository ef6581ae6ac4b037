// Stand-in for the Egret native runtime, an engine and renderer: it keeps the bridge interfaces
// and one root layout, logs what native sends to the game's JS, and loads and draws no game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";
    /** The runtime made last, so that the host side can play the game's JS calls into it. */
    public static EgretNativeAndroid last;
    public final Config config = new Config();
    private final Context context;
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        rootLayout = new FrameLayout(context);
        last = this;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * Always returns true in this stub, so a host's failure path after initialize never runs;
     * Egret's runtime can return false when it fails to initialize.
     */
    public boolean initialize(String url) {
        Log.d(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "to JS " + name + ": " + message);
    }

    /** The game's side: its JS calls the interface registered under name. */
    public void callFromJs(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
    }
}
