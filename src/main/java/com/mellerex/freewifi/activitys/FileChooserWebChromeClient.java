/*
 * Answers a page's file input by opening a system picker for images. All three openFileChooser
 * overloads do the same thing, and none of them reads acceptType or capture. Each stores the
 * page's callback in the activity's filePathCallback and starts a chooser with the activity's
 * fileChooserRequestCode. WebViewActivity.onActivityResult later hands the picked Uri, or null, to
 * that callback.
 */
package com.mellerex.freewifi.activitys;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.mellerex.freewifi.util.FileChooserChromeClient;

final class FileChooserWebChromeClient extends FileChooserChromeClient {

	final WebViewActivity activity;
	
	FileChooserWebChromeClient(WebViewActivity _activity) {
		super();
		activity = _activity;
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// A later request overwrites a callback that is still pending, so only the newest request
		// receives the result.
		activity.filePathCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "上传文件"), activity.fileChooserRequestCode);
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		activity.filePathCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "上传文件"), activity.fileChooserRequestCode);
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		activity.filePathCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "上传文件"), activity.fileChooserRequestCode);
	}
	
}
