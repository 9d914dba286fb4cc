package com.zalnerex.resourcecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Title-less dialog whose content the caller puts straight into its window.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
