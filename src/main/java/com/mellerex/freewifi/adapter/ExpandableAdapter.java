/*
 * Backs an IphoneTreeView whose groups are NewSSIDSet entries, each holding SSIDSet children shown
 * as Wi-Fi rows. Group titles come from groupNames, indexed by each group's type. This applies
 * both to group rows and to the pinned header that the tree view requests through
 * getTreeHeaderState and configureTreeHeader. Child rows show a name, a lock, an access point type
 * icon and a signal icon picked by WifiHelper.toSignalLevel. Both row kinds reuse inflated views
 * through holders stored in the view tag, and ids are positions.
 */
package com.mellerex.freewifi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.ssid.NewSSIDSet;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.views.expandableListview.IphoneTreeView;
import com.mellerex.freewifi.views.expandableListview.TreeViewListener;
import com.mellerex.freewifi.wifimgr.WifiHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @功能 定义一个适配器
 */
public final class ExpandableAdapter extends BaseExpandableListAdapter implements TreeViewListener {

    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    private String[] groupNames = null;
    private List<NewSSIDSet> groups = null;
    private Context context;
    private IphoneTreeView treeView;


    public ExpandableAdapter(Context context, IphoneTreeView treeView, String[] groupNames, List<NewSSIDSet> groups) {
        this.context = context;
        this.treeView = treeView;
        this.groupNames = groupNames;
        this.groups = groups;
    }

    // 返回值说明
    // PINNED_HEADER_GONE： 0

    // PINNED_HEADER_VISIBLE：1
    // PINNED_HEADER_PUSHED_UP：2
    @Override
    public final int getTreeHeaderState(int groupPosition, int childPosition) {
        // A child at the last index of its group returns 2 (pushed up); for example, childPosition
        // 2 in a group of 3. For groupPosition -1 the count is forced to -1, so only childPosition
        // -2 would give 2 there. An empty group has count 0, so its group row (childPosition -1)
        // also returns 2.
        int childCount = getChildrenCount(groupPosition);
        if (-1 == groupPosition) {
            childCount = -1;
        }
        if (childPosition == childCount - 1) {
            return 2;
        }
        // Returns 0 only for group -1 with childPosition -1 when the tree view reports that group
        // as not expanded; every other case falls through to 1.
        if (childPosition == -1 && -1 == groupPosition && !treeView.isGroupExpanded(groupPosition)) {
            return 0;
        }

        return 1;
    }

    @Override
    public final void configureTreeHeader(View header, int groupPosition) {
        // Group -1 gets fixed text; a real group also gets the grey background before its title is
        // set.
        if (groupPosition == -1) {
            ((TextView)header.findViewById(R.id.group_name)).setText("ssssssssss");
        } else {
            header.setBackgroundColor(Color.parseColor("#D6D9DE"));
            // type must be a valid index into groupNames.
            int type = groups.get(groupPosition).type;
            ((TextView)header.findViewById(R.id.group_name)).setText(groupNames[type]) ;
        }

    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns null for a missing list or a group index past the end; otherwise the NewSSIDSet
        // decides what the child index maps to.
        if (groups == null || groupPosition >= groups.size()) {
            return null;
        }

        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("NewApi")
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Inflates with a null parent and looks each view up once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_wifi_child, null);
            holder = new ChildViewHolder(this);
            holder.lockIcon = (ImageView) convertView
                    .findViewById(R.id.img_lock);
            holder.signalIcon = (ImageView) convertView
                    .findViewById(R.id.img_signal);
            holder.apTypesLayout = (LinearLayout) convertView.findViewById(R.id.lay_ap_types);
            holder.mapText = (TextView) convertView.findViewById(R.id.tv_map);
            holder.wifiName = (TextView) convertView
                    .findViewById(R.id.tv_wifiname);
            holder.apTypeIcon = (ImageView) convertView.findViewById(R.id.img_aptype_icon);
            holder.wifiTypeIcon = (ImageView) convertView.findViewById(R.id.icon_wifi_types);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        SSIDSet item = (SSIDSet) getChild(groupPosition, childPosition);
        holder.wifiName.setText(item.ssidName);
        
        
        // Resets the icons on every bind, because a recycled row keeps the visibility of whichever
        // item it showed before.
        holder.lockIcon.setVisibility(View.GONE);
        holder.wifiTypeIcon.setVisibility(View.VISIBLE);
        
        
        // APType -1 shows the lock and then falls through to default, which hides the type layout
        // and icon. Types 0 and 2 set their own icons and keep the type icon visible. Any other
        // value, such as 1, takes default.
        switch (item.APType) {
			case -1:
				// 显示锁标签，然后同默认情况一样隐藏类型标签与图标
				holder.lockIcon.setVisibility(View.VISIBLE);
			default:
				holder.apTypesLayout.setVisibility(View.GONE);
				holder.wifiTypeIcon.setVisibility(View.GONE);
			
				break;
			case 0:
				// 机构 
				holder.apTypesLayout.setVisibility(View.GONE);
				holder.mapText.setText(R.string.str_ap_gov);
				// 隐藏标签
				holder.apTypesLayout.setVisibility(View.GONE);
				// 设置左侧图标
				holder.wifiTypeIcon.setImageResource(R.drawable.icon_wifi_exclusive_net);
				break;
			case 2:
				// 协作
				holder.apTypesLayout.setVisibility(View.GONE);
				holder.wifiTypeIcon.setImageResource(R.drawable.icon_wifi_collaborate_net);
				break;
        }
        
        // Levels 0 to 4 each pick a signal drawable; any other value leaves the icon from an
        // earlier bind.
        switch (WifiHelper.toSignalLevel(item.signalLevel)) {
            case 0:
                holder.signalIcon.setImageResource(R.drawable.wifi_nosignal);
                break;
            case 1:
                holder.signalIcon.setImageResource(R.drawable.wifi_signal_one);
                break;
            case 2:
                holder.signalIcon.setImageResource(R.drawable.wifi_signal_two);
                break;
            case 3:
                holder.signalIcon.setImageResource(R.drawable.wifi_signal_three);
                break;
            case 4:
                holder.signalIcon.setImageResource(R.drawable.wifi_signal_full);
                break;
        }
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {

        // Negative indexes, including the -1 used by getTreeHeaderState, give 0 children.
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }

        return groups.get(groupPosition).getSize();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        if (groups == null) return 0;
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_wifi_group, null);
            holder = new GroupViewHolder(this);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        // With an empty list the name is hidden instead of being indexed.
        if (groups != null && groups.size() > 0) {
        	holder.groupName.setVisibility(View.VISIBLE);
            int type = groups.get(groupPosition).type;
        	holder.groupName.setText(groupNames[type]) ;
        } else {
        	holder.groupName.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids equal positions, as returned by getChildId and getGroupId.
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
