/*
 * Sends login and logout calls, and for login turns the server's error body into one of several
 * caller callbacks. login wraps the caller's callbacks in an error listener that ApiErrorHandler
 * calls after its shared handling; handleLoginError parses the body and routes known error codes
 * to a locked-user, territory-change or territory-error callback. Other failures become a joined
 * server message, the onError callback for status 422, or a generic connectivity text, and paths
 * that reach the end record a failed login with Crashlytics Answers.
 */
package com.jaltalin.common.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.LoginEvent;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.PushNotificationHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.ErrorDataDto;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.models.UserDto;
import com.jaltalin.common.models.options.LoginOptions;
import com.jaltalin.common.models.options.PushNotificationOptions;
import com.jaltalin.common.url.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AuthService<T> extends ApiRequest<T> {


    public void login(final Context context,String user,String pass,String loginType,ResponseCallback<BaseResponse<T>> success, ResponseCallback<String> errorMessage, Runnable lockedUser, ResponseCallback<TerritoryDto> userTerritory, Runnable onError, Runnable onTerritoryError) {
        Type token = new TypeToken<UserDto>() {
        }.getType();
        // The user and login type go into the query string, encoded by Uri.Builder, and also into
        // the JSON body; the password goes only in the body.
        final Uri url = Uri.parse(String.format("%s%s", ApiUrls.getBaseUrl(), "api/login")).buildUpon().appendQueryParameter("user", user).appendQueryParameter("type", loginType).build();

        Gson gson = new Gson();
        LoginOptions options = new LoginOptions();
        options.setUser(user);
        options.setPass(pass);
        options.setLoginType(loginType);

        String data = gson.toJson(options);

        // This local listener hides the inherited field; requestDefault then stores it into that
        // field, so ApiErrorHandler calls it.
        ResponseCallback<VolleyError> errorListener = new ResponseCallback<VolleyError>(){
            @Override
            public void onResponse(final VolleyError error) {
                handleLoginError(context,error, errorMessage, lockedUser, userTerritory, onError, onTerritoryError);
            }
        };

        requestDefault(url.toString(), Method.POST, token, null, data, false, success, errorListener);
    }

    public boolean logout(PushNotificationOptions push,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/logout");
        Type token = new TypeToken<UserDto>() {
        }.getType();
        String data = null;
        if(push!=null){
           Gson gson = new Gson();
            data = gson.toJson(push);
        }
        // With no push options, the logout POST has no body.
        return requestDefault(url, Method.POST, token, null, data, false, success, error);
    }

    /**
     * handle login errors
     * @param error
     * @param errorMessage
     * @param lockedUser
     * @param userTerritory
     * @param onError
     * @param onTerritoryError
     */
    private void handleLoginError(final Context context, VolleyError error, ResponseCallback<String> errorMessage, Runnable lockedUser, ResponseCallback<TerritoryDto> userTerritory, Runnable onError, Runnable onTerritoryError) {

        // Errors without an HTTP response, such as timeouts, get the generic message and record no
        // analytics event.
        if(error != null && error.networkResponse != null) {
            try {
                String errorBody = parseBody(error.networkResponse);
                Gson gson = new Gson();
                // Gson gives null for a null or empty body, so the next line throws and the catch
                // below sends the generic message.
                BaseResponse errorResponse = gson.fromJson(errorBody, BaseResponse.class);
                if (errorResponse.getErrorsData() != null) {

                    ErrorDataDto errorData = errorResponse.getErrorsData();

                    switch (errorData.getErrorCode()) {
                        case 51001:

                            // Only a locked account stops here; an unlocked 51001 falls through to
                            // the error list and status checks.
                            if (errorData.isLocked()) {
                                if (lockedUser != null)
                                    lockedUser.run();
                                return;
                            }

                            break;
                        case 51005:
                            if (errorData.getUserTerritory() != null) {
                                TerritoryDto terr = errorData.getUserTerritory();
                                // The territory callback and clearing the push user id happen in
                                // the Runnable, only once applyTerritory runs it.
                                ConfigManager.getInstance().applyTerritory(context, errorData.getUserTerritory(), AppHelper.getProductName(), new Runnable() {
                                    @Override
                                    public void run() {
                                        if (userTerritory != null)
                                            userTerritory.onResponse(terr);

                                        PushNotificationHelper.getInstance().setUserId(null);
                                    }
                                });
                                return;
                            }
                            break;
                        case 51009:
                            if (errorData.getUserTerritory() != null) {

                                // Same as 51005, but onTerritoryError is called and the caller
                                // gets no territory object.
                                ConfigManager.getInstance().applyTerritory(context, errorData.getUserTerritory(), AppHelper.getProductName(), new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onTerritoryError != null) {
                                            onTerritoryError.run();
                                        }
                                        PushNotificationHelper.getInstance().setUserId(null);
                                    }
                                });
                                return;
                            }
                            break;
                    }
                }

                if (errorResponse.getErrorsList() != null && !errorResponse.getErrorsList().isEmpty()) {

                    StringBuilder errors = new StringBuilder();
                    // Messages are joined with no separator, e.g. ["A", "B"] gives "AB".
                    for (Object message : errorResponse.getErrorsList()) {
                        errors.append(message.toString());
                    }

                    if(errorMessage != null){
                        errorMessage.onResponse(errors.toString());
                        // Returns only when there is a message callback; without one, the status
                        // check below still runs.
                        return;
                    }
                }

                // A 422 with no usable error list goes to onError; any other status gets the
                // generic connectivity text.
                if(error.networkResponse.statusCode != 422 ){
                    if(errorMessage != null){
                        errorMessage.onResponse(AppHelper.getString(AppResources.Strings.generic___error_connectivity));
                    }
                }else{
                    if(onError != null){
                        onError.run();
                    }
                }

            } catch (Exception ex) {
                if(errorMessage != null){
                    errorMessage.onResponse(AppHelper.getString(AppResources.Strings.generic___error_connectivity));
                }
            }
            // Reached only on paths that did not return above, so the locked-user, territory and
            // error-list returns record no event.
            com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("LoginActivity").putSuccess(false));
        }else{
            if(errorMessage != null){
                errorMessage.onResponse(AppHelper.getString(AppResources.Strings.generic___error_connectivity));
            }
        }
    }
}
