/*
 * A layout holding an inflated guide page whose button passes its clicks to an optional
 * OnSureListener.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;

public class ImageViewGuideLast extends RelativeLayout {

	private Context context = null;
	OnSureListener listener = null;

	public ImageViewGuideLast(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ImageViewGuideLast(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ImageViewGuideLast(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	
	private void initView(){
		 LayoutInflater inflater = LayoutInflater.from(context);
		 // Inflated without a parent and then added, so the XML root's own layout attributes are
		 // not applied here.
		 View view = inflater.inflate(R.layout.view_guidelast, null);
		 TextView btnGo = (TextView) view.findViewById(R.id.btn_come);
		 btnGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setListener may be called any time after
				// construction; with none set, clicks are ignored.
				if(listener != null){
					listener.onSure(v);
				}
			}
		});
		 
		 this.addView(view);
	}
	
	public final void setListener(OnSureListener listener){
		this.listener = listener;
	}
}
