/*
 * Builds a settings screen at runtime by inflating one layout per row and appending it to a
 * vertical container, so rows appear in the order their add methods run in onCreate. A
 * SeriMenuPresenter does the work behind the rows: clicks and toggle changes are forwarded to it,
 * and it calls back into this activity through the screen methods marked @Override, which add the
 * FAQ and privacy rows or open the password, article and account pages. Four builders make the row
 * kinds (header, info, toggle and selection), and addClickableRow is an info row with its arrow
 * shown. The language row opens a single-choice dialog fed by the saved territory's locale map,
 * and a confirmed choice goes to the presenter.
 */
package com.jaltalin.seri.views.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.LocaleHelper;
import com.jaltalin.common.helpers.PushSettings;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.seri.presenters.SeriMenuPresenter;
import com.jaltalin.seri.views.contracts.SeriTextScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsActivity extends BaseSeriActivity implements SeriTextScreen {

    SeriMenuPresenter presenter;
    LinearLayout settingsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The presenter must exist before any row is built, because row builders such as
        // addLanguageRow call presenter.getLanguageName.
        presenter = new SeriMenuPresenter(this);

        // Every row builder appends to this container, so it has to be looked up before the first
        // add call below.
        settingsContainer = (LinearLayout) findViewById(R.id.ll_settings);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // The version header and the rules and terms rows are added for every user, logged in or
        // not.
        addVersionHeader();

        addRulesRow();

        addTermsRow();

        addFaqRowIfConfigured();

        addPrivacyRowIfConfigured();

        // Logged-out users get only the language and support rows. The personal header, both
        // toggles, password change, groups and logout are added only with a session.
        if(SessionManager.getInstance().isLoggedIn()) {
            addPersonalHeader();

            addNotificationsToggle();

            addPromotionsToggle();

            addPasswordRow();

            addGroupsRow();

            addLanguageRow();

            addSupportRow();

            addLogoutRow();

        } else {
            addLanguageRow();

            addSupportRow();
        }
    }

    /**
     * No row is built here. The call goes to the presenter, and the row itself is built by
     * addFaqRow, the screen callback below.
     */
    private void addFaqRowIfConfigured() {
        presenter.onFaqClicked();
    }

    /**
     * Works like addFaqRowIfConfigured: the row is built by the addPrivacyRow callback, not here.
     */
    private void addPrivacyRowIfConfigured() {
        presenter.onPrivacyClicked();
    }

    /**
     * Called by the logout row. The presenter does the logout work.
     */
    public void logout() {
        presenter.logoutUser();
    }

    @Override
    public void openChangePassword() {
        Intent changePasswordIntent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
        startActivity(changePasswordIntent);
    }

    @Override
    public void addFaqRow() {
        addClickableRow(AppHelper.getString(R.string.seri___faq), AppHelper.getDrawable(R.drawable.ic_faq), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openFaq();
            }
        });
    }

    @Override
    public void openFaqArticle(String articleId) {
        Intent webViewIntent = new Intent(SettingsActivity.this, WebViewActivity.class);
        // The value goes under "articleId", not "url". WebViewActivity therefore appends it to the
        // article API base URL instead of loading it as given. openPrivacyArticle does the same.
        webViewIntent.putExtra("articleId", articleId);
        startActivity(webViewIntent);
    }

    @Override
    public void addPrivacyRow() {
        addClickableRow(AppHelper.getString(R.string.seri___settings_privacy_policy), AppHelper.getDrawable(R.drawable.ic_privacy), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openPrivacyPolicy();
            }
        });
    }

    @Override
    public void openPrivacyArticle(String articleId) {
        Intent webViewIntent = new Intent(SettingsActivity.this, WebViewActivity.class);
        webViewIntent.putExtra("articleId", articleId);
        startActivity(webViewIntent);
    }

    @Override
    public void openAccountSecurity() {

        // The suffix is joined straight onto the base URL with nothing in between, so the
        // configured account URL needs its own trailing slash.
        String uri = String.format("%s%s", ConfigManager.getInstance().getMyAccountUrl(), "profile/security");

        Intent myAccountIntent = new Intent(SettingsActivity.this, MyAccountActivity.class);
        myAccountIntent.putExtra("url", uri);
        startActivity(myAccountIntent);
    }

    @Override
    public void showPromotionsSaved() {
        // Screen callback that confirms a changed promotions choice with a short toast.
        Toast.makeText(this, R.string.seri___promo_change_conf, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the saved territory's locales, preselects the row matching the device language and,
     * after a confirmed change, hands the chosen locale key to the presenter.
     */
    public void showLanguageDialog() {
        // options holds the shown names and availableLocales the matching keys. Both are always
        // added to together, so dialog row i maps to availableLocales.get(i).
        final ArrayList<String> options = new ArrayList<>();
        List<String> availableLocales = new ArrayList<>();
        // An array so the anonymous callback can read it. It stays -1 unless an offered locale
        // matches the device language.
        final int[] currentlyChecked = {-1};
        TerritoryDto territory = ConfigManager.getInstance().loadSavedTerritory();

        if(territory != null && territory.getSubdomainPerLocale() != null) {
            int count = 0;

            for (Map.Entry<String, String> entry : territory.getSubdomainPerLocale().entrySet()) {

                String language = presenter.getLanguageName(entry.getKey());

                // A German territory offers only the "de" and "en" keys. For example, a map with
                // de, en and fr gives two rows. Other territories offer every key.
                if (territory.getCountry().toLowerCase().equals("de")) {
                    if (entry.getKey().equals("de") || entry.getKey().equals("en")) {
                        availableLocales.add(entry.getKey());
                        options.add(language);
                    }
                } else {
                    availableLocales.add(entry.getKey());
                    options.add(language);
                }

                // Only the part before the first "-" is compared, case-insensitively, with the
                // device language: "pt-BR" matches "pt". If several keys share a prefix, the last
                // one wins. count is the number of offered rows before this entry, so it is this
                // entry's row only when the entry was offered.
                String key = entry.getKey().contains("-") ? entry.getKey().substring(0, entry.getKey().indexOf("-")) : entry.getKey();

                if (count < availableLocales.size() && Locale.getDefault().getLanguage().equalsIgnoreCase(key)) {
                    currentlyChecked[0] = count;
                }

                count = availableLocales.size();
            }

            // currentlyChecked[0] is the row passed to the dialog as preselected.
            AppHelper.showSingleChoiceDialog(this, null, options, currentlyChecked[0], new ResponseCallback<Integer>() {
                @Override
                public void onResponse(Integer integer) {
                    // A null answer or the already checked row does nothing. Otherwise a yes/no
                    // restart dialog appears, and only yes submits. Example: the device is "pt"
                    // and the rows are en, pt, so row 1 is checked; picking row 0 asks, and yes
                    // submits "en".
                    if (integer != null && integer != currentlyChecked[0]) {
                        AppHelper.showDialog(SettingsActivity.this, null, getString(R.string.settings___restart_device_for_language), AppHelper.getString(R.string.generic___yes_caps), AppHelper.getString(R.string.generic___no_caps), new Runnable() {
                            @Override
                            public void run() {
                                presenter.submitLanguage(availableLocales.get(integer));
                            }
                        }, null, true);
                    }

                }
            }, null);
        } else {
            // With no saved territory or no locale map there is nothing to offer, so a no-internet
            // dialog is shown whose action closes the screen.
            showNoInternetDialog(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }

    }

    @Override
    public void applyLanguage(String locale) {
        // Stores the chosen locale as the manual language, then re-applies the saved territory
        // with the "seri" argument.
        LocaleHelper.setManualLanguage(SettingsActivity.this, locale);

        ConfigManager.getInstance().applyTerritory(SettingsActivity.this, ConfigManager.getInstance().loadSavedTerritory(), "seri", null);
    }

    private void addPasswordRow() {
        addClickableRow(AppHelper.getString(R.string.seri___settings_password_change), AppHelper.getDrawable(R.drawable.ic_pass_lock), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openChangePassword();
            }
        });
    }

    private void addGroupsRow() {
        addClickableRow(AppHelper.getString(R.string.seri___groups), AppHelper.getDrawable(R.drawable.ic_groups), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, GroupActivity.class));
            }
        });
    }

    private void addRulesRow() {
        addClickableRow(AppHelper.getString(R.string.seri___settings_rules_title), AppHelper.getDrawable(R.drawable.ic_rules), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRules();
            }
        });
    }

    private void addTermsRow() {
        addClickableRow(AppHelper.getString(R.string.seri___settings_terms), AppHelper.getDrawable(R.drawable.ic_terms), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openArticle();
            }
        });
    }

    private void addNotificationsToggle() {
        // The switch starts from PushSettings' current push state, and each change is passed to
        // the presenter.
        addToggleRow(AppHelper.getString(R.string.seri___settings_notifications), AppHelper.getDrawable(R.drawable.ic_notifications), PushSettings.getInstance().isPushEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                presenter.setNotificationsEnabled(isChecked);
            }
        });
    }

    private void addPromotionsToggle() {
        // The switch starts from AppSettings.isPromoOn(). A change goes to
        // presenter.submitConsent, and the showPromotionsSaved callback is what confirms it.
        addToggleRow(AppHelper.getString(R.string.seri___settings_promotions), AppHelper.getDrawable(R.drawable.ic_marketing), AppSettings.isPromoOn(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                presenter.submitConsent(isChecked);
            }
        });
    }

    private void addLogoutRow() {
        // Uses addInfoRow directly with no arrow and a null message, so the row shows only its
        // title and icon.
        addInfoRow(AppHelper.getString(R.string.seri___settings_logout), AppHelper.getDrawable(R.drawable.ic_logout), false, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    private void addVersionHeader() {
        // The title is the version-title resource formatted with the application name. The value
        // is "V " followed by a fixed literal, not a version read at runtime.
        addHeaderRow(String.format("%s", String.format(AppHelper.getString(R.string.seri___settings_version_title), AppHelper.getString(R.string.application_name))), String.format("V %s", "1.1.16"));
    }

    private void addPersonalHeader() {
        // A section header with no value text, placed above the rows that need a session.
        addHeaderRow(AppHelper.getString(R.string.seri___settings_personal), "");
    }

    private void addLanguageRow() {
        // A manually chosen language wins. When none is stored, the device language code (such as
        // "en") is used, and the presenter turns it into a display name.
        String currentLanguage = LocaleHelper.getManualLanguage(SettingsActivity.this);

        if(!AppHelper.isNotEmpty(currentLanguage)) {
            currentLanguage = Locale.getDefault().getLanguage();
        }

        addSelectionRow(AppHelper.getString(R.string.seri___settings_language), presenter.getLanguageName(currentLanguage), AppHelper.getDrawable(R.drawable.ic_language), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });
    }

    private void addHeaderRow(String title, String value) {
        // Inflating with the container as parent but without attaching gives the row the
        // container's layout params. addView then appends it at the end.
        View view = getLayoutInflater().inflate(R.layout.row_setting_header, settingsContainer, false);

        TextView titleView = (TextView)view.findViewById(R.id.tv_setting_header_title);
        TextView valueView = (TextView)view.findViewById(R.id.tv_setting_header_value);

        titleView.setText(title);
        valueView.setText(value);

        settingsContainer.addView(view);
    }

    private void addSupportRow() {
        // The support address is shown as the row's message text, and the same address is passed
        // to the presenter on click.
        addInfoRow(AppHelper.getString(R.string.seri___settings_support), AppHelper.getDrawable(R.drawable.ic_support), false, AppHelper.getString(R.string.email_support), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.contactSupport(AppHelper.getString(R.string.email_support));
            }
        });
    }

    private void addClickableRow(String title, Drawable icon, View.OnClickListener action) {
        // Clickable rows show the arrow and hide the message line, so no message text is needed.
        addInfoRow(title, icon, true, null, action);
    }

    private void addInfoRow(String title, Drawable icon, boolean showArrow, String optionalText, View.OnClickListener action) {
        View view = getLayoutInflater().inflate(R.layout.row_setting_info, settingsContainer, false);

        TextView titleView = (TextView)view.findViewById(R.id.tv_info_value);
        TextView msgView = (TextView)view.findViewById(R.id.tv_msg);
        ImageView iconView = (ImageView)view.findViewById(R.id.iv_row_icon);
        ImageView arrowView = (ImageView)view.findViewById(R.id.iv_arrow);

        titleView.setText(title);
        // The arrow and the message are never shown together: showArrow true shows only the arrow,
        // and false shows only the message.
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        msgView.setVisibility(!showArrow ? View.VISIBLE : View.GONE);
        msgView.setText(optionalText);
        iconView.setImageDrawable(icon);

        view.setOnClickListener(action);

        settingsContainer.addView(view);
    }

    private void addToggleRow(String title, Drawable icon, boolean state, CompoundButton.OnCheckedChangeListener stateChanged) {
        View view = getLayoutInflater().inflate(R.layout.row_setting_toggle, settingsContainer, false);

        TextView titleView = (TextView)view.findViewById(R.id.tv_info_value);
        ImageView iconView = (ImageView)view.findViewById(R.id.iv_row_icon);
        SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.switch_setting);

        iconView.setImageDrawable(icon);
        titleView.setText(title);
        // The initial state is set before the listener is attached, so building the row does not
        // send the current value back to the presenter.
        toggle.setChecked(state);
        toggle.setOnCheckedChangeListener(stateChanged);

        settingsContainer.addView(view);
    }

    private void addSelectionRow(String title, String value, Drawable icon, View.OnClickListener action) {
        View view = getLayoutInflater().inflate(R.layout.row_setting_selections, settingsContainer, false);

        TextView titleView = (TextView)view.findViewById(R.id.tv_info_value);
        TextView selectionView = (TextView)view.findViewById(R.id.tv_selection);
        ImageView iconView = (ImageView)view.findViewById(R.id.iv_row_icon);

        iconView.setImageDrawable(icon);
        titleView.setText(title);
        selectionView.setText(value);
        // The listener sits on the selection text only, not on the whole row. Tapping the title or
        // icon does nothing.
        selectionView.setOnClickListener(action);

        settingsContainer.addView(view);
    }

}
