/*
 * Validates a username and a phone number, posts them as a JSON body to SeriApi's password reset,
 * and shows a dialog for the result. Username and phone are checked independently, so both errors
 * can show at once. Success shows dialog 24, whose action closes the screen. A 422 response shows
 * dialog 25, and any other failure shows dialog 1.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.url.Validators;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.views.contracts.SeriScreenWithThreeToggles;
import com.google.gson.JsonObject;

public class ForgotPasswordPresenter extends BasePresenter {

    private SeriScreenWithThreeToggles view;

    public ForgotPasswordPresenter(SeriScreenWithThreeToggles view) {
        super(view);
        this.view = view;
    }

    public void resetPassword(String username, String phoneNumber) {
        boolean isValid = true;

        if (!AppHelper.isNotEmpty(username)) {
            view.showUsernameError(false);

            isValid = false;
        }

        // showUsernameError takes false for an empty username and true for a short one. The length
        // check runs only when the username is present.
        if (isValid && !isMinimumLength(username)) {
            view.showUsernameError(true);

            isValid = false;
        }

        // This check ignores isValid, so a phone error shows even when the username failed. The
        // argument is true for an empty number and false for one that is present but does not
        // match PHONE_PATTERN.
        if (!AppHelper.isNotEmpty(phoneNumber) || !Validators.PHONE_PATTERN.matcher(phoneNumber).matches()) {
            view.showPhoneError(!AppHelper.isNotEmpty(phoneNumber));

            isValid = false;
        }

        // Nothing is sent unless every check above passed.
        if (!isValid) return;

        view.setLoading(true);
        new SeriApi<>().resetPassword(buildResetBody(username, phoneNumber), new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                view.setLoading(false);
                view.showOptions(24, new Runnable() {
                    @Override
                    public void run() {
                        view.close();
                    }
                }, null);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                view.setLoading(false);
                // A missing networkResponse, as when no HTTP response arrived, falls through to
                // the generic dialog 1.
                if (data.networkResponse != null && data.networkResponse.statusCode == 422) {
                    view.showOptions(25, null, null);
                } else {
                    view.showOptions(1, null, null);
                }
            }
        });
    }

    private String buildResetBody(String username, String phoneNumber) {
        JsonObject body = new JsonObject();

        // Values are sent exactly as validated, without trimming, under the keys u and pn.
        body.addProperty("u", username);
        body.addProperty("pn", phoneNumber);
        return body.toString();
    }
}
