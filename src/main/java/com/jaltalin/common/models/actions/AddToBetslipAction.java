/*
 * Marketing action that carries a selections string and an event id. The constructor sets the
 * inherited type t, which isMarketing compares against 13.
 */
package com.jaltalin.common.models.actions;

@SuppressWarnings("WeakerAccess")
public class AddToBetslipAction extends MarketingAction {

    private String selections;
    private String eventId;

    public AddToBetslipAction(int type, String selections, String eventId) {
        this.t = type;
        this.selections = selections;
        this.eventId = eventId;
    }

    public String getSelectionsIds() {
        return selections;
    }

    public void setSelectionsIds(String selections) {
        this.selections = selections;
    }

    /**
     * Only type 13 counts as marketing here, so any other t passed to the constructor gives false.
     */
    public boolean isMarketing() { return t == 13; }

    public String getEventId() { return eventId; }
}
