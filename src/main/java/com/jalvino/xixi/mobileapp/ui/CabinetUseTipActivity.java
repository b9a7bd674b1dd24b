/*
 * Shows the cabinet usage instructions and closes when the action bar's up arrow is pressed; any
 * other menu item goes to the superclass.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.jalvino.xixi.mobileapp.R;

/**
 * 洗洗柜使用说明
 */
public class CabinetUseTipActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_use_tip);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow's id once onCreate has called
        // setDisplayHomeAsUpEnabled(true).
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
