/*
 * Feeds a list view with one row per LockInfo, showing its title, an icon that AppUtils looks up
 * from its subtitle, and a switch. Recycled rows keep their child views in a ViewHolder stored as
 * the row's tag. The switch state comes from checkedStates, keyed by the LockInfo's own position
 * value.
 */
package com.sybenia.gesturelock.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.b.LockInfo;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter's constructor replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater;

    private Context context;

    private ArrayList apps = new ArrayList();
    /**
     * get returns false for any key never stored, so switches show unchecked until an entry is
     * put.
     */
    private SparseBooleanArray checkedStates;

    public AppAdapter (Context mContext, ArrayList<LockInfo> apps) {
        this.context = mContext;
        this.apps = apps;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself; getView reads the LockInfo straight from apps.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView icon;
        public Switch toggle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        rowView = convertView;
        final ViewHolder viewHolder;
        // A null convertView means a fresh row: inflate it and cache its child views in the tag;
        // otherwise reuse the cached holder.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.dls_app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.app_name);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.app_icon);
            viewHolder.toggle = (Switch) rowView.findViewById(R.id.switchButton);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LockInfo appInfo = (LockInfo) apps.get(position);
        viewHolder.name.setText(appInfo.getTitle());
        viewHolder.icon.setImageDrawable(AppUtils.getAppIcon(context, appInfo.getSubtitle()));
        // Keyed by LockInfo.getPosition(), not by the row index.
        viewHolder.toggle.setChecked(checkedStates.get(appInfo.getPosition()));
        return rowView;
    }
}
