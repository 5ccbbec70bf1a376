/*
 * Binds ManageAllInfo records to rows that show the device, the install location and the creation
 * date. Rows are recycled through a ViewHolder in the view's tag. The adapter keeps the caller's
 * list, not a copy.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.info.ManageAllInfo;

import java.util.ArrayList;

/**
 * 设备管理列表：设备、安装位置和创建日期
 */
public class ManageAllAdapter extends BaseAdapter {

    private ArrayList<ManageAllInfo> mList;
    private Context mContext;

    /**
     * Unlike the other adapters, the list comes first and the context second.
     */
    public ManageAllAdapter(ArrayList<ManageAllInfo> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up. A recycled row reuses the holder set on it
        // here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_manage_all_item, parent, false);
            holder = new ViewHolder();
            holder.equip = (TextView) convertView.findViewById(R.id.manage_item_equip);
            holder.location = (TextView) convertView.findViewById(R.id.manage_item_location);
            holder.date = (TextView) convertView.findViewById(R.id.manage_item_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ManageAllInfo info = mList.get(position);
        holder.equip.setText(info.getmEquip());
        holder.location.setText(info.getmLocation());
        holder.date.setText(info.getmDate());
        return convertView;
    }

    class ViewHolder {
        TextView equip, location, date;
    }
}
