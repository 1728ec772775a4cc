package com.zalnelia.android.ios.dynamic.island

import android.app.Application
import androidx.work.Configuration
import defpackage.PushLocalNotificationGraph

/** Started by Android first: hands the context on and lets WorkManager start on first use. */
class IslandApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        PushLocalNotificationGraph.init(this)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
