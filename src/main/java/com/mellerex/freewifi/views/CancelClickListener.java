/*
 * On click, reports onConfirm(false, null) to the dialog's listener if one is set, then dismisses
 * the dialog in every case.
 */
package com.mellerex.freewifi.views;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final WifiPwdDialog dialog;
	
	 CancelClickListener(WifiPwdDialog dialog) {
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
