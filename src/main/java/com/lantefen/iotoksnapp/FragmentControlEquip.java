/*
 * Shows a list of switchable equipment controls, loads them from the server over HTTP and sends
 * on/off commands over a WebSocket. initControlEquipData posts a Volley request. Its response
 * rebuilds mControlEquipList, creates the adapter while isFirst is true or refreshes it otherwise,
 * and hooks each row's operation click so it flips that row's state and sends a control message.
 * Once started, a Timer repeats the load every five seconds. It is started on view creation, on
 * each EventBus device selection and on each "00" socket reply. Lifecycle callbacks reconnect the
 * socket, stop the timer in onStop and disconnect when the fragment stops or its view is
 * destroyed.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.adapter.ControlEquipAdapter;
import com.lantefen.iotoksnapp.autobahn.WebSocket;
import com.lantefen.iotoksnapp.autobahn.WebSocketConnection;
import com.lantefen.iotoksnapp.autobahn.WebSocketConnectionHandler;
import com.lantefen.iotoksnapp.autobahn.WebSocketException;
import com.lantefen.iotoksnapp.info.EventBusCarrier;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentControlEquip extends Fragment {

    private static final String TAG = "FragmentControlEquip";
    private View view;
    private Context mContext;
    private ListView controlEquipListView;
    /**
     * The same instance is cleared and refilled on later loads so the adapter, which holds it,
     * sees new rows after notifyDataSetChanged; it is replaced only while isFirst is true.
     */
    private ArrayList<ControlEquipInfo> mControlEquipList = null;
    private ControlEquipAdapter mControlEquipAdapter = null;
    /**
     * initControlEquipData的URL地址
     */
    private String controlDataUrl = LoginSupport.ServerUrl + "mobile/login/getKz";
    /**
     * Selected device id from the last EventBus event; while null, requests query by company
     * instead.
     */
    private String qysbId;
    /**
     * Overwritten for every control row parsed, so after a load these hold the last row's values.
     */
    private String controlId;
    private String controlOperationCode;
    /**
     * One connection object for the fragment's whole life, connected and disconnected again by the
     * lifecycle callbacks below.
     */
    private final WebSocket mConnection = new WebSocketConnection();
    final String controlUri = "ws://" + LoginSupport.ServerIp + ":9081/websocket";
    /**
     * Set to the clicked row on each operation click.
     */
    private int mPosition = 0;
    private Timer timer = null;
    private TimerTask initTask = null;
    /**
     * True means the next response builds a new list and adapter; the first response sets it to
     * false.
     */
    private boolean isFirst;
    /**
     * Marks that a load was already started for the current appearance, so onCreateAnimation and
     * onResume don't both trigger one.
     */
    private boolean isGetData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "EquipSocket onCreateView---");
        view = inflater.inflate(R.layout.control_equip_page, container, false);
        isFirst = true;
        initView();
        // Starts polling now even though no device is selected yet; later startTimer calls do
        // nothing while this task is scheduled.
        startTimer();
        try {
            // The reply handler here matches the one in onResume: a "00" reply ensures polling
            // runs so the list picks up the new state.
            mConnection.connect(controlUri, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    Log.d(toString(), "EquipSocket Status: Connected to " + controlUri);
                }

                @Override
                public void onTextMessage(String payload) {
                    try {
                        JSONObject jsonObject = new JSONObject(payload);
                        Log.d(TAG, "EquipSocket payload---" + payload);
                        // "01" and "02" report that the device is not in the connection queue, and
                        // any other code reports a failed submission. A payload without "success"
                        // throws a JSONException, which is printed, and no dialog is shown.
                        if (jsonObject.getString("success").trim().equals("00")) {
                            startTimer();
                        } else if (jsonObject.getString("success").trim().equals("01")) {
                            showDialog("当前设备不在连接队列中,请检查设备是否开机!");
                            return;
                        } else if (jsonObject.getString("success").trim().equals("02")) {
                            showDialog("当前设备不在连接队列中(状态更新失败),请检查设备是否开机!");
                            return;
                        } else {
                            showDialog("指令提交失败,稍等请重试!");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d(toString(), "EquipSocket Connection lost.");
                }
            });
        } catch (WebSocketException e) {

            Log.d(toString(), e.toString());
        }
        // Registered after the view exists because handleEvent ends in a poll that updates the
        // list view; unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }
    /**
     * 订阅方法，线程模型为UI线程
     * @param dataBus 事件信息载体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier dataBus) {
        // getParams reads qysbId when each request runs, so the next poll queries this device with
        // type "2" rather than the company.
        qysbId = (String) dataBus.getQysbId();
        Log.d(TAG, "onEvent Data---" + qysbId);
        startTimer();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Loads once when the entering animation is created and no load is marked yet. Any other
        // call clears the mark, so the next entry or resume loads again.
        if (enter && !isGetData) {
            isGetData = true;
            initControlEquipData();
        } else {
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any connection left open before reconnecting; the connect itself runs on a new
        // thread after a one-second sleep, with the same reply handling as onCreateView.
        mConnection.disconnect();
        isFirst = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    mConnection.connect(controlUri, new WebSocketConnectionHandler() {
                        @Override
                        public void onOpen() {
                            Log.d(toString(), "EquipSocket Status: Connected to " + controlUri);
                        }

                        @Override
                        public void onTextMessage(String payload) {
                            try {
                                JSONObject jsonObject = new JSONObject(payload);
                                Log.d(TAG, "EquipSocket payload---" + payload);
                                if (jsonObject.getString("success").trim().equals("00")) {
                                    startTimer();
                                } else if (jsonObject.getString("success").trim().equals("01")) {
                                    showDialog("当前设备不在连接队列中,请检查设备是否开机!");
                                    return;
                                } else if (jsonObject.getString("success").trim().equals("02")) {
                                    showDialog("当前设备不在连接队列中(状态更新失败),请检查设备是否开机!");
                                    return;
                                } else {
                                    showDialog("指令提交失败,稍等请重试!");
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            Log.d(toString(), "EquipSocket Connection lost.");
                        }
                    });
                } catch (WebSocketException e) {
                    Log.d(toString(), e.toString());
                } catch (InterruptedException e) {
                    Log.d(toString(), e.toString());
                }
            }
        }).start();
        // isFirst was set to true just above, so only isGetData decides here. Because isFirst is
        // true, this response builds a fresh list and adapter.
        if (!isGetData || !isFirst) {
            initControlEquipData();
            isGetData = true;
            isFirst = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the next onResume or entering animation loads the data again.
        isGetData = false;
    }

    /**
     * 初始化布局及赋值
     */
    private void initView() {
        // Kept for building the adapter when the first response arrives.
        mContext = getActivity();
        controlEquipListView = (ListView) view.findViewById(R.id.list_control);
    }

    /**
     * Creates the timer and task only if absent and schedules the task only when it was just
     * created. This gives a first load after 1 second and then one every 5 seconds, and repeated
     * calls never stack extra schedules.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // 任务只能调度一次，已在运行时不再重复调度
        boolean isNewTask = false;
        if (initTask == null) {
            initTask = new TimerTask() {
                @Override
                public void run() {
                    initControlEquipData();
                }
            };
            isNewTask = true;
        }
        if (timer != null && initTask != null && isNewTask) {
            timer.schedule(initTask, 1000, 5000);
        }
    }

    /**
     * Both are cancelled and nulled because a cancelled java.util.Timer cannot schedule again.
     * With them null, the next startTimer builds a new timer and task.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (initTask != null) {
            initTask.cancel();
            initTask = null;
        }
    }

    /**
     * Called from the main thread and from the timer's thread; each call starts a thread that only
     * adds one POST request to the app's shared Volley queue.
     */
    private void initControlEquipData() {
        //获取控制设备数据
        new Thread() {
            @Override
            public void run() {
                StringRequest ControlEquipRequest = new StringRequest(Request.Method.POST,
                        controlDataUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // On the first load the list is new. Later loads empty the list the
                            // adapter already holds, so rows parsed below replace the old ones in
                            // place.
                            if (isFirst) {
                                mControlEquipList = new ArrayList<ControlEquipInfo>();
                            } else {
                                mControlEquipList.clear();
                            }
                            JSONArray contValue = new JSONArray(response);
                            System.out.print("initControlEquipData   控制 response---" + response);
                            for (int i = 0; i < contValue.length(); i++) {
                                JSONObject item = (JSONObject) contValue.get(i);
                                String qysbtype = item.getString("qysbtype");
                                //企业设备id（局部变量：不覆盖所选设备，定时刷新仍按所选设备查询）
                                String equipId = item.getString("qysbid");
                                //控制设备
                                String kzsbs = item.getString("kzsbs");
                                // A "kzsbs" value of exactly "[]" means the item has no controls.
                                // Items whose "qysbtype" is "4" are also skipped.
                                boolean hasKzsbs = !kzsbs.equals("[]");
                                if (!qysbtype.equals("4") & hasKzsbs) {
                                    // Example: an item with qysbtype "1", qysbid "7" and two
                                    // entries in kzsbs adds two rows, each with equipId "7" and
                                    // its own name, id and last status.
                                    JSONArray kzEquip = new JSONArray(item.getString("kzsbs"));
                                    for (int j = 0; j < kzEquip.length(); j++) {
                                        JSONObject kzEquipItem = (JSONObject) kzEquip.get(j);
                                        //控制名称
                                        String equipName = kzEquipItem.getString("qysbkzname");
                                        //控制状态
                                        controlOperationCode = kzEquipItem.getString("qysbkzlaststatus");
                                        //控制主键
                                        controlId = kzEquipItem.getString("qysbkzid");
                                        // Status "0" maps to the control_close icon and label "开",
                                        // and any other status to control_open and "关". The click
                                        // handler below keeps the same pairing.
                                        ControlEquipInfo data = new ControlEquipInfo();
                                        //设置控制设备名称
                                        data.setmEquip(equipName == null ? "" : equipName);
                                        //设置控制主Id
                                        data.setmControlId(controlId == null ? "" : controlId);
                                        //设置控制操作指令
                                        data.setmOperationCode(controlOperationCode);
                                        //设置设备Id
                                        data.setmEquipId(equipId);
                                        //设置操作键值
                                        if (controlOperationCode.equals("0")) {
                                            data.setmOperation(R.mipmap.control_close);
                                            data.setmState("开");
                                        } else {
                                            data.setmOperation(R.mipmap.control_open);
                                            data.setmState("关");
                                        }
                                        mControlEquipList.add(data);
                                        Log.d(TAG, "mControlEquipList---" + mControlEquipList);
                                    }
                                }
                            }

                            System.out.print("controlId ---" + controlId);

                            // The first response creates the adapter and binds it to the list
                            // view; later ones only notify it, because the list instance is
                            // unchanged.
                            if (isFirst) {
                                isFirst = false;
                                //初始化adapter
                                mControlEquipAdapter = new ControlEquipAdapter(mContext, mControlEquipList);
                                //控制Listview设置适配器
                                controlEquipListView.setAdapter(mControlEquipAdapter);

                            } else {
                                mControlEquipAdapter.notifyDataSetChanged();
                            }
                            /**
                             * 设置操作按钮监听事件
                             */
                            mControlEquipAdapter.setOnItemOperationListener(new ControlEquipAdapter.onItemOperationListener() {
                                @Override
                                public void onOperationClick(final int position) {
                                    // Flips the row at once, before any server reply. Status "0"
                                    // becomes "1" with control_open and "关" and sends value "1";
                                    // any other status becomes "0" with control_close and "开" and
                                    // sends "0". The next poll replaces the row with the server's
                                    // stored status.
                                    mPosition = position;
                                    Log.d(TAG, "mControlEquipList.get(position).getmOperationCode()---" + mControlEquipList.get(position).getmOperationCode());
                                    if (mControlEquipList.get(position).getmOperationCode().equals("0")) {

                                        mControlEquipList.get(position).setmOperation(R.mipmap.control_open);
                                        mControlEquipList.get(position).setmState("关");
                                        mControlEquipList.get(position).setmOperationCode("1");
                                        // Example: for control id "12" this sends
                                        // [{"userId":"1","id":"12","value":"1","isSmps":"0","method":"control"}];
                                        // a "00" reply then keeps polling.
                                        mConnection.sendTextMessage("[{\"userId\":\"1\",\"id\":\"" + mControlEquipList.get(position).getmControlId() + "\",\"value\":\"" + "1" + "\",\"isSmps\":\"0\",\"method\":\"control\"}]");

                                    } else {
                                        mControlEquipList.get(position).setmOperation(R.mipmap.control_close);
                                        mControlEquipList.get(position).setmState("开");
                                        mControlEquipList.get(position).setmOperationCode("0");
                                        mConnection.sendTextMessage("[{\"userId\":\"1\",\"id\":\"" + mControlEquipList.get(position).getmControlId() + "\",\"value\":\"" + "0" + "\",\"isSmps\":\"0\",\"method\":\"control\"}]");
                                    }
                                    // Redraws the row with its new icon and label.
                                    mControlEquipAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Failures are dropped: the list keeps its last contents and the next timer
                    // tick tries again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // With no selected device, or a string "null" from the event, the request
                        // asks for the company's controls using CompanyId and type "1"; otherwise
                        // it uses the device id and type "2".
                        Map<String, String> map = new HashMap<String, String>();
                        Log.d(TAG, "企业设备Id---" + qysbId);
                        if (qysbId == null || qysbId.equals("null")) {
                            map.put("id", LoginSupport.CompanyId);
                            map.put("type", "1");
                        } else {
                            map.put("id", qysbId);
                            map.put("type", "2");
                        }
                        return map;

                    }
                };
                // The outer thread only enqueues this request; the response listener above runs
                // when Volley delivers the result.
                MyApplication.getHttpQueue().add(ControlEquipRequest);
            }
        }.start();
    }

    /**
     * Shows a non-cancelable dialog whose single button only dismisses it. It needs getActivity,
     * so it relies on the fragment being attached when a socket reply arrives.
     */
    private void showDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // paired with the register and the connect in onCreateView, which run again when the
        // view is remade
        EventBus.getDefault().unregister(this);
        mConnection.disconnect();
        System.gc();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends polling while stopped. onCreateView, handleEvent or a "00" reply starts it again
        // through startTimer.
        stopTimer();
        // onResume connects again
        mConnection.disconnect();
        System.gc();
    }

}
