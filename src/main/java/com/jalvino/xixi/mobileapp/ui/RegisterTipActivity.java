/*
 * Shows a web page named by the launching intent's "url" extra, titled from its "title" extra. The
 * marker "xxx", sent by RegisterActivity, loads a fixed agreement page with a fixed title instead.
 * The up button closes the screen.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jalvino.xixi.mobileapp.R;

public class RegisterTipActivity extends ActionBarActivity {

    private WebView myWebView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_tip);
        myWebView = (WebView)findViewById(R.id.my_web_view);

        ActionBar actionBar = getSupportActionBar();
        // The launching intent must carry extras; keys missing from them fall back to empty
        // strings.
        String url = getIntent().getExtras().getString("url", "");
        String title = getIntent().getExtras().getString("title","");
        if (url.equals("xxx"))
        {
            myWebView.loadUrl("http://agreement.example/my/agree");
            actionBar.setTitle("服务条款");
        }
        else {
            myWebView.loadUrl(url);
            actionBar.setTitle(title);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; every other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
