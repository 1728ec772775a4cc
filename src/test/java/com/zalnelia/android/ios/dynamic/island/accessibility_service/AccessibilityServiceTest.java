/*
 * Robolectric tests of the accessibility service's island window. The main looper is driven by
 * hand, so delayed work runs only when time is advanced. The tests check that connecting twice
 * still adds one window after the delay, that the window is fitted to the island, and that
 * destroying the service removes the window and shuts its recomposer down, even before the delay
 * ends.
 */
package com.zalnelia.android.ios.dynamic.island.accessibility_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.compose.runtime.Recomposer;
import androidx.compose.ui.platform.WindowRecomposer_androidKt;

import com.zalnelia.android.ios.dynamic.island.island_view.IslandViewComposeView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    private final ServiceController<AccessibilityService> controller = Robolectric.buildService(AccessibilityService.class).create();
    private final AccessibilityService service = controller.get();

    private static void idleFor(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<View> windows() {
        return Shadow.<ShadowWindowManagerImpl>extract(service.getSystemService(WindowManager.class)).getViews();
    }

    @Test
    public void connectingShowsTheIslandOnceAfterTheDelayAndDestroyingRemovesIt() {
        service.onServiceConnected();
        idleFor(300);
        service.onServiceConnected();
        // Total elapsed time is now 799 ms: 300 ms after the first connect plus 499 ms after the
        // second, and no window may exist yet.
        idleFor(499);
        assertEquals(0, windows().size());

        idleFor(100);
        // There is only one window after both connects, so the second connect did not add a second
        // island.
        assertEquals(1, windows().size());
        // The composition reported the island, and the window was fitted to it.
        final IslandViewComposeView island = (IslandViewComposeView) windows().get(0);
        // 120 by 36 dp equals 120 by 36 pixels at Robolectric's default density, so the window
        // took the island's exact size.
        assertEquals(120, island.getLayoutParams().width);
        assertEquals(36, island.getLayoutParams().height);

        controller.destroy();
        // The window is removed synchronously by destroy, with no looper time needed.
        assertEquals(0, windows().size());
        // The extra idle time lets the recomposer's shutdown run before its state is read.
        idleFor(100);
        assertEquals(Recomposer.State.ShutDown, ((Recomposer) WindowRecomposer_androidKt.getCompositionContext(island)).getCurrentState().getValue());
    }

    @Test
    public void destroyingBeforeTheDelayShowsNothing() {
        service.onServiceConnected();
        // Destroy comes before any looper time passes, and then a full second runs, which shows
        // that the pending show was dropped and did not just run late.
        controller.destroy();
        idleFor(1000);
        assertEquals(0, windows().size());
    }
}
