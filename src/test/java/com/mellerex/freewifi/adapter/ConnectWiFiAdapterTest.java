/*
 * Checks that ConnectWiFiAdapter's row click reports the hotspot the row shows now, even after the
 * row has been recycled from another position.
 */
package com.mellerex.freewifi.adapter;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mellerex.freewifi.models.ssid.SSIDSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectWiFiAdapterTest {
    /**
     * The listener stores its argument here, so the assertion can read what the click delivered.
     */
    private SSIDSet selected = null;

    @Test
    public void tappingARowHandsItsHotspotToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSIDSet first = new SSIDSet();
        first.ssidName = "Cafe";
        SSIDSet second = new SSIDSet();
        second.ssidName = "Library";
        second.partnerId = 2;
        ConnectWiFiAdapter adapter = new ConnectWiFiAdapter(activity,
                new ArrayList<SSIDSet>(Arrays.asList(first, second)));
        adapter.setListener(new OnSsidSelectListener() {
            @Override
            public void onSsidSelected(SSIDSet ssidSet) {
                selected = ssidSet;
            }
        });
        FrameLayout parent = new FrameLayout(activity);
        // The row is first built for position 0, then reused through convertView for position 1.
        View row = adapter.getView(0, null, parent);
        // the recycled row now shows the second hotspot
        row = adapter.getView(1, row, parent);
        row.performClick();
        // assertSame requires the very object from the adapter's list, not an equal copy.
        assertSame(second, selected);
    }
}
