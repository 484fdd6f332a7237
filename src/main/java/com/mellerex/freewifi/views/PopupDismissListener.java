/*
 * On dismiss, calls dimWindow(false) on its popup, which sets the activity window's alpha back to
 * 1.
 */
package com.mellerex.freewifi.views;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final PopupListWindow popup;
	
	PopupDismissListener(PopupListWindow popup) {
		this.popup = popup;
	}
	/**
	 * 窗口关闭时恢复背景不透明
	 */
	@Override
	public final void onDismiss() {
		popup.dimWindow(false);
	}
}
