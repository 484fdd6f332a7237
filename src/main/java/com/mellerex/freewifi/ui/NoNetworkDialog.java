/*
 * Shows a no-network dialog whose settings row opens the system settings. A click posts an
 * EventModel with optType 1007 on the default EventBus. The dialog, registered only between
 * onStart and onStop, receives that event on the main thread, cancels itself and starts the
 * settings activity. Any other subscriber to the bus also sees the 1007 event.
 */
package com.mellerex.freewifi.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.EventModel;

public final class NoNetworkDialog extends Dialog implements View.OnClickListener
{
	private LinearLayout settingsLayout;
	private Activity activity;
	private Context context;
	private TextView descriptionView;
	
	public NoNetworkDialog(Context context,Activity activity)
	{
		super(context, R.style.dialog_menu);
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * descriptionView is assigned in onCreate, so call this only after onCreate has run, for
	 * example after show().
	 */
	public void setDescription(String description)
	{
		descriptionView.setText(description);
	}
	
    @Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.ll_setup_network:
				EventModel eventModel = new EventModel();
				eventModel.optType = 1007;
				EventBus.getDefault().post(eventModel);
				break;
			default:
				break;
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// The window feature must be requested before setContentView below, which is why it comes
    	// first.
    	Window window = getWindow();
    	window.setWindowAnimations(R.style.dialogStyle);
        window.setGravity(Gravity.CENTER);
        requestWindowFeature( Window.FEATURE_NO_TITLE);  
        
        super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_no_network);
		this.settingsLayout = (LinearLayout) this.findViewById(R.id.ll_setup_network);
		this.descriptionView = (TextView) this.findViewById(R.id.tv_content_descrtption);
		this.settingsLayout.setOnClickListener(this);
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // Both sizes derive from the display width: on a 1080 px wide screen this gives 720 x 648.
        lp.width = windowManager.getDefaultDisplay().getWidth()*2/3; //设置宽度  
        lp.height = windowManager.getDefaultDisplay().getWidth()*3/5;  
        getWindow().setAttributes(lp);  
        
    }
    
    public void onEventMainThread(EventModel event) {
		switch (event.optType) 
		{
			case 1007:
				this.cancel();
				// Above API 10 the general settings screen opens; older versions go straight to
				// wireless settings.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) { 
					this.activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else { 
					this.activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); 
					this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} 
				break;
			default:
				break;
		}
	}
    
    @Override
    protected void onStart() 
    {
    	// Registration lasts only while the dialog is started, so a 1007 event posted while it is
    	// stopped is not handled here.
    	EventBus.getDefault().register(this);
    	super.onStart();
    }

    @Override
    protected void onStop() 
    {
    	EventBus.getDefault().unregister(this);
    	super.onStop();
    }

}
