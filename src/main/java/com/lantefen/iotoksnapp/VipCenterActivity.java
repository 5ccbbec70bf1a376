/*
 * Shows the member center screen: it inflates vip_center, then lets initToolbar turn vip_toolbar
 * into an action bar with a back arrow.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 会员中心界面
 */
public class VipCenterActivity extends BackToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_center);
        initToolbar(R.id.vip_toolbar);
    }
}
