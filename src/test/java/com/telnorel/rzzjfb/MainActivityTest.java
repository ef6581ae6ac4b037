package com.telnorel.rzzjfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.s.xx.permissions.Permission;
import com.sy.framework.SYSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The stand-in SDK is a singleton: forget a user signed in by an earlier test.
        SYSDK.getInstance().release();
        // The log is cleared after release, whose release line would otherwise open the SYSDK log
        // that tests check with startsWith and equality.
        ShadowLog.clear();
        // Every test starts on a device reporting OpenGL ES 2.0 with both storage permissions
        // granted; tests that need otherwise change this before start.
        setGlEsVersion(0x20000);
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);
    }

    @Test
    public void startShowsTheRuntimeUnderTheSplashAndInitsTheSdk() {
        MainActivity activity = start();
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        FrameLayout root = EgretNativeAndroid.last.getRootFrameLayout();
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(R.drawable.splash, shadowOf(((ImageView) root.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(log("EgretNativeAndroid").startsWith("initialize https://game.example/index.html\n"));
        assertEquals("plugins set up for MainActivity\n", log("SPluginManager"));
        String sdk = log("SYSDK");
        // Debug and overseas must be logged before init; the fields are then found anywhere in
        // init's map text, whatever its order.
        assertTrue(sdk.startsWith("debug false\noverseas true\ninit {"));
        for (String field : new String[] {"name=" + activity.getString(R.string.sdk_app_name),
                "shortName=" + activity.getString(R.string.app_short_name), "direction=1", "marketingArea=1", "language=1"}) {
            assertTrue(field, sdk.contains(field));
        }
    }

    @Test
    public void withoutOpenGlEs2StartStopsAtTheToast() {
        // 0x10000 is below the 0x20000 that the runtime's checkGlEsVersion requires, so start must
        // stop after the toast.
        setGlEsVersion(0x10000);
        start();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(EgretNativeAndroid.last.getRootFrameLayout().getParent());
        assertEquals("", log("SYSDK"));
    }

    @Test
    public void failingInitRunsThreeTimesInAll() {
        // With no active network the stub's init answers 2, the failure code, and the activity is
        // expected to try init again twice.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // Counts the init lines that follow another line: the debug and overseas lines followed by
        // three init lines split into four parts, giving 3.
        assertEquals(3, log("SYSDK").split("\ninit ", -1).length - 1);
    }

    @Test
    public void gameDoLoginHidesTheSplashOnceAndAnswersLoginCallback() {
        start();
        js("gameDoLogin", "");
        js("gameDoLogin", "");
        // The second login must find the splash already gone without failing, and the root layout
        // must end empty.
        assertEquals(0, EgretNativeAndroid.last.getRootFrameLayout().getChildCount());
        List<String> answers = toJs("loginCallback");
        // Each login call gets its own answer; the first carries a userId, which the stub adds
        // only after a successful init.
        assertEquals(2, answers.size());
        assertTrue(JsonParser.parseString(answers.get(0)).getAsJsonObject().has("userId"));
    }

    @Test
    public void accountSwitchAnswersSignedOutThenFailed() {
        start();
        js("gameDoLogin", "");
        js("doAccountSwitch", "");
        js("doAccountSwitch", "");
        List<String> answers = toJs("accountSwitchCallback");
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).contains("signed out"));
        assertTrue(answers.get(1).contains("no user signed in"));
    }

    @Test
    public void gameDoPayAnswersUnpaidThroughPayCallback() {
        start();
        js("gameDoPay", "{\"productId\":\"p1\",\"amount\":6}");
        // amount is a JSON number, yet the stub copies every value as text, so the answer reads
        // back as strings.
        JsonObject answer = JsonParser.parseString(toJs("payCallback").get(0)).getAsJsonObject();
        assertEquals("p1", answer.get("productId").getAsString());
        assertTrue(answer.get("message").getAsString().startsWith("unpaid"));
    }

    @Test
    public void roleInfoLevelAndNameReachTheSdk() {
        start();
        js("gameSetRoleInfo", "{\"roleId\":\"r1\"}");
        js("gameOnRoleLevelUpgrade", "12");
        js("gameOnRoleNameUpdate", "hero");
        // The level arrives as text and must reach the SDK as a number; these must be the log's
        // last three lines, in this order.
        assertTrue(log("SYSDKPlatform").endsWith("role info {roleId=r1}\nrole level 12\nrole name hero\n"));
    }

    @Test
    public void gamePostReachesTheNotificationCenter() {
        start();
        js("gamePost", "{\"name\":\"n\",\"data\":\"d\"}");
        assertEquals("post n: d\n", log("SNotificationCenter"));
    }

    @Test
    public void backKeyAsksBeforeExitAndCancelKeepsTheGame() {
        MainActivity activity = start();
        // The key must be consumed (true) and must show a confirmation instead of finishing the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesThePluginWrapperAndTheRuntime() {
        MainActivity activity = start();
        // Steps the activity through pause, stop, restart and a new intent; the direct calls below
        // reach the callbacks that no controller step covers.
        controller.pause().stop().restart().newIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        activity.onBackPressed();
        controller.destroy();
        HashSet<String> calls = new HashSet<>();
        for (String line : log("SPluginWrapper").split("\n")) {
            // Keeps only each line's first word, the callback name, so argument text and repeated
            // calls do not change the set.
            calls.add(line.split(" ")[0]);
        }
        assertEquals(new HashSet<>(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult", "onConfigurationChanged", "onWindowFocusChanged", "onBackPressed", "onDestroy")), calls);
        assertTrue(log("EgretNativeAndroid").endsWith("resume\npause\nexitGame\n"));
    }

    @Test
    public void runtimeNoticesAreLogged() {
        start();
        // Names starting with @ must be registered interfaces too, or callFromJs would throw; an
        // empty message still gives a log line.
        js("@onJSError", "boom");
        js("@egretGameStarted", "");
        assertTrue(log("MainActivity").contains("onJSError message: boom\nNative get egretGameStarted message: \n"));
    }

    @Test
    public void withoutStorageAccessPluginsWaitForTheGrant() {
        // Storage is denied before start, so the helper must ask first and plugin setup must wait
        // for the answer.
        shadowOf(app).denyPermissions(Permission.Group.STORAGE);
        MainActivity activity = start();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals("", log("SPluginManager"));
        answerPermissions(activity, request, PackageManager.PERMISSION_GRANTED);
        assertEquals("plugins set up for MainActivity\n", log("SPluginManager"));
    }

    @Test
    public void deniedStorageAccessShowsTheSettingsDialog() {
        shadowOf(app).denyPermissions(Permission.Group.STORAGE);
        MainActivity activity = start();
        answerPermissions(activity, shadowOf(activity).getNextStartedActivity(), PackageManager.PERMISSION_DENIED);
        // A denial must show the settings dialog, whose message mentions storage permission, and
        // leave the plugins unset.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("存储权限"));
        assertEquals("", log("SPluginManager"));
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Answers the request as the system would, with one result per storage permission, then drains
     * the looper so the helper's callback has run before the test checks.
     */
    private static void answerPermissions(Activity activity, Intent request, int result) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, Permission.Group.STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a call from the game's JS into the runtime that MainActivity made. */
    private static void js(String name, String message) {
        EgretNativeAndroid.last.callFromJs(name, message);
        // Drains the main looper so that whatever the interface posted, such as SDK answers, has
        // run before the caller checks the log.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String log(String tag) {
        // Gives each message of the tag followed by a newline, or the empty string when there are
        // none, which the equality checks on quiet tags rely on.
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** The messages that native sent to the game's JS under name. */
    private static List<String> toJs(String name) {
        List<String> sent = new ArrayList<>();
        for (String line : log("EgretNativeAndroid").split("\n")) {
            // Matches the stub's "to JS name: message" lines; a message holding a newline is cut
            // at it.
            if (line.startsWith("to JS " + name + ": ")) {
                sent.add(line.substring(("to JS " + name + ": ").length()));
            }
        }
        return sent;
    }
}
