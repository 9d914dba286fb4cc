// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionCallback), which no registry serves.
package com.hjq.permissions;

import java.util.List;

/**
 * The answer to a request: onDenied with the refused permissions (never: refused for good, the
 * system shows no more dialog), then onGranted with the granted ones (all: nothing was refused).
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
