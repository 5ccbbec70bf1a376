/*
 * Shows the user agreement: it inflates the agreement layout, then hands agreement_toolbar to
 * initToolbar, which adds the back arrow that closes the screen.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 用户协议界面
 */
public class Agreement extends BackToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        initToolbar(R.id.agreement_toolbar);
    }
}
