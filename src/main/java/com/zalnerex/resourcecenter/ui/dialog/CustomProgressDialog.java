package com.zalnerex.resourcecenter.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message line (setMessage), shown while a downloaded resource is decoded.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
