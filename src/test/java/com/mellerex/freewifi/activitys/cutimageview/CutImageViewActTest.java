/*
 * Drives the crop screen end to end under Robolectric with native graphics. Each case writes a PNG
 * into the app's cache dir and starts CutImageViewAct with an intent whose data is that file's URI
 * and whose "savepath" extra names the output file. It then idles the main looper and clicks the
 * clip action. The first case checks the success path: RESULT_OK, the save path echoed back, a
 * square crop decoded from that path, and the screen finishing. The second case checks that a
 * picture that cannot be loaded and a crop that cannot be written both end in RESULT_CANCELED with
 * a toast.
 */
package com.mellerex.freewifi.activitys.cutimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.mellerex.freewifi.R;

/** A21: the crop screen shows the picture, crops it to its frame and hands back where it saved the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutImageViewActTest {

	@Test
	public void cropsThePictureAndReturnsItsPath() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File picture = new File(dir, "photo.png");
		// A 300 by 200 picture is not square, so the square result asserted below shows the frame
		// cut the picture rather than saving it whole.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// A solid fill makes every pixel blue, so the colour check below holds whatever part of
		// the picture the frame covers.
		new Canvas(photo).drawColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String savePath = new File(dir, "head.png").getPath();
		Intent intent = new Intent().setData(Uri.fromFile(picture)).putExtra("savepath", savePath);
		CutImageViewAct screen = Robolectric.buildActivity(CutImageViewAct.class, intent).setup().get();
		// Runs the work the screen posted during setup, so the picture is in place before the clip
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.id_action_clip).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(savePath, shadowOf(screen).getResultIntent().getStringExtra("savepath"));
		Bitmap crop = BitmapFactory.decodeFile(savePath);
		assertEquals(crop.getWidth(), crop.getHeight());
		// PNG is lossless, so the centre pixel can be compared to Color.BLUE exactly.
		assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPictureItCannotReadOrACropItCannotSaveGivesNoResult() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Intent missing = new Intent().setData(Uri.fromFile(new File(dir, "gone.png")))
				.putExtra("savepath", new File(dir, "a.png").getPath());
		CutImageViewAct screen = Robolectric.buildActivity(CutImageViewAct.class, missing).setup().get();
		// With no file behind the URI, the screen finishes during setup, before any click.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());

		// the picture is there, the folder to save in is not
		File picture = new File(dir, "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent unsaved = new Intent().setData(Uri.fromFile(picture))
				.putExtra("savepath", new File(dir, "gone/head.png").getPath());
		screen = Robolectric.buildActivity(CutImageViewAct.class, unsaved).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.id_action_clip).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
	}
}
