package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.group.RecordBase;

import java.util.ArrayList;

/**
 * List screen; the items arrive as a whole list, together with the user id and a scroll-to-top
 * choice.
 */
public interface SeriScreenWithList extends SeriScreen {

    void showList(String userId, ArrayList<RecordBase> items, boolean scrollToTop);

    void shareInvitation(String invitationCode, String groupName);

    void setLoading(boolean loading);

    void showNoGroup(boolean formVisible);

    void setCreateMode(boolean createMode);

    /**
     * Empties the shown list without closing the screen.
     */
    void clearList();
}
