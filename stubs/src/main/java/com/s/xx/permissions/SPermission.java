// Replacement for the publisher's permission helper: asks for the permissions not yet granted
// through a headless fragment that hears the answer, and on a denial can point the user to the
// app's page in the system settings.
package com.s.xx.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class SPermission {

    private final Activity activity;

    public SPermission(Activity activity) {
        this.activity = activity;
    }

    public void checkPermission(String[] permissions, String message, boolean toSettings,
                                PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRequestSuccess();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.message = message;
        fragment.toSettings = toSettings;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public static class RequestFragment extends Fragment {

        String message;
        boolean toSettings;
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An interrupted request comes back with no results: that is no grant.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.onRequestSuccess();
            } else if (toSettings) {
                showSettingsDialog();
            }
        }

        private void showSettingsDialog() {
            final Activity activity = getActivity();
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    })
                    .show();
        }
    }
}
