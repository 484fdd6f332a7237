/*
 * Verifies ClipImageLayout's crop. A striped bitmap of known colours is laid out in a 400 x 600
 * layout, and clip() is read before and after a one-finger drag. Pixel colours at chosen points
 * show which part of the picture the square frame covered. Native graphics mode is needed so the
 * bitmap really holds the drawn pixels.
 */
package com.mellerex.freewifi.views.cutimg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageLayoutTest {
    /**
     * Each stripe is 50 picture px wide, so picture x maps to a colour by x / 50: 0-49 red, 50-99
     * green, 100-149 blue and 150-199 yellow.
     */
    private static final int[] STRIPES = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

    @Test
    public void clipReturnsTheSquareInsideTheFrameWhereverThePictureIsDragged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipImageLayout layout = new ClipImageLayout(activity);
        // 200 x 100 picture of four 50 px stripes
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(STRIPES[i]);
            // A new Canvas per stripe, each drawing straight onto the same picture bitmap.
            new Canvas(picture).drawRect(i * 50, 0, i * 50 + 50, 100, paint);
        }
        layout.setImageBitmap(picture);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Laying out at 400 x 600 fixes the frame geometry the comments below compute with; a
        // different size moves every sampled pixel.
        layout.layout(0, 0, 400, 600);

        // Frame: 360 px square, 20 px from the sides. The picture is scaled 3.6x to cover it
        // (720 x 360), centred, so the frame shows picture x = (clipX + 180) / 3.6.
        Bitmap clipped = layout.clip();
        // The 180 in the formula is the frame's 20 px left margin plus the 160 px of scaled
        // picture hanging off the layout's left edge, (720 - 400) / 2.
        assertEquals(360, clipped.getWidth());
        assertEquals(360, clipped.getHeight());
        // Clip x 50 gives (50 + 180) / 3.6 ≈ 63.9, which is in the green stripe.
        assertEquals(Color.GREEN, clipped.getPixel(50, 180));
        // Clip x 310 gives (310 + 180) / 3.6 ≈ 136.1, which is blue.
        assertEquals(Color.BLUE, clipped.getPixel(310, 180));

        // Dragged 100 px to the right: picture x = (clipX + 80) / 3.6.
        long t = SystemClock.uptimeMillis();
        // The drag moves 100 px in x only, from 100 to 200. y stays at 300, so the picture does
        // not move vertically.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
        clipped = layout.clip();
        // Clip x 50 now gives (50 + 80) / 3.6 ≈ 36.1, which is red.
        assertEquals(Color.RED, clipped.getPixel(50, 180));
        // Clip x 200 gives (200 + 80) / 3.6 ≈ 77.8, which is green.
        assertEquals(Color.GREEN, clipped.getPixel(200, 180));
    }
}
