/*
 * RelativeLayout overlay that switches its children by an integer state: a progress view with
 * loading text, or an icon with a message for no data or a network error. Each setState call makes
 * the overlay visible first, then hides it again only for -1. Clicking the overlay while it shows
 * a non-loading, visible state, with a reload listener set, switches back to loading and calls
 * reload.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;

public class ViewLoading extends RelativeLayout implements View.OnClickListener{
	private final String emptyHint = "暂无数据";
	private final String networkErrorHint = "网络异常，请点击屏幕重试";
	private final String checkNetworkHint = "网络异常，请您检查网络";

	private Context context = null;
	private ImageView stateImage = null;
	private TextView stateMessage = null;
	private CircleProgressView progressView = null;
	private TextView loadingMessage = null;
	private ReloadListener reloadListener = null;
	//-1隐藏，0显示loading，1显示无数据，2、3显示网络异常
	private int state = 0;
	
	
	/**
	 * Each of the three constructors stores the context and builds the children through initView.
	 */
	public ViewLoading(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public ViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	private void initView() {
		// The layout is its own click listener, so a tap anywhere on it can trigger a retry.
		this.setOnClickListener(this);
		
		// Inflating with this as root attaches the layout's children to this view, and the
		// returned view is this layout.
		View view = LayoutInflater.from(context).inflate(R.layout.view_loading, this);
		
		if (view != null) {
			stateImage = (ImageView) view.findViewById(R.id.img_state);
			stateMessage = (TextView) view.findViewById(R.id.tv_state_msg);
			progressView = (CircleProgressView) view.findViewById(R.id.circleprogressview);
			loadingMessage = (TextView) view.findViewById(R.id.tv_loading_msg);
		}
	}
	
	/**
	 * An unchanged state returns at once. Since state starts at 0, a first setState(0) does
	 * nothing and the children keep the visibility set in the layout file.
	 */
	public final void setState(int state) {
		if (this.state != state) {
			
			// Values outside -1 to 3 still make the overlay visible and are stored, but match no
			// case and change no child.
			this.setVisibility(VISIBLE);
			this.state = state;
			switch(this.state) {
				case -1: //隐藏
					this.setVisibility(GONE);
					break;
				case 0://显示loading
					progressView.setVisibility(VISIBLE);
					loadingMessage.setVisibility(VISIBLE);
					
					stateImage.setVisibility(View.GONE);
					stateMessage.setVisibility(View.GONE);
					break;
				case 1://无数据
					progressView.setVisibility(GONE);
					loadingMessage.setVisibility(GONE);
					
					stateImage.setVisibility(VISIBLE);
					stateMessage.setVisibility(VISIBLE);
					
					stateImage.setImageResource(R.drawable.icon_nodata);
					stateMessage.setText(emptyHint);
					break;
				case 2://无网络
					progressView.setVisibility(GONE);
					loadingMessage.setVisibility(GONE);
					
					stateImage.setVisibility(VISIBLE);
					stateMessage.setVisibility(VISIBLE);
					
					// States 1, 2 and 3 all show the same icon and differ only in the message
					// text.
					stateImage.setImageResource(R.drawable.icon_nodata);
					stateMessage.setText(networkErrorHint);
					break;
				case 3:
					progressView.setVisibility(GONE);
					loadingMessage.setVisibility(GONE);
					
					stateImage.setVisibility(VISIBLE);
					stateMessage.setVisibility(VISIBLE);
					
					stateImage.setImageResource(R.drawable.icon_nodata);
					stateMessage.setText(checkNetworkHint);
					break;
			}
		}
	}
	
	public final void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	@Override
	public void onClick(View v) {
		// state > 0 limits retries to the empty and error states, so taps while loading are
		// ignored. Loading is shown before reload runs, so a state that reload sets right away
		// replaces it.
		if (this.reloadListener != null && state > 0) {
			setState(0);
			reloadListener.reload();
		}
	}
}
