/*
 * Application subclass whose onCreate starts LogcatHelper, creates the one Volley RequestQueue
 * that fragments fetch through getHttpQueue, and initialises the Hik video player library.
 */
package com.lantefen.iotoksnapp;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.lantefen.iotoksnapp.utils.LogcatHelper;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs; set once there for the whole process.
     */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate(){
        super.onCreate();

        //注册LogcatHelper
        LogcatHelper.getInstance(this).start();

        requestQueue = Volley.newRequestQueue(getApplicationContext());

        //加载SDK库
        HikVideoPlayerFactory.initLib(null, true);
    }

    public static RequestQueue getHttpQueue(){
        return requestQueue;
    }

}
