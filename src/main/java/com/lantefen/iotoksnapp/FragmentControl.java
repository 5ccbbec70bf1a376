/*
 * Lets the user pick an area and then a piece of equipment in it, and switches between two child
 * fragments (equipment control and video) with two tab buttons. Tapping the location bar opens an
 * area dialog whose grid is filled by a POST that sends the company id. Tapping an area stores its
 * id and stacks an equipment dialog, filled by a second POST that sends that id. Tapping equipment
 * closes both dialogs, shows its name, posts an EventBusCarrier on the default EventBus and passes
 * its jc and type to the video fragment. initView must run before initFragment, which uses the bar
 * text and the buttons.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.lantefen.iotoksnapp.adapter.LocationManageAdapter;
import com.lantefen.iotoksnapp.adapter.equipManageAdapter;
import com.lantefen.iotoksnapp.info.EventBusCarrier;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its own click handler serves only the two tab buttons; the location bar gets a separate
 * anonymous listener.
 */
public class FragmentControl extends Fragment implements View.OnClickListener {

    /**
     * Tab asked for by the latest tab click: 0 is equipment, 1 is video, and it indexes mbtns.
     */
    private int index;

    /**
     * Slot order matches the index values used in onClick.
     */
    private Button[] mbtns;

    /**
     * Tab currently drawn as selected, so switchContent knows which button to unselect.
     */
    private int currentTabIndex;

    private View view;

    /**
     * Child fragment now visible; switchContent hides it before showing another. It is first set
     * in initFragment, so switchContent must not run before that.
     */
    private Fragment mContent;

    private FragmentControlEquip mFragmentControlEquip;
    private FragmentControlVideo mFragmentControlVideo;
    private LinearLayout llLocationChoose;
    private TextView LocationChooseText;

    private GridView LocationGridView;
    private AlertDialog alertLocationDialog; // 区域
    private AlertDialog alertEquipDialog;    // 设备

    private String areaName;
    /**
     * Filled from each row while equipment is parsed, then replaced by the tapped row's values.
     */
    private String qysbId;
    private String qysbJc;
    private String qysbType;
    /**
     * Set by an area tap and read by getEquipData's getParams; getLocationData's parsing also
     * writes each area's id here in turn.
     */
    private String areaId;
    private String locationName;

    private ListView equipListView;


    private RequestQueue requestQueue;

    /**
     * Both URLs are built once per instance from LoginSupport.ServerUrl.
     */
    String locationUrl = LoginSupport.ServerUrl + "mobile/login/getArea";
    String controlEquipUrl = LoginSupport.ServerUrl + "mobile/login/getKz";

    /**
     * 区域集合
     */
    List<Map<String, Object>> mapLocationList;
    /**
     * 设备集合
     */
    List<Map<String, Object>> mapEquipList;
    /**
     * 区域adapter
     */
    LocationManageAdapter<String> mAdapter;
    /**
     * 设备adapter
     */
    equipManageAdapter mEquipAdapter;

    /**
     * Becomes true on the first video tab click and is never cleared here.
     */
    private boolean videoFrameIsCreated = false; //视频fragment是否已经创建
    private boolean isGetData = false; // 是否返回数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pagecontrol, container, false);
        // Must come first: initFragment reads LocationChooseText and mbtns, which initView
        // assigns.
        initView();
        initFragment();
        return view;
    }

    private void initView() {
        mbtns = new Button[2];
        mbtns[0] = (Button) view.findViewById(R.id.control_equip_btn);
        mbtns[1] = (Button) view.findViewById(R.id.control_video_btn);
        mbtns[0].setOnClickListener(this);
        mbtns[1].setOnClickListener(this);
        llLocationChoose = view.findViewById(R.id.control_location_choose);
        LocationChooseText = (TextView)view.findViewById(R.id.control_location_choose_text);

        // The bar starts with the prompt text until equipment is chosen.
        LocationChooseText.setText("区域选择");
        Toast.makeText(getActivity(), "请点击区域选择", Toast.LENGTH_LONG).show();
        // Each tap builds a new dialog and sends a new area request.
        llLocationChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationDialog();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void setLocationDialog() {
        // The grid inside is empty when shown; the network response fills it later.
        alertLocationDialog = new AlertDialog.Builder(getActivity())
                .setView(getChoiceView())
                .create();
        alertLocationDialog.show();
    }

    private View getChoiceView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_grid_location, null);
        LocationGridView = (GridView) view.findViewById(R.id.location_choice_gridview);

        // A fresh list per open keeps areas from a previous open from piling up.
        mapLocationList = new ArrayList<Map<String,Object>>();
        getLocationData();  // 区域列表

        LocationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match list indices because the adapter is built from this same
                // list.
                areaId = mapLocationList.get(position).get("qyareaid").toString();
                // The area dialog stays open underneath until equipment is chosen.
                setEquipDialog();
            }
        });
        return view;
    }

    private void setEquipDialog() {
        alertEquipDialog = new AlertDialog.Builder(getActivity())
                .setView(getEquipChoiceView())
                .create();
        alertEquipDialog.show();
    }

    private View getEquipChoiceView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.equip_dialog_list, null);
        equipListView = (ListView) view.findViewById(R.id.equip_choice_list);
        mapEquipList = new ArrayList<Map<String,Object>>();
        getEquipData();  // 设备列表
        equipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values come from the tapped row's map, whose keys getEquipData filled.
                qysbId =  mapEquipList.get(position).get("qysbid").toString();
                qysbJc =  mapEquipList.get(position).get("qysbjc").toString();
                qysbType = mapEquipList.get(position).get("qysbtype").toString();

                LocationChooseText.setText(mapEquipList.get(position).get("qysbmc").toString());
                // Both dialogs close, so the user returns to the page.
                alertEquipDialog.dismiss();
                alertLocationDialog.dismiss();
                EventBusCarrier carrier = new EventBusCarrier();
                carrier.setQysbId(qysbId);
                carrier.setQysbJc(qysbJc);
                carrier.setQysbType(qysbType);
                // Delivered to subscribers registered for EventBusCarrier on the default bus.
                EventBus.getDefault().post(carrier);

                Bundle bundle = new Bundle();
                bundle.putString("qysbJc",qysbJc);
                bundle.putString("qysbType",qysbType);
                // Only qysbJc and qysbType are handed to the video fragment this way.
                mFragmentControlVideo.setArguments(bundle);
                // Until the video tab has been opened once, only the arguments are set and no
                // refresh is asked for.
                if (videoFrameIsCreated) {
                    mFragmentControlVideo.refreshVideo();
                }
            }
        });
        return view;
    }

    private void getLocationData() {
        LocationChooseText.setText("区域选择");
        // The app's one request queue serves every dialog open, like in getEquipData.
        requestQueue = MyApplication.getHttpQueue();
        // POST whose form body holds id=LoginSupport.CompanyId; the reply must be a JSON array of
        // objects with qyareaname and qyareaid.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                locationUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // For example [{"qyareaname":"A","qyareaid":"7"}] adds one map
                            // {qyareaname=A, qyareaid=7} and leaves areaId at "7".
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject areaItem = (JSONObject) array.get(i);
                                String areaName = areaItem.getString("qyareaname");
                                areaId = areaItem.getString("qyareaid");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("qyareaname", areaName);
                                map.put("qyareaid", areaId);
                                mapLocationList.add(map);
                                System.out.println("超数区域名字---" + areaName);
                            }
                            // The adapter is built only after the whole array parses; any parse
                            // exception skips it and the grid stays empty.
                            mAdapter = new LocationManageAdapter<String>(getActivity(),mapLocationList,R.layout.grid_location_item);
                            LocationGridView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request leaves the grid empty and shows no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", LoginSupport.CompanyId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void initFragment() {
        LocationChooseText.setText("区域选择");
        mFragmentControlEquip = new FragmentControlEquip();
        mFragmentControlVideo = new FragmentControlVideo();
        // Removals and the add go into one transaction, so the equipment fragment ends up the only
        // child.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Children restored with this fragment, as after rotation, go: its fields start afresh.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            transaction.remove(restored);
        }
        // Only the equipment child is added now; the video child is added on its first tab click
        // by switchContent.
        transaction.add(R.id.fram_control,mFragmentControlEquip);
        // Allowing state loss keeps the commit from throwing if the host state was already saved.
        transaction.commitAllowingStateLoss();
        mContent = mFragmentControlEquip;
        currentTabIndex = 0;
        // The equipment tab starts selected, matching currentTabIndex 0.
        mbtns[currentTabIndex].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.control_equip_btn:
                index = 0;
                // initFragment already created both children, so these checks matter only if a
                // field were null.
                if (mFragmentControlEquip == null) {
                    mFragmentControlEquip = new FragmentControlEquip();
                }
                switchContent(mFragmentControlEquip);
                break;
            case R.id.control_video_btn:
                index = 1;
                if(mFragmentControlVideo == null){
                    mFragmentControlVideo = new FragmentControlVideo();
                }
                switchContent(mFragmentControlVideo);
                // Set after switching, so later equipment choices call refreshVideo.
                videoFrameIsCreated = true;
                break;
        }
    }


    /**
     * For example, the first video click hides equipment and adds video; a later equipment click
     * finds it added and only hides video and shows equipment.
     */
    public void switchContent(Fragment to) {
        try {
            // Clicking the visible tab skips the transaction but still refreshes the button state.
            if (!mContent.equals(to)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (!to.isAdded()) {
                    // 隐藏当前的fragment，add下一个到Activity中
                    transaction.hide(mContent).add(R.id.fram_control, to).
                            commitAllowingStateLoss();
                } else {
                    // 隐藏当前的fragment，显示下一个
                    transaction.hide(mContent).show(to)
                            .commitAllowingStateLoss();
                }
                mContent = to;
            }
            // Relies on onClick setting index before this call.
            mbtns[currentTabIndex].setSelected(false);
            mbtns[index].setSelected(true);
            currentTabIndex = index;


        } catch (Exception e) {
            // Failures such as a null mContent are only printed; the visible child and buttons
            // stay as they were.
            e.printStackTrace();
        }
    }


    private void getEquipData() {
        // Each call adds its request to the app's one request queue.
        requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                controlEquipUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            System.out.print("getEquipData   控制 response---" + response);

                            // Only the exact text "[]" counts as empty; an empty array written
                            // otherwise loops zero times and gives an empty list.
                            if (response.equals("[]")) {
                                Toast.makeText(getActivity(), "此区域无控制设备", Toast.LENGTH_SHORT).show();
                                // Only the equipment dialog closes, so another area can be picked.
                                alertEquipDialog.dismiss();
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject equipItem = (JSONObject) array.get(i);
                                    String equipName = equipItem.getString("qysbmc");
                                    qysbId = equipItem.getString("qysbid");
                                    qysbJc = equipItem.getString("qysbjc");
                                    qysbType = equipItem.getString("qysbtype");

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("qysbmc", equipName);
                                    map.put("qysbid", qysbId);
                                    map.put("qysbjc", qysbJc);
                                    map.put("qysbtype", qysbType);
                                    mapEquipList.add(map);
                                    System.out.println("超数设备名字---" + equipName);
                                }
                                // Built after every row parses; the list rows then match
                                // mapEquipList positions used by the click handler.
                                mEquipAdapter = new equipManageAdapter(getActivity(),mapEquipList,R.layout.list_equip_item);
                                equipListView.setAdapter(mEquipAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request leaves the list empty with no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Holds the id of the area tapped just before this dialog opened.
                map.put("id", areaId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

}
