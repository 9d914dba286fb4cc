/*
 * Progress dialog with a transparent theme whose onCreate replaces the default content with a
 * custom layout. The dismiss override only delegates to the base class.
 */
package com.xh.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.xh.image.R;

class MyProgressDialog extends ProgressDialog {
    MyProgressDialog(Context context) {
        super(context, R.style.Theme_Transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so this layout replaces the standard progress content.
        this.setContentView(R.layout.dialog_progerss);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
