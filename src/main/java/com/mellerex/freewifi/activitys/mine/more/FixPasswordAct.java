/*
 * Screen for changing the signed-in account's password, with a button that asks the server for a
 * code for the stored account. A successful code request starts countdownHandler, which ticks once
 * a second and keeps that button disabled until the count runs out. The modify button checks the
 * three entries on the device, then sends lowercase MD5 hex of the old and new passwords together
 * with the stored token. On success, modifyListener writes the new hash into the saved login info
 * and leaves the screen. The flag isCounting is shared by the click handler, verifyListener and
 * the handler, so only one request or countdown runs at a time.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.ModifyPWDReq;
import com.mellerex.freewifi.models.requestmodel.RegisterReq;
import com.mellerex.freewifi.models.responsemodels.BaseResultApp;
import com.mellerex.freewifi.models.responsemodels.PasswordResp;
import com.mellerex.freewifi.network.HttpUtil;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.LoadingDialog;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.PWDTextView;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.security.MD5;

@ContentView(R.layout.activity_fix_password)
public class FixPasswordAct extends BaseActivity {
	@ViewInject(R.id.title_bar_left) private TextView titleBarLeft;
	
    private Drawable backDrawable;
    
	/**
	 * Tapping this layout hides the soft keyboard; see the lay_keybroad case in onClick.
	 */
	@ViewInject(R.id.lay_keybroad) private View keyboardLayout = null;
	
	@ViewInject(R.id.et_oldpwd) private PWDTextView oldPwdText = null;
	
	@ViewInject(R.id.et_newpwd) PWDTextView newPwdText = null;
	
	@ViewInject(R.id.et_confirmpwd) private PWDTextView confirmPwdText = null;
	
	@ViewInject(R.id.btn_modify) private Button modifyButton = null;
	
	@ViewInject(R.id.bt_verification)  Button verifyButton = null;
	
	LoadingDialog loadingDialog = null;
	
	/**
	 * Label restored on the verification button when the countdown ends; init replaces this
	 * literal with the string resource.
	 */
	String defaultVerifyText = "获取密码";
	
	/**
	 * Seconds left. It is set to 60 before the request, and the handler decrements before
	 * displaying, so the first label shown is 59.
	 */
	int countdown = 0;
	
	/**
	 * Message code for countdownHandler; messages with any other what are ignored.
	 */
	int countdownWhat = 1000;
	
	/**
	 * Set when a code request starts and cleared when the countdown finishes or the request fails;
	 * while true, taps on the verification button do nothing.
	 */
	boolean isCounting = false;
	
	@Override
	public void init() {
        backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        titleBarLeft.setCompoundDrawablePadding(12);
        titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(mActivity.getResources().getString(R.string.str_fixpassword));
		
		loadingDialog = new LoadingDialog(mActivity);
		
		oldPwdText.setHint(R.string.hint_oldpwd);
		newPwdText.setHint(R.string.hint_newpwd);
		confirmPwdText.setHint(R.string.hint_confirmpwd);
		
		defaultVerifyText = mActivity.getResources().getString(R.string.str_getpwd);
	}
	
	@OnClick({R.id.title_bar_left,R.id.bt_verification,R.id.btn_modify,R.id.lay_keybroad})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.lay_keybroad:
			CommonUtils.hideKeyboard(mActivity, v);
			break;
		case R.id.title_bar_left:
			onBackPressed();
			break;
		case R.id.bt_verification:{//获取验证码
			if(!isCounting) {
				isCounting = true;
				LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
				if(account == null) {
					ToastUtils.showToast(mActivity, R.string.str_modifypwd_fail);
					return;
				}
				
				this.countdown = 60;
				String phoneNumber = account.account;
				// The request is only sent when a network is available; otherwise the flag is
				// cleared at once so the button can be tapped again.
				if(NetworkUtils.isNetworkAvailable(mActivity)) {
					ToastUtils.showToast(mActivity, R.string.str_login_checkcode);
					RegisterReq request = new RegisterReq();
					request.account = phoneNumber;
					// The code request carries only the stored account and goes through
					// HttpUtil.register; verifyListener handles the reply.
					HttpUtil.register(request.toString(), verifyListener, PasswordResp.class);
				}else {
					isCounting = false;
					ToastUtils.showToast(mActivity, R.string.str_login_fail);
				}
			}
			break;
		}
		case R.id.btn_modify:{//确认
			String oldPwdStr = oldPwdText.getText();
			String newPwdStr = newPwdText.getText();
			String confirmPwdStr = confirmPwdText.getText();
			boolean haserror = false;
			// Checks run in a fixed order and only the first failure is toasted: old empty, new
			// empty, confirm empty, new and confirm differ, new length outside 6 to 12 inclusive,
			// old equals new.
			if(TextUtils.isEmpty(oldPwdStr)){
				ToastUtils.showToast(mActivity, R.string.str_oldpwd_empty);
				haserror = true;
			}
			
			if(!haserror){
				if(TextUtils.isEmpty(newPwdStr)){
					ToastUtils.showToast(mActivity, R.string.str_newpwd_empty);
					haserror = true;
				} else if(TextUtils.isEmpty(confirmPwdStr)){
					ToastUtils.showToast(mActivity, R.string.str_confirmpwd);
					haserror = true;
				} else if(newPwdStr == null || !newPwdStr.equals(confirmPwdStr)){
					ToastUtils.showToast(mActivity, R.string.str_newpwd_differ);
					haserror = true;
				} 
				
				if(!haserror){
					int len = newPwdStr.length();
					// Both bounds are inclusive; for example "abc12" (5 chars) and a 13-char entry
					// are rejected, while "abc123" passes.
					if(!(6 <= len && len <= 12)){
						ToastUtils.showToast(mActivity, R.string.str_pwd_len);
						haserror = true;
					}
				}
				
				if(!haserror) {
					// Returning here has the same effect as setting haserror, since nothing else
					// follows in this case.
					if(oldPwdStr.equals(newPwdStr)){
						ToastUtils.showToast(mActivity, R.string.str_old_news);
						return;
					}
					
					LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
					if(account == null){
						ToastUtils.showToast(mActivity, R.string.str_modifypwd_fail);
						return;
					}
					
					// The dialog is shown before the request, and both listener callbacks dismiss
					// it.
					loadingDialog.show();
					loadingDialog.setMessage(R.string.str_modiying_pwd);
					ModifyPWDReq request = new ModifyPWDReq();
					request.token = account.token;
					// Passwords are never sent as typed, only as lowercase MD5 hex. This is the
					// same form that is stored in the login info on success.
					request.oldPwd = MD5.crypt(oldPwdStr).toLowerCase();
					request.newPwd = MD5.crypt(newPwdStr).toLowerCase();
					HttpUtil.modifyPassword(request.toString(), modifyListener, BaseResultApp.class);
				}
			}
			
			break;
		}
		default:
			break;
		}
	}
	
	private ESNetworkListener modifyListener = new ESNetworkListener() {

		@Override
		public void onResponse(Object result) {
			BaseResultApp response = (BaseResultApp) result;
			loadingDialog.dismiss();
			if(response == null) {
				ToastUtils.showToast(mActivity, R.string.str_modifypwd_fail);
			}else {
				// rcd 0 means success; any other code shows the server's msg text as the toast.
				if(response.rcd == 0){
					LoginInfo account = CommonUtils.loadLoginInfo(mActivity);
					// The new password is read from the field again when the reply arrives, not
					// from a copy kept at request time.
					String newPwd = newPwdText.getText();
					account.password = MD5.crypt(newPwd).toLowerCase();
					CommonUtils.saveLoginInfo(mActivity, account);
					ToastUtils.showToast(mActivity, R.string.str_modifypwd_success);

					// The transition is set before onBackPressed so the closing screen slides out
					// to the right.
					mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					onBackPressed();
				} else {
					ToastUtils.showToastText(mActivity, response.msg);
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			ToastUtils.showToast(mActivity, R.string.str_modifypwd_fail);
		}
	};
	

	/**
	 * Each tick decrements countdown. At zero or below, it restores the button, resets countdown
	 * to 60 and clears isCounting. Otherwise it shows "N秒" on a disabled button and schedules the
	 * next tick 1000 ms later. Starting from 60, the button shows 59 after one second and
	 * re-enables after about 60 ticks.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(countdownWhat == msg.what) {
				countdown --;
				if(countdown <= 0) {
					countdown =60;
					verifyButton.setText(defaultVerifyText);
					verifyButton.setEnabled(true);
					verifyButton.setBackgroundResource(R.drawable.btn_gain_passwork);
					isCounting = false;
				}else {
					verifyButton.setText(String.format("%d秒", countdown));
					verifyButton.setEnabled(false);
					verifyButton.setBackgroundResource(R.drawable.btn_gain_passwork_60s);
					this.sendEmptyMessageDelayed(countdownWhat, 1000);
				}
			}
		}
	};
	
	private ESNetworkListener verifyListener = new ESNetworkListener() {

		@Override
		public void onResponse(Object result) {
			PasswordResp response = (PasswordResp) result;
			if(response == null) {
				ToastUtils.showToast(mActivity, R.string.str_login_fail);
			}else {
				if(response.code == 0) {
					// The countdown starts only after the server answers with code 0, and the
					// button label changes one second later.
					countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
				} else {
					isCounting = false;
					ToastUtils.showToast(mActivity, R.string.str_login_fail);
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network error clears the flag so another code can be requested.
			isCounting = false;
			ToastUtils.showToast(mActivity, R.string.str_login_fail);
		}
	};
	
}
