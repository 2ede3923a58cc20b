/*
 * Keeps one process-wide flag for whether the app is in the foreground and passes each change on
 * to listeners registered by key. onBackground and onForeground act only on a real change of
 * state, so a repeated call in the same state does nothing. Listeners are called in HashMap
 * iteration order, which is unspecified.
 */
package com.jaltalin.common.helpers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class AppStateManager {

    private static AppStateManager instance = new AppStateManager();
    private boolean inForeground;
    private Context context;
    private Map<String, ForegroundListener> listeners = new HashMap<>();
    private Map<String, Object> objectCache = new HashMap<>();
    private Map<String, Object> dataStore = new HashMap<>();

    private AppStateManager() {
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // A listener added under a key already present replaces the earlier one.
    public void addListener(String key, ForegroundListener listener) {
        listeners.put(key, listener);
    }

    // Returns at once when already in the background, so listeners hear each change of state once.
    public void onBackground() {
        if (!inForeground) {
            return;
        }
        inForeground = false;

        if (listeners != null) {
            for (Map.Entry<String, ForegroundListener> listener : listeners.entrySet()) {
                listener.getValue().onBackground();
            }
        }
    }

    public void onForeground(SessionManager sessionManager) {
        if (inForeground) {
            return;
        }
        inForeground = true;

        if (listeners != null) {
            for (Map.Entry<String, ForegroundListener> listener : listeners.entrySet()) {
                listener.getValue().onForeground();
            }
        }
        // The session and reality timeouts are checked only on a change to the foreground, after
        // every listener has run; sessionManager is dereferenced here, so it must be non-null
        // whenever such a change happens.
        sessionManager.checkSessionTimeout();
        sessionManager.checkRealityTimeout();
    }

    public interface ForegroundListener {
        void onBackground();
        void onForeground();
    }
}
