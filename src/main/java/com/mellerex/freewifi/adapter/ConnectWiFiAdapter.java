/*
 * List adapter for the connect screen. Each row shows an SSIDSet's name, address, distance in
 * metres and a logo chosen by partnerId. Tapping a row reads its ViewHolder from the view tag and
 * passes the matching SSIDSet to the registered OnSsidSelectListener. Row layout and binding are
 * supplied through the two WhiteBackgroundAdapter overrides.
 */
package com.mellerex.freewifi.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.adapter.base.WhiteBackgroundAdapter;
import com.mellerex.freewifi.models.ssid.SSIDSet;

import java.util.List;

/**
 * @功能 连接界面适配器
 */
public final class ConnectWiFiAdapter extends
        WhiteBackgroundAdapter<SSIDSet> {
    Activity activity = null;


    public ConnectWiFiAdapter(Activity context,
                              List<SSIDSet> data) {
        super(context, data);
        activity = context;
    }


    @Override
    public final int getItemLayoutId() {

        return R.layout.vw_connectwifi_adapter;
    }

    @Override
    public final View bindView(final int position, View convertView, final com.mellerex.freewifi.util.ViewHolder holder) {
        TextView ssidname = (TextView) holder.findView(R.id.tv_wifiname);
        TextView address = (TextView) holder.findView(R.id.tv_wifilocation);
        TextView distance = (TextView) holder.findView(R.id.tv_wifidistance);
        ImageView signal_img = (ImageView) holder.findView(R.id.img_signal);
        // Stores the row index in the holder. The click listener picks the item by
        // holder.position, so it must be refreshed on every bind of a recycled view.
        holder.position = position;
        convertView.setOnClickListener(itemClickListener);
        SSIDSet wifi = data.get(position);
        int level = data.get(position).getLevel();
        Log.d(TAG, new StringBuilder().append(level).toString());
        distance.setText("距离" + data.get(position).distance + "米");
        ssidname.setText(wifi.ssidName);
        address.setText(wifi.address );
        // partnerId 0 shows the free logo; any other value, for example 3, shows the second logo.
        if (wifi.partnerId==0)
            signal_img.setImageResource(R.drawable.icon_mark_free_logo);
        else
            signal_img.setImageResource(R.drawable.icon_chinanet_logo);
        return convertView;
    }

    private static String TAG = "ConnectWiFiAdapter";
    OnSsidSelectListener listener = null;

    public final void setListener(OnSsidSelectListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            activity.onBackPressed();
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {

            com.mellerex.freewifi.util.ViewHolder viewHolder = (com.mellerex.freewifi.util.ViewHolder) v.getTag();
            // Does nothing when the row has no ViewHolder tag or no listener has been set.
            if (viewHolder != null && listener != null) {
                listener.onSsidSelected(data.get(viewHolder.position));
            }

        }
    };
}
