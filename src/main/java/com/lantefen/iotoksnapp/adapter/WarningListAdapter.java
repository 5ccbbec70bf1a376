/*
 * Binds an ArrayList of WarningInfo records to alert rows showing location, monitored item, date,
 * element reading and an element icon. The adapter holds the caller's own list, so count, items
 * and row contents follow its current state each time the list view asks again. Each row view is
 * built once, and a holder kept in the view's tag reuses it when the row is recycled.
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
import com.lantefen.iotoksnapp.info.WarningInfo;

import java.util.ArrayList;

public class WarningListAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<WarningInfo> mWarningList;

    public WarningListAdapter(Context context, ArrayList<WarningInfo> warningList) {
        this.mContext = context;
        this.mWarningList = warningList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object getItem(int position) {
        return mWarningList.get(position);
    }

    @Override
    public int getCount() {
        return mWarningList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is filled only for a newly inflated row. For a recycled row it is replaced by
        // the holder saved in the tag, so the findViewById lookups run once per row view rather
        // than on every bind.
        ViewHolder viewHolder =  new ViewHolder();
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_warning_item, parent, false);
            viewHolder.location = (TextView)convertView.findViewById(R.id.warning_item_location);
            viewHolder.envProject = (TextView)convertView.findViewById(R.id.warning_item_project);
            viewHolder.date = (TextView)convertView.findViewById(R.id.warning_item_date);
            viewHolder.envData = (TextView)convertView.findViewById(R.id.warning_item_element_data);
            viewHolder.envImage = (ImageView)convertView.findViewById(R.id.warning_item_element_image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if(!mWarningList.get(position).equals("")) {
            // The element icon is applied with setBackgroundResource, so getmElementImg must
            // return a drawable resource ID rather than an image object.
            viewHolder.envImage.setBackgroundResource(mWarningList.get(position).getmElementImg());
            viewHolder.location.setText(mWarningList.get(position).getmLocation());
            viewHolder.envProject.setText(mWarningList.get(position).getmProject());
            viewHolder.date.setText(mWarningList.get(position).getmDate());
            viewHolder.envData.setText(mWarningList.get(position).getmElementNum());
        }
        return convertView;
    }

    class ViewHolder {
        public TextView location;
        public TextView envProject;
        public TextView envData;
        public TextView date;
        public ImageView envImage;
    }

}
