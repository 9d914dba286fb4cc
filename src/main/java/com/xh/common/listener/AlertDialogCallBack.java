/*
 * Callback pair that hands back the AlertDialog that was confirmed or cancelled, so the handler
 * can act on it.
 */
package com.xh.common.listener;

import androidx.appcompat.app.AlertDialog;

public interface AlertDialogCallBack {
    void onConfirm(AlertDialog dialog);
    void onCancel(AlertDialog dialog);
}
