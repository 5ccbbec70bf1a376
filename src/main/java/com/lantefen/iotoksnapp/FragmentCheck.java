/*
 * Shows a list of sensor readings fetched from the server and lets the user narrow it to one
 * device through two chained dialogs. initCheckData posts to the getCj endpoint, turns each
 * device's cjData array into CheckInfo rows and hands them to a CheckListAdapter; tapping a row
 * opens EnvDataLevelActivity with that reading's fields. Tapping the header opens an area grid
 * filled by getLocationData, an area tap opens a device list filled by getEquipData, and a device
 * tap stores qysbId, closes both dialogs and reloads. The qysbId field is the shared state that
 * switches later initCheckData requests from company id to device id.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.adapter.CheckListAdapter;
import com.lantefen.iotoksnapp.adapter.LocationManageAdapter;
import com.lantefen.iotoksnapp.adapter.equipManageAdapter;
import com.lantefen.iotoksnapp.info.CheckInfo;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every Volley listener here writes fields and views directly, so the shared request queue has to
 * deliver responses on the main thread.
 */
public class FragmentCheck extends Fragment {

    private String TAG = "FragmentCheck";
    /**
     * Root of the inflated layout; bindView looks up all list and header views through it.
     */
    private View view;

    private ListView checkListView;
    private CheckListAdapter mCheckAdapter = null;
    /**
     * Holds the rows built from the latest readings response; it is replaced per response, not
     * appended to.
     */
    private ArrayList<CheckInfo> mCollectDataList;

    private GridView LocationGridView;
    private ListView equipListView;

    private AlertDialog alertLocationDialog;
    private AlertDialog alertEquipDialog;
    /**
     * The two map lists back the dialog adapters, and each dialog's click handler indexes them by
     * position, so a list must not change after its adapter is built.
     */
    LocationManageAdapter<String> mAdapter;
    equipManageAdapter mEquipAdapter;
    List<Map<String, Object>> mapLocationList;
    List<Map<String, Object>> mapEquipList;

    /**
     * Set by the area click and read by getEquipData's params and its empty-result toast.
     */
    private String areaName;
    private String areaId;
    /**
     * Null until the user picks a device in the equipment dialog; from then on it is the id
     * initCheckData sends.
     */
    private String qysbId;
    private String qysbName;

    private LinearLayout llLocationChoose;
    private TextView LocationChooseText;
    private ImageView BtnLocation;   // location choose

    private RequestQueue requestQueue;
    /**
     * Both URLs are concatenated once when the fragment is constructed, from
     * LoginSupport.ServerUrl as it stands at that moment.
     */
    String locationUrl = LoginSupport.ServerUrl + "mobile/login/getArea";  // get location
    String collectDataUrl = LoginSupport.ServerUrl + "mobile/login/getCj";   // get info

    private Context mContext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_pagecheck, container, false);

        // bindView must run before initCheckData, which writes to LocationChooseText and, on
        // response, checkListView.
        bindView();
        initCheckData();

        // Assigned after the first request is queued; it is only read inside getEquipData's
        // response, which comes much later.
        mContext = getActivity();

        return view;
    }

    /**
     * While this stays false, entering with an animation and every onResume each start a fresh
     * initCheckData; every branch shown that writes it sets it to false.
     */
    private boolean isGetData = false;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only an entering transition with the flag false reloads; an exit transition just clears
        // the flag.
        if (enter && !isGetData) {   // 进入的时候 第一次绑定数据
            initCheckData();
        } else {   // 第二次 再恢复的时候 不更新数据
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, for example after returning from EnvDataLevelActivity, so the
        // list shows current readings.
        if (!isGetData) {
            initCheckData();
            isGetData = false;
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        isGetData = false;
    }


    private void bindView() {
        checkListView = (ListView) view.findViewById(R.id.list_check);
        checkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the list behind the adapter on screen; an empty reload
                // replaces mCollectDataList but keeps that adapter and its rows.
                CheckInfo info = (CheckInfo) adapterView.getItemAtPosition(i);
                // The lower range is read from getmRangeDown but handed to the next screen under
                // the key "rangeLow"; keys there must match these names.
                String qysbId = info.getmqysbId();
                String mqysbcjbm = info.getMqysbcjbm();
                String mtypeText = info.getmtypeText();
                String rangeUp = info.getmRangeUp();
                String rangeDown = info.getmRangeDown();
                String unit = info.getMtypeUnit();
                String cjid = info.getmCjid();

                Intent intent = new Intent(getActivity(), EnvDataLevelActivity.class);
                intent.putExtra("qysbid", qysbId);
                intent.putExtra("qysbcjbm", mqysbcjbm);
                intent.putExtra("qysbcjmc", mtypeText);
                intent.putExtra("rangeUp", rangeUp);
                intent.putExtra("rangeLow", rangeDown);
                intent.putExtra("unit", unit);
                intent.putExtra("cjid", cjid);
                // Request code 0 identifies this launch if a result is handled.
                startActivityForResult(intent, 0);
            }
        });

        // location choose
        llLocationChoose = (LinearLayout) view.findViewById(R.id.location_choose);
        LocationChooseText = (TextView) view.findViewById(R.id.location_choose_text);
        BtnLocation = (ImageView) view.findViewById(R.id.btn_location);
        // The whole header row, not only the icon, opens the area dialog.
        llLocationChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocationDialog();
            }
        });

    }

    // 选择区域
    private void setLocationDialog() {

        // A new dialog and a new grid view are built on every tap, and getChoiceView issues a
        // fresh area request for it.
        alertLocationDialog = new AlertDialog.Builder(getActivity())
                .setView(getChoiceView())
                .create();
        alertLocationDialog.show();
    }

    private View getChoiceView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_grid_location, null);
        LocationGridView = (GridView) view.findViewById(R.id.location_choice_gridview);
        // The list is recreated before the request so the asynchronous response fills this
        // dialog's list, and the grid positions line up with it because the adapter is built from
        // the same list.
        mapLocationList = new ArrayList<>();
        getLocationData();

        LocationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both fields are set before setEquipDialog because getEquipData reads areaId for
                // its params and areaName for its empty-result message.
                areaId = mapLocationList.get(position).get("qyareaid").toString();
                areaName = mapLocationList.get(position).get("qyareaname").toString();
                Log.d(TAG, "点击的 areaId是   " + areaId + mapLocationList.get(position).toString());
                setEquipDialog();

            }
        });
        return view;
    }

    // 选择 设备
    private void setEquipDialog() {
        // getEquipChoiceView queues the device request while this expression is still being
        // evaluated; its response runs later on the main thread, after alertEquipDialog has been
        // assigned, which its empty-result branch needs.
        alertEquipDialog = new AlertDialog.Builder(getActivity())
                .setView(getEquipChoiceView())
                .create();
        alertEquipDialog.show();
    }

    // 设备选择 view
    private View getEquipChoiceView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.equip_dialog_list, null);
        equipListView = (ListView) view.findViewById(R.id.equip_choice_list);

        // A fresh list per dialog keeps click positions in step with the adapter built in
        // getEquipData.
        mapEquipList = new ArrayList<>();
        getEquipData();

        equipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place qysbId is set, which is what makes the next initCheckData
                // ask by device id with type "2".
                qysbId = mapEquipList.get(position).get("qysbid").toString();
                Log.d(TAG, "点击的name qysbId是   " + qysbName + qysbId + mapEquipList.get(position).toString());
                LocationChooseText.setText(mapEquipList.get(position).get("qysbmc").toString());

                // dismiss dialog
                alertEquipDialog.dismiss();
                alertLocationDialog.dismiss();
                // refresh the data
                initCheckData();
            }
        });
        return view;
    }

    // 根据 登录信息Id 获取信息（区域信息）
    private void getLocationData() {
        // The app's one request queue serves every call.
        requestQueue = MyApplication.getHttpQueue();

        // A POST whose form body comes from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, locationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "check response ===" + response);
                    // A body that is not a JSON array throws, is printed, and leaves the grid
                    // without an adapter.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject node = (JSONObject) array.get(i);

                        // The area fields are overwritten on each row, so after the loop they hold
                        // the last area until the user taps one.
                        areaName = node.getString("qyareaname");
                        areaId = node.getString("qyareaid");

                        Map<String, Object> map = new HashMap<>();
                        map.put("qyareaname", areaName);
                        map.put("qyareaid", areaId);
                        mapLocationList.add(map);

                        System.out.println("超数区域名字---" + areaName);
                    }

                    // The adapter is built once, after every row has been added, so the grid shows
                    // the full list in server order.
                    mAdapter = new LocationManageAdapter<>(getActivity(), mapLocationList, R.layout.grid_location_item);
                    LocationGridView.setAdapter(mAdapter);
                    Log.d(TAG, "区域 mapLocationList Size--- " + mapLocationList.size());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored; the dialog simply stays with an empty grid.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();
                // The areas are requested by the company id kept in LoginSupport.
                map.put("id", LoginSupport.CompanyId);
                return map;
            }

        };
        requestQueue.add(request);
    }

    // 根据 设备id（未选择时用登录信息Id）获取采集数据
    private void initCheckData () {
        // The header is reset to the placeholder before each request; the response may overwrite
        // it with a device name.
        LocationChooseText.setText("区域选择");


        requestQueue = MyApplication.getHttpQueue();
        /**
         *
         * 创建当前的请求，获取服务器返回的response对象，这里就是字符串
         */
        StringRequest request = new StringRequest(Request.Method.POST, collectDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is replaced per response; the adapter below only when the list
                    // has readings.
                    mCollectDataList = new ArrayList<>();

                    // The response is expected to be an array of device objects, each carrying its
                    // readings under cjData.
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject node = (JSONObject) array.get(i);

                        String equipName = node.getString("qysbmc");
                        // A chosen device's response puts its name back in the header; a
                        // company-wide one keeps the placeholder set at the start of
                        // initCheckData, as it lists every device.
                        if (qysbId != null) {
                            LocationChooseText.setText(equipName == null ? "" : equipName);
                        }
                        String equipId = node.getString("qysbid");

                        // cjData arrives as text and is compared literally with "[]", so a device
                        // with no readings adds no rows; other text is parsed as its own JSON
                        // array.
                        if (!node.getString("cjData").equals("[]")) {
                            Log.d(TAG, "init  cjData----" + node.getString("cjData"));
                            JSONArray array2 = new JSONArray(node.getString("cjData"));
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject node2 = (JSONObject) array2.get(j);

                                String cjName = node2.getString("qysbcjname");
                                String qysbcjlasttime = node2.getString("qysbcjlasttime");
                                String mtypeDate = null;
                                String mtypeTime = null;
                                // A JSON null reads back as the string "null" here, in which case
                                // date and time stay null and become empty strings on the row.
                                if (!qysbcjlasttime.equals("null")) {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyy-MM-dd"); //设置日期格式
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss"); //设置时间格式
                                    // The timestamp is parsed as epoch milliseconds and formatted
                                    // twice, once as a date and once as a time, in the device's
                                    // default time zone.
                                    mtypeDate = sdf1.format(new Date(Long.parseLong(qysbcjlasttime)));
                                    mtypeTime = sdf2.format(new Date(Long.parseLong(qysbcjlasttime)));
                                }

                                // Empty range strings are not passed on, so CheckInfo keeps
                                // whatever value it holds by default for that limit.
                                String RangeUp = node2.getString("qysx");
                                String RangeDown = node2.getString("qyxx");
                                String cjNewData = node2.getString("qysbcjnewdata");

                                String cjbmStr = node2.getString("qysbcjbm");

                                String cjUint = node2.getString("qysbcjunit");
                                String cjid = node2.getString("qysbcjid");


                                CheckInfo info = new CheckInfo();

                                info.setmqysbId(equipId == null ? "" : equipId);
                                info.setMqysbcjbm(cjbmStr == null ? "" : cjbmStr);
                                // The unit is wrapped for display, for example "%" becomes "(%)"
                                // and an empty unit becomes "()".
                                info.setMtypeUnit("(" + (cjUint == null ? "" : cjUint) + ")");
                                info.setmtypeText(cjName == null ? "" : cjName);
                                info.setmDate(mtypeDate == null ? "" : mtypeDate);
                                info.setmTime(mtypeTime == null ? "" : mtypeTime);
                                info.setmCjid(cjid == null ? "" : cjid);

                                if (!RangeUp.equals("")) {
                                    info.setmRangeUp(RangeUp);
                                }
                                if (!RangeDown.equals("")) {
                                    info.setmRangeDown(RangeDown);
                                }
                                // A non-numeric reading throws NumberFormatException, which the
                                // catch below takes, abandoning the rest of the response.
                                if (!cjNewData.equals("null")) {
                                    double data = Double.parseDouble(cjNewData);
                                    info.setmData(data);
                                }

                                //  check采集项名字（cjbmStr） bind 图片
                                switch (cjbmStr) {
                                    case "sd":   // 空气湿度
                                        info.setmtypeImg(R.drawable.equipment_air_humidity);
                                        break;
                                    case "wd":                                  // 空气温度
                                        info.setmtypeImg(R.drawable.equipment_air_temperature);
                                        break;
                                    case "ts":                                  // 土壤湿度
                                        info.setmtypeImg(R.drawable.equipment_soil_humidity);
                                        break;
                                    case "tw":                                  // 土壤温度
                                        info.setmtypeImg(R.drawable.equipment_soil_temperature);
                                        break;
                                    case "co2":                                 // 二氧化碳
                                        info.setmtypeImg(R.drawable.equipment_co2);
                                        break;
                                    case "gz":                                 // 光照度
                                        info.setmtypeImg(R.drawable.equipment_light);
                                        break;
                                    case "nh3":                                 // 氨气
                                        info.setmtypeImg(R.drawable.equipment_nh3);
                                        break;
                                    case "ph":                                 // 土壤酸碱度
                                        info.setmtypeImg(R.drawable.equipment_soil_ph);
                                        break;
                                    case "ec":                                 // 土壤电导率
                                        info.setmtypeImg(R.drawable.equipment_soil_ec);
                                        break;
                                    case "h2s":                                 // 硫化氢
                                        info.setmtypeImg(R.drawable.equipment_h2s);
                                        break;
                                    default:
                                        // check imgview
                                        info.setmtypeImg(R.drawable.equipment_others);
                                        break;
                                }

                                mCollectDataList.add(info);
                            }
                        }

                    }
                    // An empty result keeps the previous adapter on screen, so the list still
                    // shows the old readings rather than clearing, and its rows still open them.
                    if (mCollectDataList.size() > 0) {
                        // A new adapter is built from the new list on each non-empty response
                        // instead of updating the old one in place.
                        mCheckAdapter = new CheckListAdapter(getActivity(), mCollectDataList);
                        checkListView.setAdapter(mCheckAdapter);
                    } else {
                        Log.d(TAG, "监测 map Size--- " + mCollectDataList.size());
                    }

                } catch (Exception e) {
                    // A failure partway through leaves mCollectDataList holding only the rows
                    // parsed so far, and no new adapter is set, so the screen keeps the earlier
                    // rows.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network errors are ignored and the list keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // Before any device is picked (qysbId null) the request asks by company id with
                // type "1"; once a device is picked it asks by that device id with type "2".
                if (qysbId == null) {
                    // The company id comes from LoginSupport and is used for every request made
                    // before a device is picked.
                    map.put("id", LoginSupport.CompanyId);
                    map.put("type", "1");
                } else {
                    map.put("id", qysbId);
                    map.put("type", "2");
                }

                return map;
            }
        };

        /**
         * 使用add方法，将当前的请求添加到队列中
         */
        requestQueue.add(request);
    }

    // 获取 设备
    private void getEquipData() {
        requestQueue = MyApplication.getHttpQueue();

        // The devices come from the same endpoint as the readings, but this request sends only the
        // area id and no type.
        StringRequest request = new StringRequest(Request.Method.POST, collectDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "equip check response ===" + response);
                    JSONArray array = new JSONArray(response);
                    // The raw text is compared with "[]", so only that exact body counts as empty;
                    // the toast names the area tapped, for example an area "A" shows "A" followed
                    // by the no-device message.
                    if (response.equals("[]")) {
                        Toast.makeText(mContext, areaName + "无采集设备", Toast.LENGTH_SHORT).show();
                        // Only the device dialog closes, so the area grid stays open for another
                        // choice.
                        alertEquipDialog.dismiss();
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject node = (JSONObject) array.get(i);

                            // Each row's id stays local: qysbId changes only when the user picks
                            // a device, so closing the dialog keeps the company-wide refresh.
                            qysbName = node.getString("qysbmc");
                            String equipId = node.getString("qysbid");

                            Map<String, Object> map = new HashMap<>();
                            map.put("qysbmc", qysbName);
                            map.put("qysbid", equipId);
                            mapEquipList.add(map);

                            System.out.println("check 获取设备---" + qysbName);
                        }

                        // The adapter is set once after the loop, matching positions in
                        // mapEquipList for the click handler.
                        mEquipAdapter = new equipManageAdapter(getActivity(), mapEquipList, R.layout.list_equip_item);
                        equipListView.setAdapter(mEquipAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();
                // areaId is read when Volley builds the request body, so it carries the area set
                // by the click just before the dialog opened.
                map.put("id", areaId);
                return map;
            }

        };
        requestQueue.add(request);
    }


}
