/*
 * Hosts an Egret native runtime that loads the game page in a full-screen view and bridges it to a
 * platform SDK for init, login, account switching, payment and exit. onCreate configures the
 * runtime, registers script-callable interfaces, shows a splash image, registers an SDK listener
 * and then starts SDK init. Script calls flow through setExternalInterfaces into SYSDKPlatform,
 * and SDK results return through the listener, which serialises the result map to JSON and calls
 * named script functions. The gameLoaded flag, set on the first gameDoLogin call, decides when the
 * splash is removed and gates login and switch-logout replies. Lifecycle callbacks from onStart
 * onward are also forwarded to SPluginWrapper.
 */
package com.telnorel.rzzjfb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.s.core.notification.SNotificationCenter;
import com.s.core.plugin.SPluginManager;
import com.s.xx.permissions.Permission;
import com.s.xx.permissions.PermissionListener;
import com.s.xx.permissions.SPermission;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Cap on total SDK init attempts, counting the first call from onCreate: failures 1 and 2
     * trigger a retry, while the third failure makes initFailTimes 3, which is not below 3, so
     * retrying stops.
     */
    private static final int INIT_RETRY_MAX_TIMES = 3;
    /**
     * Assigned before any early return in onCreate, so it is non-null in later callbacks even if
     * setup stopped at the GL check or at initialize.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Splash overlay added by showLoadingView and cleared to null by hideLoadingView.
     */
    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;
    /**
     * Counts code 2 results from the SDK; it is never reset, so the retry budget covers the whole
     * activity lifetime.
     */
    private int initFailTimes = 0;
    /**
     * 游戏逻辑加载成功标识位
     */
    protected boolean gameLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //去掉屏幕顶部状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nativeAndroid = new EgretNativeAndroid(this);

        // Returning here skips the content view, the SDK listener and SDK init as well.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = false;

        // 设置native和js通信桥梁
        setExternalInterfaces();

        // Interfaces were registered just above, before initialize; a failed initialize also
        // leaves the activity without a content view or SDK init.
        if (!nativeAndroid.initialize("https://game.example/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // SPluginManager is initialised only in the permission success callback, so below API 23
        // this path, and that init, never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以上设备需要临时请求存储权限
            checkPermission();
        }

        setContentView(nativeAndroid.getRootFrameLayout());

        // The runtime's root layout doubles as the parent for the splash overlay added next.
        rootLayout = nativeAndroid.getRootFrameLayout();
        showLoadingView();

        // 注册sdk相关回调
        SYSDKPlatform.getInstance().setListener(new SYSDKListener() {

            @Override
            public void onCallBack(final int resultCode, final Map<String, String> result) {
                // Maps each SDK result code to a log label and, for login, switch and pay,
                // forwards the result map to the matching script function as a JSON string; codes
                // not listed leave msg empty and are only logged.
                String msg = "";
                switch (resultCode) {
                    case 1:
                        msg = "初始化成功";
                        break;

                    case 2:
                        msg = "初始化失败";
                        initFailTimes++;
                        // Each retry builds and sends the same init info again through sdkInit.
                        if (initFailTimes < INIT_RETRY_MAX_TIMES) {
                            sdkInit();
                        }
                        break;

                    case 3:
                        msg = "登录成功";
                        // Until gameDoLogin has set gameLoaded, login results are only logged and
                        // never reach the script.
                        if (gameLoaded) {
                            nativeAndroid.callExternalInterface("loginCallback", new Gson().toJson(result));
                        }
                        break;

                    case 4:
                        msg = "登录失败";
                        if (gameLoaded) {
                            nativeAndroid.callExternalInterface("loginCallback", new Gson().toJson(result));
                        }
                        break;

                    case 5:
                        msg = "帐号切换-注销成功";
                        if (gameLoaded) {
                            nativeAndroid.callExternalInterface("accountSwitchCallback", new Gson().toJson(result));
                        }
                        break;

                    case 6:
                        msg = "帐号切换失败";
                        // Unlike code 5, switch failure and both pay results are forwarded without
                        // checking gameLoaded.
                        nativeAndroid.callExternalInterface("accountSwitchCallback", new Gson().toJson(result));
                        break;

                    case 7:
                        msg = "支付成功";
                        nativeAndroid.callExternalInterface("payCallback", new Gson().toJson(result));
                        break;

                    case 8:
                        msg = "支付失败";
                        nativeAndroid.callExternalInterface("payCallback", new Gson().toJson(result));
                        break;

                    case 9:
                        msg = "渠道退出";
                        // Channel exit releases the SDK and ends the process without asking the
                        // player.
                        doExit();
                        break;

                    case 10:
                        msg = "游戏退出";
                        // Game-level exit asks for confirmation first.
                        showExitGameDialog();
                        break;

                    case 13:
                        msg = "实名制查询成功";
                        break;

                    case 14:
                        msg = "实名制查询失败";
                        break;
                }
                // result may be null, so it is logged as null rather than dereferenced.
                Log.d(TAG, "msg:" + msg + "\t result:" + (result != null ? result.toString() : null));
            }
        });

        // First init attempt; later attempts come only from the listener on code 2.
        sdkInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SPluginWrapper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }

        SPluginWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }

        SPluginWrapper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPluginWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPluginWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAndroid != null) {
            // Shuts down the runtime before the plugin wrapper is told about destruction.
            nativeAndroid.exitGame();
        }

        SPluginWrapper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SPluginWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SPluginWrapper.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed and routed to SYSDKPlatform.doExit; returning true stops the
        // default key-down handling for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SYSDKPlatform.getInstance().doExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 平台初始化接入
     */
    private void sdkInit() {
        Log.d(TAG, "sdkInit");
        // A fresh map is built on every call from string resources and fixed values, so retries
        // resend identical info.
        Map<String, String> info = new HashMap<>();
        info.put("name", getString(R.string.sdk_app_name));
        info.put("shortName", getString(R.string.app_short_name));
        info.put("direction", "1");
        info.put("marketingArea", "1");
        info.put("language", "1");

        SYSDK.getInstance().setDebug(false);
        SYSDK.getInstance().setOverseas(true);
        SYSDK.getInstance().init(this, info);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void showExitGameDialog() {
        // Confirming ends the process through System.exit; cancel passes a null listener, so it
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setMessage("确定要退出游戏吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void setExternalInterfaces() {
        // The two @-prefixed handlers only log their messages; the others turn script calls into
        // SDK calls.
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get onJSError message: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get egretGameStarted message: " + message);
            }
        });
        nativeAndroid.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "gameDoLogin:" + message);
                // Only the first gameDoLogin removes the splash, since later calls find gameLoaded
                // already true; every call still starts an SDK login.
                if (!gameLoaded) hideLoadingView();
                gameLoaded = true;
                SYSDKPlatform.getInstance().doLogin();
            }
        });
        nativeAndroid.setExternalInterface("doAccountSwitch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "doAccountSwitch: " + message);
                SYSDKPlatform.getInstance().doAccountSwitch();
            }
        });
        nativeAndroid.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "gameDoPay:" + message);
                // The message must be a JSON object; Gson parses it into an untyped Map, so JSON
                // numbers become Double and nested objects become maps, with no conversion to
                // String.
                Map<String, String> info = new Gson().fromJson(message, Map.class);
                SYSDKPlatform.getInstance().doPay(info);
            }
        });
        nativeAndroid.setExternalInterface("gameSetRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "gameSetRoleInfo:" + message);
                Map<String, String> info = new Gson().fromJson(message, Map.class);
                SYSDKPlatform.getInstance().setRoleInfo(info);
            }
        });
        nativeAndroid.setExternalInterface("gameOnRoleLevelUpgrade", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Message must be a plain integer string such as "12"; anything else throws
                // NumberFormatException out of this callback.
                SYSDKPlatform.getInstance().onRoleLevelUpgrade(Integer.parseInt(message));
            }
        });
        nativeAndroid.setExternalInterface("gameOnRoleNameUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SYSDKPlatform.getInstance().onRoleNameUpdate(message);
            }
        });
        nativeAndroid.setExternalInterface("gamePost", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Expects an object with string fields name and data, e.g. {"name":"x","data":"y"}
                // posts "y" under "x"; if a field is missing, get returns null and the getAsString
                // call throws.
                JsonObject params = JsonParser.parseString(message).getAsJsonObject();
                String name = params.get("name").getAsString();
                String data = params.get("data").getAsString();
                SNotificationCenter.getInstance().post(name, data);
            }
        });
    }

    /**
     * 检测并申请存储权限
     */
    private void checkPermission() {
        SPermission permission = new SPermission(this);
        // Only the success callback is handled, so if storage access is refused SPluginManager is
        // never initialised.
        permission.checkPermission(Permission.Group.STORAGE,
                "游戏需要获得手机存储权限才能正常进行游戏，请前往设置页面打开获取手机信息权限",
                true,
                new PermissionListener() {

                    @Override
                    public void onRequestSuccess() {
                        SPluginManager.getInstance().init(MainActivity.this);
                    }
                });
    }

    private void doExit() {
        // Releases the SDK before finishing, then System.exit ends the process without waiting for
        // the normal activity teardown.
        SYSDK.getInstance().release();
        this.finish();
        System.exit(0);
    }

    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        // FIT_XY stretches the splash to fill the layout regardless of aspect ratio.
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = getResources().getDrawable(R.drawable.splash);
        launchScreenImageView.setImageDrawable(drawable);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added last, so it sits above the game view already in rootLayout until hideLoadingView
        // removes it.
        rootLayout.addView(launchScreenImageView, lp);
    }

    private void hideLoadingView() {
        // Posted to the UI thread because it is reached from gameDoLogin, a script callback that
        // may run off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Detaching the drawable's callback and nulling the field drop the remaining
                // references so the splash image can be freed.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });

    }
}
