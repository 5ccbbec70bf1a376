/*
 * Stores the account name, password and company id in the private preferences file "mysp". Every
 * method fetches the preferences from the stored Context, so an instance holds no cached values.
 * Reads return maps keyed by the same names the writes use.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用 SharedPreferences 保存账号、密码和企业id
 */
public class SharedHelper {
    private static final String SP_NAME = "mysp";
    private Context mContext;

    public SharedHelper(Context mContext) {
        this.mContext = mContext;
    }

    //保存账号、密码
    public void save(String username, String passwd) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("username", username);
        editor.putString("passwd", passwd);
        // apply writes asynchronously, so save returns before the data reaches disk.
        editor.apply();
    }

    //读取账号、密码
    public Map<String, String> read() {
        SharedPreferences sp = getPreferences();
        Map<String, String> data = new HashMap<>();
        // A missing entry reads back as "", so callers never get null values from read.
        data.put("username", sp.getString("username", ""));
        data.put("passwd", sp.getString("passwd", ""));
        return data;
    }

    //保存企业id
    public void saveQy(String qyid) {
        getPreferences().edit().putString("qyid", qyid).apply();
    }

    //读取企业id
    public HashMap<String, Object> readQy() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("qyid", getPreferences().getString("qyid", ""));
        return data;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
