// Stand-in for AndPermission (com.yanzhenjie.permission.AndPermission), which no registry serves: only the members this app uses.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for the permissions the activity doesn't hold yet; the answer goes to the
 * activity's own onRequestPermissionsResult with the request code.
 */
public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void send() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (!denied.isEmpty()) {
                ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
            }
        }
    }
}
