/*
 * Shows the customer-centre screen with a back-arrow toolbar: onCreate inflates the layout,
 * initView finds the toolbar, which is then set as the action bar with a custom up icon and a
 * hidden title, and tapping that icon finishes the activity.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 客户管理界面
 */
public class CustomerCenterActivity extends AppCompatActivity {
    private Toolbar CustormerToolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_center);
        initView();
        // Install the toolbar first, because the getSupportActionBar calls below configure this
        // same toolbar.
        setSupportActionBar(CustormerToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.title_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initView(){
        CustormerToolbar= (Toolbar) findViewById(R.id.customer_toolbar);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                CustomerCenterActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
