/*
 * Screen that opens the url extra of its starting intent in a WebView and shows the title extra in
 * the action bar, whose up arrow closes it.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvino.xixi.mobileapp.R;

/**
 * 网页界面：加载传入的url，标题栏显示传入的title
 */
public class WebActivity extends ActionBarActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        // Pages such as the video stream need JavaScript, and links stay inside this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // The action bar is used without a null check, so the activity's theme must provide one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up closes this activity and returns to whichever screen started it; any other item
            // goes to the default handling.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
