/*
 * Shows Wi-Fi scan results as rows with the network name, a lock icon for secured networks and a
 * status line. setData swaps in a new scan list and triggers a redraw. getView then binds each
 * ScanResult, first showing text from WifiAdmin.getCapability. If the row matches the network the
 * device is currently on, getView replaces that text with a connection-progress message.
 * Connection state is read from the WifiAdmin singleton on each bind rather than from the WifiInfo
 * handed to setData.
 */
package com.lantefen.iotoksnapp.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.utils.WifiAdmin;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ScanResult> mList;

    private WifiInfo wifiInfo = null;
    private WifiManager mWifimanager;
    private List<WifiConfiguration> wifiConfigurationList;
    private WifiAdmin mWifiAdmin;

    public WifiListAdapter(Context context, List<ScanResult> list) {
        this.mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference, stores the given connection info and logs the new size under
     * the tag "way". It then asks the attached views to redraw.
     */
    public void setData(List<ScanResult> list,WifiInfo info){
        mList = list;
        wifiInfo = info;
        Log.i("way","mList length = "+mList.size());

        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        ScanResult mScanResult = mList.get(position);
        WifiAdmin.getInstance(mContext);

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_wifi, null);

            holder.wifiItem = (RelativeLayout) convertView.findViewById(R.id.item_wifi);
            holder.wifiName = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.wifiState = (TextView) convertView.findViewById(R.id.wifi_state);
            holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // 加密的网络显示锁图标
        if (mScanResult.capabilities.contains("WEP") || mScanResult.capabilities.contains("PSK")|| mScanResult.capabilities.contains("EAP")) {
            holder.wifiLock.setImageResource(R.drawable.wifi_pwd);
        } else  {
            holder.wifiLock.setImageResource(R.drawable.wifi_nopwd);
        }

        // 设置内容
        holder.wifiName.setText(mScanResult.SSID); // Wi-Fi 的名字

        // Default status text is derived from the network's capabilities string; the checks below
        // may overwrite it.
        holder.wifiState.setText(WifiAdmin.getCapability(mList.get(position).capabilities,null));

        //显示正在连接 正在验证 已连接
        WifiAdmin mWifiAdmin = WifiAdmin.getInstance(mContext);
        WifiInfo wifiInfo = mWifiAdmin.getWifiInfo();
        try {
            if (wifiInfo != null)    {
                // WifiInfo reports the SSID wrapped in double quotes while ScanResult holds it
                // bare, so the row's name is quoted before comparing. For a row named Home, the
                // current SSID must equal "Home" including the quotes. The associating, completed
                // and authenticating states map to connecting, connected and verifying-identity
                // messages, and any other state of the same network clears the text.
                if (wifiInfo.getSSID().equals("\"" + mList.get(position).SSID + "\"") && wifiInfo.getSupplicantState().equals(SupplicantState.ASSOCIATING)) {
                    holder.wifiState.setText("正在连接");
                } else if (wifiInfo.getSSID().equals("\"" + mList.get(position).SSID + "\"") && wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    holder.wifiState.setText("已连接");
                } else if (wifiInfo.getSSID().equals("\"" + mList.get(position).SSID + "\"") && wifiInfo.getSupplicantState().equals(SupplicantState.AUTHENTICATING)) {
                    holder.wifiState.setText("正在进行验证身份...");
                } else if ((wifiInfo.getSSID().equals("\"" + mList.get(position).SSID + "\"") )){
                    holder.wifiState.setText("");
                }
            }
        } catch (NullPointerException e)    {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        public RelativeLayout wifiItem;
        public TextView wifiName;
        public TextView wifiState;
        public ImageView wifiImage;
        public ImageView wifiLock;
    }
}
