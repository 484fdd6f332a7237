package com.mellerex.freewifi.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Subclasses must implement all three overloads; each receives the callback that delivers the
 * chosen file's Uri.
 */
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

}
