/*
 * Shows a popup near the bottom of the screen describing one Wi-Fi network (SSIDSet): its name,
 * address, distance, a provider logo and a connect button. Pressing connect without a stored login
 * opens LoginActivity and leaves the popup open. With a login it posts a connect EventModel
 * (optType 1000) carrying all of the set's access points, dismisses the popup and calls the
 * activity's onBackPressed. showPopup must run before a connect click, because the click handler
 * uses the ssidSet and popupWindow that showPopup assigns.
 */
package com.mellerex.freewifi.util;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
    public final void onClick(View v)
    {
      SsidPopup.this.activity.onBackPressed();
    }
  };

  private View.OnClickListener connectClickListener = new View.OnClickListener()
  {
    public final void onClick(View v)
    {
      StatReporter.onEventPV("0201020001");
      if (CommonUtils.loadLoginInfo(SsidPopup.this.activity) == null)
      {
        Intent intent = new Intent();
        intent.setClass(SsidPopup.this.activity, LoginActivity.class);
        SsidPopup.this.activity.startActivity(intent);
        // The login screen slides in, and the early return keeps the connect request from being
        // posted for a user who is not logged in.
        SsidPopup.this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        return;
      }
      SsidPopup.postConnectRequest(SsidPopup.this.ssidSet);
      SsidPopup.this.popupWindow.dismiss();
      SsidPopup.this.activity.onBackPressed();
    }
  };

  public SsidPopup(Activity activity)
  {
    this.activity = activity;
  }

  public final void showPopup(View anchor, Context context, SSIDSet ssidSet)
  {
    // Kept so connectClickListener can send this set later.
    this.ssidSet = ssidSet;
    anchor.getLocationOnScreen(new int[2]);
    LayoutInflater inflater = LayoutInflater.from(this.activity);
    View view = inflater.inflate(R.layout.vw_map_item_info, null);

    this.wifiNameView = ((TextView)view.findViewById(R.id.tv_wifiname));
    this.locationView = ((TextView)view.findViewById(R.id.tv_wifilocation));
    this.signalImage = ((ImageView)view.findViewById(R.id.img_signal));
    this.distanceView = ((TextView)view.findViewById(R.id.tv_distance));
    this.connectButton = ((Button)view.findViewById(R.id.but_connect));
    this.connectButton.setOnClickListener(this.connectClickListener);
    int apCount = ssidSet.listAP.size();
    Log.d(logTag, ssidSet.ssidName);
    Log.d(logTag, ssidSet.address);
    this.wifiNameView.setText(ssidSet.ssidName);
    this.locationView.setText(ssidSet.address);
    // Each pass overwrites the text, so only the last access point's distance stays; with
    // distances 50, 80 and 120 the view reads 120 metres.
    for (int k = 0; k < apCount; k++)
    {
      this.distanceView.setText(String.format("距离%s米", ssidSet.listAP.get(k).distance));
    }
    if (ssidSet.listAP.size() > 0)
    {
      // The logo depends only on the first access point: partnerId 0 gives the free logo, anything
      // else the other logo.
      if (ssidSet.listAP.get(0).partnerId == 0)
        this.signalImage.setImageResource(R.drawable.icon_mark_free_logo);
      else
        this.signalImage.setImageResource(R.drawable.icon_chinanet_logo);
    }
    if (ssidSet.listAP.size() > 0)
    {
      int size = ssidSet.listAP.size();
      // The button is hidden exactly when the first access point's level is -1000. With levels
      // [-1000, -60] it is hidden at n=0 and the loop breaks at n=1. With [-60, -1000] the loop
      // breaks at once and the button stays visible.
      for (int n = 0; n < size; n++)
      {
        WifiHelper.getInstance().getCurrentWifiInfo();
        Log.d("LOG", "ssidModelApp.listAP.get(index).level =" + ssidSet.listAP.get(n).level);
        // the connect button stays hidden while the leading access points report a level of -1000
        if (ssidSet.listAP.get(n).level != -1000)
          break;
        this.connectButton.setVisibility(View.GONE);
      }
    }
    else
    {
      this.connectButton.setVisibility(View.GONE);
    }
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    // The popup takes 11/12 of the display width, for example 990 px on a 1080 px display.
    int window_width = windowManager.getDefaultDisplay().getWidth() * 11 / 12;
    int window_height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.popupWindow = new PopupWindow(view, window_width, window_height);
    this.popupWindow.setFocusable(false);
    this.popupWindow.setOutsideTouchable(true);
    // PopupWindow needs a background drawable for outside touches to dismiss it.
    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    context.getSystemService(Context.WINDOW_SERVICE);
    // Placed at the bottom of the anchor's window, 20 px up from the edge.
    this.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 20);
  }

  private static void postConnectRequest(SSIDSet set)
  {
    EventModel event = new EventModel();
    event.optType = 1000;
    event.reason = ConnectNewFragment.CONNECT_REASON;
    event.bundle = new Bundle();
    SSIDListModelAllListAP aps = new SSIDListModelAllListAP();
    // The access points are copied into a new SSIDListModelAllListAP, so the event carries its own
    // list rather than the set's.
    if (aps.data == null)
      aps.data = new ArrayList();
    aps.data.addAll(set.listAP);
    event.bundle.putSerializable("SSID_AP", aps);
    event.bundle.putBoolean("otherwifi", false);
    event.bundle.putInt("isAuthentication", 1);
    EventBus.getDefault().post(event);
  }
}
