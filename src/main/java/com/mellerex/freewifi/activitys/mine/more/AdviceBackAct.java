/*
 * Lets a logged-in user pick a feedback type from a popup list, type up to 500 characters and post
 * them to the feedback endpoint. A text watcher keeps the counter current and truncates longer
 * text. An EventBus subscription stores the latest location, which is sent with the feedback. The
 * server's rcd code decides whether the user sees an error, is sent to log in again, or leaves the
 * screen on success.
 */
package com.mellerex.freewifi.activitys.mine.more;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.adapter.SpinnerAdapter;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.CommitUserAdviceRequest;
import com.mellerex.freewifi.models.responsemodels.AppUpdateRespApp;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.LoadingDialog;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.PopupListWindow;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

import java.util.List;

@ContentView(R.layout.activity_advice_back)
public class AdviceBackAct extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;

	private Drawable backDrawable;

	@ViewInject(R.id.tv_advice_type)
	TextView adviceTypeText;

	@ViewInject(R.id.et_content)
	EditText contentEdit;

	LoadingDialog loadingDialog;

	@ViewInject(R.id.tv_textnumber)
	TextView countText = null;

	private SpinnerAdapter adapter = null;
	PopupListWindow popupWindow = null;

	/**
	 * Stays 0 until a location event arrives while the network is available, and is then sent as
	 * is.
	 */
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Shared limit for the text watcher's truncation, the counter text and the length check before
	 * submit.
	 */
	int maxLength = 500;
	/**
	 * The index of the chosen entry in adviceTypes, sent to the server as the type; it starts at
	 * the first entry.
	 */
	int feedbackType = 0;

	List<String> adviceTypes = null;

	@Override
	public void init() {
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(mActivity.getResources().getString(R.string.str_advice_title));
		contentEdit.addTextChangedListener(textWatcher);

		countText.setText(String.format("%d/%d字", 0, maxLength));

		// Registration is undone in onDestroy; onEventMainThread receives the events.
		EventBus.getDefault().register(this);
		loadingDialog = new LoadingDialog(mActivity);

		adviceTypes = AppConfig.getFeedbackTypes();
		adapter = new SpinnerAdapter(mActivity, adviceTypes);
		popupWindow = new PopupListWindow(mActivity);
		popupWindow.setAdapter(adapter);
		popupWindow.setOnItemClickListener(itemClickListener);
		// adviceTypes must have at least one entry, or get(0) throws here.
		adviceTypeText.setText(adviceTypes.get(feedbackType));
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			feedbackType = position;
			adviceTypeText.setText(adviceTypes.get(feedbackType));
			popupWindow.dismiss();
		}
	};

	@OnClick({ R.id.title_bar_left, R.id.but_commit, R.id.lay_spinner })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			onBackPressed();
			break;
		case R.id.lay_spinner:
			// The popup is centered on the screen; choosing an item updates feedbackType and
			// closes it.
			popupWindow.showAtLocation(adviceTypeText, Gravity.CENTER, 0, 0);
			break;
		case R.id.but_commit:
			LoginInfo loginInfo = CommonUtils.loadLoginInfo(mActivity);
			if (loginInfo == null) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// The token stays empty only if the login disappears between the check above and
				// this line.
				String token = "";
				if (CommonUtils.loadLoginInfo(mActivity) != null) {
					LoginInfo info = CommonUtils.loadLoginInfo(mActivity);
					token = info.token;
				}

				String s = contentEdit.getText().toString();
				// Empty text is rejected locally, before any request is made.
				if (s == null || "".equals(s)) {
					ToastUtils.showToast(mActivity, R.string.str_advice_empty);
				} else if (s.length() > maxLength) {
					ToastUtils.showToast(mActivity, R.string.str_more);
				} else {
					
					// The dialog is cancelled in both network callbacks, so every outcome closes
					// it.
					loadingDialog.showDialog();
					loadingDialog.setMessage("正在提交你的意见...");
					
					CommitUserAdviceRequest request = new CommitUserAdviceRequest();
					request.account = CommonUtils.loadLoginInfo(mActivity).account;
					request.feedbackType = feedbackType;
					request.latitude = String.valueOf(latitude);
					request.Longitude = String.valueOf(longitude);
					request.content = contentEdit.getText().toString();
					request.token = token;

					// The request is posted as the string form of CommitUserAdviceRequest, and the
					// reply is parsed as AppUpdateRespApp.
					ESWebAccess.post("http://api.example:8080/freewifiapi/clientUser/feedback", request.toString(), new ESNetworkListener() {
						@Override
						public void onResponse(Object response) {
							AppUpdateRespApp app = (AppUpdateRespApp) response;
							loadingDialog.cancel();
							// A null parsed reply counts as a failed submit.
							if (app == null) {
								ToastUtils.showToast(mActivity, R.string.str_advice_fail);
							} else if (10000001 == app.rcd || 10000002 == app.rcd || 10000003 == app.rcd
									|| 10000004 == app.rcd || 10000005 == app.rcd) {
								// token or account rejected: log in again
								ToastUtils.showToast(mActivity, R.string.str_token_fail);
								Intent intent = new Intent();
								intent.setClass(mActivity, LoginActivity.class);
								startActivity(intent);
								mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							} else if (app.rcd != 0) {
								ToastUtils.showToastText(mActivity, app.msg);
							} else {
								// rcd 0 is success; the screen closes after the toast.
								ToastUtils.showToast(mActivity, R.string.str_advice_success);
								onBackPressed();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.cancel();
							ToastUtils.showToast(mActivity, R.string.str_advice_fail);
						}
					}, AppUpdateRespApp.class);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread, so the fields can be set without locking.
	 */
	public void onEventMainThread(EventModel action) {
		switch (action.optType) {
		case 1023: // location update
			// The location is kept only while the network is available; otherwise the previous
			// values stay.
			if (NetworkUtils.isNetworkAvailable(mActivity)) {
				// The event bundle must carry a LocationModel under "locationdata", or data is
				// null and the getters throw.
				LocationModel data = (LocationModel) action.bundle.getSerializable("locationdata");
				latitude = data.getLatitude();
				longitude = data.getLongitude();
			}
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			int len = 0;
			if (s != null) {
				len = s.toString().length();
			}

			// Pasted text longer than the limit is cut to fit: 520 characters become the first
			// 500, the cursor moves to the end, and the counter shows "(500/500字)".
			if (len > maxLength) {
				len = maxLength;
				// setText calls this watcher again, but the second pass sees exactly maxLength
				// characters and does not truncate, so it does not loop.
				contentEdit.setText(s.toString().subSequence(0, maxLength));
				contentEdit.setSelection(maxLength);
			}

			countText.setText(String.format("(%d/%d字)", len, maxLength));
		}
	};

}
