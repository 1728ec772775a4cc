/*
 * Attaches an IslandViewComposeView as an overlay window through the connected service's
 * WindowManager, and detaches it when the service changes or goes away. Each call first removes
 * the view added by the previous call, so a new service replaces the window and passing null only
 * removes it. The view's size callback keeps the window's width and height equal to the island's
 * reported bounds.
 */
package defpackage

import android.accessibilityservice.AccessibilityService
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import com.zalnelia.android.ios.dynamic.island.island_view.IslandViewComposeView

/** Shows the island in an overlay window of the connected accessibility service. */
class AccessibilityServiceManager {
    private var windowManager: WindowManager? = null
    private var islandView: IslandViewComposeView? = null

    fun setAccessibilityService(service: AccessibilityService?) {
        // Removal uses the window manager saved by the previous call, before it is replaced below.
        islandView?.let { windowManager?.removeView(it) }
        islandView = null
        // A null service stops here, after the old window is already gone, so nothing is shown.
        val windowManager = service?.getSystemService(WindowManager::class.java) ?: return
        this.windowManager = windowManager
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        )
        // The window is anchored at the top centre, so once it shrinks to the island's size it
        // sits where the pill is drawn.
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        val view = IslandViewComposeView(service)
        // The window covers the island alone, so the rest of the screen stays touchable.
        view.setOnSizeChanged { position ->
            params.width = position.width
            params.height = position.height
            // Each report re-applies the shared params object to the view.
            windowManager.updateViewLayout(view, params)
        }
        windowManager.addView(view, params)
        islandView = view
    }
}
