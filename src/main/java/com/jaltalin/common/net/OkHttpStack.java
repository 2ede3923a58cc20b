/*
 * Builds a Volley network stack whose HttpURLConnections are opened by OkHttp's URL factory, so
 * every request travels over the given OkHttpClient. createConnection is the only place
 * connections are made. HurlStack's normal execution calls it, and so does the DELETE-with-body
 * path in executeRequest, which then writes headers and body itself and wraps the status, headers
 * and response stream into a Volley HttpResponse.
 */
package com.jaltalin.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link HurlStack} that uses OkHttp as its transport.
 */
public class OkHttpStack extends HurlStack {
  private final OkUrlFactory urlFactory;

  public OkHttpStack() {
    this(new OkHttpClient());
  }

  public OkHttpStack(OkHttpClient client) {
    if (client == null) {
      throw new NullPointerException("Client must not be null.");
    }
    this.urlFactory = new OkUrlFactory(client);

  }

  @Override protected HttpURLConnection createConnection(URL url) {
    return urlFactory.open(url);
  }

  /**
   * HurlStack sends a body only with POST, PUT and PATCH. A DELETE that has a body (SeriApi's
   * api/response and api/serigroup/kick) is sent here with its body; every other request goes
   * through HurlStack.
   */
  @Override public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
    // getBody is read only for DELETE. A DELETE whose body is null, and every other method, goes
    // to HurlStack unchanged.
    byte[] body = request.getMethod() == Request.Method.DELETE ? request.getBody() : null;
    if (body == null) {
      return super.executeRequest(request, additionalHeaders);
    }
    HttpURLConnection connection = createConnection(new URL(request.getUrl()));
    connection.setConnectTimeout(request.getTimeoutMs());
    connection.setReadTimeout(request.getTimeoutMs());
    connection.setUseCaches(false);
    // Request headers are added after the additional ones, so when both carry the same key, the
    // request's own value wins.
    Map<String, String> headers = new HashMap<>(additionalHeaders);
    headers.putAll(request.getHeaders());
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    // The body's content type is used only when no header has already set Content-Type.
    if (connection.getRequestProperty("Content-Type") == null) {
      connection.setRequestProperty("Content-Type", request.getBodyContentType());
    }
    // HttpURLConnection rejects a method or output change once connected, so both are set before
    // getOutputStream opens the connection.
    connection.setRequestMethod("DELETE");
    connection.setDoOutput(true);
    OutputStream out = connection.getOutputStream();
    out.write(body);
    out.close();

    int status = connection.getResponseCode();
    List<Header> responseHeaders = new ArrayList<>();
    for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
      // The null key holds the status line, not a real header, so it is skipped.
      if (field.getKey() != null) {
        for (String value : field.getValue()) {
          responseHeaders.add(new Header(field.getKey(), value));
        }
      }
    }
    // For status 400 and above, getInputStream throws, so the error stream is used instead.
    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
    // The stream is left open for Volley to read. getContentLength gives -1 when the length is
    // unknown.
    return new HttpResponse(status, responseHeaders, connection.getContentLength(), in);
  }
}
