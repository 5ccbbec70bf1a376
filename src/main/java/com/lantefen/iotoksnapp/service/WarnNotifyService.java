/*
 * Runs as a started Android service that asks the server every five seconds for alarm records for
 * the qyid value and shows them in a single notification. onStartCommand reads qyid and starts one
 * MessageThread. That thread's loop calls getServerMessage, which queues a Volley POST; its
 * listener turns the JSON array into text lines and posts the notification. The qyid field is
 * shared by the loop, the request parameters and the notification's launch intent. onCreate takes
 * a partial wake lock so polling continues with the screen off, and onDestroy stops the loop and
 * releases the lock.
 */
package com.lantefen.iotoksnapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.MyApplication;
import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.SharedHelper;
import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 后台获取物联网报警信息，并推送
 */
public class WarnNotifyService extends Service {

    private SharedHelper sh;
    private MessageThread messageThread = null;
    private NotificationManager messageNotificatioManager;
    private Notification messageNotification = null;
    private String qyid;
    private String TAG = "arnNotifyService";
    /**
     * Built once for each service instance from LoginSupport.ServerUrl, so a later change to that
     * value takes effect only in a new instance.
     */
    private String warnNotifyUrl=LoginSupport.ServerUrl+"mobile/login/getWarnNotify";
    /**
     * Acquired in onCreate with no timeout, so the CPU stays awake until onDestroy releases it.
     */
    PowerManager.WakeLock wakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws here, so the service works only when started, not when bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running while the screen is off, so the five-second
        // polling loop keeps going; the class name serves as the lock's tag.
        wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                WarnNotifyService.class.getName());
        if (wakeLock != null) {
            // 保持CPU运行
            wakeLock.acquire();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The enterprise id is read again from shared storage on every start command. This lets a
        // restart pick up the current value. One polling thread serves every start command, so
        // onDestroy stops them all.
        sh = new SharedHelper(this.getApplicationContext());
        // The qyid entry is cast to String, and a missing entry gives null. That value is later
        // used both as the request parameter and in the notification extras.
        HashMap<String, Object> qyinfo = sh.readQy();
        qyid = (String) qyinfo.get("qyid");
        // Only the first start command creates the thread. Later commands only refresh qyid, which
        // the running thread picks up on its next poll.
        if (messageThread == null) {
            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 停止轮询线程
        if (messageThread != null) {
            // The loop sees this only after its current five-second sleep ends, so one more poll
            // may run after onDestroy.
            messageThread.isRunning = false;
        }
        // 释放
        if (wakeLock != null) {
            wakeLock.release();
            // Set to null so that a repeated onDestroy skips the release.
            wakeLock = null;
        }
        super.onDestroy();
    }

    /**
     * Background polling loop owned by the service; it keeps going until isRunning turns false.
     */
    class MessageThread extends Thread {

        /**
         * Marked volatile so the false written by onDestroy on the main thread becomes visible to
         * this loop.
         */
        public volatile boolean isRunning = true;

        public void run() {
            while (isRunning) {
                try {
                    // Sleeping first means the first request goes out five seconds after start.
                    // getServerMessage returns at once without waiting for the reply, so a slow
                    // server can have several requests in flight.
                    Thread.sleep(5000);
                    Log.d(TAG, "warnNotifyService---getServerMessage---");
                    getServerMessage();
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop carries on; only the flag ends it.
                    e.printStackTrace();
                }
            }

            if (isRunning) {
                Log.d(TAG, "warnNotifyService---isRunning-True--");
            } else {
                Log.d(TAG, "warnNotifyService---isRunning-False--");
            }

        }
    }

    /**
     * @Description:获得报警信息
     */
    private void getServerMessage() {

        // Each poll starts a short-lived thread that only builds the request and adds it to the
        // shared queue. The listeners below run later, when the queue delivers the result.
        new Thread() {
            public void run() {
                //创建请求
                StringRequest request = new StringRequest(
                        Request.Method.POST,
                        warnNotifyUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                String serverMessage = "";
                                try {
                                    Log.d(TAG, "warnNotifyService---response---" + response);
                                    // The body must be a JSON array; anything else throws
                                    // JSONException, which the catch below absorbs, and nothing is
                                    // shown for that poll.
                                    JSONArray jsonArray = new JSONArray(response);
                                    // Each element adds one line. For example, {areaName:"A",
                                    // name:"B", data:"30", qysbcjunit:"℃", flag:"UP"} gives
                                    // "地点:A,项目:B,超高:30℃。" plus a newline, and any flag other than
                                    // up, in any case, gives 超低 instead.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject info = (JSONObject) jsonArray.get(i);
                                        // getString throws for a missing key, so one incomplete
                                        // element drops the whole batch.
                                        String qysbcjunit = info.getString("qysbcjunit");
                                        String areaName = info.getString("areaName");
                                        String name = info.getString("name");
                                        String time = info.getString("time");
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyy.MM.dd HH:mm:ss");
                                        // time must be epoch milliseconds written as text; a
                                        // non-numeric value throws NumberFormatException, which
                                        // also drops the whole batch.
                                        String tv_date = formatter.format(new Date(Long.parseLong(time)));
                                        String data = info.getString("data");
                                        String flag = info.getString("flag");
                                        serverMessage = serverMessage + "地点:" + areaName + "," + "项目:" + name + ",";
                                        if (flag.toLowerCase().equals("up"))
                                            serverMessage = serverMessage + "超高:" + data + qysbcjunit + "。" + "\n";
                                        else
                                            serverMessage = serverMessage + "超低:" + data + qysbcjunit + "。" + "\n";
                                    }
                                    Log.d(TAG, "warnNotifyService---serverMessage---" + serverMessage);
                                    // An empty array leaves the message empty, so no notification
                                    // is posted for that poll.
                                    if(null != serverMessage && !"".equals(serverMessage)) {
                                        NotificationChannel channel = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // Created only on O and later, where a notification
                                            // needs a channel; on older versions channel stays
                                            // null and never reaches the manager.
                                            channel = new NotificationChannel("channel_id", "chanel_name", NotificationManager.IMPORTANCE_DEFAULT);
                                            channel.enableLights(true);
                                            channel.setLightColor(Color.GREEN);
                                            channel.setShowBadge(false);
                                        }
                                        // Tapping the notification opens MainHomeActivity with the
                                        // current qyid in its extras.
                                        Intent it = new Intent(getApplicationContext(), MainHomeActivity.class);
                                        //传参
                                        Bundle bundle = new Bundle();
                                        bundle.putString("qyid", qyid);
                                        //putExtras是添加多个值
                                        it.putExtras(bundle);
                                        // Request code 0 together with FLAG_UPDATE_CURRENT reuses
                                        // one PendingIntent and replaces its extras with the
                                        // latest qyid each time.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                                it, PendingIntent.FLAG_UPDATE_CURRENT);

                                        // The custom layout is set as the expanded view and
                                        // carries the full multi-line message; the collapsed view
                                        // shows only the content title.
                                        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.warn_notify);
                                        contentView.setTextViewText(R.id.warnnotifyTitle, "超数物联网报警");
                                        contentView.setTextViewText(R.id.warnnotifyText, serverMessage);

                                        // Both branches build the same content. The vibration
                                        // pattern set after building means no delay, then 1 s on,
                                        // 1 s off and 1 s on.
                                        Notification notification = null;
                                        // The builder that takes a channel id is used only from O
                                        // on, matching the channel created below.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notification = new Notification.Builder(getApplicationContext(), "channel_id")
                                                    .setCustomBigContentView(contentView)
                                                    .setContentTitle("物联网报警")
                                                    .setContentIntent(pendingIntent)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setAutoCancel(true)
                                                    .setSmallIcon(R.drawable.login_logo1)
                                                    .setColor(Color.parseColor("#FEDA26"))
                                                    .setTicker("新消息")
                                                    .build();
                                        } else {
                                            notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setCustomBigContentView(contentView)
                                                    .setContentTitle("物联网报警")
                                                    .setContentIntent(pendingIntent)
                                                    .setAutoCancel(true)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setSmallIcon(R.drawable.login_logo1)
                                                    .setColor(Color.parseColor("#FEDA26"))

                                                    .setTicker("新消息")
                                                    .build();
                                        }
                                        //设置振动
                                        notification.vibrate = new long[]{0, 1000, 1000, 1000};
                                        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // On O and later the channel must exist before notify.
                                            // Creating a channel that already exists does not
                                            // reset its importance or other settings the user
                                            // changed, so repeating this for each batch leaves
                                            // them alone.
                                            manager.createNotificationChannel(channel);
                                        }
                                        // The fixed id 12345 means each new batch replaces the
                                        // previous alarm notification instead of adding another
                                        // one.
                                        manager.notify(12345, notification);
                                    }
                                } catch (Exception e) {
                                    // Any parsing or notification failure is only printed; the
                                    // next poll tries again.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // Network and server errors are ignored, and the next poll five
                            // seconds later sends a fresh request.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }
                ) {
                    //执行请求时传参
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Sent as a form-encoded POST body. qyid is read when the body is built,
                        // so it carries the value set by the latest start command.
                        Map<String, String> params = new HashMap<>();
                        params.put("qyid", qyid);
                        Log.d(TAG, "warnNotifyService---qyid---"+qyid);
                        return params;
                    }
                };

                //这里的MyApplication是我们继承Application的类，全局共用一个请求队列
                MyApplication.getHttpQueue().add(request);
            }

        }.start();
    }

}
