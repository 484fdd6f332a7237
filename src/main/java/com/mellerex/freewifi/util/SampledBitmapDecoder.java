/*
 * Decodes a local image file scaled down toward about 400 by 400 pixels to limit memory use.
 */
package com.mellerex.freewifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 带有压缩功能的位图解码器 */
public final class SampledBitmapDecoder
{
    /**
     * 解析指定路径的图片
     * @param path 本地图片路径
     */
    public static Bitmap decodeSampledBitmap(String path)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read into options and no pixel
        // memory is allocated.
        BitmapFactory.decodeFile(path, options);
        
        // 源图片的原始大小
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        int reqWidth = 400; // 压缩图片的宽度
        int reqHeight = 400;// 压缩图片的高度
        
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth)
        {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller of the two rounded ratios is used, so the larger side is reduced least.
            // A 1600 by 1200 image gives ratios 4 and 3, so inSampleSize is 3; an image within 400
            // on both sides keeps 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        
        Bitmap bitmap = BitmapFactory.decodeFile(path,options);                
        return bitmap;
    }
}
