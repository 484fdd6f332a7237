/*
 * Sends the device model, the app version and, when a login is saved, the account to the version
 * service. A reply that offers an upgrade opens UpdateDialog, and on MainActivity it also sets
 * whether the update is forced. Network errors are only printed.
 */
package com.mellerex.freewifi.activitys.update;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.AppUpdateRequest;
import com.mellerex.freewifi.models.responsemodels.AppUpdateRespApp;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.DeviceUtils;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

/**
 * 版本检查：向服务器请求版本信息，有新版本时弹出更新对话框。主界面启动时和设置里的“检查更新”都用它。
 */
public final class AppUpdateChecker {

	private final Activity activity;

	public AppUpdateChecker(Activity activity) {
		this.activity = activity;
	}

	public final void checkForUpdate() {
		LoginInfo info = CommonUtils.loadLoginInfo(activity);
		// 请求版本信息
		AppUpdateRequest request = new AppUpdateRequest();
		// With no saved login, phoneNum stays unset and the check still runs.
		if (info != null) {
			request.phoneNum = info.account;
		}
		request.phoneType = DeviceUtils.getDeviceModel();
		request.versionCode = String.valueOf(WIFIApplication.getInstance().getVersionCode());
		request.versionName = WIFIApplication.getInstance().getVersionName();
		String path = "http://server.example:8080/freewifiapi/version/getVersion";
		ESWebAccess.post(path, request.toString(),  new ESNetworkListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("===" + error.toString());
			}

			@Override
			public void onResponse(Object result) {
				AppUpdateRespApp response = (AppUpdateRespApp) result;
				Log.d("LOG", response.toString());
				// No dialog appears when rcd is non-zero, data is missing or isUpgrade is 0.
				if( response.rcd != 0 || response.data == null || response.data.isUpgrade == 0 ){
					return ;
				}
				// The main screen ignores the back key while an update is forced.
				if (activity instanceof MainActivity) {
					((MainActivity) activity).setForceUpdate(response.data.forceupdate.equals("1"));
				}
				 
				// The same activity is passed for both constructor parameters.
				UpdateDialog updateDialog = new UpdateDialog(activity, activity);
				updateDialog.setUpdateInfo(response);
				updateDialog.show();
			}
		}, AppUpdateRespApp.class);
	}
}
