/*
 * A scrolling panel that shows the current Wi-Fi connection state inside a drawer, with two ad
 * slots that fall back to placeholder images. Callers push state through setState or
 * setStateWithFlag. These update the texts and buttons, send message 1002 to the handler, and
 * start a one-second timer that keeps sending it while the state time is within refreshInterval.
 * They also open the drawer through setActive. The active flag controls the drawer animation, ad
 * loading and whether touches are handled. Hiding or detaching the view stops the timer and
 * deactivates it.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.ad.AdLoadedListener;
import com.mellerex.ad.AdView;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.WebViewActivity;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.views.AntDrawerView;
import com.mellerex.freewifi.views.BoolCallback;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.cache.ESCacheUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ViewWifiStateNews extends ScrollView {
	
	private Context context = null;
	private TextView noticeText = null;
	private Button successButton = null;
	private Button reauthorButton = null;
	TextView onlineTimeText = null;
	private Button resetTimeButton = null;
	AntDrawerView drawerView = null;
	private View closeExpandView = null;
	Handler handler = null;
	private View moreView = null;
	
	private AdView adView1 = null;
	private AdView adView2 = null;
	View normalImage1 = null;
	View normalImage2 = null;
	private View adLayout1 = null;
	private View adLayout2 = null;
	
	private boolean active = false;
	/**
	 * Main state: 0 shows the online time row and any other value hides it.
	 */
	private int state = 0;
	/**
	 * Sub-state, where updateState handles -1, 0 and 1.
	 */
	private int subState = 0;
	/**
	 * A millisecond timestamp compared with System.currentTimeMillis to decide whether the timer
	 * starts.
	 */
	long stateTime = 0;
	String timeFormat = null;
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_close_ap:
				WifiHelper.getInstance().disconnectCurrent();	
				// Disconnecting also deactivates the panel, which closes the drawer and hides both
				// ad layouts.
				setActive(false);
				break;
			case R.id.lay_close_expandview:
				drawerView.animateDrawer(false);
				break;
			default:
				break;
			}
		}
	};
	
	public ViewWifiStateNews(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public ViewWifiStateNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if(! this.isInEditMode()) {
			initViews();
		}
	}

	public ViewWifiStateNews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	/**
	 * The state decides the online time row first, then the sub-state sets the texts. Sub-state -1
	 * hides the row again whatever the state is, so updateState(0, -1) ends with it invisible.
	 * Sub-states 0 and 1 set the same texts. Any other sub-state leaves the texts unchanged.
	 */
	private void updateState(int state, int subState) {
		//主要状态
		if(state == 0) {
			onlineTimeText.setVisibility(View.VISIBLE);
			resetTimeButton.setVisibility(View.VISIBLE);
			if(subState == 0) {
				onlineTimeText.setText(R.string.str_online_description);
			}
		}
		else {
			onlineTimeText.setVisibility(View.INVISIBLE);
			resetTimeButton.setVisibility(View.INVISIBLE);
		}
		
		//次要状态
		if(subState == 0) {
			noticeText.setText(R.string.str_online_notice);
			successButton.setText(R.string.str_online_success);
			reauthorButton.setVisibility(View.GONE);
		}
		else if(1 == subState) {
			noticeText.setText(R.string.str_online_notice);
			successButton.setText(R.string.str_online_success);
			reauthorButton.setVisibility(View.GONE);
		}
		else if(-1 == subState){
			noticeText.setText(R.string.str_toconn_notice);
			successButton.setText(R.string.str_replace_ap);
			reauthorButton.setVisibility(View.VISIBLE);
			onlineTimeText.setVisibility(View.INVISIBLE);
			resetTimeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initViews() {
		handler = new CountdownHandler(this, context);
		// This calls the overridden setVisibility, which runs deactivate. Because active starts
		// false, setActive changes nothing, so views that are still null are not touched.
		setVisibility(View.INVISIBLE);		
		LayoutInflater factory = LayoutInflater.from(context);
		View view  = factory.inflate(R.layout.view_antdrawer_wifiinfo, this);
		
		noticeText = (TextView)view.findViewById(R.id.tv_state_notice);
		successButton = (Button)view.findViewById(R.id.btn_state_success);
		reauthorButton = (Button)view.findViewById(R.id.btn_reauthor);
		resetTimeButton = (Button)view.findViewById(R.id.btn_reset_time);
		onlineTimeText = (TextView)view.findViewById(R.id.tv_online_time);
		drawerView = (AntDrawerView)view.findViewById(R.id.antdrawerview);
		closeExpandView = view.findViewById(R.id.lay_close_expandview);
		moreView = view.findViewById(R.id.lay_wifistate_more);
		adLayout1 = view.findViewById(R.id.rlay_pic_adview1);
		adLayout2 = view.findViewById(R.id.rlay_pic_adview2);
		normalImage1 = view.findViewById(R.id.img_normal1);
		normalImage2 = view.findViewById(R.id.img_normal2);
		// Hidden until setState or setStateWithFlag shows it for sub-state 0 or 1.
		moreView.setVisibility(View.GONE);
		
		closeExpandView.setOnClickListener(clickListener);		
		reauthorButton.setOnClickListener(clickListener);
		
		timeFormat = context.getResources().getString(R.string.str_online_time_format);
		if(adView1 == null) {
			adView1 = (AdView)findViewById(R.id.adview_pic1);
		}
		if(adView2 == null) {
			adView2 = (AdView)findViewById(R.id.adview_pic2);
		}
		
		drawerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerView.animateDrawer(false);
			}
		});
		//拦截点击，不做处理
		view.findViewById(R.id.lay_wifi_state_parient).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
			}
			
		});
	}	
	
	/**
	 * Both slots use the current BSSID and the city code cached in shared preferences. Each
	 * placeholder image stays visible unless its load succeeds with at least one ad. The request
	 * counts are reset only after the parameters, listeners and layouts are set.
	 */
	private void loadAds() {
		String bssid = WifiHelper.getBssid(context);
		String locationPointCity = ESCacheUtils.getInstance().getSharePreference(context, 
				"LOCATIONPOINT_CITYCODE", String.class);
		adView1.setRequestParams(bssid, AppConfig.adPlaceId302, null, locationPointCity);
		adView1.setAdLoadedListener(new AdLoadedListener() {
			
			@Override
			public void loadFinish(boolean success, int adCount) {
				if(success && adCount > 0) {
					normalImage1.setVisibility(View.GONE);
				}
				else {
					normalImage1.setVisibility(View.VISIBLE);
				}
			}
		});
		adView1.setJumpActivity(WebViewActivity.class);
		adView2.setRequestParams(bssid, AppConfig.adPlaceId307, null, locationPointCity);
		adView2.setAdLoadedListener(new AdLoadedListener() {
			
			@Override
			public void loadFinish(boolean success, int adCount) {
				if(success && adCount > 0) {
					normalImage2.setVisibility(View.GONE);
				}
				else {
					normalImage2.setVisibility(View.VISIBLE);
				}
			}
		});
		adView2.setJumpActivity(WebViewActivity.class);
		
		adLayout1.setVisibility(View.VISIBLE);
		adLayout2.setVisibility(View.VISIBLE);
		
		adView1.resetRequestCounts();
		adView2.resetRequestCounts();
	}
	
	private Timer timer = null;
	/**
	 * 1800000 ms is 30 minutes. The repeating timer starts only when stateTime is less than this
	 * far in the past.
	 */
	int refreshInterval = 1800000;
	private void startTimer() {
		// Cancels any earlier timer so that repeated calls never leave two timers posting
		// messages.
		stopTimer();
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				// Runs on the Timer's own thread and only posts a message to the handler: once at
				// once, then every 1000 ms.
				handler.sendEmptyMessage(1002);
			}
		}, 0, 1 * 1000);//定时的时间 
	}
	
	/**
	 * The field keeps the cancelled Timer, which startTimer replaces. Calling Timer.cancel again
	 * has no effect, and this always returns true.
	 */
	final boolean stopTimer() {
		if(timer != null) {
			timer.cancel();
		}
		
		return true;
	}
	
	/**
	 * Example: setState(0, 1, now - 60000) sends one message at once, and because 60000 < 1800000
	 * it also starts the timer. With a time 40 minutes old, only that single message is sent.
	 */
	public final void setState(int state, int subState, long time) {
		this.state = state;
		this.subState = subState;
		this.stateTime = time;
		updateState(this.state, this.subState);
		if(this.state == 0) {
			if(1 == this.subState) {
				handler.sendEmptyMessage(1002);	
				long diff = (System.currentTimeMillis() - this.stateTime);
				
				if(diff < refreshInterval) {	
					startTimer();
				}
			}
		}
		
		if(this.subState == 0 || this.subState == 1) {
			moreView.setVisibility(View.VISIBLE);
		}
		else {
			moreView.setVisibility(View.GONE);
		}
		
		// The first call activates the panel, and setActive opens the drawer and loads or hides
		// the ads. Later calls reload or hide the ads here, because setActive ignores a call that
		// does not change the value.
		if(active == false) {
			setActive(true);
		}
		else if(active == true){
			if(subState == 0 || 1 == subState) {
				loadAds();
			}
			else {
				if(adLayout1 != null) {
					adLayout1.setVisibility(View.GONE);
				}
				if(adLayout2 != null) {
					adLayout2.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * With state 2 and a non-zero flag, the display and timer behave as for state 0, but the
	 * stored state stays 2. For example, (2, 1, t, 1) shows the online row and may start the
	 * timer, while (2, 1, t, 0) hides the row and starts no timer.
	 */
	public final void setStateWithFlag(int state, int subState, long time, int showPicturesFlag) {
		this.state = state;
		this.subState = subState;
		this.stateTime = time;
		if(2 == this.state &&
				showPicturesFlag != 0) {
			updateState(0, this.subState);
		}
		else {
			updateState(this.state, this.subState);
		}
	
		// && binds tighter than ||, so this reads as state 0, or state 2 with a non-zero flag.
		if(this.state == 0 || 2 == 
			this.state && showPicturesFlag != 0) {
			
			if(1 == this.subState) {				
				handler.sendEmptyMessage(1002);
				long diff = (System.currentTimeMillis() - this.stateTime);
				if(diff < refreshInterval) {
					startTimer();	
				}
			}
		}
		
		if(this.subState == 0 || this.subState == 1) {
			moreView.setVisibility(View.VISIBLE);
		}
		else {
			moreView.setVisibility(View.GONE);
		}
		
		if(active == false) {
			setActive(true);
		}
		else if(active == true){
			if(subState == 0 || 1 == subState) {
				loadAds();
			}
			else {
				if(adLayout1 != null) {
					adLayout1.setVisibility(View.GONE);
				}
				if(adLayout2 != null) {
					adLayout2.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public final void setDrawerCallback(BoolCallback callback) {
		if(drawerView != null) {
			drawerView.setListener(callback);
		}
	}
	
	/**
	 * Acts only when the value changes. Ads load only when becoming active with sub-state 0 or 1;
	 * in every other case both ad layouts are hidden.
	 */
	public final void setActive(boolean active) {
		if(this.active != active) {
			this.active = active;
			if(drawerView != null) {
				drawerView.animateDrawer(this.active);
			}
			
			if(this.active && (subState == 0 || 1 == subState)) {
				loadAds();
			}
			else {
				if(adLayout1 != null) {
					adLayout1.setVisibility(View.GONE);
				}
				if(adLayout2 != null) {
					adLayout2.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void deactivate() {
		stopTimer();
		setActive(false);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the Timer thread would keep posting messages after the view leaves the
		// window.
		deactivate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While inactive, touches are reported as not consumed, so the panel does not scroll.
		if(this.active == true) {
			return super.onTouchEvent(ev);
		}
		else {
			return this.active;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// INVISIBLE and GONE both deactivate the panel. Making it visible again does not
		// reactivate it; only a state call does.
		if(visibility != View.VISIBLE) {
			deactivate();		
		}
	}

}
