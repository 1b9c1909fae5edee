/*
 * Sends one JSON body by POST to REPORT_URL on whichever thread runs it, blocking on a new OkHttp
 * client. A successful response body is logged, and any other outcome only ends the run.
 */
package cn.talnotix.renrenli.common

import android.util.Log
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

// Posts the encrypted device info and logs the body of a successful response.
internal class PayRequestTask(private val body: RequestBody) : Runnable {
    companion object {
        /**
         * Where the device info is posted: a setting, like AppUtils.BASE_URL.
         */
        var REPORT_URL = "https://store.example/WebApi/Game/SpreaderShareHongMoneyPay"
    }

    override fun run() {
        val response = try {
            OkHttpClient.Builder().build().newCall(
                Request.Builder().url(REPORT_URL).post(body).build()
            ).execute()
        } catch (e: IOException) {
            // Without network the report is dropped, as one that fails to start is.
            Log.e("response", e.toString())
            return
        }
        if (response.isSuccessful) {
            Log.e("response", response.body()!!.string())
        }
        // The response is closed whether or not the call succeeded, so its connection is released.
        // A non-2xx reply is dropped without any log.
        response.close()
    }
}
