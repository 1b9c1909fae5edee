package cn.talnotix.renrenli.app

import android.app.Application
import android.support.multidex.MultiDex
import com.tencent.smtt.sdk.c

class App: Application() {
    override fun onCreate() {
        super.onCreate()
        // Secondary dex files are installed before any other setup in this method runs.
        MultiDex.install(this)
        c.b(this, null)
    }
}
