package com.jaltalin.common.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class which handles queueing AND deferring of all Requests
 * <p>
 * Deferrable requests are held back while the user is not logged in
 */
public class RequestManager {
    private static RequestManager instance = null;
    private RequestQueue requestQueue;

    /**
     * Keyed by request.getTag(). A key already present makes addRequest return false, so removeRequest
     * must run after each response or error before that key can be added again.
     */
    private HashMap<Object, Request> activeRequests = new HashMap<Object, Request>();
    /**
     * Created lazily on the first deferral.
     */
    private HashMap<Object, Request> deferredRequests;

    private RequestManager() {
        requestQueue = getRequestQueue();
    }

    public synchronized static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Creates and starts the queue on first use; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache. The third constructor argument
            // gives the queue a single network thread.
            DiskBasedCache cache = new DiskBasedCache(AppHelper.getCacheDir(), 10 * 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new OkHttpStack());
            requestQueue = new RequestQueue(cache, network, 1);

            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Add a Request to be queued
     *
     * @param sessionManager used to check whether the user is logged in
     * @param request        the request to be queued
     * @return - true if the request actually made it into the queue
     */
    public boolean addRequest(SessionManager sessionManager, Request request) {
        // Duplicate keys are rejected without queueing.
        if(activeRequests.containsKey(request.getTag())){
            return false;
        }

        activeRequests.put(request.getTag(), request);

        // Only GsonRequest instances marked deferrable are held back while logged out. They return
        // false and are not queued.
        if (!sessionManager.isLoggedIn() &&  request instanceof  GsonRequest && ((GsonRequest)request).isDeferrable()) {
            if (deferredRequests == null) {
                deferredRequests = new HashMap<Object, Request>();
            }

            // A second deferral with the same key keeps the first request.
            if (!deferredRequests.containsKey(request.getTag())) {
                deferredRequests.put(request.getTag(), request);
            }
            return false;
        }

        getRequestQueue().add(request);

        return true;
    }

    /**
     * remove a request from the active list
     *
     * @param request the request to remove
     */
    public void removeRequest(Request request) {
        activeRequests.remove(request.getTag());
    }

    /**
     * Pass every deferred request to addRequest again
     *
     * @param sessionManager used to check whether the user is logged in
     */
    public void processDeferredRequests(SessionManager sessionManager) {
        if (deferredRequests == null || deferredRequests.isEmpty()) {
            return;
        }

        // Entries stay in deferredRequests after being resubmitted. Only clearDeferredRequests or
        // clearAllRequests empties the map. Each key was also recorded in activeRequests when
        // deferred; it is taken out first so that addRequest does not reject it as a duplicate.
        for (Map.Entry<Object, Request> entry : deferredRequests.entrySet()) {
            activeRequests.remove(entry.getKey());
            addRequest(sessionManager, entry.getValue());
        }
    }

    /**
     * Clear list of deferred requests without adding them to the queue
     */
    public void clearDeferredRequests() {
        if (deferredRequests != null && !deferredRequests.isEmpty()) {
            deferredRequests.clear();
        }
    }

     /**
     * Clear the deferred and the active request lists
     */
    public void clearAllRequests() {
        clearDeferredRequests();

        if (activeRequests != null && !activeRequests.isEmpty()) {
            activeRequests.clear();
        }
    }




}
