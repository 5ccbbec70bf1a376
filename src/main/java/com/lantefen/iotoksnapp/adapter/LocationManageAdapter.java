/*
 * Shows one text field from each map in a list. The public constructor uses key "qyareaname", and
 * subclasses can pick another key. The given layout must contain a TextView with id
 * android.R.id.text1, and each row puts the chosen key's value there.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 区域选择：每格显示 "qyareaname"
 */
public class LocationManageAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;
    private int mLayout;
    private String mKey;

    public LocationManageAdapter(Context context, List<Map<String, Object>> list, int layout) {
        // The public form fixes the key to "qyareaname". Other keys go through the protected
        // constructor.
        this(context, list, layout, "qyareaname");
    }

    /**
     * key 为每行显示的字段，显示在布局的 android.R.id.text1 中
     */
    protected LocationManageAdapter(Context context, List<Map<String, Object>> list, int layout, String key) {
        mContext = context;
        mList = list;
        mLayout = layout;
        mKey = key;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        // The view is looked up again on every bind, since there is no holder. A map without the
        // key shows the text "null", because String.valueOf(null) gives that.
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(String.valueOf(mList.get(position).get(mKey)));
        return convertView;
    }
}
