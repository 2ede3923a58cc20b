/*
 * Each test builds one LocalServer through start(), which also resets the app's singletons and
 * applies a territory so the app's requests land here. The HttpServer handler runs on the server's
 * own thread. It stores a Call, looks up answers by method and path, and writes back that status,
 * headers and body. An answer must therefore be registered before the request it is meant for
 * arrives. Tests then wait on the main looper with AppHost.idleUntil, either for a Got callback or
 * for a recorded call through await(), and stop the server in teardown.
 */
package com.jaltalin.common.api;

import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.AppState;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.CookieHelper;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.helpers.json.JsonParser;
import com.jaltalin.common.models.TerritoryDto;
import com.jaltalin.common.net.RequestQueueManager;
import com.jaltalin.seri.AppHost;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test support, not a test: a plain HTTP server on this machine, reached as beta.seri.test (the
 * test JVM's hosts file) on a free port. It records every request and answers from a table of
 * "METHOD /path" entries, 404 with "{}" for anything else. {@link #start()} also gives the app
 * what a newly started process has (logged out, requests allowed, nothing queued, the cookie jar
 * read from the stored preferences) and applies a territory through ConfigManager, so the app's
 * base URL becomes http://beta.seri.test:PORT/seri/.
 */
public class LocalServer {

    /**
     * Snapshot of one received request, taken before the answer is written; query is the raw,
     * still-encoded query string, or null when the URI has none.
     */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;

        Call(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }
    }

    /** Records the last response it was given. */
    public static class Got<T> extends ResponseCallback<T> {
        /**
         * volatile because the value is written where the response is delivered and read by
         * polling waits such as ApiRequestTest.await.
         */
        public volatile T value;
        /**
         * Counts deliveries, so a test can tell a repeated response from a single one.
         */
        public volatile int count;

        @Override
        public void onResponse(T response) {
            value = response;
            count++;
        }
    }

    private final HttpServer server;
    /**
     * The key is "METHOD /path"; the value holds the status, the body, then header name/value
     * pairs. It is concurrent because the handler thread reads it while tests write it.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Appended on the handler thread and scanned on the test thread, which copy-on-write allows
     * without locking.
     */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    private LocalServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address; backlog 0 asks for the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Call call = new Call(exchange, read(exchange.getRequestBody()));
                calls.add(call);
                // The lookup uses the path only, so requests that differ only in their query share
                // one answer.
                String[] answer = answers.get(call.method + " " + call.path);
                if (answer == null) {
                    answer = new String[]{"404", "{}"};
                }
                // Header strings must come in name/value pairs; an odd count would read past the
                // end of the array.
                for (int i = 2; i < answer.length; i += 2) {
                    exchange.getResponseHeaders().add(answer[i], answer[i + 1]);
                }
                byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
                // The fixed length must be sent before the body is written; the UTF-8 byte count
                // is used, not the string length.
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    /** Starts a server and points a freshly started app at it. */
    public static LocalServer start() throws Exception {
        LocalServer server = new LocalServer();
        // Registered first, so the app's own configuration load meets an empty data object instead
        // of a 404.
        server.answer("GET /seri/api/configuration", 200, "{\"d\":{}}");

        AppState.getInstance().setEnabled(false);
        AppState.getInstance().setCurrentActivity(null);
        RequestQueueManager.getInstance().cancelAllRequests();
        // Written directly through reflection, which logs the app out without any request to the
        // server.
        Field loggedIn = SessionManager.class.getDeclaredField("loggedIn");
        loggedIn.setAccessible(true);
        loggedIn.setBoolean(SessionManager.getInstance(), false);
        restartCookies();

        // The host value carries this server's port, which is how the applied territory points the
        // app's base URL here.
        TerritoryDto territory = JsonParser.getInstance().fromJson("{\"c\":\"GR\",\"l\":\"en-GB\",\"h\":\"seri.test:" + server.port()
                + "\",\"r\":true,\"spl\":{\"en\":\"beta\"},\"ppp\":{\"seri\":\"/seri/\"}}", TerritoryDto.class);
        ConfigManager.getInstance().applyTerritory(AppHelper.getContext(), territory, "seri", null);
        return server;
    }

    /**
     * What a new process does with the cookie jar: a new CookieHelper, whose store reads the
     * stored cookies, becomes the default cookie handler.
     */
    public static void restartCookies() throws Exception {
        // The private constructor and the static instance field are reached by reflection, so a
        // new CookieHelper replaces the existing one before AppHelper.initCookies installs it.
        Constructor<CookieHelper> constructor = CookieHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = CookieHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        AppHelper.initCookies();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's base URL for this server. */
    public String baseUrl() {
        return "http://beta.seri.test:" + port() + "/seri/";
    }

    /** Answers "METHOD /path" with the status and body, plus header name/value pairs. */
    public void answer(String methodAndPath, int status, String body, String... headers) {
        String[] answer = new String[2 + headers.length];
        answer[0] = Integer.toString(status);
        answer[1] = body;
        System.arraycopy(headers, 0, answer, 2, headers.length);
        // A second answer for the same key replaces the first.
        answers.put(methodAndPath, answer);
    }

    /**
     * Logs the app in through SessionManager, the server answering the login with user "ana" and
     * the given header name/value pairs.
     */
    public void logIn(String... headers) {
        // The login answer is set before performLogin starts the request, and the wait idles the
        // main looper until SessionManager reports a session.
        answer("POST /seri/api/login", 200, "{\"d\":{\"i\":7,\"u\":\"ana\"}}", headers);
        SessionManager.getInstance().performLogin(AppHelper.getContext(), "ana", "secret", null, false,
                null, null, null, null, null, null);
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return SessionManager.getInstance().isLoggedIn();
            }
        });
    }

    /** The requests received so far for "METHOD /path". */
    public int count(String methodAndPath) {
        int count = 0;
        for (Call call : calls) {
            if (methodAndPath.equals(call.method + " " + call.path)) {
                count++;
            }
        }
        return count;
    }

    /** Waits (delivering what Volley posts to the main looper) for the first "METHOD /path". */
    public Call await(final String methodAndPath) {
        AppHost.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return count(methodAndPath) > 0;
            }
        });
        // Returns the first matching call in arrival order, even when several have been recorded.
        for (Call call : calls) {
            if (methodAndPath.equals(call.method + " " + call.path)) {
                return call;
            }
        }
        return null;
    }

    public void stop() {
        // Zero delay: open exchanges are not waited for.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
