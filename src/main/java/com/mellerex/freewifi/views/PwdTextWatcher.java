/*
 * After each edit to the password field, enables the dialog's connect button with the btn_connect
 * background when the text has at least eight characters, and otherwise disables it with
 * btn_unclick. The field's delete button shows only while the text is nonempty.
 */
package com.mellerex.freewifi.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mellerex.freewifi.R;

final class PwdTextWatcher implements TextWatcher {
	final WifiPwdDialog dialog;
	
	PwdTextWatcher(WifiPwdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String str = s.toString();
		// For example, "abc12345" has eight characters and enables the button; "abc1234" has seven
		// and disables it.
		if ((str != null) && (8 <= str.length())) {
			// 设置确定按钮为可点击
			dialog.connectButton.setEnabled(true);
			
			
			dialog.connectButton.setBackgroundResource(R.drawable.btn_connect);// 设置按钮图片
		} else {
			// 设置确定按钮为不可点击
			dialog.connectButton.setEnabled(false);
			
			
			dialog.connectButton.setBackgroundResource(R.drawable.btn_unclick);// 设置按钮图片
		}

		if (TextUtils.isEmpty(str)) {
			dialog.pwdInput.getDeleteButton().setVisibility(View.GONE);//删除按钮不可见
		} else {
			dialog.pwdInput.getDeleteButton().setVisibility(View.VISIBLE); //删除按钮可见
		}
	}

	/**
	 * Only afterTextChanged does anything; the other two callbacks are empty.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,  
			int count) {
	}
	
}
