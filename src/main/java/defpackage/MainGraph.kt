package defpackage

/** The island app's single instances. */
class MainGraph {
    companion object {
        val taskScheduler = TaskScheduler()
        val accessibilityServiceManager = AccessibilityServiceManager()
    }
}
