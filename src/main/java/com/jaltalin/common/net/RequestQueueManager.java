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
 * Same deferral scheme as RequestManager, but its queue uses Volley's default thread count.
 * Processing deferred requests after login ends by emptying the deferred map.
 */
public class RequestQueueManager {

	private static RequestQueueManager instance = null;

	private RequestQueue requestQueue;
	private HashMap<Object,Request> deferredRequests;
	private HashMap<Object,Request> activeRequests = new HashMap<Object, Request>();


	private RequestQueueManager() {
		requestQueue = createRequestQueue();
	}

	public synchronized static RequestQueueManager getInstance() {
		if (instance == null) {
			instance = new RequestQueueManager();
		}

		return instance;
	}

	private RequestQueue createRequestQueue() {
		if (requestQueue == null) {
			DiskBasedCache cache = new DiskBasedCache(AppHelper.getCacheDir(), 10 * 1024 * 1024);
			BasicNetwork network = new BasicNetwork(new OkHttpStack());
			// The two-argument constructor uses Volley's default network thread pool size.
			requestQueue = new RequestQueue(cache, network);

			requestQueue.start();
		}
		return requestQueue;
	}

	public boolean addRequest(SessionManager sessionManager, Request request) {
		if(activeRequests.containsKey(request.getTag())){
			return false;
		}

		activeRequests.put(request.getTag(), request);

		if (!sessionManager.isLoggedIn() &&  request instanceof  GsonRequest && ((GsonRequest)request).isDeferrable()) {
			if (deferredRequests == null) {
				deferredRequests = new HashMap<Object, Request>();
			}

			if (!deferredRequests.containsKey(request.getTag())) {
				deferredRequests.put(request.getTag(), request);
			}
			return false;
		}

		createRequestQueue().add(request);

		return true;
	}

	public void removeRequest(Request request) {
		activeRequests.remove(request.getTag());
	}

	public void processDeferredRequests(SessionManager sessionManager) {
		if (deferredRequests == null || deferredRequests.isEmpty()) {
			return;
		}
		
		// Deferred requests were also recorded in activeRequests when deferred. Taking their keys
		// out first lets them pass the duplicate check in addRequest; requests in flight stay.
		if (activeRequests!= null && !activeRequests.isEmpty()) {
			activeRequests.keySet().removeAll(deferredRequests.keySet());
		}

		// If the user is still logged out, addRequest finds the key already in deferredRequests
		// and does not modify the map during this loop.
		for (Map.Entry<Object, Request> entry : deferredRequests.entrySet()) {
			addRequest(sessionManager, entry.getValue());
		}

        // Once logged in, empties deferredRequests and the cache, so each deferred request is
        // submitted at most once. While still logged out they stay deferred.
        if (sessionManager.isLoggedIn()) {
            clearDeferredRequests();
            requestQueue.getCache().clear();
        }
	}

	public void clearDeferredRequests(){
		if(deferredRequests ==null  || deferredRequests.isEmpty()){
			return;
		}
		deferredRequests.clear();
	}

	public void cancelAllRequests() {
	    clearDeferredRequests();

		requestQueue.getCache().clear();
		if (activeRequests!= null && !activeRequests.isEmpty()) {
			activeRequests.clear();
		}

	}

}
