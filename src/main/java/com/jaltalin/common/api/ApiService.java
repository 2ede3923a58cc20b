/*
 * Typed endpoint calls built on ApiRequest: each method forms a URL from a base path and an
 * endpoint, chooses a Gson TypeToken for the response data, and sends through requestDefault or,
 * when a session manager is given, enqueueRequest directly. getConfiguration picks the
 * configuration type by the app's product name. Because ApiRequest builds its GsonRequest only
 * once, each instance should carry one call.
 */
package com.jaltalin.common.api;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BalanceDto;
import com.jaltalin.common.models.BalanceSeamlesBonusDto;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.CasinoConfigurationDto;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.common.models.SessionTimerDto;
import com.jaltalin.common.models.SportsBookConfiguration;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.models.options.CultureOptions;
import com.jaltalin.common.models.options.PushNotificationOptions;
import com.jaltalin.common.url.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiService<T> extends ApiRequest<T> {


    public void getTerritories(String basePath, String countryCode, ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        Type token = new TypeToken<ArrayList<TerritoryDto>>() {
        }.getType();

        // An empty country code leaves a trailing slash; otherwise the code is the last path
        // segment. The base path comes from the caller, not from ApiUrls.
        String url = String.format("%s%s/%s", basePath, "api/territories",!AppHelper.isNotEmpty(countryCode)?"":countryCode);

        requestDefault(url, Method.GET,token, null, null, false, success, error);

    }

    public boolean getConfiguration(ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        // Built from the configured base URL, so it is non-empty here and the territory fallback
        // in the product methods does not run on this path.
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/configuration");
        // The product name is matched in lower case: "casino" and "seri" have their own types, and
        // any other name gets the sportsbook configuration.
        switch (AppHelper.getProductName().toLowerCase()) {
            case "casino":
                return getCasinoConfiguration(url, success, error);
            case "seri":
                return getSeriConfiguration(url, success, error);
        }
        return getSportsbookConfiguration(url, success, error);
    }

    public boolean getSportsbookConfiguration(String url,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {

        if(!AppHelper.isNotEmpty(url)) {
            TerritoryDto territory = ConfigManager.getInstance().loadSavedTerritory();
            if(territory==null)
                return false;

            String path = territory.getPathPerProduct().getSportsbook();
            // The subdomain is keyed by the territory's own locale; a missing entry puts the text
            // "null" into the host name.
            String subdomain = territory.getSubdomainPerLocale().get(territory.getLocale());
            String base = "https://"+subdomain+"."+territory.getHost()+path;
            url = String.format("%s%s",base, "api/configuration");
        }

        Type token = new TypeToken<SportsBookConfiguration>() {
        }.getType();

        return requestDefault(url, Method.GET, token, null, null, false, success, error);
    }

    public boolean getCasinoConfiguration(String url,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        // Same fallback as the sportsbook call, but it uses the casino path from the saved
        // territory.
        if(!AppHelper.isNotEmpty(url)) {
            TerritoryDto territory = ConfigManager.getInstance().loadSavedTerritory();

            if(territory==null)
                return false;

            String path = territory.getPathPerProduct().getCasino();
            String subdomain = territory.getSubdomainPerLocale().get(territory.getLocale());
            String base = "https://"+subdomain+"."+territory.getHost()+path;
            url = String.format("%s%s",base, "api/configuration");
        }

        Type token = new TypeToken<CasinoConfigurationDto>() {
        }.getType();
        return requestDefault(url, Method.GET, token, null, null, false, success, error);
    }

    public boolean getSeriConfiguration(String url,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        if(!AppHelper.isNotEmpty(url)) {
            // Unlike the other two, this uses ConfigManager.getTerritory() and keys the subdomain
            // by the device locale rather than the territory's locale, falling back to the
            // territory's locale when the device locale has no subdomain.
            TerritoryDto territory = ConfigManager.getInstance().getTerritory();

            if (territory == null)
                return false;

            // Builds "language-COUNTRY" from the device locale, e.g. "en" and "GB" give "en-GB";
            // an empty country gives just "en".
            String locale = String.format("%s%s",  Locale.getDefault().getLanguage(),AppHelper.isNotEmpty(Locale.getDefault().getCountry())?"-" +  Locale.getDefault().getCountry():"");
            String path = territory.getPathPerProduct().getSeri();
            String subdomain = territory.getSubdomainPerLocale().get(locale);
            if (!AppHelper.isNotEmpty(subdomain)) subdomain = territory.getSubdomainPerLocale().get(territory.getLocale());
            String base = "https://"+subdomain+"."+territory.getHost()+path;
            url = String.format("%s%s",base, "api/configuration");
        }
        Type token = new TypeToken<SeriConfiguration>() {
        }.getType();
        return requestDefault(url, Method.GET, token, null, null, false, success, error);
    }


    public void registerPush(PushNotificationOptions push,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        Gson gson = new Gson();
        // The push options are sent as the JSON body of the POST.
        String data = gson.toJson(push);

        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/pushnotifications/register/");
        // An Object token leaves the response data untyped, so callers get Gson's generic form.
        Type token = new TypeToken<Object>() {
        }.getType();
       // Sent as deferrable, unlike the login and configuration calls.
       requestDefault(url, Method.POST, token, null, data, true, success, error);
    }

    public void unregisterPush(PushNotificationOptions push,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        Gson gson = new Gson();
        String data = gson.toJson(push);

        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/pushnotifications/unregister/");
        Type token = new TypeToken<Object>() {
        }.getType();
        requestDefault(url, Method.POST, token, null, data, true, success, error);
    }

    public void getSessionTimer(ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/user/sessiontimer");
        // Uses the same SessionTimerDto type as getRealityCheck below.
        Type token = new TypeToken<SessionTimerDto>() {
        }.getType();
        requestDefault(url, Method.GET, token, null, null, true, success, error);
    }

    public void getRealityCheck(ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/user/realityCheck");
        Type token = new TypeToken<SessionTimerDto>() {
        }.getType();
        requestDefault(url, Method.GET, token, null, null, true, success, error);
    }

    public void getBalance(SessionManager sessionManager,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/balance");
        Type token = new TypeToken<BalanceDto>() {
        }.getType();
        // Calls enqueueRequest directly so the given session manager is used; null falls back to
        // the shared one.
        enqueueRequest(sessionManager,url, Method.GET, token, null, null, true, 0,false,true, success, error);
    }

    public void getBalanceWithBonus(SessionManager sessionManager, ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/balance");
        Type token = new TypeToken<BalanceSeamlesBonusDto>() {
        }.getType();

        Map<String,String> headers = new HashMap<>();
        // Same endpoint as getBalance; only this header and the BalanceSeamlesBonusDto type
        // differ.
        headers.put("X-ResourceVersion","2");
        enqueueRequest(sessionManager,url, Method.GET, token, headers, null, true, 0,false,true, success, error);

    }

    public void setCulture(SessionManager sessionManager,String culture,ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error){
        CultureOptions cultureOptions = new CultureOptions();
        cultureOptions.setCulture(culture);

        Gson gson = new Gson();
        String data = gson.toJson(cultureOptions);

        String url = String.format("%s%s", ApiUrls.getBaseUrl(), "api/user/setculture");
        Type token = new TypeToken<Object>() {
        }.getType();
        // Retries are off for this POST, unlike the requestDefault calls, which retry.
        enqueueRequest(sessionManager,url, Method.POST, token, null, data, true, 0,false,false, success, error);

    }

}
