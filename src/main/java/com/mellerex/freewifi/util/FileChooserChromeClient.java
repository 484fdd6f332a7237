/*
 * Routes WebView file choosing to the openFileChooser methods that a subclass supplies.
 */
package com.mellerex.freewifi.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract class FileChooserChromeClient extends WebChromeClient
{

	/**
	 * 打开文件选择
	 */
	public abstract void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg);

	/**
	 * 打开文件选择
	 */
	public abstract void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg,
			String acceptType);

	/**
	 * 打开文件选择
	 */
	public abstract void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType,
			String capture);

	/**
	 * 5.0 起 WebView 只调这个方法：交给 openFileChooser，选中的文件以数组交回网页
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Only the single-argument overload is used, and fileChooserParams is ignored. The wrapper
		// turns the chosen Uri into a one-element array and passes null through when nothing was
		// chosen. Returning true tells WebView the callback will be answered, so the subclass must
		// call onReceiveValue even when the user cancels.
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		});
		return true;
	}

}
