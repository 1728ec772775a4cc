/*
 * Turns a fired PushLocalNotification into a posted system notification. Each call registers the
 * channel, then builds the notification and posts it on that channel, using the notification's id
 * as the system notification id.
 */
package defpackage

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalnelia.android.ios.dynamic.island.R

/** Posts a scheduled notification once its alarm fires. */
class PushLocalNotificationManager(private val context: Context) {

    fun onAlarmTriggered(pushLocalNotification: PushLocalNotification) {
        val notificationManager = NotificationManagerCompat.from(context)
        // The channel is created on every call. Registering an existing channel id again updates
        // it rather than adding a second one, and the channel must exist before anything can be
        // posted on Android 8 and later.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.notification_channel_name))
                .build()
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(pushLocalNotification.title)
            .setContentText(pushLocalNotification.text)
            .build()
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(pushLocalNotification.id, notification)
    }

    private companion object {
        const val CHANNEL_ID = "local_push_notifications"
    }
}
