package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' tracker (play-services-analytics, whose -impl part no registry
 * serves): the tracker GoogleAnalytics.newTracker makes for one tracking id.
 */
public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    @Override
    public String toString() {
        return "Tracker{" + trackingId + "}";
    }
}
