/*
 * WebView subclass that only forwards its three constructors to WebView and adds no behavior of
 * its own.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PowerPointWebView extends WebView {

    private static String TAG = PowerPointWebView.class.getSimpleName();

    public PowerPointWebView(Context context) {
        super(context);
    }

    public PowerPointWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerPointWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
