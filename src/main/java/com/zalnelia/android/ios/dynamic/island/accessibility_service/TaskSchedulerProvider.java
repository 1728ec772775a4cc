/*
 * Zero-argument function that returns the shared task scheduler from MainGraph;
 * AccessibilityService passes its single INSTANCE to a lazy initializer, so the lookup runs on
 * first access.
 */
package com.zalnelia.android.ios.dynamic.island.accessibility_service;

import kotlin.jvm.internal.Lambda;
import defpackage.MainGraph;
import kotlin.jvm.functions.Function0;
import defpackage.TaskScheduler;

final class TaskSchedulerProvider extends Lambda<TaskScheduler> implements Function0<TaskScheduler> {

    public static final TaskSchedulerProvider INSTANCE = new TaskSchedulerProvider();

    TaskSchedulerProvider() {
        super(0);
    }

    @Override public TaskScheduler invoke() {
        return MainGraph.Companion.getTaskScheduler();
    }
}
