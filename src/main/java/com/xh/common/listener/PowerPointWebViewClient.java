package com.xh.common.listener;

import android.webkit.WebViewClient;

/**
 * Web view client of the PPT page. It keeps WebViewClient's defaults: the package's pages and
 * links load inside the web view instead of an outside browser.
 */
public class PowerPointWebViewClient extends WebViewClient {
}
