/*
 * Shared presenter that forwards navigation and mail requests to its screen and offers a
 * three-character minimum-length check to subclasses. It also turns language tags into display
 * names and opens the configured article, or reports a missing configuration.
 */
package com.jaltalin.seri.presenters;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.views.contracts.SeriScreen;

import java.util.Locale;

public class BasePresenter {

    private SeriScreen view;

    public BasePresenter(SeriScreen view) {
        this.view = view;
    }

    public void openLogin() {
        view.openLogin();
    }

    public void openRules() {
        view.openRules();
    }

    /**
     * Throws on null, so callers check emptiness first, as the subclasses do.
     */
    protected boolean isMinimumLength(String string) {
        return string.length() >= 3;
    }

    public String getLanguageName(String tag) {
        Locale locale;

        if (AppHelper.isNotEmpty(tag)) {
            // Splits at the first hyphen: "en-GB" gives language "en" and country "GB". A tag
            // without a hyphen becomes a language-only locale. The name is shown in the default
            // locale's language.
            if (tag.contains("-")) {
                int sep = tag.indexOf("-");
                String language = tag.substring(0, sep);
                String country = tag.substring(sep+1, tag.length());
                locale = new Locale(language, country);
            } else {
                locale = new Locale(tag);
            }

            return locale.getDisplayLanguage();
        } else {
            // A tag that fails isNotEmpty falls back to the device's default locale.
            return Locale.getDefault().getDisplayLanguage();
        }
    }

    public void contactSupport(String address) {
        view.sendMailTo(address);
    }

    public void openArticle() {
        // The cast assumes the server config is a SeriConfiguration. A null result shows the
        // configuration error instead of opening the article.
        SeriConfiguration configuration = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();

        if (configuration == null) {
            view.showConfigurationError();
        } else {
            view.openArticle(configuration.getArticleUrl());
        }
    }
}
