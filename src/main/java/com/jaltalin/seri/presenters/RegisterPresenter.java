/*
 * Handles the registration form: it validates every field, shows an error for each one that fails
 * rather than stopping at the first, and builds a JSON body for SeriApi.registerAccount. When
 * registration succeeds it immediately logs in through SessionManager with the same credentials
 * and stores them. All failures end in the screen's showOptions with a numeric code, which depends
 * on the HTTP status of the register call.
 */
package com.jaltalin.seri.presenters;

import android.util.Patterns;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.common.url.Validators;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.views.contracts.SeriPlayScreen;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class RegisterPresenter extends BasePresenter {

    private SeriPlayScreen view;

    public RegisterPresenter(SeriPlayScreen view) {
        super(view);

        this.view = view;
    }

    public void register(final String username, final String password, String email, String phone, String date, boolean gdpr) {

        // A single flag collects every failure so that all field errors are shown together before
        // returning.
        boolean valid = true;

        if (!AppHelper.isNotEmpty(username)) {
            view.showUsernameError();
            valid = false;
        }

        if (!isMinimumLength(password)) {
            view.showPasswordError();
            valid = false;
        }

        if (!AppHelper.isNotEmpty(email)
                || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showEmailError();
            valid = false;
        }

        if (!AppHelper.isNotEmpty(phone) || !Validators.PHONE_PATTERN.matcher(phone).matches()) {
            // The argument is true when the phone is empty and false when it is present but does
            // not match the pattern; the date check below passes its flag the same way.
            view.showMobileError(!AppHelper.isNotEmpty(phone));
            valid = false;
        }

        if (!AppHelper.isNotEmpty(date) || !isValidDate(date)) {
            view.showAgeError(!AppHelper.isNotEmpty(date));
            valid = false;
        }
        if (!valid) {
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("u", username);
        body.addProperty("p", password);
        body.addProperty("e", email);
        body.addProperty("pn", phone);
        // The date is parsed as day-month-year and sent as whole seconds since the epoch;
        // toSeconds truncates, so 1,500 ms becomes 1.
        body.addProperty("db", Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(AppHelper.parseDate(date, "dd-MM-yyyy").getTime())));
        body.addProperty("gdprP", gdpr);
        // This flag is always sent as true, whatever the form holds, while the other one comes
        // from the gdpr argument.
        body.addProperty("gdprT", true);

        view.setLoading(true);

        new SeriApi<>().registerAccount(body.toString(), new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                // Login reuses the registration credentials; the null callback slots are left
                // unset, and the two given failure paths both stop loading and show option 1.
                SessionManager.getInstance().performLogin(AppHelper.getContext(), username, password, null, false, new ResponseCallback<BaseResponse<UserDto>>() {
                    @Override
                    public void onResponse(BaseResponse<UserDto> response) {
                        AppSettings.saveUsername(username);
                        AppSettings.savePassword(password);
                        AppSettings.setKeepLoggedIn(true);

                        // Verification opens when either phone or email is unverified, and
                        // finishLoggedIn then runs regardless.
                        if(!response.getData().isPhoneVerified() || !response.getData().isEmailVerified()){
                            view.openVerification(response.getData().isPhoneVerified(), response.getData().isEmailVerified());
                        }
                        view.finishLoggedIn();
                         }
                }, new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        view.setLoading(false);
                        view.showOptions(1, null, null);
                    }
                }, null, null, new Runnable() {
                    @Override
                    public void run() {
                        view.setLoading(false);
                        view.showOptions(1, null, null);
                    }
                }, null);

            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
               view.setLoading(false);
                // A 403 response selects option 26; any other status, or an error with no network
                // response at all, selects option 1.
                if(error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN){
                    view.showOptions(26, null, null);

                } else {
                    view.showOptions(1, null, null);
                }

            }
        });

    }

    private boolean isValidDate(String inDate) {
        // Non-lenient parsing rejects dates that do not exist, so "31-02-2020" fails instead of
        // rolling over into March.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inDate);
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }



}
