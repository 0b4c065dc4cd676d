/*
 * Shows a web page named by the launching intent's title and url extras, with a progress bar and a
 * toolbar title that follows the page. onCreate installs the chrome client, then configureWebView
 * applies the page settings, loads the url and installs a client. That client keeps each link
 * inside this view and records every finished page in history. onKeyDown steps back one page using
 * that list rather than the WebView's own back stack.
 */
package com.priteren.rb.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RuleActivity extends BaseActivity {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;

    @ViewId(R.id.progressBar1)
    private ProgressBar progressBar;

    @ViewId(R.id.webview_request)
    private WebView webView;

    private String pageTitle;
    private String pageUrl;

    /**
     * URLs in the order their pages finished loading. The back key trims this list and reloads the
     * previous entry, which onPageFinished then appends again.
     */
    private List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载视图布局
        setContentView(R.layout.activity_rule);

        // 根据注解与事件ID绑定视图中的控件
        ViewInjector.of(this).inject();

        // Read before setupToolbar and configureWebView, which both use them; a missing extra
        // leaves null.
        pageTitle = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");

        // 初始化ActionBar
        setupToolbar(toolbar, pageTitle, true, titleView, true, R.color.primary_theme_light);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100; any lower value shows it with that
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                Log.d("ANDROID_LAB", "TITLE=" + title);
                // The page's own title replaces the one taken from the intent extra.
                titleView.setText(title);
            }
        };

        webView.setWebChromeClient(chromeClient);
        configureWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 接管返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: history [A, B, C] picks B, removes C and then B to leave [A], and loads B;
            // onPageFinished appends B again, giving [A, B]. With one entry or fewer, the screen
            // finishes instead.
            if (webView.canGoBack()) {
                // 页面加载完成时会再次记录，所以回退时移除最后两条
                if (history.size() > 1) {
                    String url = history.get(history.size() - 2);
                    history.remove(history.size() - 1);

                    if (history.size() > 0) {
                        history.remove(history.size() - 1);
                    }

                    webView.loadUrl(url);
                    return true;
                }
                finish();
            } else {
                finish();
            }
        }

        // Returned for back after finish and for every other key. super.onKeyDown is never called.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from onCreate after pageUrl is read and the chrome client is set.
     */
    public void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件

        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // High, extra-high and TV densities zoom FAR and low zooms CLOSE. Medium and any unlisted
        // density get MEDIUM.
        if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); //设置默认缩放方式尺寸是far
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局

        webView.loadUrl(pageUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                history.add(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // so every visited page also reaches onPageFinished and history.
                view.loadUrl(url);
                return true;
            }

        });
    }
}
