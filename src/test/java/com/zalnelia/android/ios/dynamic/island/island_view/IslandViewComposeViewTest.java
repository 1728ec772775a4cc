/*
 * Robolectric test of IslandViewComposeView inside an activity. It lays the view out at two widths
 * and checks the island bounds reported through setOnSizeChanged. It also checks that setting a
 * new listener replaces the old one and that the view does not claim a touch.
 */
package com.zalnelia.android.ios.dynamic.island.island_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import defpackage.IslandPosition;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IslandViewComposeViewTest {

    private static void idle() {
        // 100 ms of main-looper time lets layout, composition and the LaunchedEffect report all
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void reportsTheIslandBoundsToTheLastListenerAsTheViewResizes() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IslandViewComposeView view = new IslandViewComposeView(activity);
        final List<IslandPosition> first = new ArrayList<>();
        final List<IslandPosition> second = new ArrayList<>();
        view.setOnSizeChanged(position -> {
            first.add(position);
            return Unit.INSTANCE;
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 100));
        idle();
        // A 400 px wide view centres the 120 px pill at x = (400 - 120) / 2 = 140.
        assertEquals(new IslandPosition(140, 0, 120, 36), first.get(first.size() - 1));

        view.setOnSizeChanged(position -> {
            second.add(position);
            return Unit.INSTANCE;
        });
        // The count is taken after the swap, so any later report to the first listener would show
        // up as growth.
        final int reportedToFirst = first.size();
        view.getLayoutParams().width = 600;
        view.requestLayout();
        idle();
        // At 600 px wide, x = (600 - 120) / 2 = 240.
        assertEquals(new IslandPosition(240, 0, 120, 36), second.get(second.size() - 1));
        assertEquals(reportedToFirst, first.size());

        // A false return for a down event means the view does not claim the touch, so the touch is
        // passed on.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0)));
    }
}
