/*
 * Fetches the company's alarm list and shows it in a ListView. initWarningData posts qyid to
 * getWarnNotify through the shared Volley queue. The response listener turns the JSON array into
 * WarningInfo rows and installs a new WarningListAdapter. The fetch runs when the view is created
 * and again each time the fragment is un-hidden, so a parent that hides and shows it gets fresh
 * data on every return.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.adapter.WarningListAdapter;
import com.lantefen.iotoksnapp.info.WarningInfo;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预警：企业的报警信息列表
 */
public class FragmentWarning extends Fragment {

    private static final String TAG = "FragmentWarning";
    private ListView warningListView;
    /**
     * The URL is built once, when the fragment object is created, from the LoginSupport.ServerUrl
     * value at that moment.
     */
    private String warningUrl = LoginSupport.ServerUrl + "mobile/login/getWarnNotify";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagewarning, container, false);
        warningListView = (ListView) view.findViewById(R.id.list_warning);
        initWarningData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetch only when the page becomes visible; becoming hidden needs no data.
        if (!hidden) {
            initWarningData();
        }
    }

    private void initWarningData() {
        StringRequest request = new StringRequest(Request.Method.POST, warningUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<WarningInfo> warningList = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    // Each "time" is read as epoch milliseconds and formatted with this pattern in
                    // the device's default time zone. A non-numeric time throws and ends the whole
                    // parse.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = (JSONObject) array.get(i);
                        // A flag of "up" in any case gets the warn_up icon. Any other value,
                        // including an empty string, gets warn_low.
                        String flag = info.getString("flag");
                        WarningInfo warning = new WarningInfo();
                        warning.setmLocation(info.getString("areaName"));
                        warning.setmProject(info.getString("name"));
                        warning.setmDate(formatter.format(new Date(Long.parseLong(info.getString("time")))));
                        // Value and unit are joined with no space. For example, data "36.5" and
                        // unit "mg" give "36.5mg".
                        warning.setmElementNum(info.getString("data") + info.getString("qysbcjunit"));
                        //超高、超低各用一个图标
                        warning.setmElementImg(flag.toLowerCase().equals("up") ? R.drawable.warn_up : R.drawable.warn_low);
                        warningList.add(warning);
                    }
                    warningListView.setAdapter(new WarningListAdapter(getActivity(), warningList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "warning list error---" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // CompanyId is read when Volley builds the request body, not when the request
                // object is created.
                map.put("qyid", LoginSupport.CompanyId);
                return map;
            }
        };
        MyApplication.getHttpQueue().add(request);
    }
}
