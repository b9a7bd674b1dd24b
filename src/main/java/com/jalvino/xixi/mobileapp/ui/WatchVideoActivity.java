/*
 * Plays an order's camera video in the WebActivity web view while WatchVideoHelper polls the
 * server, which closes the page once watching is no longer allowed. Stopping the activity ends the
 * polling, tells the server the viewer left and finishes the page.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;

/**
 * 查看直播视频界面
 *
 *
 *
 */
public class WatchVideoActivity extends WebActivity {

    private int mOrderId;
    private WatchVideoHelper mWatchVideoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mOrderId = getIntent().getIntExtra("orderId",0);
        
        webView.setWebChromeClient(new WebChromeClient());
        
        mWatchVideoHelper = new WatchVideoHelper(this,mOrderId);
        
        mWatchVideoHelper.keepOnMonitor();
    }

    @Override
    protected void onStop() {
        mWatchVideoHelper.stopMonitor();
        finish();
        super.onStop();
    }
    
    
}
