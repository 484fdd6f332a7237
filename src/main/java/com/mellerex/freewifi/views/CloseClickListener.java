/*
 * Same steps as CancelClickListener: report onConfirm(false, null) to any listener that is set,
 * then dismiss the dialog.
 */
package com.mellerex.freewifi.views;

import android.view.View;

//设置关闭按钮监听事件
final class CloseClickListener implements View.OnClickListener {
	final WifiPwdDialog dialog;
	
	 CloseClickListener(WifiPwdDialog dialog) {
		 this.dialog = dialog;
	 }

	@Override
	public final void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onConfirm(false, null);
		}
		
		
		
		dialog.dismiss();
	}

}
