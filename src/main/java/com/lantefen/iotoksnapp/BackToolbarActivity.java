/*
 * Base of the screens whose toolbar only carries the title_back up arrow, set up the way
 * ChangePasswordActivity does it: the toolbar becomes the action bar, and the arrow finishes the
 * screen.
 */
package com.lantefen.iotoksnapp;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public abstract class BackToolbarActivity extends AppCompatActivity {

    protected void initToolbar(int toolbarId) {
        setSupportActionBar((Toolbar) findViewById(toolbarId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.title_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
