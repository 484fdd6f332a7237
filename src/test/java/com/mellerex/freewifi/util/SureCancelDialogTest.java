/*
 * Checks that both of SureCancelDialog's buttons dismiss it while only the sure button reports
 * RESULT_SURE. One callback, set after show, serves both rounds and records the result code into
 * result.
 */
package com.mellerex.freewifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SureCancelDialogTest {
    /**
     * Starts at Integer.MIN_VALUE, so a callback that never runs fails the first assertion unless
     * RESULT_SURE is itself that value.
     */
    private int result = Integer.MIN_VALUE;

    @Test
    public void onlyTheSureButtonCallsBackWithResultSure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SureCancelDialog dialog = new SureCancelDialog(activity);
        dialog.show();
        dialog.setCallback(new SureCancelDialog.CallBack() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                result = resultCode;
            }
        });
        dialog.findViewById(R.id.but_sure).performClick();
        // Idling runs anything the click posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SureCancelDialog.RESULT_SURE, result);
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.but_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // result still holds RESULT_SURE from the first round, so this passes only if cancel calls
        // back with a different code.
        assertNotEquals(SureCancelDialog.RESULT_SURE, result);
        assertFalse(dialog.isShowing());
        // After the cancel, the application's ready flag reads false.
        assertFalse(WIFIApplication.getInstance().getReady());
    }
}
