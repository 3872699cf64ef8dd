package com.lornedor.lornedor.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lornedor.lornedor.R;

/**
 * Shows the page of the intent's data, relative to the API address unless it is a full URL, with
 * WebAppInterface as the page's "Android" object.
 */
public class WebviewActivity extends BaseActivity implements WebAppInterface.FacebookLikeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this, this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });

        String url = getIntent().getDataString();
        if (!URLUtil.isValidUrl(url))
            url = getString(R.string.api_address) + url;
        setLoading(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFacebookLiked(String page) {
        Answers.getInstance().logCustom(new CustomEvent("FACEBOOK_LIKE").putCustomAttribute("page", page));
    }
}
