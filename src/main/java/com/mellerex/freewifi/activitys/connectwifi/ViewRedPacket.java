/*
 * A banner image that requests activity data from the server when the view is built and on each
 * reload, shows the image only when the first returned activity lists "0" among its
 * comma-separated icon locations, and loads that activity's icon into it. A click opens a web page
 * for the stored activity, with a login check first when its userType is 0. The login check and
 * the launch both use the Activity given to setActivity.
 */
package com.mellerex.freewifi.activitys.connectwifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.ActivityWebActivity;
import com.mellerex.freewifi.models.requestmodel.ActivityReq;
import com.mellerex.freewifi.models.responsemiddlemodels.ActivityMiddleResp;
import com.mellerex.freewifi.models.responsemodels.ActivityResp;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

public class ViewRedPacket extends LinearLayout {	
	private Context context = null;
	ImageView redPacketView = null;
	Activity activity = null;
	/**
	 * Set from the first entry of the latest non-empty response; an empty or failed response
	 * leaves the earlier value in place.
	 */
	ActivityResp activityResp = null;
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {			
			case R.id.iv_redpacket:
				// Before any data has arrived, clicks do nothing. When userType is 0 and
				// requireLogin returns false, the page is not opened.
				if(activityResp == null) {
				}
				else if(activityResp.userType == 0 && !CommonUtils.requireLogin(activity, true)) {
				}
				else {				
					// A null, empty or whitespace-only name falls back to the default title, so "
					// " gives the default.
					String activityName = "";
					if(activityResp.activityName != null && !"".equals(activityResp.activityName.trim())) {
						activityName = activityResp.activityName;
					}
					else {
						activityName = "活动";
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityWebActivity.class);
					Bundle data = new Bundle();
					data.putString("kindname", activityName);
					data.putString("WebViewURL", activityResp.url);
					intent.putExtras(data);
					CommonUtils.startActivitySlide(getActivity(), intent);
				}
				break;
			}
		}
	};
	
	private ESNetworkListener<ActivityMiddleResp> responseListener = new ESNetworkListener<ActivityMiddleResp>() {
		@Override
		public void onResponse(ActivityMiddleResp result) {	
			// A null result, a null list or an empty list all hide the image.
			if(result == null || result.data == null || result.data.size() <= 0) {
				redPacketView.setVisibility(View.GONE);
			} else {
				redPacketView.setVisibility(View.VISIBLE);
				Log.d("LOG", result.toString());
				// Only the first activity is used for the icon and, below, for clicks.
				ActivityResp resp = result.data.get(0);				
				String[] iconLocations = new String[0];				
				if(resp.iconLocation != null) {
					iconLocations = resp.iconLocation.split(",");
				}
				// The first "0" shows the image and stops the loop; any other entry hides it. For
				// "2,0", "2" hides it, then "0" shows it and loads the icon. A null iconLocation
				// skips the loop, so the image stays visible with no icon loaded. An empty string
				// splits into one empty entry and hides it.
				for(String iconLocation : iconLocations) {
					if(iconLocation.equals("0")) {						
						redPacketView.setVisibility(View.VISIBLE);						
						ESWebAccess.loadImage(resp.iconPic, imageListener);
						break;					
					}
					else
						redPacketView.setVisibility(View.GONE);
				}
				activityResp = result.data.get(0);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
	ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
		
		@Override
		public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {			
			if (response != null) {
				// Volley can call this first with a null bitmap when isImmediate is true, which
				// clears the image until a later call brings the loaded bitmap.
				redPacketView.setImageBitmap(response.getBitmap());				
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	public ViewRedPacket(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public ViewRedPacket(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// In the layout editor preview there is no inflation and no network request.
		if(! isInEditMode()) {
			initViews();
		}
	}
	
	@SuppressLint("NewApi")
	public ViewRedPacket(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		initViews();
	}
	
	private void initViews() {
		LayoutInflater factory = LayoutInflater.from(context);
		View view  = factory.inflate(R.layout.view_red_packet, this);
		if(view != null) { 
			redPacketView = (ImageView)view.findViewById(R.id.iv_redpacket);
			if(redPacketView != null) {
				redPacketView.setOnClickListener(clickListener);
			}
			// Each constructed instance sends its request as soon as the layout is inflated.
			requestActivities();
		}
	}
	
	private void requestActivities() {
		ActivityReq req = new ActivityReq();
		req.queryType = 1;
		ESWebAccess.post("http://portal.example:8080/freewifiapi/activity/getActivities", req.toString(),
				responseListener, ActivityMiddleResp.class);
	}
	
	public final Activity getActivity() {
		return activity;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the same request again; the stored activity changes only if the new response is
	 * non-empty.
	 */
	public final void reload() {
		requestActivities();
	}
}
