package com.jaltalin.common.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link UrlConnectionStack} that uses OkHttp as its transport.
 */
public class OkHttpStack extends UrlConnectionStack {
  private final OkUrlFactory urlFactory;

  /**
   * Each stack built this way gets its own new client.
   */
  public OkHttpStack() {
    this(new OkHttpClient());
  }

  /**
   * A null client fails here with NullPointerException instead of at the first connection.
   */
  public OkHttpStack(OkHttpClient client) {
    if (client == null) {
      throw new NullPointerException("Client must not be null.");
    }
    this.urlFactory = new OkUrlFactory(client);

  }

  @Override protected HttpURLConnection createConnection(URL url) {
    return urlFactory.open(url);
  }
}
