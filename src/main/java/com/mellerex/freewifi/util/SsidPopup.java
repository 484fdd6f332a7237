package com.mellerex.freewifi.util;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.activitys.connectwifi.ConnectNewFragment;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.ssid.SSIDListModelAllListAP;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.wifimgr.WifiHelper;

import java.util.ArrayList;

public final class SsidPopup
{
  private static String logTag = "PopupWindowUtil";
  PopupWindow popupWindow;
  private TextView wifiNameView = null;
  private TextView distanceView = null;
  private TextView locationView = null;
  private ImageView signalImage = null;
  private Button connectButton = null;
  SSIDSet ssidSet = null;
  int retryCount = 0;
  Activity activity;

  private View.OnClickListener backClickListener = new View.OnClickListener()
  {
    public final void onClick(View paramView)
    {
      SsidPopup.this.activity.onBackPressed();
    }
  };

  private View.OnClickListener connectClickListener = new View.OnClickListener()
  {
    public final void onClick(View paramView)
    {
      StatReporter.onEventPV("0201020001");
      if (CommonUtils.loadLoginInfo(SsidPopup.this.activity) == null)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(SsidPopup.this.activity, LoginActivity.class);
        SsidPopup.this.activity.startActivity(localIntent);
        SsidPopup.this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        return;
      }
      SsidPopup.showConectWaitDialog(SsidPopup.this.ssidSet);
      SsidPopup.this.popupWindow.dismiss();
      SsidPopup.this.activity.onBackPressed();
    }
  };

  public SsidPopup(Activity paramActivity)
  {
    this.activity = paramActivity;
  }

  public final void showPopup(View paramView, Context paramContext, SSIDSet paramSSIDSet)
  {
    this.ssidSet = paramSSIDSet;
    paramView.getLocationOnScreen(new int[2]);
    LayoutInflater localLayoutInflater1 = LayoutInflater.from(this.activity);
    int i = R.layout.vw_map_item_info;
    View v1 = localLayoutInflater1.inflate(i, null);

    this.wifiNameView = ((TextView)v1.findViewById(R.id.tv_wifiname));
    this.locationView = ((TextView)v1.findViewById(R.id.tv_wifilocation));
    this.signalImage = ((ImageView)v1.findViewById(R.id.img_signal));
    this.distanceView = ((TextView)v1.findViewById(R.id.tv_distance));
    this.connectButton = ((Button)v1.findViewById(R.id.but_connect));
    this.connectButton.setOnClickListener(this.connectClickListener);
    int j = paramSSIDSet.listAP.size();
    Log.d(logTag, paramSSIDSet.ssidName);
    Log.d(logTag, paramSSIDSet.address);
    this.wifiNameView.setText(paramSSIDSet.ssidName);
    this.locationView.setText(paramSSIDSet.address);
    for (int k = 0; k < j; k++)
    {
      this.distanceView.setText(String.format("距离%s米", new Object[] { paramSSIDSet.listAP.get(k).distance }));
    }
    if (paramSSIDSet.listAP.size() > 0)
    {
      if (paramSSIDSet.listAP.get(0).partnerId == 0)
        this.signalImage.setImageResource(R.drawable.icon_mark_free_logo);
      else
        this.signalImage.setImageResource(R.drawable.icon_chinanet_logo);
    }
    if (paramSSIDSet.listAP.size() > 0)
    {
      int m = paramSSIDSet.listAP.size();
      for (int n = 0; n < m; n++)
      {
        WifiHelper.getInstance().getCurrentWifiInfo();
        Log.d("LOG", "ssidModelApp.listAP.get(index).level =" + paramSSIDSet.listAP.get(n).level);
        // the connect button stays hidden while the leading access points report a level of -1000
        if (paramSSIDSet.listAP.get(n).level != -1000)
          break;
        this.connectButton.setVisibility(8);
      }
    }
    else
    {
      this.connectButton.setVisibility(8);
    }
    WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
    int window_width = localWindowManager.getDefaultDisplay().getWidth() * 11 / 12;
    int window_height = -2;
    this.popupWindow = new PopupWindow(v1, window_width, window_height);
    this.popupWindow.setFocusable(false);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    paramContext.getSystemService("window");
    this.popupWindow.showAtLocation(paramView, 80, 0, 20);
  }

  private static void showConectWaitDialog(SSIDSet paramSSIDSet)
  {
    EventModel localEventModel = new EventModel();
    localEventModel.optType = 1000;
    localEventModel.reason = ConnectNewFragment.CONNECT_REASON;
    localEventModel.bundle = new Bundle();
    SSIDListModelAllListAP localSSIDListModelAllListAP = new SSIDListModelAllListAP();
    if (localSSIDListModelAllListAP.data == null)
      localSSIDListModelAllListAP.data = new ArrayList();
    localSSIDListModelAllListAP.data.addAll(paramSSIDSet.listAP);
    localEventModel.bundle.putSerializable("SSID_AP", localSSIDListModelAllListAP);
    localEventModel.bundle.putBoolean("otherwifi", false);
    localEventModel.bundle.putInt("isAuthentication", 1);
    EventBus.getDefault().post(localEventModel);
  }
}
