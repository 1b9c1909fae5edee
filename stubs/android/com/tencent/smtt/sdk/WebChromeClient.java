// Stand-in for the Tencent X5 browser SDK (TBS, com.tencent.smtt.sdk), which no registry serves.
// Only the members the app calls.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

/** Told of page titles and file choosers by {@link WebView#setWebChromeClient}. */
public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    /** Returns true when the app shows a chooser and will answer filePathCallback. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public static abstract class FileChooserParams {
        /** An intent that opens a chooser for the files the page asks for. */
        public abstract Intent createIntent();
    }
}
