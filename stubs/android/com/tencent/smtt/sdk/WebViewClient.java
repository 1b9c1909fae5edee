// Stand-in for the Tencent X5 browser SDK (TBS, com.tencent.smtt.sdk), which no registry serves.
// Only the members the app calls.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Told of page loads by {@link WebView#setWebViewClient}. */
public class WebViewClient {

    /** Returns true when the app handles the url itself; false lets the web view load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
