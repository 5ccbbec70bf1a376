/*
 * Shows the collections screen with only a back-arrow toolbar: onCreate inflates the layout, finds
 * the toolbar, makes it the action bar with a custom up icon and no title, and a tap on that icon
 * finishes the activity.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class CollectionActivity extends AppCompatActivity {
    Toolbar CollectionToolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collections);
        initView();
        setSupportActionBar(CollectionToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.title_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initView(){
        CollectionToolbar= (Toolbar) findViewById(R.id.collections_toolbar);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow reports android.R.id.home, and finishing returns to whichever
                // screen started this one.
                CollectionActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
