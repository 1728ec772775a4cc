package com.zalnelia.android.ios.dynamic.island.accessibility_service;

import defpackage.FunctionBase;
import defpackage.MainGraph;
import defpackage.Producer;
import defpackage.TaskScheduler;

final class ManagerProvider extends FunctionBase<TaskScheduler> implements Producer<TaskScheduler> {

    public static final ManagerProvider INSTANCE = new ManagerProvider();

    ManagerProvider() {
        super(0);
    }

    /**
     * Fetches the scheduler from MainGraph on every call and keeps no copy of its own.
     */
    @Override public TaskScheduler invoke() {
        return MainGraph.Companion.getTaskScheduler();
    }
}
