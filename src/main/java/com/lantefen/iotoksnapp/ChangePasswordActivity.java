/*
 * Shows the change-password screen, whose only wired behaviour is a toolbar with a back arrow:
 * onCreate inflates the layout, looks up the toolbar and installs it as the action bar, and
 * onOptionsItemSelected closes the screen when that arrow is tapped.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ChangePasswordActivity extends AppCompatActivity {
    Toolbar changeToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // Must run before setSupportActionBar, which would otherwise receive a null toolbar field.
        initView();
        setSupportActionBar(changeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.title_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initView(){
        changeToolbar = (Toolbar) findViewById(R.id.change_toolbar);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                ChangePasswordActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
