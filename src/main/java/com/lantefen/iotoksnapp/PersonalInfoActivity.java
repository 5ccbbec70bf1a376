/*
 * Shows the personal information screen: it inflates personal_info, then gives personal_toolbar to
 * initToolbar for the back arrow.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BackToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);
        initToolbar(R.id.personal_toolbar);
    }
}
