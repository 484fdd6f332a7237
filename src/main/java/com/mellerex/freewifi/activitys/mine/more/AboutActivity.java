/*
 * Shows the app's about screen: a back button in the title bar and a version label built from the
 * manifest's VERSION meta-data and the application's version code.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;

	private Drawable backDrawable;

	@ViewInject(R.id.tv_version)
	private TextView versionText = null;

	@Override
	public void init() {
		// The drawable needs bounds set before setCompoundDrawables, or it is not drawn.
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(R.string.str_about);
		
		// Kept as the label text only when the package lookup throws NameNotFoundException.
		String versionName = "版本v1.0";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionName = appInfo.metaData.getString("VERSION");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label is the version name, an underscore, then the version code from
		// WIFIApplication.
		versionText.setText(versionName + "_" + WIFIApplication.getInstance().getVersionCode());
	}

	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			// The back arrow behaves like the system back key.
			onBackPressed();
			break;
		}
	}

}
