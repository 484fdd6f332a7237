/*
 * Exercises XListView's pull-down refresh and pull-up load-more with synthetic drags on a two-item
 * list. setUp shows a fresh list in an activity with counters for both callbacks. drag, which
 * IphoneTreeViewTest also uses, sends a complete down-move-up gesture and drains the main looper.
 * Each test relies on a refresh or load-more staying latched until stopRefresh or stopLoadMore is
 * called.
 */
package com.mellerex.freewifi.views.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    private int refreshes = 0;
    private int loads = 0;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        // Only two rows, so a drag that starts at the top also counts as pulling at the end of the
        // list.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b" }));
        list.setOnListViewListener(new OnListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger from fromY to toY in ten moves, then lifted. */
    public static void drag(android.view.View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 50; only y moves.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i puts y one tenth further along, 10 ms apart. For 20 to 400 the moves land at
            // 58, 96 and so on up to 400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // The up comes at 120 ms, 20 ms after the last move, at toY.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Drained after the up, so posted callbacks and any scroll-back have run before the caller
        // checks the counters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesOnceUntilStopped() {
        // A 20 px pull stays under the trigger distance, so no refresh.
        drag(list, 20, 40);
        assertEquals(0, refreshes);
        drag(list, 20, 400);
        assertEquals(1, refreshes);
        drag(list, 20, 400);
        assertEquals(1, refreshes);
        // stopRefresh releases the latch, so the next long pull counts again.
        list.stopRefresh();
        drag(list, 20, 400);
        assertEquals(2, refreshes);

        // Stopped first, so the disabled check is not masked by a refresh still pending.
        list.stopRefresh();
        list.setPullRefreshEnable(false);
        drag(list, 20, 400);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullingUpAtTheEndLoadsMoreOnlyWhenEnabled() {
        // Load-more is off until setPullLoadEnable(true), so this pull up does nothing.
        drag(list, 20, -200);
        assertEquals(0, loads);
        list.setPullLoadEnable(true);
        drag(list, 20, -200);
        assertEquals(1, loads);
        drag(list, 20, -200);
        assertEquals(1, loads);
        list.stopLoadMore();
        drag(list, 20, -200);
        assertEquals(2, loads);
        // Upward pulls never trigger a refresh.
        assertEquals(0, refreshes);
    }
}
