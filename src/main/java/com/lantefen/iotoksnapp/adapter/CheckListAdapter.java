/*
 * Binds CheckInfo records to list rows that show an icon, a name, a unit, a value, a date, a time
 * and a range line. The adapter keeps the caller's list itself, not a copy, and row count and
 * content come from it on each call. getView reuses recycled rows through a ViewHolder stored in
 * the view's tag.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.info.CheckInfo;

import java.util.ArrayList;

/**
 * 监测数据列表：图标、名称、单位、数值、日期时间和上下限
 */
public class CheckListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CheckInfo> mCheckList;

    public CheckListAdapter(Context context, ArrayList<CheckInfo> checkList) {
        mContext = context;
        mCheckList = checkList;
    }

    @Override
    public int getCount() {
        return mCheckList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCheckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. Recycled rows get their holder
        // back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_check_item, parent, false);
            holder = new ViewHolder();
            holder.typeImage = (ImageView) convertView.findViewById(R.id.check_item_image);
            holder.typeText = (TextView) convertView.findViewById(R.id.check_item_name);
            holder.typeUnit = (TextView) convertView.findViewById(R.id.check_item_unit);
            holder.data = (TextView) convertView.findViewById(R.id.check_item_data);
            holder.date = (TextView) convertView.findViewById(R.id.check_item_date);
            holder.time = (TextView) convertView.findViewById(R.id.check_item_time);
            holder.range = (TextView) convertView.findViewById(R.id.check_item_range);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CheckInfo info = mCheckList.get(position);
        holder.typeImage.setImageResource(info.getmtypeImg());
        holder.typeText.setText(info.getmtypeText());
        holder.typeUnit.setText(info.getMtypeUnit());
        // A null value shows "--". Any other value goes through String.valueOf.
        holder.data.setText(info.getmData() == null ? "--" : String.valueOf(info.getmData()));
        holder.date.setText(info.getmDate());
        holder.time.setText(info.getmTime());
        // Each missing bound shows "--" on its own. For example, upper 50 and lower null give
        // "上限:50  下限:--".
        holder.range.setText("上限:" + (info.getmRangeUp() == null ? "--" : info.getmRangeUp())
                + "  下限:" + (info.getmRangeDown() == null ? "--" : info.getmRangeDown()));
        return convertView;
    }

    class ViewHolder {
        ImageView typeImage;
        TextView typeText, typeUnit, data, date, time, range;
    }
}
