/*
 * Runs an SMS countdown on the main looper. startCountdown sets remainingSeconds to 60 and
 * finished to false, then posts tick. Each tick lowers the count by one and posts itself again
 * until the count would reach 0, when finished turns true. onCleared removes a pending tick, so
 * nothing runs after the ViewModel is gone.
 */
package cn.talnotix.renrenli.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper

/**
 * The countdown after an SMS code was sent: remainingSeconds counts down once a second, and
 * finished turns true when it reaches zero (false while it runs).
 */
class CounterViewModel : ViewModel() {

    private val finishedData = MutableLiveData<Boolean>()
    private val remainingData = MutableLiveData<Int>()
    /**
     * The handler runs on the main looper, so tick can set LiveData values directly, which
     * setValue requires.
     */
    private val handler = Handler(Looper.getMainLooper())

    val finished: LiveData<Boolean> get() = finishedData
    val remainingSeconds: LiveData<Int> get() = remainingData

    private val tick = object : Runnable {
        override fun run() {
            // For example, the first tick after a start at 60 sets 59. When the count is 1, the
            // next tick computes 0 and sets finished to true, and remainingSeconds stays at 1.
            val left = (remainingData.value ?: 0) - 1
            if (left > 0) {
                remainingData.value = left
                handler.postDelayed(this, 1000L)
            } else {
                finishedData.value = true
            }
        }
    }

    /**
     * Starts again from the full time when a countdown is already running.
     */
    fun startCountdown() {
        // Any pending tick is removed first, so a restart never leaves two ticks counting down at
        // once.
        handler.removeCallbacks(tick)
        finishedData.value = false
        remainingData.value = SECONDS
        handler.postDelayed(tick, 1000L)
    }

    override fun onCleared() {
        // Removes the pending tick so it does not run after the ViewModel is cleared.
        handler.removeCallbacks(tick)
    }

    companion object {
        const val SECONDS = 60
    }
}
