/*
 * Turns menu actions into view calls and server requests, and reads the server configuration from
 * ConfigManager again on every call instead of keeping a copy. Config-driven actions branch on
 * whether a configured string is non-empty. Push toggles store the flag in PushSettings before
 * registering or unregistering. Promo consent and language changes go through SeriApi with
 * separate success and error callbacks. A 401 on consent runs an auto-login that repeats the same
 * submission, while a failed language change shows the server's first error message followed by
 * dialog 1.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.betano.strike.R;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.PushNotificationHelper;
import com.jaltalin.common.helpers.PushSettings;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.views.contracts.SeriTextScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;

/**
 * Presenter for the seri menu: password change, push settings, FAQ, privacy, promo consent,
 * logout and language. Server config is read as SeriConfiguration on each call.
 */
public class SeriMenuPresenter extends BasePresenter {

    /**
     * The same screen object given to super, kept under the SeriTextScreen type so the
     * menu-specific view methods can be called.
     */
    private SeriTextScreen view;

    public SeriMenuPresenter(SeriTextScreen view) {
        super(view);
        this.view = view;
    }

    /**
     * Without server config the configuration error shows. An empty register URL falls back to
     * the in-app form.
     */
    public void openChangePassword() {
        SeriConfiguration seriConfiguration = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(seriConfiguration == null) {
            view.showConfigurationError();
            return;
        }

        if(!AppHelper.isNotEmpty(seriConfiguration.getRegisterUrl())) {
            view.openChangePassword();
        }
        else {
            view.openAccountSecurity();
        }
    }

    /**
     * The preference is stored first and push registration then follows its new value; registering
     * passes false to tryRegister.
     */
    public void setNotificationsEnabled(boolean enabled) {
        PushSettings.getInstance().setPushEnabled(enabled);

        if(enabled) {
            PushNotificationHelper.getInstance().tryRegister(false);
        }
        else {
            PushNotificationHelper.getInstance().unregisterUser();
        }
    }

    /**
     * Adds the FAQ row only when the configured FAQ value is non-empty; with no config or an empty
     * value the call does nothing.
     */
    public void onFaqClicked() {
        SeriConfiguration seriConfiguration = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(seriConfiguration == null) return;

        if(AppHelper.isNotEmpty(seriConfiguration.getFaq()))
            view.addFaqRow();
    }

    /**
     * Adds the privacy row only when a non-empty privacy article is configured; with no config it
     * returns without effect.
     */
    public void onPrivacyClicked() {
        SeriConfiguration seriConfiguration = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(seriConfiguration == null) return;

        if(AppHelper.isNotEmpty(seriConfiguration.getPrivacyPolicyArticle())) {
            view.addPrivacyRow();
        }
    }

    /**
     * Reads the current server config at call time and passes its privacy article value straight
     * to the view, without a null check on the config.
     */
    public void openPrivacyPolicy() {
        view.openPrivacyArticle(((SeriConfiguration)ConfigManager.getInstance().getServerConfig()).getPrivacyPolicyArticle());
    }

    public void openFaq() {
        view.openFaqArticle(((SeriConfiguration)ConfigManager.getInstance().getServerConfig()).getFaq());
    }

    /**
     * The consent value is stored locally in AppSettings only after the server succeeds, so a
     * failed request leaves the stored setting as it was.
     */
    public void submitConsent(final boolean consent) {
        new SeriApi<>().toggleGdprPromo(
                new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        AppSettings.setPromoOn(consent);

                        view.showPromotionsSaved();
                    }
                },
                new ResponseCallback<VolleyError>() {
                    @Override
                    public void onResponse(VolleyError data) {
                        // Errors with no HTTP response, such as a lost connection, end here
                        // without any message.
                        if(data.networkResponse == null) return;

                        switch(data.networkResponse.statusCode) {
                            // On 401 the session is renewed through autoLogin and the same consent
                            // is sent again from its callback; the view is cast to BaseActivity,
                            // so it must be one. All other status codes are dropped.
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                SessionManager.getInstance().autoLogin(
                                        (BaseActivity)view,
                                        true,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                submitConsent(consent);
                                            }
                                        });

                                break;
                            default:
                        }
                    }
                }
        );
    }

    /**
     * Logout passes false to performLogout; only after it completes is push unregistered and the
     * screen finished with result code 2.
     */
    public void logoutUser() {
        SessionManager.getInstance().performLogout(false,
                new Runnable() {
                    @Override public void run() {
                        PushNotificationHelper.getInstance().unregisterUser();

                        view.finishWithResult(2);
                    }
                });
    }

    /**
     * Logged-out users skip the server call and the locale is passed on directly.
     */
    public void submitLanguage(final String locale) {
        if(!SessionManager.getInstance().isLoggedIn()) {
            view.applyLanguage(locale);

            return;
        }

        // Logged-in users send the locale to the server first, and the view applies it only after
        // a successful response.
        new SeriApi<>().setCulture(
                buildRequestBody(locale),
                new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(BaseResponse<Object> d) {
                        view.applyLanguage(locale);
                    }
                },
                new ResponseCallback<VolleyError>() {
                    @Override public void onResponse(VolleyError data) {
                        // When the body has a non-empty "e" array, its first entry is shown in a
                        // details dialog. Dialog 1 follows in every error case.
                        if (data.networkResponse != null && data.networkResponse.data != null) {
                            // The bytes are decoded with the platform default charset.
                            String json = new String(data.networkResponse.data);

                            if (!json.equals("")) {
                                JsonArray errors;
                                JsonObject obj;
                                try {
                                    obj = new JsonParser().parse(json).getAsJsonObject();
                                } catch (JsonParseException | IllegalStateException e) {
                                    // A body that is no JSON object, such as a gateway's HTML page.
                                    obj = new JsonObject();
                                }

                                // The "e" member must be a non-empty array, and its first element
                                // is read as a string.
                                if (obj.has("e") && obj.get("e").isJsonArray() && obj.getAsJsonArray("e").size() > 0) {
                                    errors = obj.getAsJsonArray("e");

                                    view.showDetails(1, AppHelper.getString(R.string.seri___dialog_error_title), errors.get(0).getAsString(), AppHelper.getString(R.string.seri___dialog_ok), "", null, null);
                                }
                            }
                        }

                        view.showOptions(1, null, null);
                    }
                }
        );
    }


    /**
     * One-field JSON body: {"clt":"<locale>"}.
     */
    private String buildRequestBody(String locale) {
        // Gson escapes the locale, so quotes or backslashes in it cannot break the body.
        JsonObject obj = new JsonObject();
        obj.addProperty("clt", locale);

        return obj.toString();
    }
}
