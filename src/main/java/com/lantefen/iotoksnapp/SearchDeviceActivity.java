/*
 * Lists nearby Wi-Fi networks. onCreate turns Wi-Fi on through WifiAdmin and fills the adapter
 * with the scan results already available. It registers for the scan-results broadcast and only
 * then starts a scan. Each broadcast pushes the latest results and the current connection info
 * into the adapter.
 */
package com.lantefen.iotoksnapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.lantefen.iotoksnapp.adapter.WifiListAdapter;
import com.lantefen.iotoksnapp.utils.WifiAdmin;

/**
 * 搜索设备：列出附近的 Wi-Fi 网络（设备自身的热点也在其中）
 */
public class SearchDeviceActivity extends BackToolbarActivity {
    private WifiAdmin mWifiAdmin;
    private WifiListAdapter mWifiListAdapter;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWifiListAdapter.setData(mWifiAdmin.getScanResults(), mWifiAdmin.getWifiInfo());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_device);
        initToolbar(R.id.search_toolbar);
        mWifiAdmin = WifiAdmin.getInstance(this);
        mWifiAdmin.openWifi();
        mWifiListAdapter = new WifiListAdapter(this, mWifiAdmin.getScanResults());
        ((ListView) findViewById(R.id.list_wifi)).setAdapter(mWifiListAdapter);
        // The receiver is registered before startScan, so a scan that finishes quickly still
        // reaches the adapter.
        registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiAdmin.startScan();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no broadcasts arrive after the activity is
        // gone.
        unregisterReceiver(mScanReceiver);
        super.onDestroy();
    }
}
