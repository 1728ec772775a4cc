/*
 * Registers this accessibility service with the app's accessibility service manager half a second
 * after the system connects it, and clears that registration when the service is destroyed. A task
 * scheduler, looked up lazily, runs the delayed registration. The same runnable object is used for
 * posting and removing, so a registration that is still pending can be cancelled.
 */
package com.zalnelia.android.ios.dynamic.island.accessibility_service;

import android.view.accessibility.AccessibilityEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import defpackage.MainGraph;
import defpackage.TaskScheduler;

public final class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    private final Lazy<TaskScheduler> taskSchedulerLazy = LazyKt.lazy(TaskSchedulerProvider.INSTANCE);

    /**
     * A single instance is kept so that removeCallbacks matches exactly the runnable that was
     * posted.
     */
    private final Runnable updateRunnable = createUpdateRunnable();

    private Runnable createUpdateRunnable() {
        return () -> attachService(this);
    }

    private static void attachService(AccessibilityService service) {
        MainGraph.Companion.getAccessibilityServiceManager().setAccessibilityService(service);
    }

    private TaskScheduler getTaskScheduler() {
        return taskSchedulerLazy.getValue();
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        // Cancels a registration still pending from an earlier connect before posting a new one.
        getTaskScheduler().removeCallbacks(updateRunnable);
        getTaskScheduler().postDelayed(500, updateRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending post could otherwise register this destroyed service after it is cleared
        // below.
        getTaskScheduler().removeCallbacks(updateRunnable);
        MainGraph.Companion.getAccessibilityServiceManager().setAccessibilityService(null);
    }

}
