/*
 * Binds ControlEquipInfo records to rows that show a name, a state and an operation icon. It
 * reports taps on the icon to one optional onItemOperationListener by row position. The listener
 * field is read at click time, so it can be set after the adapter is attached. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.iotoksnapp.ControlEquipInfo;
import com.lantefen.iotoksnapp.R;

import java.util.ArrayList;

/**
 * 控制设备列表：名称、状态和可点击的操作图标
 */
public class ControlEquipAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ControlEquipInfo> mControlList;
    private onItemOperationListener mOnItemOperationListener;

    public ControlEquipAdapter(Context context, ArrayList<ControlEquipInfo> controlList) {
        mContext = context;
        mControlList = controlList;
    }

    /**
     * Callback for taps on a row's operation icon. It receives the position in the list the
     * adapter holds.
     */
    public interface onItemOperationListener {
        void onOperationClick(int position);
    }

    public void setOnItemOperationListener(onItemOperationListener listener) {
        mOnItemOperationListener = listener;
    }

    @Override
    public int getCount() {
        return mControlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mControlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_control_item, parent, false);
            holder = new ViewHolder();
            holder.equip = (TextView) convertView.findViewById(R.id.control_item_name);
            holder.state = (TextView) convertView.findViewById(R.id.control_item_state);
            holder.operation = (ImageView) convertView.findViewById(R.id.control_item_operation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ControlEquipInfo info = mControlList.get(position);
        holder.equip.setText(info.getmEquip());
        holder.state.setText(info.getmState());
        holder.operation.setImageResource(info.getmOperation());
        // The click listener is replaced on every bind, so a recycled icon reports the position of
        // its current row, not the one it was first inflated for.
        holder.operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mOnItemOperationListener != null) {
                    mOnItemOperationListener.onOperationClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView equip, state;
        ImageView operation;
    }
}
