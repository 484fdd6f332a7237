/*
 * Checks the annotation-driven injection in ViewInjectUtils for an activity and a support
 * fragment. Each test class names a layout with @ContentView, marks fields with @ViewInject view
 * ids and marks one method with @OnClick ids. The activity calls injectActivity after
 * super.onCreate, and the fragment returns injectFragment's inflated root from onCreateView. The
 * tests compare the fields with findViewById results and click views to see the handler receive
 * them.
 */
package com.mellerex.libs.inject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectUtilsTest {

    /**
     * simple_list_item_2 holds text1 and text2 but no list view, which the absent field relies on.
     */
    @ContentView(android.R.layout.simple_list_item_2)
    public static class InjectedActivity extends Activity {
        @ViewInject(android.R.id.text1)
        private TextView first;
        @ViewInject(android.R.id.text2)
        TextView second;
        /**
         * No view with this id exists in the layout, so the field is left null rather than
         * injection failing.
         */
        @ViewInject(android.R.id.list)
        View absent;
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity never sets a content view itself, so injectActivity must set it from
            // @ContentView before the fields can be found.
            ViewInjectUtils.injectActivity(this);
        }

        /**
         * The list id is absent from the layout, so binding it must be skipped without error.
         * text1 and text2 both route to this one method.
         */
        @OnClick({ android.R.id.text1, android.R.id.text2, android.R.id.list })
        public void onClick(View v) {
            clicked = v;
        }
    }

    @ContentView(android.R.layout.simple_list_item_2)
    public static class InjectedFragment extends Fragment {
        @ViewInject(android.R.id.text2)
        private TextView second;
        View clicked;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The returned root becomes the fragment's view, so the injected fields must point
            // into it.
            return ViewInjectUtils.injectFragment(this, inflater, container);
        }

        @OnClick({ android.R.id.text2 })
        public void onClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void activityGetsItsLayoutFieldsAndClicks() {
        InjectedActivity activity = Robolectric.buildActivity(InjectedActivity.class).setup().get();
        // assertSame: the field must be the very view in the layout, not a new one.
        assertSame(activity.findViewById(android.R.id.text1), activity.first);
        assertSame(activity.findViewById(android.R.id.text2), activity.second);
        assertNull(activity.absent);
        activity.second.performClick();
        assertSame(activity.second, activity.clicked);
        activity.first.performClick();
        // Clicking the second view and then the first shows each id is bound on its own; clicked
        // is overwritten each time.
        assertSame(activity.first, activity.clicked);
    }

    @Test
    public void fragmentGetsItsInflatedRootFieldsAndClicks() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InjectedFragment fragment = new InjectedFragment();
        // commitNow runs onCreateView synchronously, so the view is ready for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertSame(fragment.getView().findViewById(android.R.id.text2), fragment.second);
        // The field's parent is the fragment's root, so the field was taken from the inflated
        // layout.
        assertSame(fragment.getView(), fragment.second.getParent());
        fragment.second.performClick();
        assertSame(fragment.second, fragment.clicked);
    }
}
