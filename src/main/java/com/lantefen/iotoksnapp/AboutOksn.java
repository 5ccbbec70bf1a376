/*
 * Shows the about screen: it inflates about_oksn first so that initToolbar can find about_toolbar,
 * make it the action bar and give it a back arrow.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 关于我们界面
 */
public class AboutOksn extends BackToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_oksn);
        initToolbar(R.id.about_toolbar);
    }
}
