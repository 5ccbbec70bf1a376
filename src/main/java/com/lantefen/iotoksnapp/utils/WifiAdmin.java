/*
 * Wraps the system WifiManager to switch Wi-Fi on, start scans, and read scan results and the
 * current connection. It also turns a scan result's capability string into a Chinese security
 * label. One instance is kept, bound to the application context.
 */
package com.lantefen.iotoksnapp.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager 的封装：开启 Wi-Fi、扫描、读取扫描结果和当前连接
 */
public class WifiAdmin {
    private static WifiAdmin INSTANCE = null;
    private final Context mContext;
    private final WifiManager mWifiManager;

    public static synchronized WifiAdmin getInstance(Context context) {
        // Comparing against the application context means activity contexts from the same app map
        // to the same instance; it is only rebuilt when the application context differs.
        if (INSTANCE == null || INSTANCE.mContext != context.getApplicationContext()) {
            INSTANCE = new WifiAdmin(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private WifiAdmin(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            // A change is requested only while Wi-Fi is off, and the result of setWifiEnabled is
            // ignored.
            mWifiManager.setWifiEnabled(true);
        }
    }

    public boolean startScan() {
        return mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // An empty list replaces null so callers can iterate without a null check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 根据扫描结果的 capabilities 说明网络的加密方式；已保存的网络（config 不为空）加上“已保存”
     */
    public static String getCapability(String capabilities, WifiConfiguration config) {
        String security;
        // The order of checks decides the label. A string containing both WPA and WPA2, or RSN,
        // matches WPA2 first, and "WPA2-EAP" is labelled WPA2 because EAP is checked last. For
        // example, "[WPA2-PSK-CCMP][ESS]" with a non-null config yields "已保存，通过WPA2进行保护".
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            security = "通过WPA2进行保护";
        } else if (capabilities.contains("WPA")) {
            security = "通过WPA进行保护";
        } else if (capabilities.contains("WEP")) {
            security = "通过WEP进行保护";
        } else if (capabilities.contains("EAP")) {
            security = "通过802.1x进行保护";
        } else {
            security = "开放网络";
        }
        return config == null ? security : "已保存，" + security;
    }
}
