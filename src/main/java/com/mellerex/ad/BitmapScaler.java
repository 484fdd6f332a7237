/*
 * Resizes a bitmap by one factor for both sides, so the aspect ratio is kept, and recycles the
 * source when a new bitmap comes back.
 */
package com.mellerex.ad;

import android.graphics.Bitmap;

public final class BitmapScaler
{
    public static Bitmap scale(Bitmap bitmap, int targetW, int targetH) {        
        int toSetWidth = 0, toSetHeight = 0;
        int bmpH = bitmap.getHeight();
        int bmpW = bitmap.getWidth();
        float heightScale = 0;
        float widthScale = 0;
        Bitmap scaledImage = null;
        // Bitmaps taller than they are wide are fitted to targetH; all others, squares included,
        // are fitted to targetW. For example, 400x200 with targetW 100 gives a factor of 0.25 and
        // a result of 100x50.
        int orientation=bmpH>bmpW ? 1 : 0;
        switch (orientation) {
		case 1:
			heightScale = ((float)targetH)/bmpH;
	        widthScale = heightScale;
	        toSetHeight = new Float((bmpH*heightScale)).intValue();			
	        toSetWidth = new Float((bmpW*widthScale)).intValue();
			break;
		case 0:
			heightScale = ((float)targetW)/bmpW;
	        widthScale = heightScale;
	        toSetHeight = new Float((bmpH*heightScale)).intValue();			
	        toSetWidth = new Float((bmpW*widthScale)).intValue();
			break;
		}
        // On any failure, such as running out of memory, null is returned and the source is still
        // recycled. Callers must therefore not reuse the input unless the method returned that
        // same object.
        try {
            scaledImage = Bitmap.createScaledBitmap(bitmap, toSetWidth, toSetHeight, true);
        } catch (Throwable e) {
            scaledImage = null;
        }
        if(scaledImage!=bitmap) {
        	try {
        		bitmap.recycle();
        	} catch (Exception e) {
        	}
        }
        return scaledImage;
    }   
}
