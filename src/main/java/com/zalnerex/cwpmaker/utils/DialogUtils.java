package com.zalnerex.cwpmaker.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * Dialog helpers: hiding the navigation bar behind dialogs and popups, and a two-button question
 * dialog.
 */
public class DialogUtils {

    private static final int HIDE_NAV_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static Dialog sOptionDialog;

    /**
     * Hides the navigation bar while the dialog's window is shown. A swipe shows it for a moment.
     */
    public static void hideBottomNav(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(HIDE_NAV_FLAGS);
        }
    }

    /**
     * Same as hideBottomNav, for a popup's content; call it before the popup is shown.
     */
    public static void hidePopWindowNav(PopupWindow popupWindow) {
        popupWindow.getContentView().setSystemUiVisibility(HIDE_NAV_FLAGS);
    }

    /**
     * Whether the last dialog opened by showOptionDialog is still on screen.
     */
    public static boolean isShowing() {
        return sOptionDialog != null && sOptionDialog.isShowing();
    }

    /**
     * Shows msg with two buttons, firstText on the left and secondText on the right. Either button
     * closes the dialog and then calls the callback. cancelable lets back or a touch outside close
     * it without a call.
     */
    public static void showOptionDialog(Context context, String firstText, String secondText, String msg,
                                        boolean cancelable, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton(firstText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onFirstButtonClicked();
                        }
                    }
                })
                .setPositiveButton(secondText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSecondButtonClicked();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        hideBottomNav(dialog);
        sOptionDialog = dialog;
        dialog.show();
    }

    public interface DialogCallback {
        void onFirstButtonClicked();

        void onSecondButtonClicked();
    }
}
