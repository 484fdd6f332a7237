/*
 * Shows a short toast from a resource id or from plain text; call it on a thread that has a
 * Looper, normally the main thread.
 */
package com.mellerex.freewifi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public final class ToastUtils {

	private ToastUtils() {
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
