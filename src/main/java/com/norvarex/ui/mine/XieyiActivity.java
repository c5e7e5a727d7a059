/*
 * Back closes the screen. A plain WebViewClient is set before loadUrl so that link navigation
 * stays inside this WebView instead of going to an external browser.
 */
package com.norvarex.ui.mine;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.sing.AppConfig;

/**
 * The user agreement page (App_Xieyi) in a WebView.
 */
public class XieyiActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_xieyi;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        WebView webview = (WebView) findViewById(R.id.webview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview.setWebViewClient(new WebViewClient());
        // No WebView settings are changed, so the page loads with WebView defaults.
        webview.loadUrl(AppConfig.App_Xieyi);
    }
}
