package cn.talnotix.renrenli.app

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.tencent.smtt.sdk.QbSdk

class App: Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Secondary dex files are installed before any other setup runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        QbSdk.initX5Environment(this, null)
    }
}
