// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions), which no registry serves: only the members this app uses.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission checks and requests, granted as the system answers: held permissions through
 * ContextCompat.checkSelfPermission; a request (or a visit to the app's settings page) goes
 * through a headless fragment added to the activity, which gets the answer and calls back.
 */
public final class XXPermissions {

    private final Activity activity;
    private List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        return this;
    }

    /**
     * Calls onGranted(all, true) at once when everything is held; asks the system otherwise.
     */
    public void request(OnPermissionCallback callback) {
        if (getDenied(activity, permissions).isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        PermissionFragment.start(activity, permissions, callback, null);
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission is read through checkSelfPermission here, while XXPermissions
            // checks special permissions, such as drawing over other apps, through their own
            // system calls.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static List<String> getDenied(Context context, String[] permissions) {
        return getDenied(context, Arrays.asList(permissions));
    }

    /**
     * Whether one of them is refused and the system won't ask for it again.
     */
    public static boolean isPermanentDenied(Activity activity, String[] permissions) {
        for (String permission : getDenied(activity, permissions)) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the app's settings page; back from it, the callback says whether all are now held.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment.start(activity, permissions, null, callback);
    }

    /**
     * Asks once and removes itself.
     */
    public static final class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 1025;

        private List<String> permissions;
        private OnPermissionCallback callback;
        private OnPermissionPageCallback pageCallback;

        static void start(Activity activity, List<String> permissions, OnPermissionCallback callback,
                          OnPermissionPageCallback pageCallback) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.permissions = new ArrayList<>(permissions);
            fragment.callback = callback;
            fragment.pageCallback = pageCallback;
            activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system without its request
                detach();
            } else if (pageCallback != null) {
                // The app's details settings page is always opened here, whichever permissions are
                // asked for, while XXPermissions can open the settings page that belongs to a
                // special permission.
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null)), REQUEST_CODE);
            } else {
                requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    never |= !getActivity().shouldShowRequestPermissionRationale(names[i]);
                }
            }
            OnPermissionCallback callback = this.callback;
            detach();
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || pageCallback == null) {
                return;
            }
            OnPermissionPageCallback pageCallback = this.pageCallback;
            boolean allGranted = getDenied(getActivity(), permissions).isEmpty();
            detach();
            if (allGranted) {
                pageCallback.onGranted();
            } else {
                pageCallback.onDenied();
            }
        }

        private void detach() {
            callback = null;
            pageCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
