/*
 * Shows a web page in a WebView, taking its url and title from the launching Intent's extras.
 * onCreate reads the extras, bindViews finds the views and sets the title text, and setupWebView
 * configures the settings, installs the page and progress clients, and loads the url with
 * UrlParams.appendParams applied. The url field is shared state: the Intent extra replaces it, and
 * then each page's url replaces it as that page starts and finishes. Subclasses can hook
 * onPageLoaded, onPageLoading and shouldOverrideUrl, and back presses walk the WebView history
 * before the screen closes.
 */
package com.jalsario.video.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;

import app.feature.UrlParams;
import app.insets.BaseActivity;

@Route(path = "/feature/makeup/webview")
public class WebViewActivity extends BaseActivity {

    protected String title;
    /**
     * onCreate overwrites this default with the "url" extra, which is null when the extra is
     * missing, so setupWebView then finishes the activity.
     */
    protected String url = "https://www.videoapp.example";

    private ProgressBar progressBar;
    protected WebView webView;

    protected void setupWebView() {
        // TextUtils.isEmpty treats null as empty, so a launch without a "url" extra closes the
        // screen before any WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            // With a network the normal cache rules apply; offline, cached copies are used even
            // when stale, and the network is tried only if nothing is cached.
            if (NetworkUtils.isNetworkAvailable(this)) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);

            // Swallow long clicks so no context menu appears
            webView.setOnLongClickListener(v -> {
                return true;
            });

            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Runs before loadUrl so that the first page's start and finish callbacks already reach
        // the hooks.
        setupWebViewClient();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                // The bar hides only at exactly 100; any lower value, such as a new navigation
                // starting, shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // Only the loaded address carries the appended parameters; the url field keeps its value
        // until onPageStarted rewrites it.
        String orderUrl = UrlParams.appendParams(url);
        webView.loadUrl(orderUrl);
    }

    protected void bindViews() {
        webView = findViewById(R.id.wv_content);
        progressBar = findViewById(R.id.pb_loading);

        TextView tv_set_bar_title = findViewById(R.id.tv_set_bar_title);
        tv_set_bar_title.setText(title);
    }

    /**
     * Empty hooks for subclasses: onPageLoaded runs after each page finishes and onPageLoading
     * when one starts; shouldOverrideUrl returning true stops the WebView from loading that url
     * itself.
     */
    protected void onPageLoaded(String url) {}
    protected void onPageLoading(String url) {}
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    protected void setupWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps url in step with the page actually shown, including the targets of
                // redirects.
                WebViewActivity.this.url = url;
                WebViewActivity.this.onPageLoaded(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewActivity.this.url = url;
                WebViewActivity.this.onPageLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (shouldOverrideUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through WebView history; the activity's default back runs only when no
        // history is left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    public void onClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        // bindViews must run first because setupWebView uses webView and progressBar.
        bindViews();
        setupWebView();
    }
}
