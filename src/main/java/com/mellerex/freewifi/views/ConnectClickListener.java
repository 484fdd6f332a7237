/*
 * Passes true and the password field's current text to the dialog's listener if one is set, then
 * dismisses the dialog either way.
 */
package com.mellerex.freewifi.views;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
	final WifiPwdDialog dialog;
	
	ConnectClickListener(WifiPwdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onConfirm(true, dialog.pwdInput.getText()
					.toString());
		}
		dialog.dismiss();
	}

}
