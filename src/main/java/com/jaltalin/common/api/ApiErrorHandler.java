/*
 * Handles a failed Volley request once per instance, shows the matching screen for known HTTP
 * statuses, then hands the error to the caller. handleError sets the errorHandled guard, then runs
 * handleHttpError only if the error has an HTTP response and this request's product matches the
 * running app's product. handleHttpError decodes the body with parseBody, gunzipping when the
 * response says it is gzip, and routes by status: 451 to location re-resolution, 403 to a
 * country-ban dialog, 503 to maintenance, and 426 to a blocking upgrade dialog. After that the
 * caller's errorListener runs, then a 401 for a logged-in user reaches handleSessionExpired. The
 * ban, maintenance and upgrade paths set AppState's enabled flag, and ApiRequest.enqueueRequest
 * refuses every later request while that flag is set.
 */
package com.jaltalin.common.api;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppSettings;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.LocationHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.CountryBanDto;
import com.jaltalin.common.models.MaintenanceDto;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public abstract class ApiErrorHandler {


    /**
     * Product name taken from the GsonRequest in ApiRequest.enqueueRequest; the status handling in
     * handleError runs only when it equals AppHelper.getProductName().
     */
    private String product;
    /**
     * Shared with ApiRequest.onResponse: whichever of error or success arrives first sets it, and
     * later results on this instance are ignored.
     */
    boolean errorHandled = false;
    /**
     * Caller's error callback, assigned by ApiRequest.enqueueRequest and called after the shared
     * handling.
     */
    ResponseCallback<VolleyError> errorListener;

    public void setProduct(String product) {
        this.product = product;
    }

    protected void handleError(VolleyError error, Request request) {
        // A second error on the same instance is dropped before any handling or caller callback.
        if(errorHandled)
            return;
        errorHandled=true;
        // Stays null when no activity is current; the handlers below check for that before showing
        // anything.
        BaseActivity activity = null;
        try {
            activity = AppState.getInstance().getCurrentActivity();

            if (error == null) {
                // This return leaves the method, so with a null error neither the caller's
                // listener nor the 401 check below runs.
                return;
            }

            // Timeouts and other errors without an HTTP response skip the status handling. A
            // request whose product differs from the app's also skips it but still reaches the
            // listener and the 401 check.
            if(error.networkResponse != null && AppHelper.getProductName().equals(product)) {
                handleHttpError(error, request, activity);
            }

        } catch (Exception ex) {
            // Failures inside the status handlers, such as a null body on the maintenance path,
            // are only logged, so the caller's listener still runs.
            AppHelper.logException(ex);
        }

        // The caller's listener runs after the shared handling but before the auto-login start
        // below, so a caller that logs in again itself (with its own follow-up) goes first; the
        // same login started below is then dropped as a duplicate request.
        if(errorListener!=null)
        {
            if(error!=null){
                errorListener.onResponse(error);
            }
        }

        // This is outside the try, so a 401 for a logged-in user still reaches the session-expired
        // hook even if the dialog handling above threw.
        if(error!=null && error.networkResponse != null && error.networkResponse.statusCode==401 && SessionManager.getInstance().isLoggedIn())
        {
            handleSessionExpired(activity);
        }
    }

    /**
     * Called on a 401 while logged in: starts auto-login. Subclasses (SeriApi) override it.
     */
    public void handleSessionExpired(BaseActivity activity) {
        SessionManager.getInstance().autoLogin(null, true, null);
    }

    /**
     * handle common errors
     * @param error
     * @param request
     * @param activity
     */
    protected void handleHttpError(VolleyError error, Request request, BaseActivity activity){
        // May be null when the response has no data; handleHttpError logs it and passes it on as
        // it is.
        String data = parseBody(error.networkResponse);
        AppHelper.log("Incoming",String.format(": ERROR Code:%s,url:%s data:%s",error.networkResponse.statusCode,request != null ? request.getUrl() :"",data));
        // Statuses are only acted on when the response carries raw bytes; other statuses,
        // including 401, fall through with nothing shown.
        if (error.networkResponse.data != null) {
            switch (error.networkResponse.statusCode) {
                case 451 :
                resolveLocation(activity);
                break;
                case 403:
                    handleCountryBan(data,activity);
                    // The stored recent location is cleared on every 403, even when the body holds
                    // no ban and no dialog appears.
                    LocationHelper.getInstance().clearRecentLocation();
                    break;
                case 503:
                    handleMaintenance(data, activity);
                    break;
                case 426:
                    handleUpgradeRequired(activity,data);
                    break;
            }

        }
    }

    /**
     * A null or empty body makes Gson return null, and nothing is shown; so does a body without a
     * country ban.
     */
    private void handleCountryBan(String data, BaseActivity activity) {
        Gson gson = new Gson();
        BaseResponse responseDto = gson.fromJson(data, BaseResponse.class);
        if(responseDto == null || responseDto.getCountryBan() == null)
            return;

        CountryBanDto countryBan = responseDto.getCountryBan();

        if(activity != null) {
            activity.showMessageDialog(countryBan.getTitle(), countryBan.getBody(),countryBan.getUrl());
        }
        // Blocks further requests through enqueueRequest even when no activity could show the
        // dialog.
        AppState.getInstance().setEnabled(true);
    }

    private void handleUpgradeRequired(BaseActivity activity, String data){

        try {
            // The body must be JSON with the build info under "m". A missing key or non-JSON text
            // throws, is only logged, and no dialog or block follows.
            String buildInfo = new JSONObject(data).getString("m");
            if(activity!=null) {
                activity.showBlockingDialog(true,buildInfo);
            }
            // Reached only after "m" parsed, so a malformed 426 body leaves requests unblocked.
            AppState.getInstance().setEnabled(true);
        }catch (Exception ex){
            AppHelper.logException(ex);
        }
    }

    private void handleMaintenance(String data, BaseActivity activity) {

        // A 503 page from the CloudFlare DDoS protection is HTML, not JSON, so both marker strings
        // must be present for a locally built message to be used in place of parsing. This path
        // needs a non-null body and activity; either being null throws and handleError logs it.
        if(data.contains("<!DOCTYPE HTML>") && data.contains("DDoS protection by CloudFlare")){
            MaintenanceDto maintenanceDto = new MaintenanceDto();
            maintenanceDto.setTitle(activity.getString(AppResources.Strings.app_name));
            maintenanceDto.setBody(activity.getString(AppResources.Strings.maintenance___not_available_under_attack));
            showMaintenance(activity, maintenanceDto);
            return;
        }

        Gson gson = new Gson();
        BaseResponse responseDto = gson.fromJson(data, BaseResponse.class);

        // Gson gives null for a null or empty body, and then no maintenance screen is shown and
        // requests are not blocked.
        if(responseDto == null)
            return;
        MaintenanceDto maintenanceDto = responseDto.getMaintenance();
        showMaintenance(activity,maintenanceDto);

    }

    private void showMaintenance(BaseActivity activity,MaintenanceDto maintenanceDto){
        // A repeat 503 after the app is already blocked and the activity is exiting returns early,
        // so the info screen is not shown twice.
        if(AppState.getInstance().isEnabled() && activity != null && activity.isExiting())
            return;
        if(activity != null) {
            activity.showInfoFragment(maintenanceDto.getTitle(), maintenanceDto.getBody(), maintenanceDto.getStartDate(), maintenanceDto.getStopDate());
            // Marks the activity as exiting so the check above catches later maintenance errors.
            activity.setExiting(true);
        }

        AppState.getInstance().setEnabled(true);
    }

    public void resolveLocation(final BaseActivity activity){
        // The brand is marked inactive before the lookup, and it stays that way if the country
        // code is missing and no lookup starts.
        AppSettings.setBrandActive(false);

        Runnable onLocationFound = new Runnable() {
            @Override
            public void run() {
                // After the territory is found, the user is told to restart, and the activity
                // finishes 300 ms later.
                AppHelper.showToast(activity, AppHelper.getString(AppResources.Strings.kaizenbet____restart_app_message));
                // Posting to the main looper makes onFinish run on the UI thread, whatever thread
                // called the callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.onFinish();
                        }
                    }
                },300);
            }
        };

        Runnable onLocationNotFound = new Runnable() {
            @Override
            public void run() {
                if(activity != null){
                    // The user is told that the location could not be found, and the app exits;
                    // nothing happens when there is no activity.
                    AppHelper.showAppToast(AppHelper.getString(AppResources.Strings.splash___residence_location_not_determined));
                    activity.exitApp();
                }
            }
        };

        String countryCode = ConfigManager.getInstance().getLastCountryCode();
        // Without a saved country code, no lookup starts and neither callback runs.
        if(!AppHelper.isNotEmpty(countryCode))
            return;

        ConfigManager.getInstance().resolveTerritoryWithDefaults(activity,0,countryCode, AppHelper.getProductName(),onLocationFound,onLocationNotFound);
    }


    /**
     * Returns true only when the headers have a "content-encoding" entry whose value is "gzip" in
     * any letter case; null or empty headers return false.
     */
    private boolean isGzipEncoded(NetworkResponse response) {
        Map<String,String> headers = response.headers;
        if(headers == null || headers.isEmpty())
            return false;

        if(!headers.containsKey("content-encoding") && !headers.containsKey("content-encoding".toLowerCase()))
            return false;

        final String content = headers.get("content-encoding");
        final String contentLowerCase = headers.get("content-encoding".toLowerCase());

        if(content != null && content.equalsIgnoreCase("gzip")){
            return true;
        }

        if(contentLowerCase != null && contentLowerCase.equalsIgnoreCase("gzip")){
            return true;
        }

        return false;
    }

    /**
     * Inflates in 8 KB chunks until read returns -1. Input that is not gzip throws IOException,
     * and the finally block still closes the streams that were opened.
     */
    private byte[] gunzip(byte[] content) throws IOException {
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(content);
            gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[8*1024];
            int count;
            out = new ByteArrayOutputStream();
            while ((count = gzipInputStream.read(buffer,0,buffer.length)) != -1) {
                out.write(buffer,0,count);
            }
        } finally {
            if(gzipInputStream != null)
                gzipInputStream.close();
            if(out != null)
                out.close();
        }
        return out.toByteArray();
    }


    /**
     * Example: a response marked gzip whose bytes are plain text makes gunzip throw, the
     * IOException is logged, body stays null, and the raw bytes are decoded as UTF-8. The result
     * is null only when data is null or decoding fails.
     */
    protected String parseBody(NetworkResponse response) {
        String body = null;
        try {
            if (isGzipEncoded(response)) {
                byte[] output;
                try {
                    output = gunzip(response.data);
                    body = new String(output, "utf-8");
                }catch (IOException exGzip){
                    AppHelper.log(exGzip.getMessage());
                    body = null;
                }
            }

            if(body == null && response.data != null){
                body = new String(response.data, "utf-8");
            }

        }catch (Exception e){
            AppHelper.logException(e);
        }
        return body;
    }
}
