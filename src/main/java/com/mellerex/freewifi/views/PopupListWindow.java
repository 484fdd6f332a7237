/*
 * PopupWindow that shows a ListView from an inflated layout. Its width is three quarters of the
 * screen's shorter side, and its height wraps the content. Each show override dims the owning
 * activity's window to half alpha. PopupDismissListener restores full alpha on dismiss, so showing
 * and dismissing always pair up. setAdapter and setOnItemClickListener keep the value and hand it
 * straight to the list.
 */
package com.mellerex.freewifi.views;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mellerex.freewifi.R;

public final class PopupListWindow extends PopupWindow {
    private final int margin = 25;
    private final int offset = 2;// 区分偏移量

    private Activity activity = null;
    private View contentView = null;
    private ListView listView = null;
    private LinearLayout bgLayout = null;

    private int maxItems = 2;

    private ListAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    public PopupListWindow(Activity activity) {
        super();
        this.activity = activity;
        // The layout is inflated without a parent; listView and bgLayout are looked up from it
        // once here.
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.view_listview_popupwindow, null);
        setContentView(contentView);
        listView = (ListView) contentView.findViewById(R.id.listview);
        bgLayout = (LinearLayout) contentView.findViewById(R.id.popupwindow_bg);
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Uses the shorter screen side in either orientation. For example, 1080 x 1920 gives 1080,
        // so the width becomes 810.
        int width = dm.widthPixels;
        // 取屏幕较短的一边
        if (height > width) {
            height = width;
        }
        this.setWidth((height * 3) / 4);
        this.setHeight(height);
        // The height set just above is replaced by WRAP_CONTENT, so the popup is as tall as its
        // list.
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        update();
        if (adapter != null) {
            setAdapter(adapter);
        }
        if (itemClickListener != null) {
            this.setOnItemClickListener(itemClickListener);
        }
        // Focusable and outside touchable, together with the background drawable, let a tap
        // outside close the popup, which runs the dismiss listener and undoes the dimming.
        this.setFocusable(true);
        this.setOutsideTouchable(true);//外部区域也可响应触摸
        this.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_write));
        this.setOnDismissListener(new PopupDismissListener(this));
    }

    // 设置窗口的背景透明效果
    void dimWindow(boolean shouldDim) {
        // Changes the alpha of the whole activity window behind the popup: 0.5 while dimmed, 1
        // when restored.
        WindowManager.LayoutParams glp = activity.getWindow().getAttributes();
        if (shouldDim) {
            glp.alpha = 0.5f; // 设置背景透明
        } else {
            glp.alpha = 1f; // 设置不透明
        }
        activity.getWindow().setAttributes(glp);// 设置透明度的效果
    }

    /**
     * Stores the listener and applies it to the list at once.
     */
    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Stores the adapter and sets it on the list at once, so items show the next time the list
     * lays out.
     */
    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void showAsDropDown(View anchor) {
        // Each show override first shows the popup, then dims the window behind it.
        super.showAsDropDown(anchor);
        dimWindow(true);
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        dimWindow(true);
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dimWindow(true);
    }   
}
