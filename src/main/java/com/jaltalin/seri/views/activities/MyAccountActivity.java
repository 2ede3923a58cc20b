/*
 * Hosts the web page named by the "url" extra inside a WebView. It first copies the app's HTTP
 * cookies into the WebView so the page shares that session. Page scripts call back through
 * JavascriptBridge, registered as "Android", which can close the screen or open the login screen,
 * an email chooser or an external link. The "canClose" extra decides whether back leaves the
 * screen, and every finish plays a slide-down exit animation.
 */
package com.jaltalin.seri.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.betano.strike.R;
import com.crashlytics.android.answers.SignUpEvent;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.ui.widgets.ArticleWebViewClient;
import com.jaltalin.common.url.ApiUrls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseSeriActivity {

    private WebView webView;
    boolean loaded = false;
    boolean canClose;
    private Handler handler = new Handler(Looper.getMainLooper());
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "url"; with no extras getExtras returns null and this
        // line throws. canClose is true when its extra is absent.
        url = extras.getString("url");
        canClose = extras.getBoolean("canClose", true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Assumes the process default CookieHandler is a java.net.CookieManager; its store holds
        // the cookies from the app's own HTTP calls.
        final java.net.CookieManager cookieHandler = (java.net.CookieManager) CookieHandler.getDefault();
        //get cookies from System java cookie manager
        final CookieStore cookieStore = cookieHandler.getCookieStore();
        URI uri = null;
        try {
            // Debuggable builds take cookies for ApiUrls.getBaseUrl(), other builds for the config
            // base URL. A malformed URL leaves uri null, and the page then loads without copied
            // cookies.
            uri = new URI(AppHelper.isDebuggable() ? ApiUrls.getBaseUrl() : ConfigManager.getInstance().getBaseUrl());
        } catch (URISyntaxException e) {
            // invalid base URL: no cookies are copied
        }
        //copy cookies into the WebView cookie manager in a format readable for webkit
        if (uri != null) {
            final List<HttpCookie> cookieList = cookieStore.get(uri);
            for (HttpCookie cookie : cookieList) {
                // Each cookie's own string form plus its domain and path attributes is stored
                // against the page URL, with the attributes setting its scope.
                String cookieString = cookie.toString() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath();
                cookieManager.setCookie(url, cookieString);
            }
        }

        webView = (WebView) findViewById(R.id.wv_article);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // JavaScript must stay on, since the bridge below works only through page scripts; all
            // file access is switched off.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.setWebViewClient(new ArticleWebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(view, url);
                }
            });
            // Remote inspection of the page is enabled only in debuggable builds on KitKat and
            // later, where the call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppHelper.isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Exposes the bridge's @JavascriptInterface methods to page scripts as window.Android.
            // It is added before loadUrl so the first page can already call them.
            webView.addJavascriptInterface(new JavascriptBridge(), "Android");
            // From Lollipop on, third-party cookies need a per-WebView switch; older versions rely
            // on the global accept flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }

            webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including those called from the bridge, so all exits slide
        // down.
        overridePendingTransition(R.anim.slide_hold, R.anim.slide_down_out_over_other);
    }

    @Override
    public void onBackPressed() {
        // With canClose false, back goes to onBackBlocked from BaseSeriActivity and the screen
        // stays.
        if (!canClose) {
            onBackBlocked();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page scripts call these methods by name on a WebView thread rather than the main thread, so
     * each name must match what the page calls.
     */
    class JavascriptBridge {
        @JavascriptInterface
        public void showToast(String message) {
            AppHelper.showAppToast(message);
            finish();
        }

        @JavascriptInterface
        public void myaccountclose() {
            finish();
        }

        @JavascriptInterface
        public void passwordchanged() {
            // Opens login over this screen without finishing it, so leaving login comes back to
            // this page.
            startActivityWithTransition(LoginActivity.class, R.anim.slide_up_in_over_other, R.anim.slide_hold);
        }

        @JavascriptInterface
        public void registrationconfirmed() {
            // Logs a sign-up event to Answers, opens login and then closes this page.
            com.crashlytics.android.answers.Answers.getInstance().logSignUp(new SignUpEvent());
            startActivityWithTransition(LoginActivity.class, R.anim.slide_up_in_over_other, R.anim.slide_hold);
            finish();
        }

        @JavascriptInterface
        public void mailtoclicked(String val) throws JSONException {
            // Expects JSON with a string "address"; bad JSON or a missing key throws out of the
            // bridge method. The chooser gets an empty title, and this screen finishes right after
            // starting it.
            JSONObject jsonObj = new JSONObject(val);
            String mailaddress = (String) jsonObj.get("address");

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailaddress});
            startActivity(Intent.createChooser(emailIntent, ""));
            finish();
        }

        @JavascriptInterface
        public void extlinkclicked(String val) {
            try {
                // JSON without "url" does nothing; any parse error or bad value is only logged. A
                // present URL opens through ACTION_VIEW in whatever app handles it.
                final JsonObject jsonObject = new JsonParser().parse(val).getAsJsonObject();
                if (jsonObject.has("url")) {
                    String url = jsonObject.get("url").getAsString();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            } catch (Exception e) {
                AppHelper.log(e.getMessage());
            }
        }

        /**
         * The page calls these four; they do nothing here but let those calls succeed.
         */
        @JavascriptInterface
        public void loggedin() {

        }

        @JavascriptInterface
        public void loggedout() {

        }

        @JavascriptInterface
        public void loginPageLoaded() {

        }

        @JavascriptInterface
        public void registered() {

        }
    }
}
