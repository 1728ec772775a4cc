/*
 * Robolectric tests of ScheduleManagerImpl against the shadow AlarmManager, WorkManager and
 * NotificationManager. Scheduling sets one RTC alarm per notification id, whose PendingIntent
 * request code is that id and whose intent carries the notification as JSON. Each schedule call
 * also enqueues work tagged with MyWorker's class name. Scheduling an id again replaces its alarm,
 * and cancel removes only that id. AlarmReceiver rebuilds the notification from the intent and
 * posts it, and throws when the extra is absent or not valid JSON.
 */
package com.zalnelia.android.sdk.push_local_notification.internal.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import defpackage.PushLocalNotification;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerImplTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final ScheduleManagerImpl scheduleManager = new ScheduleManagerImpl(alarmManager, context);
    private final PushLocalNotification first = new PushLocalNotification(1, "First", "One");
    private final PushLocalNotification second = new PushLocalNotification(2, "Second", "Two");

    /** The RTC alarms by request code. */
    private Map<Integer, ScheduledAlarm> alarms() {
        // Only RTC alarms are kept. toMap throws on a duplicate request code, so two alarms for
        // one id would fail the test rather than stay hidden.
        return shadowOf(alarmManager).getScheduledAlarms().stream().filter(alarm -> alarm.type == AlarmManager.RTC)
                .collect(Collectors.toMap(alarm -> shadowOf(alarm.operation).getRequestCode(), alarm -> alarm));
    }

    private static Intent intentOf(final ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static PushLocalNotification notificationOf(final ScheduledAlarm alarm) throws JSONException {
        // Reads the same extra key the receiver uses and parses it back with fromJson, so a
        // mismatch in any field fails the equality check.
        return PushLocalNotification.Companion.fromJson(new JSONObject(intentOf(alarm).getStringExtra("local_push_notification_json")));
    }

    private List<WorkInfo> myWork() throws Exception {
        // Work is looked up with MyWorker's class name as the tag, and get() blocks until the
        // query's future completes.
        return WorkManager.getInstance(context).getWorkInfosByTag(ScheduleManagerImpl.MyWorker.class.getName()).get();
    }

    @Test
    public void scheduleSetsAnAlarmPerNotificationAndEnqueuesTheWorker() throws Exception {
        // The count is taken before scheduling, so only the work added by the two calls below is
        // measured.
        final int workBefore = myWork().size();
        scheduleManager.schedule(first, 1_000L);
        scheduleManager.schedule(second, 2_000L);
        final Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(Set.of(1, 2), alarms.keySet());
        assertEquals(1_000L, alarms.get(1).triggerAtTime);
        assertEquals(2_000L, alarms.get(2).triggerAtTime);
        assertEquals(second, notificationOf(alarms.get(2)));

        final List<WorkInfo> work = myWork();
        // Each schedule call enqueues its own work item, which gives two more.
        assertEquals(workBefore + 2, work.size());
        // Only the first tagged item's stored spec is checked for its initial delay.
        final String id = work.get(0).getId().toString();
        // Room refuses queries on the main thread.
        assertEquals(10_000L, (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(context)
                .getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay).get());
    }

    @Test
    public void schedulingAnIdAgainReplacesItsAlarmAndCancelRemovesOnlyThatId() throws Exception {
        scheduleManager.schedule(first, 1_000L);
        scheduleManager.schedule(second, 2_000L);
        final PushLocalNotification changed = new PushLocalNotification(1, "Changed", "Again");
        // The same id 1 comes back with new content and a new time.
        scheduleManager.schedule(changed, 3_000L);
        // There are still two alarms, because the new alarm for id 1 replaced the old one instead
        // of sitting beside it.
        assertEquals(2, alarms().size());
        assertEquals(3_000L, alarms().get(1).triggerAtTime);
        assertEquals(changed, notificationOf(alarms().get(1)));

        // Cancel gets the original object for id 1, not the changed one, so matching goes by id
        // and not by title or text.
        scheduleManager.cancel(first);
        assertEquals(Set.of(2), alarms().keySet());
    }

    @Test
    public void aFiredAlarmPostsTheNotification() {
        scheduleManager.schedule(second, 2_000L);
        // Delivers the alarm's saved intent straight to the receiver instead of waiting for the
        // alarm time.
        new ScheduleManagerImpl.AlarmReceiver().onReceive(context, intentOf(alarms().get(2)));
        // The posted notification is found under the notification's own id, 2.
        final Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Second", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aBroadcastWithoutTheNotificationOrWithBrokenJsonThrows() {
        final ScheduleManagerImpl.AlarmReceiver receiver = new ScheduleManagerImpl.AlarmReceiver();
        // An intent with no extra ends in IllegalStateException.
        assertThrows(IllegalStateException.class, () -> receiver.onReceive(context, new Intent()));
        // An extra that is present but malformed surfaces the parser's JSONException unchanged.
        assertThrows(JSONException.class, () -> receiver.onReceive(context,
                new Intent().putExtra("local_push_notification_json", "{not json")));
    }
}
