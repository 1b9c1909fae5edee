package cn.talnotix.renrenli.app

class CrashHandler(private val activity: AppActivity?) : Thread.UncaughtExceptionHandler {

    // The handler in place before any CrashHandler: the platform's, which reports the crash and ends the app.
    private val next: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler().let { if (it is CrashHandler) it.next else it }

    /**
     * Every uncaught exception goes on to the platform's handler; should that one return, a back press follows on
     * the main thread.
     */
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        next?.uncaughtException(t, e)
        activity?.runOnUiThread { activity.onBackPressed() }
    }
}
