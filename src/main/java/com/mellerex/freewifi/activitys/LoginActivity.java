package com.mellerex.freewifi.activitys;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.activitys.mine.more.ServiceAgreementActivity;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.LoginRequestApp;
import com.mellerex.freewifi.models.requestmodel.RegisterReq;
import com.mellerex.freewifi.models.responsemodels.LoginInfoRespApp;
import com.mellerex.freewifi.models.responsemodels.PasswordResp;
import com.mellerex.freewifi.network.HttpUtil;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.LoadingDialog;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.SharedPrefsStore;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.EditTextDelView;
import com.mellerex.freewifi.views.PWDTextView;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.security.MD5;

import java.util.regex.Pattern;

@ContentView(value = R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	
	private static String TAG = "LoginActivity";

	@ViewInject(value = R.id.title_bar_title)
	private TextView titleView;

	@ViewInject(value = R.id.lay_keybroad)
	private View keyboardLayout = null;

	@ViewInject(value = R.id.et_phone)
	private EditTextDelView phoneInput = null;

	@ViewInject(value = R.id.et_pwd)
	private PWDTextView pwdInput = null;

	@ViewInject(value = R.id.bt_verification)
	Button verifyButton = null;

	@ViewInject(value = R.id.tv_agreement)
	private TextView agreementText = null;

	@ViewInject(value = R.id.btn_login)
	private Button loginButton = null;

	@ViewInject(value = R.id.img_agreement)
	private ImageView agreementCheck = null;

	private boolean agreed = true;

	LoadingDialog loadingDialog = null;// 正在登录中

	LoginInfo loginInfo = new LoginInfo();

	String verifyButtonText = "获取密码";
	boolean verifying = false;// 正验证是发送验证码中

	private final int maxCountdown = 60;

	private final int countdownInterval = 1000;// 每次间隔时间

	int countdown = maxCountdown;
	
	private Drawable backDrawable;
	
	@ViewInject(value = R.id.title_bar_left)
	private TextView backButton;

	@Override
	public void init() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			jumpFlag = getIntent().getExtras().getInt("isJump", 0);
		}
		
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds( 0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		backButton.setCompoundDrawablePadding(12);
		backButton.setCompoundDrawables(backDrawable, null, null, null);
		
		titleView.setText(R.string.str_login);
		verifyButtonText = mActivity.getResources().getString(R.string.str_getpwd);
		final String text = mActivity.getResources().getString(R.string.free_wifi_agreement);

		agreementText.setText(text);

		updateButtonStates();
		loadingDialog = new LoadingDialog(mActivity);

		phoneInput.setPhoneHint();
		pwdInput.setHint(R.string.str_hint_pwd);
		phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

		SharedPreferences pf = mActivity.getSharedPreferences("LoginUserName", Context.MODE_PRIVATE);
		String userName = pf.getString("UserName", null);
		if (userName != null) {
			phoneInput.setText(userName);
			pwdInput.requestFocus();
		}
	}

	@OnClick(value = { R.id.bt_verification, R.id.lay_agreement, R.id.btn_login,
			R.id.tv_agreement, R.id.lay_keybroad, R.id.title_bar_left })
	public void onClick(View view) {
		String phone = phoneInput.getText();
		String pwd = pwdInput.getText();
		switch (view.getId()) {
		case R.id.lay_keybroad:
			CommonUtils.hideKeyboard(mActivity, view);
			break;
		case R.id.bt_verification:
			if (!validatePhone(phone)) {
				// 正在发送验证码
				if (verifying) {
					return;
				}
				verifying = true;
				countdown = maxCountdown;

				if (NetworkUtils.isNetworkAvailable(mActivity)) {
					ToastUtils.showToast(mActivity, R.string.str_login_checkcode);
					RegisterReq r = new RegisterReq();
					r.account = phone;
					HttpUtil.register(r.toString(), verifyListener, PasswordResp.class);
				} else {
					verifying = false;
					ToastUtils.showToast(mActivity, R.string.str_login_fail);
				}
			}
			break;
		case R.id.lay_agreement:
		case R.id.tv_agreement:
			// 切换是否同意协议，或打开用户协议页面
			if (view.getId() == R.id.lay_agreement) {
				agreed = !agreed;
				updateButtonStates();
			} else {
				Intent intent = new Intent(mActivity,
						ServiceAgreementActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.btn_login:
			if (!validatePhone(phone)) {// 手机号码正确
				boolean cancel = false;
				if (TextUtils.isEmpty(pwd)) {
					ToastUtils.showToast(mActivity, R.string.str_pwd_empty);
					cancel = true;
				}
				if (!cancel) {
					if (!agreed) {
						ToastUtils.showToast(mActivity, R.string.str_no_agret);
						return;
					}
					String pw = MD5.crypt(pwd).toLowerCase();
					loginInfo.account = phone;
					loginInfo.password = pw;
					loginInfo.accountType = 0;

					loadingDialog.showDialog();
					loadingDialog.setMessage(R.string.str_logining);
					LoginRequestApp req = new LoginRequestApp();
					req.account = phone;
					req.password = pw;
					req.accountType = 0;
					HttpUtil.login(req.toString(), loginListener, LoginInfoRespApp.class);
				}
			}
			break;

		case R.id.title_bar_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断手机号码是否不合法，不合法时提示并返回 true
	 */
	private boolean validatePhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(mActivity, R.string.str_phone_empty);

			return true;
		}

		// 判断手机号码正确
		boolean phoneValid = true;
		if (!TextUtils.isEmpty(phone)) {
			String phoneRule = "^((13[0-9])|(17[0-9])|(15[0-9])|(14[0-9])|(18[0-9]))\\d{8}$";
			phoneValid = Pattern.compile(phoneRule).matcher(phone).matches();
		}

		if (phoneValid == false) {
			ToastUtils.showToast(mActivity, R.string.str_phone_form_error);
			return true;
		}
		return false;
	}

	private void updateButtonStates() {
		if (agreed) {
			agreementCheck.setBackgroundResource(R.drawable.btn_select_yes);
			loginButton.setBackgroundResource(R.drawable.selector_btn_login);
		} else {
			loginButton.setBackgroundResource(R.drawable.btn_login_unable);
			agreementCheck.setBackgroundResource(R.drawable.btn_select_no);
		}
	}

	private ESNetworkListener<LoginInfoRespApp> loginListener = new ESNetworkListener<LoginInfoRespApp>() {

		@Override
		public void onResponse(LoginInfoRespApp response) {
			loadingDialog.dismiss();
			if (response == null) {
				ToastUtils.showToast(mActivity, R.string.str_login_fail);
			} else if (response.rcd == 0) {
				loginInfo.token = response.token;
				CommonUtils.saveLoginInfo(mActivity, loginInfo);

				// 此处登录账号保存
				SharedPreferences pf = mActivity.getSharedPreferences("LoginUserName",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pf.edit();
				ed.putString("UserName", loginInfo.account);
				ed.putInt("UserNameType", loginInfo.accountType);
				ed.commit();
				
				EventModel event = new EventModel();
				event.optType = 1016;
				EventBus.getDefault().post(event);

				SharedPrefsStore locationInfo = new SharedPrefsStore( getApplicationContext(),
						AppConfig.locationInfoKey);
				locationInfo.putString("phoneNum", loginInfo.account);

				if(jumpFlag != 0&& 1 == jumpFlag){
					try {
						setResult(RESULT_OK, getIntent());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
						
				onBackPressed();

			} else {
				String retMsg = response.msg;
				ToastUtils.showToastText(mActivity, retMsg);
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			ToastUtils.showToast(mActivity, R.string.str_login_fail);
		}
	};
	int jumpFlag = 0;

	private ESNetworkListener verifyListener = new ESNetworkListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			verifying = false;
			ToastUtils.showToast(mActivity, R.string.str_login_fail);
		}

		@Override
		public void onResponse(Object _response) {
			PasswordResp response = (PasswordResp) _response;
			if (response == null) {
				verifying = false;
				ToastUtils.showToast(mActivity, R.string.str_login_fail);
			} else if (response.code == 0) {
				countdownHandler.sendEmptyMessage(1000);
			} else {
				verifying = false;
				ToastUtils.showToast(mActivity, R.string.str_login_fail);
			}
		}
	};

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1000 == msg.what) {
				countdown--;
				if (countdown <= 0) {
					countdown = maxCountdown;
					verifyButton.setText(verifyButtonText);
					verifyButton.setEnabled(true);
					verifyButton.setBackgroundResource(R.drawable.btn_gain_passwork);
					verifying = false;
				} else {
					verifyButton.setText(String.format("%d秒", countdown));
					verifyButton.setEnabled(false);
					verifyButton.setBackgroundResource(R.drawable.btn_gain_passwork_60s);
					countdownHandler.sendEmptyMessageDelayed(1000, countdownInterval);
				}
			}
		}
	};
}
