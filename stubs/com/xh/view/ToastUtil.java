// Stand-in for the maker's xhcore framework (com.xh.view), which is not served.
package com.xh.view;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Must be called on a thread with a Looper (the UI thread).
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
