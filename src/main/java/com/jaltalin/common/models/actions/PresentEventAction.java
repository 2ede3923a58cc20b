/*
 * Marketing action that targets an event id. Its type t decides both whether the event is live and
 * whether the action is marketing.
 */
package com.jaltalin.common.models.actions;

@SuppressWarnings("WeakerAccess")
public class PresentEventAction extends MarketingAction {

    private String eid;

    public PresentEventAction(int type, String eventId) {
        this.t = type;
        this.eid = eventId;
    }

    public String getEventId() { return eid; }

    public void setEventId(String eventId) { this.eid = eventId; }

    /**
     * Type 16 is both live and marketing, 10 is live only, and 15 is marketing only.
     */
    public boolean isLive() {
        return t == 10 || t == 16;
    }

    public boolean isMarketing() { return t == 15 || t == 16; }
}
