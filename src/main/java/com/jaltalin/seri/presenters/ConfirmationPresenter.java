/*
 * Drives a two-step contact verification, phone first and then e-mail, keeping both verified flags
 * as state that the callbacks read and change. checkPhoneVerified reloads the flags from the
 * session user and picks the step. verifyCode and resendCode pass phoneVerified to SeriApi so each
 * request targets the current step. logoutUser ends the session, unregisters push and finishes
 * with result 2.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.PushNotificationHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.views.contracts.SeriScreenWithToggles;
import com.google.gson.JsonObject;

public class ConfirmationPresenter extends BasePresenter {

    private SeriScreenWithToggles view;
    /**
     * False while the phone step is pending. It selects the target for validating and resending,
     * and flips to true after the first successful code.
     */
    private boolean phoneVerified;
    /**
     * True when the e-mail needs no code: the screen then closes after the phone step.
     */
    private boolean emailVerified;


    public ConfirmationPresenter(SeriScreenWithToggles view, boolean phoneVerified, boolean emailVerified) {
        super(view);
        this.view = view;
        this.phoneVerified = phoneVerified;
        this.emailVerified = emailVerified;
    }

    public void logoutUser() {
        // The runnable is passed as the logout's completion, and it unregisters push before
        // finishing with result 2.
        SessionManager.getInstance().performLogout(false, new Runnable() {
            @Override
            public void run() {
                PushNotificationHelper.getInstance().unregisterUser();
                view.finishWithResult(2);
            }
        });
    }

    public void verifyCode(String code) {
        view.setLoading(true);
        // phoneVerified is read when the call is made, so a code entered on the phone step is
        // validated for the phone.
        new SeriApi<>().validateContact(buildCodeBody(code), phoneVerified, new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                view.setLoading(false);

                // The first success flips the flag and leaves the screen open for the e-mail code. A
                // success with the flag already set, or with the e-mail verified, calls close.
                if (!phoneVerified && !emailVerified) {
                    view.setEmailStep(true);
                    phoneVerified = true;
                } else {
                    view.close();
                }
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                // Shows dialog 1 and leaves the step and flags unchanged, so the user can enter
                // the code again.
                view.showOptions(1, null, null);
                view.setLoading(false);
            }
        });
    }

    public void checkPhoneVerified() {
        view.setLoading(true);
        // Overwrites both constructor flags from the session user, so the step shown matches the
        // latest account state. A verified phone shows the e-mail step.
        phoneVerified = SessionManager.getInstance().getUser().isPhoneVerified();
        emailVerified = SessionManager.getInstance().getUser().isEmailVerified();
        view.setEmailStep(phoneVerified);
        view.setLoading(false);
    }


    public void resendCode() {
        view.setLoading(true);
        new SeriApi<>().resendValidation(phoneVerified, new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                view.setLoading(false);
                // Dialog 21 confirms a resend on the phone step and dialog 22 on the e-mail step.
                view.showOptions(!phoneVerified ? 21 : 22, null, null);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                view.showOptions(1, null, null);
                view.setLoading(false);
            }
        });
    }

    /**
     * Produces a body such as {"code":"1234"}. JsonObject handles the escaping of the value.
     */
    private String buildCodeBody(String code) {
        JsonObject body = new JsonObject();

        body.addProperty("code", code);
        return body.toString();
    }
}
