/*
 * Lists the company's devices, each with a picture and a description. onCreate sets up the toolbar
 * and list, then calls initDeviceData. initDeviceData posts qyid to getAll and builds a
 * ProductInfo for each element of the returned JSON array. It then installs a ProductListAdapter.
 * The request runs once per creation of the screen.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.adapter.ProductListAdapter;
import com.lantefen.iotoksnapp.info.ProductInfo;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的设备：企业的设备列表，每个设备一张图片和描述
 */
public class MyDeviceActivity extends BackToolbarActivity {
    private static final String TAG = "MyDeviceActivity";
    private ListView productListView;
    /**
     * Captured when the activity object is constructed, using the LoginSupport.ServerUrl of that
     * moment.
     */
    private String deviceUrl = LoginSupport.ServerUrl + "mobile/login/getAll";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_device);
        initToolbar(R.id.device_toolbar);
        productListView = (ListView) findViewById(R.id.list_product);
        initDeviceData();
    }

    private void initDeviceData() {
        StringRequest request = new StringRequest(Request.Method.POST, deviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LinkedList<ProductInfo> productList = new LinkedList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject node = (JSONObject) array.get(i);
                        ProductInfo info = new ProductInfo();
                        info.setProductId(node.getString("qysbid"));
                        // Name and area are joined with full-width parentheses. For example,
                        // qysbmc "Pump" and areaName "A1" give "Pump（A1）".
                        info.setProductDescribe(node.getString("qysbmc") + "（" + node.getString("areaName") + "）");
                        // qysbpic is appended to ServerUrl as a relative path. A value that does
                        // not form a valid URL throws and aborts the entire list.
                        info.setUrl(new URL(LoginSupport.ServerUrl + node.getString("qysbpic")));
                        productList.add(info);
                    }
                    productListView.setAdapter(new ProductListAdapter(MyDeviceActivity.this, productList));
                } catch (Exception e) {
                    // Any parse failure leaves the list without a new adapter. Errors are only
                    // printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "device list error---" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // The company id is the only parameter. Its value comes from LoginSupport at send
                // time.
                map.put("qyid", LoginSupport.CompanyId);
                return map;
            }
        };
        MyApplication.getHttpQueue().add(request);
    }
}
