/*
 * Schedules and cancels local push notifications through AlarmManager, and also enqueues a
 * one-time WorkManager job on each schedule call. Each notification is serialized to JSON inside a
 * broadcast PendingIntent keyed by its id. When the alarm fires, AlarmReceiver parses that JSON
 * back and hands the notification to the notification manager. Cancelling rebuilds a matching
 * PendingIntent so AlarmManager can find the alarm and drop it.
 */
package com.zalnelia.android.sdk.push_local_notification.internal.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.WorkRequest;
import androidx.work.OneTimeWorkRequest;
import defpackage.PushLocalNotification;
import defpackage.PushLocalNotificationGraph;
import defpackage.ScheduleManager;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduleManagerImpl implements ScheduleManager {

    public static final Companion COMPANION = new Companion();

    /**
     * Broadcast target of the alarm; it reverses the serialization done in createPendingIntent.
     */
    public static final class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra fails at once here instead of passing null into JSON parsing.
            if (!intent.hasExtra("local_push_notification_json")) {
                throw new IllegalStateException("Intent does not contain local push notification id in extra");
            }
            //noinspection ConstantConditions
            final String json = intent.getExtras().getString("local_push_notification_json");
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (final JSONException e) {
                // The original checked JSONException propagates; the throw keyword only tells the
                // compiler that this branch ends, since sneakyThrow never returns.
                throw sneakyThrow(e);
            }
            PushLocalNotificationGraph.Companion.getPushLocalNotificationManager().onAlarmTriggered(PushLocalNotification.Companion.fromJson(jsonObject));
        }

        // Rethrows the given exception unchanged, without wrapping it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Job enqueued by schedule; doWork reports success at once.
     */
    public static final class MyWorker extends Worker {

        public MyWorker(
                final Context context,
                final WorkerParameters workerParameters
        ) {
            super(context, workerParameters);
        }

        @Override
        public Result doWork() {
            return Result.success();
        }
    }


    private final AlarmManager alarmManager;
    private final Context context;
    private final WorkManager workManager;

    public ScheduleManagerImpl(
            final AlarmManager alarmManager,
            final Context context
    ) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.workManager = WorkManager.getInstance(context);
    }

    @Override
    public void schedule(
            final PushLocalNotification pushLocalNotification,
            final long triggerAtMillis
    ) {
        // Make sure to start the specified Worker.
        final WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInitialDelay(10L, TimeUnit.SECONDS)
                .build();
        workManager.enqueue(myWorkRequest);

        // RTC counts wall-clock time, so triggerAtMillis is epoch milliseconds. Unlike RTC_WAKEUP,
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, createPendingIntent(pushLocalNotification));
    }

    @Override
    public void cancel(final PushLocalNotification pushLocalNotification) {
        // Matching depends on the request code (the id) and the target component, not on extras. A
        // freshly built intent therefore finds the scheduled alarm even if the notification's JSON
        // has changed.
        alarmManager.cancel(createPendingIntent(pushLocalNotification));
    }

    private PendingIntent createPendingIntent(final PushLocalNotification pushLocalNotification) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("local_push_notification_json", pushLocalNotification.toJson().toString());
        final int flags;
        // FLAG_IMMUTABLE is only available from API 23. FLAG_UPDATE_CURRENT makes an existing
        // PendingIntent with the same id take the newest JSON extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The id separates alarms: ids 3 and 4 give two alarms, while scheduling id 3 twice
        // replaces the first alarm.
        return PendingIntent.getBroadcast(
                context,
                pushLocalNotification.getId(),
                intent,
                flags
        );
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
