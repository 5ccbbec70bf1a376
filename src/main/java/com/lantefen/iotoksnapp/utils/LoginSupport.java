/*
 * Posts the user's name and password as form fields to the platform login endpoint through the
 * app's shared Volley queue. On a success code it stores the returned company id in a static field
 * and through SharedHelper, opens the home screen and finishes the calling activity. Any other
 * reply shows a wrong-credentials toast, and transport errors show a network-error toast. The
 * server address is kept in static fields that other code reads.
 */
package com.lantefen.iotoksnapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.MyApplication;
import com.lantefen.iotoksnapp.SharedHelper;
import com.lantefen.iotoksnapp.UserInfo;
import com.lantefen.iotoksnapp.home.MainHomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录平台服务器，并保存平台地址与企业id
 */
public class LoginSupport {
    private static final String TAG = "LoginSupport";
    /**
     * 平台服务器地址，默认指向本机；ServerUrl 与 WebSocket 地址都跟随它
     */
    public static String ServerIp = "127.0.0.1";
    /**
     * Computed once when the class is initialised, from ServerIp's initial value, so assigning
     * ServerIp later does not change ServerUrl.
     */
    public static String ServerUrl = "http://" + ServerIp + ":9080/";
    /**
     * 当前用户所在企业id（qyid）
     */
    public static String CompanyId;

    private Activity mActivity;
    /**
     * Taken from ServerUrl when the object is created, so a changed ServerUrl only affects
     * LoginSupport objects created afterwards.
     */
    private String loginUrl = ServerUrl + "mobile/login/login";

    public LoginSupport(Activity activity) {
        mActivity = activity;
    }

    public void LoginToServer() {
        StringRequest request = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "login response---" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply's success field must equal the string "00". A missing field or a
                    // non-JSON reply throws and lands in the catch, which only prints the stack
                    // trace and shows no toast.
                    if (jsonObject.getString("success").equals("00")) {
                        CompanyId = jsonObject.getString("qyid");
                        new SharedHelper(mActivity).saveQy(CompanyId);
                        mActivity.startActivity(new Intent(mActivity, MainHomeActivity.class));
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity, "账号或者密码错误", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "login error---" + error);
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the credentials are read from
                // UserInfo at send time, not when the request is created.
                Map<String, String> map = new HashMap<>();
                map.put("username", UserInfo.getUsername());
                map.put("password", UserInfo.getPassword());
                return map;
            }
        };
        MyApplication.getHttpQueue().add(request);
    }
}
