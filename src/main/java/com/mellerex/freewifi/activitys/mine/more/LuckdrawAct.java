/*
 * Screen whose only behaviour is its title bar: init shows a back icon and the lucky-draw title
 * there, and tapping it closes the screen.
 */
package com.mellerex.freewifi.activitys.mine.more;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

@ContentView(R.layout.activity_luckdraw)
public class LuckdrawAct extends BaseActivity {
	@ViewInject(R.id.title_bar_left) private TextView titleBarLeft;
	
    private Drawable backDrawable;
	
	@Override
	public void init() {
        backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
        // setCompoundDrawables needs explicit bounds, so the minimum size is applied before
        // attaching the icon.
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        titleBarLeft.setCompoundDrawablePadding(12);
        titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);
		titleBarLeft.setText(mActivity.getResources().getString(R.string.str_luckdraw));
	}
	
	@OnClick({R.id.title_bar_left})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_bar_left:
			// The title bar is the only click target registered for this screen.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
