// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionPageCallback), which no registry serves.
package com.hjq.permissions;

/**
 * Back from the app's settings page: onGranted when every permission is now held, else onDenied.
 */
public interface OnPermissionPageCallback {
    void onGranted();

    void onDenied();
}
