/*
 * Contract for setting a notification to fire at a given time and for cancelling it.
 */
package defpackage

interface ScheduleManager {
    fun schedule(pushLocalNotification: PushLocalNotification, triggerAtMillis: Long)

    fun cancel(pushLocalNotification: PushLocalNotification)
}
