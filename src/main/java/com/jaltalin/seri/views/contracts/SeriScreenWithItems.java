package com.jaltalin.seri.views.contracts;

import com.jaltalin.seri.models.seri.SeriState;

import java.util.ArrayList;

/**
 * Item screen that can show items one at a time, as a detail view, or as a full list.
 */
public interface SeriScreenWithItems extends SeriScreen {

    void showItems();

    /**
     * idx and hideDivider let the view style each item by its position.
     */
    void showItem(int prizeDesc, String id, String prizeText, String myEpisodes, int idx, boolean hideDivider, boolean hasDatePrize);

    void showItemDetail(SeriState targetEpisode);

    void showItemList(ArrayList<SeriState> items);

    void setFirstToggle(boolean isFriends);

    void setSecondToggle(boolean isGlobal);

    void setThirdToggle(boolean isTop3);

    void clearList();
}
