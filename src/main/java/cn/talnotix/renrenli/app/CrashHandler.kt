package cn.talnotix.renrenli.app

class CrashHandler(private val activity: AppActivity?) : Thread.UncaughtExceptionHandler {

    /**
     * Every uncaught exception just triggers a back press on the main thread; it is never rethrown.
     */
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        activity?.runOnUiThread { activity.onBackPressed() }
    }
}
