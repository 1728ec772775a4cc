package defpackage

import android.os.Handler
import android.os.Looper

/** Runs tasks on the main thread after a delay. */
class TaskScheduler {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(delayMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMillis)
    }

    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
