package com.jaltalin.seri.views.contracts;

/**
 * Settings screen; opens the screens its rows lead to and adds the rows that depend on the configuration.
 */
public interface SeriTextScreen extends SeriScreen {

    void openChangePassword();

    void addFaqRow();

    void addPrivacyRow();

    void openAccountSecurity();

    void showPromotionsSaved();

    void openFaqArticle(String articleId);

    void openPrivacyArticle(String articleId);

    void applyLanguage(String locale);
}
