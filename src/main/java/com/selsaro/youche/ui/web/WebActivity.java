/*
 * Reads the extras in onCreate, sets up the WebView, then loads the url. The chrome client moves
 * the progress bar and may replace the toolbar title, reading the title field that onCreate set.
 * The WebView is resumed, paused and destroyed along with the activity.
 */
package com.selsaro.youche.ui.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;

/**
 * Shows one web page. Extras: "url" (required) and "title" (optional; otherwise the page title is
 * shown once it is known). Back goes through the page history first.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.web_webview)
    WebView webView;
    @BindView(R.id.pb_webview)
    ProgressBar progressBar;

    String url;
    String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_web, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        // Binding must follow setContentView so the views exist, and precede initWebView, which
        // uses webView and progressBar.
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the title_web string from setToolbar until the page
        // reports its own title.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        initWebView();
        // With no url nothing is loaded and the page area stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode makes pages laid out for a wider screen zoom out to fit
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open in this screen, not in an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while the page loads and hides at 100. For example, 60 shows it at
                // 60 percent, and 100 hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title given by the caller stays; otherwise the page's own title is shown.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    setTitleText(pageTitle);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it, mirroring the lifecycle
        // order.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading stops first so no page work continues once the view is destroyed.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
