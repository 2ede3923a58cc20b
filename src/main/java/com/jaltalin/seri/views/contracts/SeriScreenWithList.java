package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.group.RecordBase;

import java.util.ArrayList;

/**
 * List screen; the items arrive as a whole list, together with the group name and whether the
 * user is its admin.
 */
public interface SeriScreenWithList extends SeriScreen {

    void showList(String groupName, ArrayList<RecordBase> items, boolean admin);

    void shareInvitation(String invitationCode, String groupName);

    void setLoading(boolean loading);

    void showNoGroup(boolean formVisible);

    void setCreateMode(boolean createMode);

    /**
     * Empties the shown list without closing the screen.
     */
    void clearList();
}
