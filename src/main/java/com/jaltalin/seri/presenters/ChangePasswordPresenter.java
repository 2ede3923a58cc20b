/*
 * Validates an old and a new password, sends both as a JSON body through SeriApi, and routes the
 * outcome to the screen. Each field reports error 1 when empty and error 2 when shorter than three
 * characters. A server status of 422 becomes old-password error 3. On success the new password is
 * saved only when the user triggers the confirmation dialog's action, after which the screen
 * closes.
 */
package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.views.contracts.SeriScreenWithCounters;
import com.google.gson.JsonObject;

public class ChangePasswordPresenter extends BasePresenter {

    /**
     * Same object as the base class's private view, kept here with the subtype so its error
     * methods can be called.
     */
    private SeriScreenWithCounters view;

    public ChangePasswordPresenter(SeriScreenWithCounters view) {
        super(view);
        this.view = view;
    }

    public void changePassword(String oldPassword, final String newPassword) {
        boolean isValid = true;

        if (!AppHelper.isNotEmpty(oldPassword)) {
            view.showOldPasswordError(1);

            isValid = false;
        }

        // isValid is still true here only if the old password was present, so the length check
        // never runs on an empty value.
        if (isValid && !isMinimumLength(oldPassword)) {
            view.showOldPasswordError(2);

            isValid = false;
        }

        if (!AppHelper.isNotEmpty(newPassword)) {
            view.showNewPasswordError(1);

            isValid = false;
        }

        // isValid also reflects the old-password checks, so when the old password has an error a
        // short new password is not flagged; only an empty one is.
        if (isValid && !isMinimumLength(newPassword)) {
            view.showNewPasswordError(2);

            isValid = false;
        }

        if (!isValid) return;

        // The loading flag is raised before the request and cleared in both the success and error
        // callbacks.
        view.setLoading(true);
        new SeriApi<>().changePassword(buildRequestBody(oldPassword, newPassword), new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                view.setLoading(false);
                view.showOptions(23, new Runnable() {
                    @Override
                    public void run() {
                        // Runs only from the dialog's action, so the stored password changes only
                        // after the server has accepted it.
                        AppSettings.savePassword(newPassword);

                        view.close();
                    }
                }, null);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError data) {
                view.setLoading(false);
                // networkResponse is null when no HTTP response arrived, so it is checked before
                // the status code is read.
                if (data.networkResponse != null  && data.networkResponse.statusCode == 422) {
                    view.showOldPasswordError(3);
                } else {
                    view.showOptions(1, null, null);
                }
            }
        });
    }

    private String buildRequestBody(String oldPassword, String newPassword) {
        JsonObject body = new JsonObject();

        body.addProperty("op", oldPassword);
        body.addProperty("np", newPassword);
        return body.toString();
    }
}
