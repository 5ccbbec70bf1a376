/*
 * Fragment that POSTs the company id held in LoginSupport to the server's device list endpoint
 * through the application-wide Volley queue, turns the JSON array reply into ManageAllInfo rows
 * and shows them in a ListView via ManageAllAdapter. A fetch runs whenever the view is created,
 * and the isGetData flag lets onResume or an entering animation trigger a refresh again after the
 * fragment was paused or animated out. Network failures are mapped to toasts by their exact Volley
 * error class.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.adapter.ManageAllAdapter;
import com.lantefen.iotoksnapp.info.ManageAllInfo;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageAll extends Fragment {

    private Context mContext;
    private View view;
    private ListView manageAllListView;
    private ManageAllAdapter mManageAllAdapter = null;
    /**
     * Built once when the fragment is constructed, so it uses whatever LoginSupport.ServerUrl
     * holds at that time.
     */
    private String ManageDataUrl = LoginSupport.ServerUrl+"mobile/login/getAll";
    private String TAG = "ManageAll";
    private RequestQueue requestQueue;
    /**
     * True once a fetch has been issued for the current visible period; onPause and an exit
     * animation clear it, so onResume and an entering animation each start a fetch only when it is
     * false.
     */
    private boolean isGetData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_manage_all,container,false);
        initView();
        // This fetch does not set isGetData, so the later onResume check still finds it false.
        initManageAllData();
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(enter){
            if(!isGetData){
                isGetData = true;
                initManageAllData();
            }
        }else{
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isGetData) { //未获取数据时，去获取数据
            initManageAllData();
            isGetData = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void initView(){
        mContext = getActivity();
        manageAllListView = (ListView)view.findViewById(R.id.list_manage_all);

    }

    private void initManageAllData(){
        // Uses the single queue created in MyApplication.onCreate instead of making a new one per
        // request.
        requestQueue = MyApplication.getHttpQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ManageDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.print("设备管理 response---" + response);
                    ArrayList<ManageAllInfo> data = new ArrayList<>();
                    // The reply must be a JSON array of objects; any parse failure, missing key or
                    // non-numeric time lands in the catch below and discards the whole list.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String equip = jsonObject.getString("qysbmc");//设备名称
                        String loc = jsonObject.getString("areaName"); //安装位置
                        String date = jsonObject.getString("qysbcreatetime"); //创建时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyy.MM.dd");
                        // The creation time is read as milliseconds since the epoch; the
                        // three-letter year pattern still prints the full year, e.g. four digits,
                        // and the result depends on the device time zone.
                        String disDate = sdf.format(new Date(Long.parseLong(date)));
                        ManageAllInfo mainfo = new ManageAllInfo();
                        mainfo.setmEquip(equip == null?"":equip);
                        mainfo.setmLocation(loc == null?"":loc);
                        mainfo.setmDate(disDate == null?"":disDate);
                        data.add(mainfo);
                    }
                    // An empty array leaves the current adapter in place, so the list keeps
                    // showing the previous rows.
                    if(data.size()>0) {
                        mManageAllAdapter = new ManageAllAdapter(data, mContext);
                        manageAllListView.setAdapter(mManageAllAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley returned error________________:" + error);
                // Compares exact classes, not instanceof, so a subclass such as NoConnectionError
                // matches only its own branch; that branch, ParseError and the plain VolleyError
                // case log without any toast.
                Class vClass = error.getClass();
                if (vClass == AuthFailureError.class) {
                    Log.d(TAG, "AuthFailureError");
                    Toast.makeText(mContext, "未授权", Toast.LENGTH_LONG).show();

                } else if (vClass == NetworkError.class) {
                    Log.d(TAG, "NetworkError");
                    Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_LONG).show();
                } else if (vClass == NoConnectionError.class) {
                    Log.d(TAG, "NoConnectionError");

                } else if (vClass == ServerError.class) {
                    Log.d(TAG, "ServerError");
                    Toast.makeText(mContext, "服务器未知错误", Toast.LENGTH_LONG).show();

                } else if (vClass == TimeoutError.class) {
                    Log.d(TAG, "TimeoutError");
                    Toast.makeText(mContext, "连接超时", Toast.LENGTH_LONG).show();

                } else if (vClass == ParseError.class) {
                    Log.d(TAG, "ParseError");
                } else if (vClass == VolleyError.class) {
                    Log.d(TAG, "General error");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The body carries a single form parameter taken from the static
                // LoginSupport.CompanyId when the request is sent.
                param.put("qyid",LoginSupport.CompanyId);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }


}
