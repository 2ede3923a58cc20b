package com.jaltalin.common.ui.widgets;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the article and account pages. Screens subclass it to react when a page has
 * finished loading.
 */
public class ArticleWebViewClient extends WebViewClient {
}
