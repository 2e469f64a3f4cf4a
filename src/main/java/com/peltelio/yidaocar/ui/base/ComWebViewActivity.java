/*
 * Shows one web page. onCreate wires a WebViewClient that keeps navigation inside the view and
 * copies each loaded page's title into the title bar, then loads EXTRA_URL. Back presses walk the
 * page history before leaving, and onDestroy releases the WebView.
 */
package com.peltelio.yidaocar.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.ui.widget.ComTitleLayout;
import com.peltelio.yidaocar.ui.widget.ProgressWebView;

/**
 * 通用网页界面：显示EXTRA_URL的网页；EXTRA_FLAG为true时带标题栏（返回按钮和网页标题）
 */
public class ComWebViewActivity extends BaseActivity {
    public static final String EXTRA_FLAG = "com.webview.extra.flag";
    public static final String EXTRA_URL = "com.webview.extra.url";

    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_webview);

        webView = (ProgressWebView) findViewById(R.id.webview);
        // 页面内的链接仍在本界面打开；加载完成后把网页标题显示在标题栏
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ComTitleLayout titleLayout = (ComTitleLayout) findViewById(R.id.comTitleId);
                // The title bar may be absent and a page may have no title; in either case the bar
                // text is left unchanged.
                if (titleLayout != null && !TextUtils.isEmpty(view.getTitle())) {
                    titleLayout.getMiddleText().setText(view.getTitle());
                }
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty URL leaves the page blank rather than failing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected boolean useComTitleLayout() {
        // An absent extra means false, so there is no title bar by default.
        return getIntent().getBooleanExtra(EXTRA_FLAG, false);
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
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so a back press after destruction falls through to super instead of touching
            // the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
