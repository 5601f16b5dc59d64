/*
 * Builds a WebView in code, adds it to the rl_body container so it fills the area below the
 * header, and loads the address from the web_url extra. The header views are looked up only after
 * super.onCreate. A subclass that wants another title sets it after this onCreate returns.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.taltalor.robot.R;

/**
 * Shows the page of extra web_url in a WebView under the shared header; links open in place.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(webView, params);
        setTitle(getString(R.string.help));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // Clicks on the back button arrive at this activity's onClick.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, the WebView hands clicked links to an outside browser; a plain
        // one keeps them loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    /**
     * Messages that BaseActivity passes to receivedMsg are ignored on this screen.
     */
    @Override
    protected void receivedMsg(String msg) {

    }
}
