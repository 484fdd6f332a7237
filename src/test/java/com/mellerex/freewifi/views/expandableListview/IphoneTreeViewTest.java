/*
 * Checks IphoneTreeView's pull-to-refresh. With one group and no children shown in an activity, a
 * long downward drag fires the refresh listener once, and further drags do nothing until
 * onRefreshComplete. Completion also records a refresh time. The test borrows XListViewTest's drag
 * helper, so the gesture timing matches the list tests.
 */
package com.mellerex.freewifi.views.expandableListview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.mellerex.freewifi.views.listview.XListViewTest.drag;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SimpleExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IphoneTreeViewTest {
    /**
     * Counts onRefresh calls. Repeated drags must not raise it while a refresh is pending.
     */
    private int refreshes = 0;

    @Test
    public void pullingDownRefreshesUntilRefreshComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IphoneTreeView tree = new IphoneTreeView(activity);
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        groups.add(Collections.singletonMap("name", "免费WiFi"));
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        // One empty child list for the single group, because the adapter looks up a child list for
        // every group.
        children.add(new ArrayList<Map<String, String>>());
        tree.setAdapter(new SimpleExpandableListAdapter(activity, groups,
                android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
                new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
                new String[] { "name" }, new int[] { android.R.id.text1 }));
        tree.setOnRefreshListener(new IphoneTreeView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(tree);
        // Idling lets the tree attach and lay out before touch events are sent.
        shadowOf(Looper.getMainLooper()).idle();

        // A 380 px pull from y 20 is enough to trigger a refresh.
        drag(tree, 20, 400);
        assertEquals(1, refreshes);
        drag(tree, 20, 400);
        // A second pull while the refresh is pending is ignored.
        assertEquals(1, refreshes);

        long before = System.currentTimeMillis();
        tree.onRefreshComplete();
        // getRefreshedTime is static, so it reflects the latest completion across all tree views.
        // It is compared with wall-clock millis taken just before.
        assertTrue(IphoneTreeView.getRefreshedTime() >= before);
        drag(tree, 20, 400);
        // After completion, the same pull refreshes again.
        assertEquals(2, refreshes);
    }
}
