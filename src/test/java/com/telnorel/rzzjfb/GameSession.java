/*
 * Prepares Robolectric's simulated device before building the activity, because the activity's
 * setup reads the GL version and storage access, then replays a script against the running
 * activity. Each line is echoed, then sent either as a back key to the activity or as a bridge
 * call into EgretNativeAndroid.last, the runtime the activity made. After every line the main
 * looper is drained, so posted work and answers appear before the next line, and a newly shown
 * alert dialog is printed once. When the script ends, the activity is paused, stopped and
 * destroyed.
 */
package com.telnorel.rzzjfb;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.s.xx.permissions.Permission;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command, not a test: the host's part under Robolectric. It gives the device OpenGL ES
 * 2.0 and storage access, starts MainActivity and plays the game's JS calls from the file named by
 * -Dcalls, one "interfaceName message" a line, or "back" for the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession {

    @Test
    public void play() throws Exception {
        // Routes Android log lines to standard output, interleaved with the echoed script.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo glEs2 = new ConfigurationInfo();
        glEs2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(glEs2);
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog shown = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            System.out.println("> " + line);
            // Splits at the first space only, so a line like gamePost {"a": 1} keeps the whole
            // JSON as the message.
            String[] call = line.split(" ", 2);
            if (call[0].equals("back")) {
                controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (!call[0].isEmpty()) {
                // A name that no interface was registered under makes callFromJs throw, which ends
                // the run.
                EgretNativeAndroid.last.callFromJs(call[0], call.length > 1 ? call[1] : "");
            }
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog stays the same until another is shown, hence the comparison with
            // the one already printed.
            if (dialog != null && dialog != shown) {
                shown = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
        }
        controller.pause().stop().destroy();
    }
}
