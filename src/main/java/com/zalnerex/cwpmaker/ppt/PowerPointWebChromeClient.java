/*
 * Passes page-load progress straight to the default WebChromeClient handling and adds nothing of
 * its own.
 */
package com.zalnerex.cwpmaker.ppt;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PowerPointWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
