/*
 * Lets the user crop a picture and writes the crop to a file the caller names. init reads the
 * "savepath", "picpath" and "isLocal" extras, and loadBitmap decodes the picture and shrinks it to
 * fit the screen for clipImageLayout. Pressing the clip button saves the crop as PNG through
 * saveBitmap and finishes with RESULT_OK and the same "savepath" extra. A failure to load or save
 * finishes without a result.
 */
package com.mellerex.freewifi.activitys.cutimageview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Button;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.util.SampledBitmapDecoder;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.cutimg.ClipImageLayout;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图形界面
 * 
 */

@ContentView(R.layout.activity_cutimageview)
public class CutImageViewAct extends BaseActivity {
	/**
	 * 图形裁剪View
	 */
	@ViewInject(R.id.id_clipImageLayout)
	ClipImageLayout clipImageLayout;
	
	/**
	 * 保存路径
	 */
	String savePath = null;
	
	private String picPath = null;
	
	/**
	 * 结果确认Button
	 */
	@ViewInject(R.id.id_action_clip)
	private Button clipButton;
	
	/**
	 * Taken from the "isLocal" extra, false when absent: true resolves the picture through
	 * picPath, false through the intent data's path.
	 */
	private boolean isLocal = false;

	/**
	 * A decode that yields null makes getWidth throw, and the catch turns that or any other
	 * exception into a null return.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			if(isLocal){
				// Turns the content URI into a file path through the DATA column, because the
				// decoder takes a path; imgPath stays null when the cursor is null or has no row.
				Uri picUri = Uri.parse(picPath);
				String[] proj = { Media.DATA };
				Cursor cursor = getContentResolver().query(picUri, proj, null,null, null);
				String imgPath =null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
						imgPath = cursor.getString(column_index);
					}
					cursor.close();
				}
				bitmap = SampledBitmapDecoder.decodeSampledBitmap(imgPath);
			}else{
				bitmap = SampledBitmapDecoder.decodeSampledBitmap(uri.getPath());
			}
			// Only one scale is applied, height first, and it keeps the aspect ratio. On a
			// 1080x1920 screen a 1500x3000 picture gets 1920/3000 = 0.64 and becomes 960x1920. A
			// 2000x1000 picture passes the height check and gets 1080/2000 = 0.54, becoming
			// 1080x540.
			int screenwidth = getResources().getDisplayMetrics().widthPixels;
			int screenheight = getResources().getDisplayMetrics().heightPixels;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (height > screenheight) {
				float scale = (float) screenheight / height;
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				bitmap.recycle();
				bitmap = newbitmap;
			} else if (width > screenwidth) {
				float scale = (float) screenwidth / width;
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				bitmap.recycle();
				bitmap = newbitmap;
			}
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/** Saves bitmap as a PNG at savepath; false when it could not be written there. */
	public static boolean saveBitmap(Bitmap bitmap,String savepath) {
		File file = new File(savepath);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Any I/O error while opening, flushing or closing the file also makes this method
			// return false.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return saved;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void init() {
		savePath = this.getIntent().getStringExtra("savepath");
		picPath = this.getIntent().getStringExtra("picpath");
		picPath = "content://media"+picPath;
		isLocal = this.getIntent().getBooleanExtra("isLocal", false);
		Bitmap bitmap = loadBitmap(this.getIntent().getData());
		// A picture that can't be found or decoded leaves nothing to crop: say so, and the caller
		// gets RESULT_CANCELED.
		if (bitmap == null) {
			ToastUtils.showToastText(this, "图片加载失败");
			finish();
			return;
		}
		clipImageLayout.setImageBitmap(bitmap);
		
		clipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bitmap = clipImageLayout.clip();
				boolean saved = saveBitmap(bitmap,savePath);
				// The crop is recycled once written, whether or not the save worked.
				bitmap.recycle();
				// A crop that could not be saved is no result either.
				if (!saved) {
					ToastUtils.showToastText(CutImageViewAct.this, "图片保存失败");
					CutImageViewAct.this.finish();
					return;
				}
				
				final Intent result = new Intent();
				
				result.putExtra("savepath", savePath);
				CutImageViewAct.this.setResult(Activity.RESULT_OK, result);
				CutImageViewAct.this.finish();
				
			}
		});
	}

}
