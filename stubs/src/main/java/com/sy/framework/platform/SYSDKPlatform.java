// Stand-in for the publisher SDK's platform calls (sign-in and billing): it signs in a made-up
// user once init has succeeded, never takes a payment, and answers through the listener.
package com.sy.framework.platform;

import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SYSDKPlatform {

    private static final String TAG = "SYSDKPlatform";
    private static final SYSDKPlatform INSTANCE = new SYSDKPlatform();
    private SYSDKListener listener;
    private boolean initialized;
    private String userId;

    public static SYSDKPlatform getInstance() {
        return INSTANCE;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    /** Called by SYSDK.init with its outcome. */
    public void initialized(boolean success) {
        initialized = success;
        answer(success ? 1 : 2, "init " + (success ? "done" : "failed: no network"), new HashMap<String, String>());
    }

    /** Called by SYSDK.release. */
    public void signOut() {
        userId = null;
    }

    public void doLogin() {
        Map<String, String> result = new HashMap<>();
        if (!initialized) {
            answer(4, "not initialized", result);
            return;
        }
        userId = UUID.randomUUID().toString();
        result.put("userId", userId);
        result.put("token", UUID.randomUUID().toString());
        answer(3, "signed in", result);
    }

    public void doAccountSwitch() {
        if (userId == null) {
            answer(6, "no user signed in", new HashMap<String, String>());
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("userId", userId);
        userId = null;
        answer(5, "signed out", result);
    }

    public void doPay(Map<String, String> order) {
        // Gson fills the map with numbers too, so the values are copied, not cast.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<?, ?> field : ((Map<?, ?>) order).entrySet()) {
            result.put(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
        }
        answer(8, "unpaid: this stand-in takes no payments", result);
    }

    public void setRoleInfo(Map<String, String> info) {
        Log.d(TAG, "role info " + info);
    }

    public void onRoleLevelUpgrade(int level) {
        Log.d(TAG, "role level " + level);
    }

    public void onRoleNameUpdate(String name) {
        Log.d(TAG, "role name " + name);
    }

    public void doExit() {
        answer(10, "exit asked", new HashMap<String, String>());
    }

    private void answer(int code, String message, Map<String, String> result) {
        result.put("message", message);
        Log.d(TAG, "answer " + code + " " + result);
        listener.onCallBack(code, result);
    }
}
