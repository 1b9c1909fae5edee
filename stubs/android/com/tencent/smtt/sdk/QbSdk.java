// Stand-in for the Tencent X5 browser SDK (TBS, com.tencent.smtt.sdk), which no registry serves.
// Only the members the app calls.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /** Told when the browser core is ready; the app passes none. */
    public interface PreInitCallback {
    }

    /**
     * The X5 SDK loads its browser core here. This stand-in's WebView is the platform's, which
     * needs no core, so there is nothing to load.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
    }
}
