/*
 * Sends one request through Volley and turns the reply into a typed result. The constructor logs
 * the call and fills the default headers. Volley then asks getHeaders before sending, runs
 * parseNetworkResponse off the main thread, and hands the result to deliverResponse or
 * deliverError on the main thread. Every ending path removes the request from RequestQueueManager
 * and RequestManager; a parse failure does so in createErrorResponse and again in deliverError.
 * Cache entries are made only when setCacheTimeMinutes was given a non-zero value before the
 * response arrives.
 */
package com.jaltalin.common.net;

import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.jaltalin.common.AppResources;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.BackoffRetryPolicy;
import com.jaltalin.common.helpers.json.GenericType;
import com.jaltalin.common.helpers.json.JsonParser;
import com.jaltalin.common.models.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Volley JSON request that parses the body into BaseResponse<T> using responseType. It decodes
 * gzip bodies itself, can override cache expiry, and unregisters itself from both request managers
 * when done.
 */
public class GsonRequest<T> extends JsonRequest {
    /**
     * Created on first use by addHeader or getHeaders, which hands Volley this same map.
     */
    private Map<String, String> requestHeaders;
    private Map<String, String> params;

    private boolean gzipEnabled = true;
    /**
     * Zero means no cache entry is built; any other value is the lifetime in minutes.
     */
    private long cacheTimeMinutes = 0;
    private boolean multipartForm = false;
    /**
     * The parsed result is used as BaseResponse<T>, so this type must describe that whole wrapper.
     * A null value makes parseNetworkResponse return null.
     */
    private Type responseType;
    private boolean deferrable;
    /**
     * Read once at construction from the product string resource.
     */
    private String productName;


    public GsonRequest(int method, String url, String requestBody, Type responseType, boolean deferrable, Response.Listener<BaseResponse<T>> clientListener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, clientListener, errorListener);
        String methodStr = methodToString(method);
        // Must be read before setDefaultHeaders below, which puts productName into User-Agent. If
        // this line moved after that call, the header would show null.
        productName = AppHelper.getString(AppResources.Strings.product);
        // The body is logged only when non-empty and not containing "pass" in any case. Otherwise
        // ":)" is logged in its place.
        AppHelper.log("Outgoing", String.format("%s : url: %s Body: %s", methodStr, url, AppHelper.isNotEmpty(requestBody) && !requestBody.toLowerCase(Locale.ROOT).contains("pass") ? requestBody : ":)"));

        this.deferrable = deferrable;
        this.responseType = responseType;

        // gzipEnabled is always true here, so the default headers are always set at construction.
        if (gzipEnabled) {
            setDefaultHeaders();
        }
    }

    /**
     * Volley calls this raw override. It casts and hands over to the typed deliverResponse, which
     * also unregisters the request.
     */
    @Override
    protected void deliverResponse(Object response) {
        deliverResponse((BaseResponse<T>) response);
    }

    /**
     * Read by the request managers to decide whether to hold the request back while logged out.
     */
    boolean isDeferrable(){
        return deferrable;
    }

    /**
     * Only changes the content type reported to Volley; the body passed to the constructor is sent
     * as given.
     */
    public void setMultipartForm(boolean multipartForm) {
        this.multipartForm = multipartForm;
    }


    public String getProductName() {
    return productName;
}


    private void setDefaultHeaders() {
        // Only the language part of the default locale is sent, for example "en" for English
        // (United States).
        addHeader("accept-language", Locale.getDefault().getLanguage());
        addHeader("content-type", "application/json; charset=utf-8");
        addHeader("accept-encoding", "gzip");

        // Example with API level 30: the header starts "Android: API:30 Model:", then the
        // manufacturer and product joined with no separator, then a comma and the model, then the
        // version code, the version name and productName.
        addHeader("User-Agent", String.format("Android: API:%s Model:%s,%s AppCode:%s AppName:%s Product:%s ", Build.VERSION.SDK_INT, Build.MANUFACTURER + Build.PRODUCT, Build.MODEL, AppHelper.getPackageInfo().versionCode, AppHelper.getPackageInfo().versionName,productName));
    }

    @Override
    public String getBodyContentType() {
        if (multipartForm) {
            return "multipart/form-data";
        }
        return super.getBodyContentType();
    }

    /**
     * Gunzips when the headers declare gzip. If that fails, the raw bytes are decoded as UTF-8
     * instead. Returns null only when there is no body.
     */
    private String parseResponseBody(NetworkResponse response) throws UnsupportedEncodingException {
        String responseBody = null;

        if (gzipEnabled && isGzipEncoded(response)) {
            try {
                byte[] body = gunzip(response.data);
                responseBody = new String(body, "utf-8");
            } catch (IOException e) {
                AppHelper.log(e.getMessage());
                // Clearing it sends the code below to decode the raw bytes instead.
                responseBody = null;
            }
        }

        // With no data at all the method returns null, and JsonParser then receives null as the
        // body.
        if (responseBody == null && response.data != null) {
            responseBody = new String(response.data, "utf-8");
        }
        String methodStr = methodToString(this.getMethod());

        if (responseBody != null) {
            AppHelper.log("Incoming", String.format("%s: url:%s %s", methodStr, getUrl(), responseBody));
        } else {
            AppHelper.log("Incoming", String.format("%s: url:%s %s", methodStr, getUrl(), "Data was null"));
        }
        return responseBody;
    }

    /**
     * Name and value are compared case-insensitively. The value must be exactly "gzip", so a list
     * such as "gzip, deflate" does not match.
     */
    private boolean isGzipEncoded(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("content-encoding") && entry.getValue().equalsIgnoreCase("gzip")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads in 8192-byte chunks until the end of the stream.
     */
    private byte[] gunzip(byte[] compressed) throws IOException {
        ByteArrayOutputStream os = null;
        GZIPInputStream gis = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            gis = new GZIPInputStream(bis);

            byte[] data = new byte[8192];
            int count;
            os = new ByteArrayOutputStream();
            while ((count = gis.read(data, 0, 8192)) != -1) {
                os.write(data, 0, count);
            }

            // Closing gis in the finally block also closes the wrapped byte stream.
            return os.toByteArray();
        } finally {
            if (gis != null) {
                gis.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * If no header has been added yet, the defaults are set again. X-BuildNumber is put on every
     * call, replacing any earlier value.
     */
    @Override
    public Map<String, String> getHeaders() {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<String, String>();
        }

        // The constructor has already filled the map, so this branch runs only if the map is empty
        // when Volley asks for the headers.
        if (gzipEnabled && requestHeaders.isEmpty()) {
            setDefaultHeaders();
        }

        // Sent with the constant value "1" on every request.
        addHeader("X-BuildNumber", Integer.toString(1));

        return requestHeaders;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addHeader(String key, String value) {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<String, String>();
        }

        requestHeaders.put(key, value);
    }

    public void setCacheTimeMinutes(long cacheTimeMinutes) {
        this.cacheTimeMinutes = cacheTimeMinutes;
    }

    public void setRetryPolicy(boolean retry, int timeoutSeconds) {
        // Seconds are converted to milliseconds, e.g. 30 becomes 30000.
        setRetryPolicy(new BackoffRetryPolicy(retry, timeoutSeconds * 1000, 1, 1.0F));
    }

    @Override
    protected Response<BaseResponse<T>> parseNetworkResponse(NetworkResponse response) {
        // With no responseType, null is returned: neither a result nor an error.
        if (responseType == null) {
            return null;
        }

        try {
            // build a cache entry that expires after cacheTimeMinutes
            Cache.Entry cacheEntry = null;

            // The cache entry is built only when cacheTimeMinutes is non-zero. Otherwise success
            // carries a null cache entry.
            if (cacheTimeMinutes != 0) {
                // Starts from the server's cache headers when they parse, so fields such as the
                // ETag are kept; the times are then overwritten below.
                cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                if (cacheEntry == null) {
                    cacheEntry = new Cache.Entry();
                }

                // Soft expiry is half the time, rounded down to whole minutes. Example: 10 minutes
                // gives softExpire 300,000 ms and ttl 600,000 ms; 5 minutes gives 120,000 and
                // 300,000.
                long softExpire = (cacheTimeMinutes / 2L) * 60L * 1000L;
                long ttl = cacheTimeMinutes * 60L * 1000L;
                // Both expiries count from the time of parsing, not from the server's Date header.
                long now = System.currentTimeMillis();

                cacheEntry.data = response.data;
                cacheEntry.softTtl = now + softExpire;
                cacheEntry.ttl = now + ttl;
                String headerValue;

                // These header lookups match the key's case exactly, unlike isGzipEncoded.
                headerValue = response.headers.get("Date");
                if (headerValue != null) {
                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                }

                headerValue = response.headers.get("Last-Modified");
                if (headerValue != null) {
                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                }

                cacheEntry.responseHeaders = response.headers;
            }

            String responseBody = parseResponseBody(response);
            BaseResponse<T> parsed;

            // GenericType carries the full runtime type to JsonParser so that the generic T
            // survives erasure.
            GenericType token = new GenericType(responseType);
            parsed = JsonParser.getInstance().fromJson(responseBody, token);

            // A body that parses to null becomes an error response.
            if (parsed != null) {
                parsed.setHeaders(response.headers);
            } else {
                return createErrorResponse(response);
            }

            // With cacheTimeMinutes 0, cacheEntry is still null here, so Volley stores nothing for
            // this response.
            return Response.success(parsed, cacheEntry);
        } catch (Exception e) {
            // Any failure, including a bad body, a wrong cast or a null header map, ends as an
            // error response and does not reach Volley as an exception.
            AppHelper.logException(e);
            return createErrorResponse(response);
        }
    }

    /**
     * Unregisters from both managers so the same key can be added again. The network response is
     * then wrapped in a VolleyError.
     */
    private Response<BaseResponse<T>> createErrorResponse(NetworkResponse networkResponse) {
        // Runs on the thread that parses; deliverError later removes the request again.
        RequestQueueManager.getInstance().removeRequest(this);
        RequestManager.getInstance().removeRequest(this);
        return Response.error(new VolleyError(networkResponse));
    }

    /**
     * Delivers first, then unregisters from both managers.
     */
    protected void deliverResponse(BaseResponse<T> response) {
        // The client listener runs before removal, so the request is still registered while it
        // runs.
        super.deliverResponse(response);
        RequestQueueManager.getInstance().removeRequest(this);
        RequestManager.getInstance().removeRequest(this);

    }

    /**
     * On error, unregisters from both managers after passing the error on.
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        RequestQueueManager.getInstance().removeRequest(this);
        RequestManager.getInstance().removeRequest(this);
    }

    /**
     * Codes follow Volley's Request.Method values: GET 0, POST 1, PUT 2, DELETE 3, PATCH 7. Any
     * other code is logged as "UKNOWN".
     */
    private String methodToString(int method) {
        // The default spelling stays as written, since it appears in the logs.
        String methodStr = "UKNOWN";
        switch (method) {
            case Method.GET:
                methodStr = "GET";
                break;
            case Method.POST:
                methodStr = "POST";
                break;
            case Method.PUT:
                methodStr = "PUT";
                break;
            case Method.DELETE:
                methodStr = "DELETE";
                break;
            case Method.PATCH:
                methodStr = "PATCH";
                break;
        }
        return methodStr;
    }

}
