/*
 * Runs one typed API call per instance: enqueueRequest builds a GsonRequest once, registers this
 * object as both of its Volley listeners, stores the caller's callbacks and adds the request to
 * one of two queues. Volley reports back through onResponse or onErrorResponse; both check the
 * errorHandled flag from ApiErrorHandler, so the caller gets at most one outcome.
 */
package com.jaltalin.common.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseModelDto;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.net.GsonRequest;
import com.jaltalin.common.net.RequestManager;
import com.jaltalin.common.net.RequestQueueManager;

import java.lang.reflect.Type;
import java.util.Map;

public class ApiRequest<T> extends ApiErrorHandler implements Response.ErrorListener, Response.Listener<BaseResponse<T>> {
    ResponseCallback<BaseResponse<T>> successListener;

    /**
     * False from the constructor; when true, requests go through RequestManager and not
     * RequestQueueManager.
     */
    boolean useAlternateQueue;
    /**
     * Built on the first enqueueRequest and reused after that, so a later call on the same
     * instance keeps the first call's method, URL, body and type token.
     */
    GsonRequest<T> gsonRequest;

    boolean initialized = false;


    ApiRequest() {
        AppHelper.initCookies();
        useAlternateQueue = false;
        initialized = false;
    }

    boolean enqueueRequest(SessionManager sessionManager, String url, int method, Type token, Map<String,String> headers, String data, boolean deferrable, long cacheTime,boolean isMultipart,boolean retry, ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        // Returns false without sending while AppState's enabled flag is set by the ban,
        // maintenance or upgrade handlers. It also refuses URLs built from a null base, e.g.
        // String.format("%s%s", null, "api/balance") gives "nullapi/balance".
        if (AppState.getInstance()!= null  && AppState.getInstance().isEnabled() || url.startsWith("null")) {
            return false;
        }

        if (gsonRequest == null) {
            gsonRequest = new GsonRequest<T>(method, url, data, token, deferrable, this, this);
        }

        // Sets the product that handleError compares with the running app before it shows any
        // status screen.
        setProduct(gsonRequest.getProductName());

        if(headers != null){
            for (Map.Entry<String,String> entry : headers.entrySet()){
                gsonRequest.addHeader(entry.getKey(),entry.getValue());
            }
        }

        gsonRequest.setMultipartForm(isMultipart);
        // The tag joins the method code and URL, e.g. a GET gives "0" followed by the URL, since
        // Volley's Method.GET is 0.
        gsonRequest.setTag(String.format("%s%s", method, url));
        // A cache time of zero or less leaves the request's default caching unchanged.
        if (cacheTime > 0) {
            gsonRequest.setCacheTimeMinutes(cacheTime);
        }
        // Both callbacks are stored before the request is queued, so they are in place when a
        // result comes back.
        successListener = success;
        errorListener = error;
        gsonRequest.setRetryPolicy(retry, 10);

        boolean enqueued;
        if (useAlternateQueue) {
            // A null session manager falls back to the shared SessionManager instance.
            enqueued = RequestManager.getInstance().addRequest(sessionManager!=null?sessionManager:SessionManager.getInstance(), gsonRequest);
        } else {
            enqueued = RequestQueueManager.getInstance().addRequest(sessionManager!=null?sessionManager:SessionManager.getInstance(),  gsonRequest);
        }
        return enqueued;
    }

    protected boolean request(String url, int method, Type token, Map<String,String> headers, String data, boolean deferrable, long cacheTime,boolean isMultipart,boolean retry, ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
       return enqueueRequest(null,url,method,token,headers,data,deferrable,cacheTime,isMultipart,retry,success,error);
    }

    protected boolean requestDefault(String url, int method, Type token, Map<String,String> headers, String data, boolean deferrable, ResponseCallback<BaseResponse<T>> success, ResponseCallback<VolleyError> error) {
        // Uses no cache time, no multipart form and retries on.
        return request(url, method, token, headers, data, deferrable, 0,false,true, success, error);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Passes the request so the error log can include its URL.
        handleError(error, gsonRequest);
    }

    @Override
    public void onResponse(BaseResponse<T> response) {
        if(errorHandled)
            return;

        errorHandled = true;
        if (successListener != null) {
            // Model data gets its map built before the caller sees it; null data fails the
            // instanceof check and is passed on as it is.
            if(response.getData() instanceof  BaseModelDto){
                ((BaseModelDto)response.getData()).initModelMap();
            }
            successListener.onResponse(response);
        }
    }
}
