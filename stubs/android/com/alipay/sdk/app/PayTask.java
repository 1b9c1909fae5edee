// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (Alipay's app payment library), which no
// registry serves. It is a billing service stand-in: pay() never takes money and always answers
// unpaid / cancelled by the user (resultStatus 6001). Only a test's own call of setResultForTests
// may set another answer. Only the members the app calls are here.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer that pay() gives: cancelled by the user, unless a test sets another one. */
    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String result = CANCELLED;

    /** The order string of the last pay() call, for tests to read. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Answers the payment of orderInfo (an order string signed by the shop's server). Like the
     * real SDK it is called off the main thread; it returns at once.
     */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        // showLoading is ignored here, whereas Alipay's PayTask uses it to choose whether a
        // loading indicator is shown while the payment starts.
        return result;
    }

    /** For tests only: the answer of the following pay() calls; null restores "cancelled". */
    public static void setResultForTests(String answer) {
        result = answer == null ? CANCELLED : answer;
    }
}
