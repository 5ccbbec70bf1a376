/*
 * A LocationManageAdapter that shows "qysbmc" in each row's android.R.id.text1 view instead of
 * "qyareaname".
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 设备选择：每行显示 "qysbmc"
 */
public class equipManageAdapter extends LocationManageAdapter<String> {

    public equipManageAdapter(Context context, List<Map<String, Object>> list, int layout) {
        super(context, list, layout, "qysbmc");
    }
}
