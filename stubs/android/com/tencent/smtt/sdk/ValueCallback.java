// Stand-in for the Tencent X5 browser SDK (TBS, com.tencent.smtt.sdk), which no registry serves.
package com.tencent.smtt.sdk;

/** As in the X5 SDK, the platform's callback under the SDK's name. */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
