package com.galtarel.shamir.ui.activities;

import android.webkit.WebView;

import com.galtarel.shamir.R;

/**
 * Shows the page of the "url" extra under the "title" extra (terms of use, privacy policy).
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int setLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getIntent().getStringExtra("title"));
    }

    @Override
    protected void init() {
        mWebView = findViewById(R.id.webView);
    }

    @Override
    protected void afterInit() {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
