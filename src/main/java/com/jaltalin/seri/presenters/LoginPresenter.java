/*
 * Drives the login screen: it checks the server configuration held by ConfigManager to choose
 * between a hosted register URL and the in-app register and password forms, and it runs the login
 * itself. login validates the fields locally, then hands the credentials to
 * SessionManager.performLogin with a set of callbacks. On success it stores the credentials, may
 * open verification, and aligns the app language with the account before closing the screen. Two
 * of the callbacks call login again with the same credentials, so a retried attempt validates and
 * shows loading again.
 */
package com.jaltalin.seri.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.LocaleHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.seri.views.contracts.SeriJoinScreen;

import java.util.Locale;

public class LoginPresenter extends BasePresenter {

    /**
     * Kept with the screen-specific type so methods beyond the base contract, such as
     * openVerification, can be called.
     */
    private SeriJoinScreen view;

    public LoginPresenter(SeriJoinScreen view) {
        super(view);
        this.view = view;
    }

    /**
     * The title is shown only when the configuration has a non-empty register URL; with no
     * configuration the screen gets a configuration error instead.
     */
    public void checkRegisterUrl() {
        SeriConfiguration conf = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(conf != null) {
            view.setTitleVisible(AppHelper.isNotEmpty(conf.getRegisterUrl()));
        } else {
            view.showConfigurationError();
        }
    }

    public void openRegisterWithHost() {

        SeriConfiguration conf = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(conf == null) {
            view.showConfigurationError();
        } else {

            if (!AppHelper.isNotEmpty(conf.getRegisterUrl())) {
                view.openRegisterForm();
            } else {
                // Plain string concatenation with no separator, so the my-account base and the
                // register URL must already join into a valid address.
                view.openMyAccount(ConfigManager.getInstance().getMyAccountUrl() + conf.getRegisterUrl());
            }
        }
    }

    public void openForgotPassword() {

        SeriConfiguration conf = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
        if(conf == null) {
            view.showConfigurationError();
        } else {
            // A non-empty register URL leads to the password-reset screen, and an empty one leads
            // to the in-app forgot-password form; the keyboard is hidden in both cases but not on
            // a configuration error.
            if (AppHelper.isNotEmpty(conf.getRegisterUrl())) {
                view.openPasswordReset(false);
            } else {
                view.openForgotPassword();
            }

            view.hideKeyboard();
        }
    }

    public void login(final Context context, final String username, final String password, final Runnable callback) {

        // The password is checked first and the method returns early, so when both fields are bad
        // only the password error is shown; the length rule comes from the inherited
        // isMinimumLength.
        if (TextUtils.isEmpty(password) || !isMinimumLength(password)) {
            view.showFieldError(false, AppHelper.getString(R.string.login___error_short_password));
            return;
        }

        if (TextUtils.isEmpty(username)) {
            view.showFieldError(true, AppHelper.getString(R.string.login___error_username_required));
            return;
        }

        view.setLoading(true);

        // Callbacks are positional: success, a String message, a Runnable, a TerritoryDto handler,
        // then two more Runnables; the two nulls passed before them are left unset.
        SessionManager.getInstance().performLogin(
                context,
                username,
                password,
                null,
                false,
                new ResponseCallback<BaseResponse<UserDto>>() {
                    @Override
                    public void onResponse(BaseResponse<UserDto> response) {
                        // Saved before anything else so the stored credentials and keep-logged-in
                        // flag are in place even if a later step throws.
                        AppSettings.saveUsername(username);
                        AppSettings.savePassword(password);
                        AppSettings.setKeepLoggedIn(true);

                        // Verification opens only when the phone or email is unverified and there
                        // is no hosted register URL; finishLoggedIn below is still called
                        // afterwards.
                        if ((!response.getData().isPhoneVerified() || !response.getData().isEmailVerified()) && !AppHelper.isNotEmpty(((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getRegisterUrl())) {

                            view.openVerification(response.getData().isPhoneVerified(), response.getData().isEmailVerified());
                        }

                        // The language in effect is the manually chosen one if set, otherwise the
                        // device default, so it can be compared with the account's language.
                        String manual;
                        if(AppHelper.isNotEmpty(LocaleHelper.getManualLanguage(AppHelper.getContext()))){
                            manual = LocaleHelper.getManualLanguage(AppHelper.getContext());
                        } else {
                            manual = Locale.getDefault().getLanguage();
                        }

                        // Switch to the account's language and reload the territory configuration
                        if(AppHelper.isNotEmpty(response.getData().getLocaleIdentifier())){
                            // Only the part before the first dash is kept, so "el-GR" becomes
                            // "el", while "en" with no dash is used whole.
                            int positionDash = response.getData().getLocaleIdentifier().indexOf("-");
                            String apiLanguage = positionDash < 0 ? response.getData().getLocaleIdentifier() : response.getData().getLocaleIdentifier().substring(0, positionDash);
                            if(!manual.equals(apiLanguage)){
                                LocaleHelper.setManualLanguage(AppHelper.getContext(), apiLanguage);
                                // The saved territory is applied again after the language switch,
                                // so the configuration is reloaded for the new language.
                                ConfigManager.getInstance().applyTerritory(AppHelper.getContext(), ConfigManager.getInstance().loadSavedTerritory(), "seri", null);
                            }
                        }


                        // The caller's callback runs before finishLoggedIn; the retry below uses
                        // this to restart home.
                        if (callback != null) {
                            callback.run();
                        }

                        view.finishLoggedIn();

                    }
                }, new ResponseCallback<String>() {
                    // A server-supplied message is shown under the password field and loading is
                    // turned off.
                    @Override
                    public void onResponse(String response) {
                        view.setLoading(false);
                        view.showFieldError(false, response);

                        view.setLoading(false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors openForgotPassword, but asks the reset screen for the variant
                        // with true.
                        view.setLoading(false);
                        SeriConfiguration conf = (SeriConfiguration) ConfigManager.getInstance().getServerConfig();
                        if(conf == null) {
                            view.showConfigurationError();
                        } else {
                            if (AppHelper.isNotEmpty(conf.getRegisterUrl())) {
                                view.openPasswordReset(true);
                            } else {
                                view.openForgotPassword();
                            }

                            view.hideKeyboard();
                        }

                    }
                }, new ResponseCallback<TerritoryDto>() {
                    @Override
                    public void onResponse(TerritoryDto response) {

                        // Repeats the whole login with the same credentials; the Runnable restarts
                        // home once that second attempt succeeds.
                        login(context, username, password, new Runnable() {
                            @Override
                            public void run() {
                                view.restartHome();
                            }
                        });
                    }
                },  new Runnable() {
                    @Override
                    public void run() {
                        // Shows the fixed wrong-credentials message rather than any server text.
                        view.setLoading(false);
                        view.showFieldError(false, AppHelper.getString(R.string.login___error_wrong_credentials));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Retries with no callback, so success just finishes the screen without
                        // restarting home.
                        login(context, username , password, null);
                    }
                    }
                );
    }

}
