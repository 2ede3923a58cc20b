/*
 * Loads one page into a WebView from either a full URL passed as "url" or an article id appended
 * to the configured article API base URL. Other intent extras set whether JavaScript runs and
 * whether the toolbar shows. A loader view is shown until the web view client reports the page
 * finished. With no extras, or with neither key, the activity finishes right away, and finish also
 * plays a slide-down transition.
 */
package com.jaltalin.seri.views.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.ui.widgets.ArticleWebViewClient;

public class WebViewActivity extends BaseSeriActivity {

    public String url;
    boolean javascriptEnabled;
    private WebView webView;
    private View loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);
        loader = findViewById(R.id.loader);


        final Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }

        // JavaScript stays off unless the caller passes true.
        javascriptEnabled = extras.getBoolean("javascriptEnabled", false);

        // "url" is checked first, so when both keys are present the article id is ignored.
        if (extras.containsKey("url")) {
            url = extras.getString("url");
            if (!AppHelper.isNotEmpty(url)) {
                finish();
            } else {
                loader.setVisibility(View.VISIBLE);
                loadPage();
            }
        } else if(extras.containsKey("articleId")) {
            // extras.get returns an Object and %s uses its string form, so the id may be stored as
            // a string or a number. For example, id 42 gives the base URL followed by 42.
            url = String.format("%s%s", ConfigManager.getInstance().getApiArticleUrl(), extras.get("articleId"));
            loadPage();
        } else {
            finish();
            return;
        }

        setupToolbar();

        // The toolbar shows by default and is hidden only when the caller passes false.
        if (!extras.getBoolean("showToolbar", true)) {
            toolbar.setVisibility(View.GONE);
        }
    }

    void loadPage() {
        webView = (WebView) findViewById(R.id.wv_article);
        loader.setVisibility(View.VISIBLE);

        WebChromeClient client = new WebChromeClient();
        webView.setWebChromeClient(client);

        webView.setWebViewClient(new ArticleWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loader is hidden on every finished page, including pages reached through
                // links.
                super.onPageFinished(view, url);

                if(loader!= null) {
                    loader.setVisibility(View.GONE);
                }
            }
        });


        webView.getSettings().setJavaScriptEnabled(javascriptEnabled);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // the web view is never set up when the activity finishes early in onCreate
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition runs on every finish, including the early exits in onCreate.
        overridePendingTransition(R.anim.slide_hold, R.anim.slide_down_out_over_other);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's home button behaves like the back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
