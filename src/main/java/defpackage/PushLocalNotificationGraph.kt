package defpackage

import android.content.Context

/** The notification SDK's single instances, made from the application context. */
class PushLocalNotificationGraph {
    companion object {
        lateinit var pushLocalNotificationManager: PushLocalNotificationManager
            private set

        fun init(context: Context) {
            pushLocalNotificationManager = PushLocalNotificationManager(context.applicationContext)
        }
    }
}
